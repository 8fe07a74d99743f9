/*
 * Exercises the quick-payment plate lookup and the per-plate order list under Robolectric. The
 * first test types a plate and waits for the result card. It follows the card to the order screen,
 * checks the fields hidden there, then looks up a plate with no order. The second test opens one
 * plate's order list, switches between the unfinished and finished tabs, and pages the finished
 * tab by dragging. Each started activity is rebuilt from the intent its caller fired, and the
 * local helpers lay the list out at a fixed size so its view holders exist.
 */
package com.solmelix.yipark.activity.index.activity.convenientPayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7 and 8: the quick payment lookup and a plate's orders. */
public class OrderLookupTest extends JobTestBase {

    @Test // Job 7: the plate's latest unpaid order as a card with the street masked; it opens the order; none: the tip.
    public void looksUpAPlatesLatestUnpaidOrder() {
        logIn();
        ConvenientPaymentActivity lookup = Robolectric.buildActivity(ConvenientPaymentActivity.class).setup().get();
        // The plate is typed in lower case, yet the card shows it upper-cased.
        type(lookup, R.id.id_license_plate, "京a12345");
        click(lookup, R.id.id_get_single_car);
        View card = lookup.findViewById(R.id.id_car_order);
        waitUntil(() -> card.getVisibility() == View.VISIBLE);
        // The street name shows only its first character followed by asterisks, both here and on
        // the order screen.
        assertEquals("王***", text(lookup, R.id.id_street_name));
        assertEquals("京A12345", text(lookup, R.id.id_single_car_license_plate));
        assertEquals("￥12.0", text(lookup, R.id.id_single_car_price));
        assertEquals("待支付", text(lookup, R.id.id_single_car_type));

        card.performClick();
        Intent intent = waitForStart(lookup, CarOrderActivity.class);
        CarOrderActivity order = Robolectric.buildActivity(CarOrderActivity.class, intent).setup().get();
        // Opened from the lookup, the order shows a privacy toast, leaves the ID and space fields
        // empty and hides the coupon action.
        waitForToast("为保护车主隐私，部分信息及功能不予显示");
        waitUntil(() -> "京A12345".equals(text(order, R.id.id_single_car_license_plate)));
        assertEquals("王***", text(order, R.id.id_street_name));
        assertEquals("", text(order, R.id.id_single_car_ID));
        assertEquals("", text(order, R.id.id_single_car_truck_space));
        assertEquals(View.GONE, order.findViewById(R.id.id_use_coupon_action).getVisibility());

        // The same lookup screen is reused, so a plate with no order must also hide the card left
        // over from the first search.
        type(lookup, R.id.id_license_plate, "京Z00000");
        click(lookup, R.id.id_get_single_car);
        waitUntil(() -> lookup.findViewById(R.id.id_data_null_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test // Job 8 and the finished tab's paging: both tabs, the next page on scrolling to the end, none after the last; a row opens its order.
    public void listsAPlatesOrdersByTabAndPage() {
        logIn();
        Intent intent = new Intent(app(), CarOrderNopayActivity.class).putExtra("carNumber", "京A12345");
        CarOrderNopayActivity list = Robolectric.buildActivity(CarOrderNopayActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.id_single_car_recyclerView);
        // count is -1 until an adapter is set, so this waits for the first load before any holder
        // is read.
        waitUntil(() -> count(rows) == 2);
        // Without a measure and layout the RecyclerView has no children, and
        // findViewHolderForAdapterPosition would return null.
        layOut(rows);
        assertEquals("待支付", row(rows, 0, R.id.id_single_car_type));
        assertEquals("已支付2.0元", row(rows, 1, R.id.id_single_car_type));
        assertEquals("B-03", row(rows, 1, R.id.id_single_car_truck_space));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("2", waitForStart(list, CarOrderActivity.class).getStringExtra("singleCarID"));

        click(list, R.id.id_single_car_finished);
        // The finished tab's first page holds ten rows.
        waitUntil(() -> count(rows) == 10);
        layOut(rows);
        assertEquals("已完成", row(rows, 0, R.id.id_single_car_type));
        RecyclerView.Adapter<?> firstPage = rows.getAdapter(); // the next page's rows come with a new adapter
        dragToEnd(rows);
        // Checking that the adapter changed as well as the count ties the 14 rows to the drag
        // rather than to the first page's adapter.
        waitUntil(() -> rows.getAdapter() != firstPage && count(rows) == 14);
        layOut(rows);
        // A drag after the last page must leave the latest dialog closed; this is how the test
        // sees that no further page is loaded.
        dragToEnd(rows);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Row 12 shows the discount label, and binding its holder to row 13 must clear it, so a
        // recycled row keeps no other row's label.
        RecyclerView.ViewHolder discounted = rows.findViewHolderForAdapterPosition(12);
        assertEquals("优惠减免", row(rows, 12, R.id.id_single_car_coupon_card));
        rows.getAdapter().bindViewHolder(discounted, 13);
        assertEquals("", ((TextView) discounted.itemView.findViewById(R.id.id_single_car_coupon_card)).getText().toString());

        click(list, R.id.id_single_car_unfinished);
        waitUntil(() -> count(rows) == 2);
    }

    /**
     * Returns -1 while no adapter is set, so a wait on a count can't match before the list is
     * filled.
     */
    private static int count(RecyclerView rows) {
        return rows.getAdapter() == null ? -1 : rows.getAdapter().getItemCount();
    }

    /**
     * Fixed 1080 by 1920 bounds make the list create holders for the rows that fit.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * The position must already be laid out; otherwise the holder is null and this throws.
     */
    private static String row(RecyclerView rows, int position, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** A finger drags the list up to its end and lifts; the main looper is not idled. */
    private static void dragToEnd(RecyclerView rows) {
        // All four events share down time t. The first move of 100 pixels starts the drag, the
        // second jumps to y -90000 to carry the list far past its last row, and the up ends the
        // gesture.
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1800, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 1700, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, -90000, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 500, -90000, 0));
    }
}
