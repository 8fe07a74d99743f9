/*
 * Drives the order screen into the abnormal-order report screen under Robolectric and checks how
 * the report is validated. The car id given to the order reaches the report. Picking the other
 * type and submitting with no description gives an error toast, and the same submit succeeds once
 * a description is typed. Each started activity is rebuilt from the intent its caller fired.
 */
package com.solmelix.yipark.activity.index.activity.convenientPayment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 10: report a wrong order. */
public class ExceptionDeclareTest extends JobTestBase {

    @Test // Job 10 and its rule: the order is reported with its type; "other" needs a description.
    public void reportsAWrongOrderAndOtherNeedsADescription() {
        logIn();
        Intent intent = new Intent(app(), CarOrderActivity.class).putExtra("singleCarID", "2");
        CarOrderActivity order = Robolectric.buildActivity(CarOrderActivity.class, intent).setup().get();
        // Waits for the loaded plate so the report button is pressed on an order that has loaded.
        waitUntil(() -> "京A12345".equals(text(order, R.id.id_single_car_license_plate)));
        click(order, R.id.id_declaration_abnormal_vehicles);
        Intent declare = waitForStart(order, ExceptionDeclareActivity.class);
        ExceptionDeclareActivity report = Robolectric.buildActivity(ExceptionDeclareActivity.class, declare).setup().get();
        assertEquals("2", text(report, R.id.id_single_car_id));

        click(report, R.id.id_abnormal_other);
        click(report, R.id.id_submit_abnormal);
        waitForToast("异常描述不能为空");
        type(report, R.id.id_abnormal_description, "出场时间与实际不符");
        click(report, R.id.id_submit_abnormal);
        waitForToast("申报成功");
    }
}
