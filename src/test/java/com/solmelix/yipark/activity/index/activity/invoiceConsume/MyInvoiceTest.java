/*
 * Drives the invoice list and invoice details screens against the test back end. The first test
 * reads the user's invoices straight from the API, logs in and opens the list from the personal
 * centre. It then scrolls to load the second page and taps the last row to check that the details
 * screen matches that record. The second test builds the details screen directly for invoice ids
 * 2, 1, 3 and 4 and checks the fields and download button each status brings. It ends with the
 * toasts for an unknown invoice and an unknown user.
 */
package com.solmelix.yipark.activity.index.activity.invoiceConsume;

import static com.solmelix.yipark.activity.index.activity.invoiceConsume.MyConsumeTest.records;
import static com.solmelix.yipark.activity.index.activity.invoiceConsume.MyConsumeTest.row;
import static com.solmelix.yipark.activity.index.activity.invoiceConsume.MyConsumeTest.rowText;
import static com.solmelix.yipark.activity.index.activity.invoiceConsume.MyConsumeTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.IndexActivity;
import com.solmelix.yipark.constant.API;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 15: my invoices. */
public class MyInvoiceTest extends JobTestBase {

    /**
     * Indexed by the invoice's integer "status" field, so 0 gives 开票中 and 3 gives 开票失败; a status
     * outside 0..3 would throw ArrayIndexOutOfBoundsException here rather than fail an assertion.
     */
    private static final String[] STATUS = {"开票中", "可下载", "已邮寄", "开票失败"};

    @Test
    public void invoicesPageAndARowOpensItsDetails() throws Exception {
        IndexActivity index = logIn();
        // The user id that logIn left in the "data" preferences; it falls back to an empty string
        // if none was stored.
        String userId = app().getSharedPreferences("data", 0).getString("userId", "");
        // Expected values come from the same endpoint the screen uses, so the checks compare the
        // UI with the server's data rather than with fixed strings.
        JSONArray invoices = records(API.URL_GET_USER_INVOICE + "?userId=" + userId);
        // More than ten are needed because the first page holds exactly ten rows, so only a scroll
        // to the end can bring in the rest.
        assertTrue(invoices.size() > 10);
        click(index, R.id.id_my_invoice);
        MyInvoiceActivity mine = Robolectric.buildActivity(MyInvoiceActivity.class,
                waitForStart(index, MyInvoiceActivity.class)).setup().get();
        RecyclerView list = mine.findViewById(R.id.id_my_invoice_recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        RecyclerView.Adapter<?> firstPage = list.getAdapter();
        scrollToEnd(list);
        // A new adapter object, not a higher count on the old one, is what marks the next page as
        // loaded.
        waitUntil(() -> list.getAdapter() != firstPage);
        assertEquals(invoices.size(), list.getAdapter().getItemCount());

        // The last row must show the last record, which proves the list kept the API's order
        // across both pages.
        int last = invoices.size() - 1;
        JSONObject oldest = invoices.getJSONObject(last);
        assertEquals(oldest.getString("invoiceTitle"), rowText(list, last, R.id.id_invoice_name));
        assertEquals(STATUS[oldest.getIntValue("status")], rowText(list, last, R.id.id_invoice_status));
        row(list, last).itemView.performClick();
        Intent details = waitForStart(mine, MyInvoiceDetailsActivity.class);
        // The tapped row hands the invoice's id to the details screen in the "id" extra.
        assertEquals(oldest.getString("id"), details.getStringExtra("id"));
        MyInvoiceDetailsActivity shown = Robolectric.buildActivity(MyInvoiceDetailsActivity.class, details).setup().get();
        // Details load asynchronously; the invoice-number field showing the id is the sign that
        // the record has arrived.
        waitUntil(() -> oldest.getString("id").equals(text(shown, R.id.id_invoice_number_text)));
        assertEquals(oldest.getString("invoiceTitle"), text(shown, R.id.id_invoice_title_text));
        assertEquals(STATUS[oldest.getIntValue("status")], text(shown, R.id.id_status_text));
    }

    @Test
    public void detailsShowWhatEachStatusHas() {
        // Invoice 2 is in progress: its personal, electronic fields and email are shown.
        MyInvoiceDetailsActivity inProgress = details("2");
        assertEquals("个人|电子|zhangsan@example.com|开票中", text(inProgress, R.id.id_open_type_text) + "|"
                + text(inProgress, R.id.id_invoice_nature_text) + "|" + text(inProgress, R.id.id_email_text) + "|"
                + text(inProgress, R.id.id_status_text));
        View download = inProgress.findViewById(R.id.id_download_e_invoice);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // While invoicing is in progress the download button is visible, but a click must not give
        // the not-available toast.
        assertFalse(ShadowToast.showedToast("暂未开通下载功能"));

        MyInvoiceDetailsActivity downloadable = details("1");
        assertEquals("企业|91110101MA00DEMO01|可下载", text(downloadable, R.id.id_open_type_text) + "|"
                + text(downloadable, R.id.id_tax_number_text) + "|" + text(downloadable, R.id.id_status_text));
        click(downloadable, R.id.id_download_e_invoice);
        // A downloadable invoice gives the not-available toast on the same button.
        waitForToast("暂未开通下载功能");

        MyInvoiceDetailsActivity posted = details("3");
        assertEquals("纸质|张三|13800000000|北京市东城区东长安街1号|已邮寄|SF1234567890", text(posted, R.id.id_invoice_nature_text)
                + "|" + text(posted, R.id.id_receiver_text) + "|" + text(posted, R.id.id_contact_number_text) + "|"
                + text(posted, R.id.id_mailing_address_text) + "|" + text(posted, R.id.id_status_text) + "|"
                + text(posted, R.id.id_stracking_number_text));
        // A posted paper invoice hides the download button entirely.
        assertEquals(View.GONE, posted.findViewById(R.id.id_download_e_invoice).getVisibility());

        MyInvoiceDetailsActivity failed = details("4");
        // A failed invoice shows the reason in the note field.
        assertEquals("开票失败|税号与抬头不符，请重新申请", text(failed, R.id.id_status_text) + "|" + text(failed, R.id.id_note_text));

        // Id 999999 has no record, so the screen reports that no details were found.
        Robolectric.buildActivity(MyInvoiceDetailsActivity.class,
                new Intent(app(), MyInvoiceDetailsActivity.class).putExtra("id", "999999")).setup();
        waitForToast("未查询到发票详情");
        // userId "0" in the extra makes the list screen report an unknown user.
        Robolectric.buildActivity(MyInvoiceActivity.class, new Intent(app(), MyInvoiceActivity.class).putExtra("userId", "0")).setup();
        waitForToast("用户不存在");
    }

    /**
     * Builds the details screen for the given id and returns it only after the invoice-number
     * field shows that id, so callers read loaded fields.
     */
    private static MyInvoiceDetailsActivity details(String id) {
        MyInvoiceDetailsActivity shown = Robolectric.buildActivity(MyInvoiceDetailsActivity.class,
                new Intent(app(), MyInvoiceDetailsActivity.class).putExtra("id", id)).setup().get();
        waitUntil(() -> id.equals(text(shown, R.id.id_invoice_number_text)));
        return shown;
    }
}
