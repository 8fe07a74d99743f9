/*
 * Fills the invoice request form under Robolectric and checks the outcome on screen and straight
 * from the back end, through MyConsumeTest's HTTP helpers. The first test sends a paper company
 * invoice and finds it as the user's newest invoice, with the fields it was given. It then sees
 * the record in the invoiced list and reopens the form to find the entries filled in again. The
 * second test walks the validation messages as the open type and nature change which fields are
 * needed, then submits for a record that is already invoiced.
 */
package com.solmelix.yipark.activity.index.activity.invoiceConsume;

import static com.solmelix.yipark.activity.index.activity.invoiceConsume.MyConsumeTest.get;
import static com.solmelix.yipark.activity.index.activity.invoiceConsume.MyConsumeTest.records;
import static com.solmelix.yipark.activity.index.activity.invoiceConsume.MyConsumeTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.EditText;
import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: ask for an invoice. */
public class AskForInvoiceTest extends JobTestBase {

    @Test
    public void paperCompanyInvoiceIsSentRememberedAndListed() throws Exception {
        logIn();
        // The user id comes from the "data" preferences saved at log-in.
        String userId = app().getSharedPreferences("data", 0).getString("userId", "");
        // Counted before sending, so exactly one new invoice can be expected.
        int before = records(API.URL_GET_USER_INVOICE + "?userId=" + userId).size();
        // Record 311 at a price of 6.0 is shown as 6.0元.
        AskForInvoiceActivity ask = open(userId, "311", 6.0);
        assertEquals("6.0元", text(ask, R.id.id_consume_price_sum));
        type(ask, R.id.id_invoice_title_text, "开票测试有限公司");
        type(ask, R.id.id_tax_numbe_text, "91110101MA00TEST14");
        // Paper nature brings in the receiver's name, phone and address fields.
        click(ask, R.id.id_invoice_nature_paper);
        type(ask, R.id.id_receive_name_text, "李四");
        type(ask, R.id.id_contact_number_text, "13900000014");
        type(ask, R.id.id_mailing_address_text, "北京市西城区测试路14号");
        click(ask, R.id.id_application_invoice);
        // The submit opens a confirm dialog, and only its positive button sends the request.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("申请成功");
        Intent list = waitForStart(ask, MyInvoiceActivity.class);

        JSONArray invoices = records(API.URL_GET_USER_INVOICE + "?userId=" + userId);
        assertEquals(before + 1, invoices.size());
        // The newest invoice is at index 0 of the list, and its detail is fetched by its id.
        JSONObject made = get(API.URL_GET_INVOICE_DETAIL + "?id=" + invoices.getJSONObject(0).getString("id")).getJSONObject("object");
        // Joining the fields with | lets one assert show every mismatch; the three 0s are the
        // values stored for invoicedType, type and status in this case.
        assertEquals("开票测试有限公司|0|91110101MA00TEST14|0|李四|13900000014|北京市西城区测试路14号|0|6.0",
                String.join("|", made.getString("invoiceTitle"), made.getString("invoicedType"), made.getString("taxNumber"),
                        made.getString("type"), made.getString("receiveName"), made.getString("phone"),
                        made.getString("address"), made.getString("status"), made.getString("money")));
        // Record 311 is now among the invoiced (type=1) records.
        assertTrue(records(API.URL_GET_USER_COST + "?type=1&userId=" + userId).stream()
                .anyMatch(r -> "311".equals(((JSONObject) r).getString("tradingRecordId"))));

        // A second form with no record and a zero price comes back with the entries just sent, so
        // the form remembers them.
        AskForInvoiceActivity next = open(userId, "", 0.0);
        assertEquals("开票测试有限公司", field(next, R.id.id_invoice_title_text));
        assertEquals("91110101MA00TEST14", field(next, R.id.id_tax_numbe_text));
        assertTrue(((RadioButton) next.findViewById(R.id.id_invoice_nature_paper)).isChecked());
        assertEquals("李四|13900000014|北京市西城区测试路14号", field(next, R.id.id_receive_name_text) + "|"
                + field(next, R.id.id_contact_number_text) + "|" + field(next, R.id.id_mailing_address_text));

        // The list started after success shows the new invoice first, still in progress.
        MyInvoiceActivity mine = Robolectric.buildActivity(MyInvoiceActivity.class, list).setup().get();
        RecyclerView rows = mine.findViewById(R.id.id_my_invoice_recyclerView);
        waitUntil(() -> rows.getAdapter() != null);
        assertEquals("开票测试有限公司", rowText(rows, 0, R.id.id_invoice_name));
        assertEquals("开票中", rowText(rows, 0, R.id.id_invoice_status));
    }

    @Test
    public void eachTypeAndNatureAsksForItsFieldsAndARefusalIsShown() throws Exception {
        logIn();
        String userId = app().getSharedPreferences("data", 0).getString("userId", "");
        // Record 312 is already invoiced, which the final submit is expected to report.
        AskForInvoiceActivity ask = open(userId, "312", 4.0);
        // The form starts as a company electronic invoice, with tax number and email shown and the
        // receiver block hidden.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.id_tax_numbe_action).getVisibility());
        assertEquals(View.VISIBLE, ask.findViewById(R.id.id_email_action).getVisibility());
        assertEquals(View.GONE, ask.findViewById(R.id.id_user_info).getVisibility());
        // apply expects a toast and no new dialog, so each of these stops before the confirm step.
        apply(ask, "发票抬头不能为空");
        type(ask, R.id.id_invoice_title_text, "王五");
        apply(ask, "税号不能为空");
        // Switching to a person hides the tax number, so the next missing field is the email.
        click(ask, R.id.id_open_type_person);
        assertEquals(View.GONE, ask.findViewById(R.id.id_tax_numbe_action).getVisibility());
        apply(ask, "电子邮箱不能为空");
        click(ask, R.id.id_invoice_nature_paper);
        assertEquals(View.GONE, ask.findViewById(R.id.id_email_action).getVisibility());
        assertEquals(View.VISIBLE, ask.findViewById(R.id.id_user_info).getVisibility());
        apply(ask, "收件人姓名不能为空");
        // A one-character name breaks the 2 to 10 length rule.
        type(ask, R.id.id_receive_name_text, "王");
        apply(ask, "请输入长度为2到10位的姓名");
        type(ask, R.id.id_receive_name_text, "王五");
        apply(ask, "联系电话不能为空");
        type(ask, R.id.id_contact_number_text, "13900000015");
        apply(ask, "邮寄地址不能为空");
        type(ask, R.id.id_mailing_address_text, "北京市东城区1号");
        // Every field now passes, so the confirm dialog appears and is accepted.
        click(ask, R.id.id_application_invoice);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("消费记录312已开票");
        // The refusal starts no activity and saves no invoice title in preferences.
        assertNull(shadowOf(ask).getNextStartedActivity());
        SharedPreferences data = app().getSharedPreferences("data", 0);
        assertFalse(data.contains("invoiceTitle"));
    }

    /**
     * The form reads the user id, the record ids and the price from its intent.
     */
    private static AskForInvoiceActivity open(String userId, String tradingRecordId, double price) {
        Intent intent = new Intent(app(), AskForInvoiceActivity.class).putExtra("userId", userId)
                .putExtra("tradingRecordId", tradingRecordId).putExtra("price", price);
        return Robolectric.buildActivity(AskForInvoiceActivity.class, intent).setup().get();
    }

    private static String field(AskForInvoiceActivity ask, int id) {
        // The form's inputs are the material EditText, so the cast is to that class.
        return ((EditText) ask.findViewById(id)).getText().toString();
    }

    private static void apply(AskForInvoiceActivity ask, String message) {
        // The latest dialog is kept before the click; if the click opened a confirm dialog, the
        // latest would change and the assertion would fail.
        Dialog before = ShadowDialog.getLatestDialog();
        click(ask, R.id.id_application_invoice);
        waitForToast(message);
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    private static void answer(int button) {
        // The latest dialog must be an AlertDialog that is showing; anything else fails the cast
        // or the assertion.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(button).performClick();
    }
}
