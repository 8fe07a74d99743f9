/*
 * Tests the spending list: paging by scrolling, picking records to sum their prices and open the
 * invoice request, unpicking, and the invoiced tab, where rows can't be picked. Expected rows come
 * straight from the back end through get and records, which read JSON over HTTP from API.HOST;
 * AskForInvoiceTest uses them too. The row helpers scroll to a position and lay the list out at
 * 1080 by 600 so its holder exists. pick idles the main looper after each click so the screen's
 * updates land before the next check.
 */
package com.solmelix.yipark.activity.index.activity.invoiceConsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.IndexActivity;
import com.solmelix.yipark.constant.API;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Job 13: my spending. */
public class MyConsumeTest extends JobTestBase {

    @Test
    public void spendingPagesAndPickedRecordsOpenTheInvoiceRequest() throws Exception {
        IndexActivity index = logIn();
        String userId = app().getSharedPreferences("data", 0).getString("userId", "");
        JSONArray notInvoiced = records(API.URL_GET_USER_COST + "?type=0&userId=" + userId);
        // More than ten uninvoiced records are needed so the first page of ten isn't the whole
        // list.
        assertTrue(notInvoiced.size() > 10);
        click(index, R.id.id_my_consume);
        MyConsumeActivity consume = Robolectric.buildActivity(MyConsumeActivity.class,
                waitForStart(index, MyConsumeActivity.class)).setup().get();
        RecyclerView list = consume.findViewById(R.id.id_my_consume_recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        RecyclerView.Adapter<?> firstPage = list.getAdapter();
        scrollToEnd(list);
        // The next page arrives as a new adapter, and that adapter then holds every record.
        waitUntil(() -> list.getAdapter() != firstPage);
        assertEquals(notInvoiced.size(), list.getAdapter().getItemCount());
        int last = notInvoiced.size() - 1;
        // The last row's bill number matches the back end's last record, so the pages come in
        // order.
        assertEquals(notInvoiced.getJSONObject(last).getString("tradingRecordBill"), rowText(list, last, R.id.id_my_consume_ID_text));

        // Records are picked in reverse, yet the ids in the intent must come in list order: record
        // 0 then record 1.
        pick(list, 1);
        pick(list, 0);
        // The prices are summed as BigDecimal, and the screen is expected to show the sum's double
        // value followed by 元.
        BigDecimal sum = notInvoiced.getJSONObject(0).getBigDecimal("tradingRecordPrice")
                .add(notInvoiced.getJSONObject(1).getBigDecimal("tradingRecordPrice"));
        assertEquals(sum.doubleValue() + "元", text(consume, R.id.id_consume_price_sum));
        click(consume, R.id.id_ask_for_invoice);
        Intent ask = waitForStart(consume, AskForInvoiceActivity.class);
        assertEquals(userId, ask.getStringExtra("userId"));
        assertEquals(notInvoiced.getJSONObject(0).getString("tradingRecordId") + ","
                + notInvoiced.getJSONObject(1).getString("tradingRecordId"), ask.getStringExtra("tradingRecordId"));
        AskForInvoiceActivity form = Robolectric.buildActivity(AskForInvoiceActivity.class, ask).setup().get();
        assertEquals(sum.doubleValue() + "元", text(form, R.id.id_consume_price_sum));
    }

    @Test
    public void unpickingLowersTheSumAndInvoicedRecordsCannotBePicked() throws Exception {
        IndexActivity index = logIn();
        String userId = app().getSharedPreferences("data", 0).getString("userId", "");
        JSONArray notInvoiced = records(API.URL_GET_USER_COST + "?type=0&userId=" + userId);
        JSONArray invoiced = records(API.URL_GET_USER_COST + "?type=1&userId=" + userId);
        MyConsumeActivity consume = Robolectric.buildActivity(MyConsumeActivity.class,
                new Intent(app(), MyConsumeActivity.class).putExtra("userId", userId)).setup().get();
        RecyclerView list = consume.findViewById(R.id.id_my_consume_recyclerView);
        View bar = consume.findViewById(R.id.id_ask_for_invoice_relativeLayout);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Picking 0, 2, then 0 again leaves only record 2 picked, so the sum is its price alone.
        pick(list, 0);
        pick(list, 2);
        pick(list, 0);
        assertEquals(notInvoiced.getJSONObject(2).getDouble("tradingRecordPrice") + "元", text(consume, R.id.id_consume_price_sum));
        RecyclerView.ViewHolder picked = row(list, 2);
        // Row 2's holder bound to row 0 must get the unpicked stroke background, and bound back it
        // must get the blue picked one.
        list.getAdapter().bindViewHolder(picked, 0);
        assertEquals(R.drawable.adapter_background_stroke_shadow, shadowOf(picked.itemView.getBackground()).getCreatedFromResId());
        list.getAdapter().bindViewHolder(picked, 2);
        assertEquals(R.drawable.adapter_background_blue, shadowOf(picked.itemView.getBackground()).getCreatedFromResId());
        // Unpicking the last picked record hides the invoice bar.
        pick(list, 2);
        assertEquals(View.GONE, bar.getVisibility());

        // A record is picked before switching tabs, and the bar must still be hidden in the
        // invoiced tab.
        pick(list, 1);
        RecyclerView.Adapter<?> first = list.getAdapter();
        click(consume, R.id.id_my_consume_invoiced);
        waitUntil(() -> list.getAdapter() != first);
        assertEquals(View.GONE, bar.getVisibility());
        // The invoiced tab's first page holds at most ten records.
        assertEquals(Math.min(10, invoiced.size()), list.getAdapter().getItemCount());
        pick(list, 0);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(invoiced.getJSONObject(0).getString("tradingRecordBill"), rowText(list, 0, R.id.id_my_consume_ID_text));

        // User id 0 matches no user, which the screen reports with a toast.
        Robolectric.buildActivity(MyConsumeActivity.class, new Intent(app(), MyConsumeActivity.class).putExtra("userId", "0")).setup();
        waitForToast("用户不存在");
    }

    static JSONObject get(String pathAndQuery) throws Exception {
        // Reads the whole response as UTF-8 and parses it as one JSON object; try-with-resources
        // closes the stream.
        try (InputStream in = new URL(API.HOST + pathAndQuery).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** All pages of a list the back end gives (path and query without page). */
    static JSONArray records(String pathAndQuery) throws Exception {
        // pathAndQuery must already hold a query, because page is appended with &. pages starts at
        // 1 so page 1 is always fetched, and each response then sets the real count; with pages =
        // 3 the loop fetches pages 1, 2 and 3. A missing object sets pages to 0, which ends the
        // loop and adds nothing.
        JSONArray all = new JSONArray();
        for (int page = 1, pages = 1; page <= pages; page++) {
            JSONObject object = get(pathAndQuery + "&page=" + page).getJSONObject("object");
            pages = object == null ? 0 : object.getIntValue("pages");
            all.addAll(object == null ? new JSONArray() : object.getJSONArray("records"));
        }
        return all;
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
    }

    static void scrollToEnd(RecyclerView list) {
        layOut(list);
        // Smooth-scrolls to the last row and advances the main looper 50 ms at a time until the
        // list is idle or 200 steps (10 seconds of looper time) have passed.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        int frames = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE && ++frames < 200);
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Scrolling first and then laying out brings the position among the attached children, so
        // its holder is found.
        list.scrollToPosition(position);
        layOut(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void pick(RecyclerView list, int position) {
        row(list, position).itemView.performClick();
        // Idling runs the work the click posted before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).itemView.findViewById(id)).getText().toString();
    }
}
