/*
 * Drives the personal centre under Robolectric against the shared back-end replacement. One test
 * logs in the demo user and checks the shown data, every navigation row and the double-Back exit.
 * The other creates a fresh user over HTTP, binds a plate, deletes it through the UI, then checks
 * that the list returns after a bind reported through an activity result. Helpers call the back
 * end directly with HttpURLConnection to sign up, bind plates and read a user, and they lay out
 * the plate RecyclerView so its rows exist to be read or clicked.
 */
package com.solmelix.yipark.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.index.activity.BNavi.CarNavigationActivity;
import com.solmelix.yipark.activity.index.activity.contactUs.ContactUsActivity;
import com.solmelix.yipark.activity.index.activity.convenientPayment.CarOrderNopayActivity;
import com.solmelix.yipark.activity.index.activity.convenientPayment.ConvenientPaymentActivity;
import com.solmelix.yipark.activity.index.activity.invoiceConsume.MyConsumeActivity;
import com.solmelix.yipark.activity.index.activity.invoiceConsume.MyInvoiceActivity;
import com.solmelix.yipark.activity.index.activity.myCar.AddCarDetailsActivity;
import com.solmelix.yipark.activity.index.activity.myCar.FindCarActivity;
import com.solmelix.yipark.activity.index.activity.myCardBag.MyCardBagActivity;
import com.solmelix.yipark.activity.index.activity.staffQuery.StaffQueryActivity;
import com.solmelix.yipark.activity.index.activity.userInfo.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Job 4: the personal centre. */
public class IndexTest extends JobTestBase {

    // Job 4: phone, name and plates shown; plate and menu rows open their screens; Back twice exits.
    @Test
    public void showsTheUserAndPlatesAndEveryRowOpensItsScreenAndBackTwiceExits() {
        // logIn stores a saved login and lets MainActivity log in on its own before IndexActivity
        // is built.
        IndexActivity index = logIn();
        // The plate list fills from a network call, so the test waits until both demo plates are
        // laid out.
        waitUntil(() -> plates(index).size() == 2);
        assertEquals(PHONE, text(index, R.id.id_user_phone));
        assertEquals("演示用户", text(index, R.id.id_user_name));
        assertEquals(List.of("京A12345", "京B67890"), plates(index));

        // row lays the list out first, so the child at position 1 exists before its order button
        // is clicked.
        row(index, 1).findViewById(R.id.id_car_list_order).performClick();
        // next removes each started intent it checks, oldest first, so every click is paired with
        // exactly one check; an extra start would shift all later checks.
        assertEquals("京B67890", next(index, CarOrderNopayActivity.class).getStringExtra("carNumber"));
        row(index, 0).findViewById(R.id.id_car_list_find).performClick();
        assertEquals("京A12345", next(index, FindCarActivity.class).getStringExtra("carNumber"));

        // Read after login, because the consume and invoice screens must receive this same id.
        String userId = app().getSharedPreferences("data", 0).getString("userId", "");
        click(index, R.id.id_personal_linearLayout);
        assertEquals(PHONE, next(index, UserInfoActivity.class).getStringExtra("phone"));
        click(index, R.id.id_my_car);
        next(index, AddCarDetailsActivity.class);
        click(index, R.id.id_convenient_payment);
        next(index, ConvenientPaymentActivity.class);
        click(index, R.id.id_contact_us);
        next(index, ContactUsActivity.class);
        click(index, R.id.id_car_navigation);
        next(index, CarNavigationActivity.class);
        click(index, R.id.id_my_consume);
        assertEquals(userId, next(index, MyConsumeActivity.class).getStringExtra("userId"));
        click(index, R.id.id_my_invoice);
        assertEquals(userId, next(index, MyInvoiceActivity.class).getStringExtra("userId"));
        click(index, R.id.id_my_card_bag);
        next(index, MyCardBagActivity.class);
        click(index, R.id.id_staff_query);
        next(index, StaffQueryActivity.class);

        // The first Back only shows the hint toast and keeps the activity; the second Back then
        // finishes it.
        index.onBackPressed();
        // Besides the toast, this also waits for all outstanding back-end calls to return.
        waitForToast("再按一次退出程序");
        assertFalse(index.isFinishing());
        index.onBackPressed();
        assertTrue(index.isFinishing());
    }

    // Job 4/6: deleting a plate unbinds it; a bind handed back reloads and shows the list again.
    @Test
    public void deletingAPlateUnbindsItAndABindReloadsTheList() throws IOException {
        // A user separate from the demo one, so deleting here leaves the demo user's two plates
        // alone.
        String phone = "13900001104";
        String userId = signUp(phone);
        // Bound over HTTP before logging in, so the first list load already holds this plate.
        bind(userId, "沪C22222");
        // logInAs clears the stored userId first, so reaching this id proves the new login has
        // finished.
        IndexActivity index = logInAs(phone, userId);
        waitUntil(() -> plates(index).equals(List.of("沪C22222")));

        row(index, 0).findViewById(R.id.id_car_list_delete).performClick();
        waitForToast("删除车牌成功,");
        RecyclerView list = index.findViewById(R.id.id_license_plate_recyclerView);
        // With no plates left, the list is hidden rather than shown empty.
        waitUntil(() -> list.getVisibility() == View.GONE);
        // The server's record for this user now holds an empty plate string.
        assertEquals("", user(phone).getString("parkUserLicensePlate"));

        click(index, R.id.id_my_car);
        // The add-car screen is started for a result, so its intent comes from the for-result
        // queue.
        Intent addCar = shadowOf(index).getNextStartedActivityForResult().intent;
        // Bound on the server before the result is handed back, so the reload has a plate to show.
        bind(userId, "沪C33333");
        // Returns result code 2 with an empty intent; the wait below expects this to reload the
        // list.
        shadowOf(index).receiveResult(addCar, 2, new Intent());
        // Passes only when the list is visible again and its single row shows the new plate.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && plates(index).equals(List.of("沪C33333")));
    }

    private static Intent next(Activity from, Class<? extends Activity> started) {
        // If nothing was started, intent is null and the next line throws before the assertion
        // runs.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View row(IndexActivity index, int position) {
        // Called only so the list is laid out; the returned plates are discarded.
        plates(index);
        return ((RecyclerView) index.findViewById(R.id.id_license_plate_recyclerView)).getChildAt(position);
    }

    public static List<String> plates(IndexActivity index) {
        RecyclerView list = index.findViewById(R.id.id_license_plate_recyclerView);
        // RecyclerView adds row views only during layout, so it is measured and laid out before
        // its children are counted; AT_MOST lets it size itself to its rows up to 1920 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        List<String> plates = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each row's plate text in display order.
            plates.add(((TextView) list.getChildAt(i).findViewById(R.id.id_car_list_plate)).getText().toString());
        }
        return plates;
    }

    public static String signUp(String phone) throws IOException {
        // The code request's reply holds a sessionId, which signup must send back.
        JSONObject code = http("GET", "user/getValidCode?type=0&phoneNumber=" + phone, null);
        JSONObject body = new JSONObject();
        body.put("phoneNumber", phone);
        // Sent already MD5-hashed, the same form the login helpers store in preferences.
        body.put("password", md5(PASSWORD));
        // The SMS code is read straight from the back-end replacement.
        body.put("code", SERVER.lastSmsCode(phone));
        body.put("type", 0);
        body.put("sessionId", code.getJSONObject("object").getString("sessionId"));
        // 100 is the success code these checks expect from the back end.
        assertEquals(100, http("POST", "user/userSignUp", body.toJSONString()).getIntValue("code"));
        // The new id is looked up by phone and password, since the signup reply is not read for
        // it.
        return user(phone).getString("parkUserId");
    }

    public static JSONObject user(String phone) throws IOException {
        return http("GET", "user/getUser?phoneNumber=" + phone + "&password=" + md5(PASSWORD), null).getJSONObject("object");
    }

    private static void bind(String userId, String plate) throws IOException {
        // Built by string concatenation, so userId and plate must not contain quotes or
        // backslashes.
        String body = "{\"userId\":\"" + userId + "\",\"plate\":\"" + plate + "\",\"platePhoto\":\"p\",\"driverLicensePhoto\":\"d\"}";
        assertEquals(100, http("POST", "user/addUserCarVerify", body).getIntValue("code"));
    }

    public static IndexActivity logInAs(String phone, String userId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Clears userId so the wait below passes only after this login has stored the id.
        app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("ifLogin", "true")
                .putString("phoneNumber", phone).putString("password", md5(PASSWORD)).putString("userId", "").commit();
        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent index = waitForStart(login, IndexActivity.class);
        waitUntil(() -> userId.equals(app().getSharedPreferences("data", 0).getString("userId", "")));
        return Robolectric.buildActivity(IndexActivity.class, index).setup().get();
    }

    private static JSONObject http(String method, String path, String json) throws IOException {
        // Every path sits under this fixed prefix on the server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + "apiyipark/yipark_server/" + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.getOutputStream().write(json.getBytes(UTF_8));
        }
        // getInputStream throws for an HTTP error status, so a failed call fails the test.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), UTF_8));
        }
    }
}
