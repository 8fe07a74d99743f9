/*
 * Covers the coupon list in three uses. It shows the user's own coupons, and a claim screen whose
 * offers depend on the city in the "yipark.location" system property. It is also opened from an
 * order with street id and price extras, where each coupon says whether it applies. The first test
 * claims a Shanghai offer, then restarts the stopped list and expects one more row. The second
 * compares prices of 3.0 and 8.0 against a 5-yuan threshold. The third checks that locating stops
 * and that rebinding a recycled row carries no state over. loaded, row and forOrder are shared by
 * all three.
 */
package com.solmelix.yipark.activity.index.activity.myCoupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.IndexTest;
import com.solmelix.yipark.constant.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** Job 18: my coupons, claiming the coupons on offer in the current city, and which coupons an order can use. */
public class MyCouponsTest extends JobTestBase {

    // Job 18: my coupons with their streets; claim one on offer in the current city (notes shown), twice refused.
    @Test
    public void claimsACouponOfTheCurrentCityWhichThenShowsInMyCoupons() {
        // Only the logged-in session is needed; the returned activity is not used.
        logIn();
        ActivityController<MyCouponsActivity> controller =
                Robolectric.buildActivity(MyCouponsActivity.class, new Intent(app(), MyCouponsActivity.class)).setup();
        MyCouponsActivity mine = controller.get();
        RecyclerView list = loaded(mine.findViewById(R.id.id_available_coupons_recyclerView));
        // The count before claiming, compared after the list is shown again.
        int before = list.getAdapter().getItemCount();
        View seeded = row(list, "满5减2停车券");
        // A coupon already owned has no claim button.
        assertEquals(View.GONE, seeded.findViewById(R.id.id_receive).getVisibility());
        seeded.performClick();
        View streets = popup().findViewById(R.id.id_street_name);
        assertEquals(2, rows(streets).size());
        assertEquals("东单北大街", text(rows(streets).get(1), R.id.id_one_text_info));

        click(mine, R.id.id_receive_coupon_action);
        Intent receiveIntent = waitForStart(mine, ReceiveCouponActivity.class);
        // Pausing and stopping the list lets restart().resume() later bring it back as returning
        // from the claim screen would.
        controller.pause().stop();
        // The property holds "latitude,longitude,city"; the previous value is restored in finally
        // so later tests see the original location.
        String beijing = System.getProperty("yipark.location");
        System.setProperty("yipark.location", "31.235,121.48,上海市");
        try {
            ReceiveCouponActivity receive = Robolectric.buildActivity(ReceiveCouponActivity.class, receiveIntent).setup().get();
            RecyclerView offers = loaded(receive.findViewById(R.id.id_coupon_available_recyclerView));
            List<View> rows = rows(offers);
            // Only one offer is on in Shanghai.
            assertEquals(1, rows.size());
            assertEquals("南京东路减3元券", text(rows.get(0), R.id.id_coupon_name));
            rows.get(0).performClick();
            // The popup's notes section becomes visible once the coupon's notes have loaded.
            waitUntil(() -> popup().findViewById(R.id.id_discount_card_notes).getVisibility() == View.VISIBLE);
            View popup = popup();
            assertEquals("单笔停车费满10元可用", text(popup, R.id.id_notes));
            assertEquals("南京东路", text(rows(popup.findViewById(R.id.id_street_name)).get(0), R.id.id_one_text_info));

            // A claim replaces the adapter, so the old adapter object is kept to detect the
            // refresh.
            RecyclerView.Adapter<?> first = offers.getAdapter();
            rows.get(0).findViewById(R.id.id_receive).performClick();
            waitForToast("领取成功");
            waitUntil(() -> offers.getAdapter() != first);
            // The row is looked up again because the refresh rebuilt the rows; a second claim is
            // refused.
            row(offers, "南京东路减3元券").findViewById(R.id.id_receive).performClick();
            waitForToast("您已领取过该优惠券");
        } finally {
            System.setProperty("yipark.location", beijing);
        }

        controller.restart().resume();
        // Returning to the list reloads it with exactly one extra coupon.
        waitUntil(() -> list.getAdapter().getItemCount() == before + 1);
        assertNotNull(row(list, "南京东路减3元券"));
    }

    // Job 18: opened from an order, each coupon says whether it is usable and why not; a usable one is handed back.
    @Test
    public void fromAnOrderEachCouponSaysWhetherItCanBeUsedAndWhy() {
        logIn();
        // A price of 3.0 is below the 5.0 threshold, so the coupon is marked unusable with its
        // reason, and the claim action is hidden when opened from an order.
        MyCouponsActivity low = forOrder("1", "3.0");
        assertEquals(View.GONE, low.findViewById(R.id.id_receive_coupon_action).getVisibility());
        View coupon = row(low.findViewById(R.id.id_available_coupons_recyclerView), "满5减2停车券");
        assertEquals("（不可使用）", text(coupon, R.id.id_usable_statue));
        assertEquals("满5.0元可用", text(coupon, R.id.id_unusable_reason));
        assertEquals(View.GONE, coupon.findViewById(R.id.id_receive).getVisibility());

        // At 8.0 the threshold is met; the button reads 使用, and clicking it sets POST_COUPON_CODE
        // with the coupon id and name in the result extras.
        MyCouponsActivity enough = forOrder("1", "8.0");
        coupon = row(enough.findViewById(R.id.id_available_coupons_recyclerView), "满5减2停车券");
        assertEquals("（可使用）", text(coupon, R.id.id_usable_statue));
        assertEquals("使用", text(coupon, R.id.id_receive));
        coupon.findViewById(R.id.id_receive).performClick();
        assertEquals(Constant.POST_COUPON_CODE, shadowOf(enough).getResultCode());
        assertEquals("201", shadowOf(enough).getResultIntent().getStringExtra("couponId"));
        assertEquals("满5减2停车券", shadowOf(enough).getResultIntent().getStringExtra("monthCardName"));
    }

    // Job 18: locating stops at the fix the offers need; a row shown again for another coupon, as a scroll
    // that recycles it does, shows only that coupon, on the offers and from an order.
    @Test
    public void locatingStopsAtTheFirstFixAndARecycledRowShowsOnlyItsNewCoupon() throws IOException {
        // A new user with no coupons, so both offers show claim buttons.
        String phone = "13900001818";
        IndexTest.logInAs(phone, IndexTest.signUp(phone));
        ReceiveCouponActivity receive = Robolectric.buildActivity(ReceiveCouponActivity.class).setup().get();
        RecyclerView offers = loaded(receive.findViewById(R.id.id_coupon_available_recyclerView));
        // A one-element array so the listener lambda can count fixes.
        int[] fixes = {0};
        receive.mLocationClient.registerLocationListener(location -> fixes[0]++);
        // Three seconds of main-looper time with no further fixes show that locating stopped once
        // the offers had their location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, fixes[0]);
        // Each claim replaces the adapter, so the loop waits for a new one before claiming the
        // next.
        for (String name : List.of("停车八折券", "满5减2停车券")) {
            RecyclerView.Adapter<?> shown = offers.getAdapter();
            row(offers, name).findViewById(R.id.id_receive).performClick();
            waitUntil(() -> offers.getAdapter() != shown);
        }
        View eighty = row(offers, "停车八折券");
        assertEquals(View.VISIBLE, eighty.findViewById(R.id.id_effective_time_linearLayout).getVisibility());
        // Binding the 八折 row's view to the other coupon's position must hide the effective-time
        // layout that the 八折 coupon had shown.
        rebind(offers, eighty, offers.getChildAdapterPosition(row(offers, "满5减2停车券")));
        assertEquals(View.GONE, eighty.findViewById(R.id.id_effective_time_linearLayout).getVisibility());

        RecyclerView mine = forOrder("1", "3.0").findViewById(R.id.id_available_coupons_recyclerView);
        View unusable = row(mine, "满5减2停车券");
        // The unusable coupon's view, rebound to a usable coupon, must show the button again and
        // hide the reason row.
        rebind(mine, unusable, mine.getChildAdapterPosition(row(mine, "停车八折券")));
        assertEquals(View.VISIBLE, unusable.findViewById(R.id.id_receive).getVisibility());
        assertEquals(View.GONE, unusable.findViewById(R.id.id_unusable_reason_linearLayout).getVisibility());
    }

    /**
     * Opens the list as an order would, with the street id in "mRouteNameId" and the price as a
     * string in "mPrice", and returns after the adapter is set.
     */
    private static MyCouponsActivity forOrder(String streetId, String price) {
        Intent intent = new Intent(app(), MyCouponsActivity.class).putExtra("mRouteNameId", streetId).putExtra("mPrice", price);
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class, intent).setup().get();
        loaded(coupons.findViewById(R.id.id_available_coupons_recyclerView));
        return coupons;
    }

    /**
     * Waits until the list has an adapter, then returns the view cast to RecyclerView.
     */
    private static RecyclerView loaded(View list) {
        waitUntil(() -> ((RecyclerView) list).getAdapter() != null);
        return (RecyclerView) list;
    }

    /**
     * Returns the first row whose coupon name equals name, or null if none does, so a later call
     * on the result throws NullPointerException.
     */
    private static View row(View list, String name) {
        for (View row : rows(list)) {
            if (name.equals(text(row, R.id.id_coupon_name))) {
                return row;
            }
        }
        return null;
    }
}
