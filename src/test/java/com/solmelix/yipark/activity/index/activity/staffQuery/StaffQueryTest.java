/*
 * Looks up a staff member by account number on the staff query screen. The first test opens the
 * screen from the personal centre and queries account 10001. It waits for the details panel and
 * checks the fields and the loaded photo, then lays out the street list by hand to read its rows.
 * The second test checks the toasts for an empty field and an unknown account.
 */
package com.solmelix.yipark.activity.index.activity.staffQuery;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 19: staff lookup by account number. */
public class StaffQueryTest extends JobTestBase {

    @Test
    public void aKeepersAccountShowsDetailsPhotoAndStreets() {
        IndexActivity index = logIn();
        click(index, R.id.id_staff_query);
        StaffQueryActivity staff = Robolectric.buildActivity(StaffQueryActivity.class,
                waitForStart(index, StaffQueryActivity.class)).setup().get();
        type(staff, R.id.id_staff_query_edit, "10001");
        click(staff, R.id.id_staff_query_button);
        // The details panel turns visible only once the lookup has filled it.
        waitUntil(() -> staff.findViewById(R.id.id_staff_details).getVisibility() == View.VISIBLE);
        assertEquals("李明", text(staff, R.id.id_staff_name));
        assertEquals("10001", text(staff, R.id.id_staff_account));
        assertEquals("13900000001", text(staff, R.id.id_staff_phone));
        assertEquals("110101199001011234", text(staff, R.id.id_staff_ID_card));
        ImageView photo = staff.findViewById(R.id.id_staff_img);
        // The photo loads separately from the text fields, so the test waits for its drawable.
        waitUntil(() -> photo.getDrawable() != null);
        // The photo must have been decoded to a bitmap 16 pixels wide.
        assertEquals(16, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        RecyclerView streets = staff.findViewById(R.id.id_staff_management_street);
        // A RecyclerView creates no child rows until it is measured and laid out, so without this
        // step getChildCount would stay 0.
        streets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        streets.layout(0, 0, 1080, 1920);
        assertEquals(2, streets.getChildCount());
        assertEquals("王府井大街", ((TextView) streets.getChildAt(0).findViewById(R.id.id_one_text_info)).getText().toString());
        assertEquals("东单北大街", ((TextView) streets.getChildAt(1).findViewById(R.id.id_one_text_info)).getText().toString());
    }

    @Test
    public void anEmptyFieldOrAnUnknownAccountSaysSo() {
        // Built directly without an intent; these checks need no login.
        StaffQueryActivity staff = Robolectric.buildActivity(StaffQueryActivity.class).setup().get();
        click(staff, R.id.id_staff_query_button);
        waitForToast("请输入路巡工号");
        type(staff, R.id.id_staff_query_edit, "99999");
        click(staff, R.id.id_staff_query_button);
        waitForToast("没有该用户");
        // An unknown account leaves the details panel hidden.
        assertEquals(View.GONE, staff.findViewById(R.id.id_staff_details).getVisibility());
    }
}
