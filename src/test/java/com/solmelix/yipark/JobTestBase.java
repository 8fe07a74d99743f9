package com.solmelix.yipark;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solmelix.yipark.activity.IndexActivity;
import com.solmelix.yipark.activity.MainActivity;
import com.solmelix.yipark.util.MD5Utils;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.ParkingServer;

/**
 * What the job tests share: the back-end replacement (started once; API.HOST reads its address),
 * the device position, a logged-in user, and waiting for the app's OkHttp calls to come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "123456";
    protected static final ParkingServer SERVER = startServer();

    private static ParkingServer startServer() {
        try {
            ParkingServer server = ParkingServer.start(0);
            System.setProperty("yipark.host", server.baseUrl());
            System.setProperty("yipark.location", "39.915,116.404,北京市");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs the demo user in through the login screen, as a person would; returns the personal centre. */
    protected static IndexActivity logIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        app().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("ifLogin", "true").putString("phoneNumber", PHONE).putString("password", md5(PASSWORD)).commit();
        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent index = waitForStart(login, IndexActivity.class);
        waitUntil(() -> !"".equals(app().getSharedPreferences("data", 0).getString("userId", "")));
        return Robolectric.buildActivity(IndexActivity.class, index).setup().get();
    }

    /** Idles the main looper until the condition holds (the app's calls come back on OkHttp threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the toast with this text to be shown and for the app's calls to return. */
    protected static void waitForToast(String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
        waitForCalls();
    }

    /** Waits until no OkHttp thread still runs a call to the back end (a callback that never returns fails). */
    protected static void waitForCalls() {
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("OkHttp " + SERVER.baseUrl())));
    }

    /** Waits for the activity to start another of the given class and returns its intent. */
    protected static Intent waitForStart(Activity from, Class<? extends Activity> started) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(started.getName())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        return next[0];
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays a RecyclerView out tall enough for its rows and returns them. */
    protected static List<View> rows(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++) {
            rows.add(((RecyclerView) list).getChildAt(i));
        }
        return rows;
    }

    /** Binds the list's own adapter again to a shown row for another position, as a scroll recycling the row does. */
    @SuppressWarnings("unchecked")
    protected static void rebind(RecyclerView list, View row, int position) {
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(list.getChildViewHolder(row), position);
    }

    /** The last popup shown that lists streets (a PopupLayout's dialog). */
    protected static View popup() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(R.id.id_street_name) != null) {
                return shown.get(i).getWindow().getDecorView();
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a plain or a rey5137 material field. */
    protected static void type(Activity activity, int id, String value) {
        View field = activity.findViewById(id);
        if (field instanceof com.rey.material.widget.EditText) {
            ((com.rey.material.widget.EditText) field).setText(value);
        } else {
            ((TextView) field).setText(value);
        }
    }

    protected static String md5(String text) {
        return MD5Utils.md5Password(text);
    }
}
