/*
 * Tests the order screen and the payment screen it opens. Each test logs in and opens an order by
 * its singleCarID extra. Coupons are chosen on the coupon screen and handed back with
 * receiveResult, because each screen is built on its own and Robolectric passes no results between
 * them; the order then shows the price after the coupon. Payment goes through PayActivity, and
 * Alipay's answer there is not paid unless PaidPayTask is installed. The tests rely on the back
 * end's orders 1, 2, 3 and 20, with differing prices and states, and on 999999 being unknown.
 */
package com.solmelix.yipark.activity.index.activity.convenientPayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.PayActivity;
import com.solmelix.yipark.activity.index.activity.myCoupons.MyCouponsActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

/** Job 9: an order and paying it, and the rules it rests on. */
public class CarOrderPayTest extends JobTestBase {

    @Test // Job 9: details, photos, video download, usable coupons; a chosen coupon lowers what is paid; Alipay's answer shown.
    public void showsAnOrderAndPaysItWithACoupon() {
        logIn();
        // Order 1 is due 12.00 before any coupon.
        CarOrderActivity order = open("1").get();
        assertEquals("王府井大街", text(order, R.id.id_street_name));
        assertEquals("王府井大街东侧路边车位", text(order, R.id.id_single_car_details));
        assertEquals("A-07", text(order, R.id.id_single_car_truck_space));
        assertEquals("1", text(order, R.id.id_single_car_ID));
        assertEquals("￥12.00", text(order, R.id.id_single_car_price));
        ImageView photo = (ImageView) ((Banner) order.findViewById(R.id.banner)).getChildAt(0);
        // The banner image is filled in later, so the test waits for a drawable before reading its
        // description.
        waitUntil(() -> photo.getDrawable() != null);
        assertEquals("图片1", photo.getContentDescription());

        // id_download_view_out is hidden for this order, so only the in video can be downloaded.
        assertEquals(View.GONE, order.findViewById(R.id.id_download_view_out).getVisibility());
        click(order, R.id.id_download_view_in);
        waitForToast("开始下载");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request was made, for in-1.mp4 under the server's files path.
        assertEquals(1, downloads.getRequestCount());
        assertEquals(SERVER.baseUrl() + "apiyipark/yipark_server/files/in-1.mp4",
                shadowOf(downloads.getRequest(0)).getUri().toString());

        TextView couponInfo = order.findViewById(R.id.id_coupon_info);
        // The coupon count arrives separately from the order details, so the test waits for it.
        waitUntil(() -> couponInfo.getText().toString().endsWith("张可用"));
        click(order, R.id.id_use_coupon_action);
        Intent pick = waitForStart(order, MyCouponsActivity.class);
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class, pick).setup().get();
        RecyclerView list = coupons.findViewById(R.id.id_available_coupons_recyclerView);
        waitUntil(() -> list.getAdapter() != null);
        // A RecyclerView creates its rows only when laid out, so the list is measured and laid out
        // at a fixed 1080 by 1920 before its rows are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int usable = 0;
        View chosen = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Counts the rows marked usable. The order's label must show the same count, for
            // example 3张可用 for three such rows.
            usable += "（可使用）".equals(((TextView) row.findViewById(R.id.id_usable_statue)).getText().toString()) ? 1 : 0;
            if ("满5减2停车券".equals(((TextView) row.findViewById(R.id.id_coupon_name)).getText().toString())) {
                chosen = row.findViewById(R.id.id_receive);
            }
        }
        assertEquals(usable + "张可用", couponInfo.getText().toString());
        // Clicking the row's receive button sets the coupon screen's result, which the next line
        // delivers to the order by hand.
        chosen.performClick();
        shadowOf(order).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("满5减2停车券", couponInfo.getText().toString());
        // 12.00 less the 2 off gives 10.00.
        assertEquals("￥10.00", text(order, R.id.id_single_car_price));

        click(order, R.id.id_pay);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, waitForStart(order, PayActivity.class)).setup().get();
        assertEquals("车单付款", text(pay, R.id.id_payment_description));
        assertEquals("支付宝", text(pay, R.id.id_mode_of_payment));
        assertEquals("10.00元", text(pay, R.id.id_price));
        // Without PaidPayTask, Alipay's answer is not paid, so the payment ends cancelled and the
        // screen closes.
        click(pay, R.id.id_confirm_payment);
        waitForToast("付款已取消");
        assertTrue(pay.isFinishing());
        // The order string handed to Alipay is logged under this tag and carries the discounted
        // amount.
        assertTrue(ShadowLog.getLogsForTag("付款 joOut: ").get(0).msg.contains("total_amount=10.00"));
    }

    @Test // Rule: the price after a coupon is the due price times a rate, or less an amount but never below 0.
    public void aCouponTakesARateOrAnAmountOffTheDuePrice() {
        logIn();
        CarOrderActivity order = open("2").get();
        // Order 2 is due 4.00.
        assertEquals("￥4.00", text(order, R.id.id_single_car_price));
        click(order, R.id.id_use_coupon_action);
        Intent pick = waitForStart(order, MyCouponsActivity.class);
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class, pick).setup().get();
        // A type 0 coupon with 0.8 takes a rate: 4.00 times 0.8 gives 3.20.
        coupons.postCouponInfo("停车八折券", "12", 0, 0.8);
        shadowOf(order).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("￥3.20", text(order, R.id.id_single_car_price));
        // A type 1 coupon with 5 takes an amount off: 4.00 less 5 is -1.00, which is shown as
        // 0.00.
        coupons.postCouponInfo("减5元券", "11", 1, 5);
        shadowOf(order).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("￥0.00", text(order, R.id.id_single_car_price));
    }

    @Test // Rule: an already paid order can't be paid: a finished one at once, one the back end calls paid (31001) on trying.
    public void anAlreadyPaidOrderDisablesPay() {
        logIn();
        CarOrderActivity finished = open("3").get();
        // Order 3 is finished, so pay is disabled at once and no coupon can be chosen.
        assertFalse(finished.findViewById(R.id.id_pay).isEnabled());
        assertEquals(View.GONE, finished.findViewById(R.id.id_use_coupon_action).getVisibility());

        // Order 20 costs nothing and looks payable until the back end answers that it is paid.
        CarOrderActivity free = open("20").get();
        assertEquals("￥0.00", text(free, R.id.id_single_car_price));
        assertTrue(free.findViewById(R.id.id_pay).isEnabled());
        click(free, R.id.id_pay);
        waitForToast("该车单已支付");
        // Pay is disabled only after that answer arrives, hence the wait.
        waitUntil(() -> !free.findViewById(R.id.id_pay).isEnabled());
    }

    @Test // Job 9: back on an order, its details load again with the same photos, and the banner stays shown.
    public void anOrderReloadsOnReturnWithItsPhotos() {
        logIn();
        ActivityController<CarOrderActivity> controller = open("2");
        Banner banner = controller.get().findViewById(R.id.banner);
        ImageView photo = (ImageView) banner.getChildAt(0);
        waitUntil(() -> "图片1".equals(photo.getContentDescription()));
        // Clearing the description lets the test see the photos being set again after the restart.
        photo.setContentDescription(null);
        controller.pause().stop().restart().resume();
        waitUntil(() -> "图片1".equals(photo.getContentDescription()));
        // Once all calls have ended, the banner must still be visible after the second load.
        waitForCalls();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test // Job 9: an order the back end doesn't know is said so.
    public void anUnknownOrderIsSaidSo() {
        // 999999 is an id the back end doesn't know.
        Robolectric.buildActivity(CarOrderActivity.class,
                new Intent(app(), CarOrderActivity.class).putExtra("singleCarID", "999999")).setup();
        waitForToast("车单不存在");
    }

    /** Alipay answering paid: the stand-in never does, so this test alone puts this in its place. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    @Test // Job 9, paid: a coupon chosen, Alipay answers paid: 付款成功, saved, and the order hides pay on return.
    @Config(shadows = PaidPayTask.class)
    public void aPaidAnswerIsSavedAndTheOrderHidesPay() {
        logIn();
        ActivityController<CarOrderActivity> controller = open("1");
        CarOrderActivity order = controller.get();
        click(order, R.id.id_use_coupon_action);
        Intent pick = waitForStart(order, MyCouponsActivity.class);
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class, pick).setup().get();
        // A type 1 coupon of 2: 12.00 less 2 gives the 10.00 checked on the pay screen.
        coupons.postCouponInfo("满5减2停车券", "201", 1, 2);
        shadowOf(order).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        click(order, R.id.id_pay);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, waitForStart(order, PayActivity.class)).setup().get();
        // The order screen is paused and stopped while paying, so the restart below runs its
        // return path.
        controller.pause().stop();
        assertEquals("10.00元", text(pay, R.id.id_price));
        click(pay, R.id.id_confirm_payment);
        waitForToast("付款成功");
        assertTrue(pay.isFinishing());
        SharedPreferences data = app().getSharedPreferences("data", Context.MODE_PRIVATE);
        // The paid answer is saved as paySuccess for the order screen to read on return.
        assertTrue(data.getBoolean("paySuccess", false));
        controller.restart().resume();
        assertFalse(order.findViewById(R.id.id_pay).isEnabled());
        assertEquals(View.GONE, order.findViewById(R.id.id_use_coupon_action).getVisibility());
        // The order screen reset the flag when it came back.
        assertFalse(data.getBoolean("paySuccess", false));
    }

    /** Opens an order as the order list does, and waits for its details. */
    private static ActivityController<CarOrderActivity> open(String id) {
        Intent intent = new Intent(app(), CarOrderActivity.class).putExtra("singleCarID", id);
        ActivityController<CarOrderActivity> controller = Robolectric.buildActivity(CarOrderActivity.class, intent).setup();
        // Waits until the price label starts with ￥, as it does once it has been filled in.
        waitUntil(() -> text(controller.get(), R.id.id_single_car_price).startsWith("￥"));
        return controller;
    }

    @Test // Job 9: the payment screen restored after its process was killed keeps its payment.
    public void aRestoredPaymentScreenKeepsItsPayment() {
        logIn();
        CarOrderActivity order = open("2").get();
        click(order, R.id.id_pay);
        Intent intent = waitForStart(order, PayActivity.class);
        Bundle saved = new Bundle();
        // The first payment screen saves its state into the bundle, as it would before its process
        // is killed.
        Robolectric.buildActivity(PayActivity.class, intent).setup().saveInstanceState(saved);
        PayActivity.getPayInfo(null, null, null, 0); // all a new process holds
        // Built from the saved bundle after the static call above emptied the pay info, so the
        // mode and the 4.00 amount must come from the saved state.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup(saved).get();
        assertEquals("支付宝", text(pay, R.id.id_mode_of_payment));
        assertEquals("4.00元", text(pay, R.id.id_price));
        click(pay, R.id.id_confirm_payment);
        waitForToast("付款已取消");
    }
}
