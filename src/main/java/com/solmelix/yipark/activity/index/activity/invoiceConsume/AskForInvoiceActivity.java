/*
 * Lets the user request an invoice for the trading records named in the launching Intent, which
 * carries userId, a comma-joined tradingRecordId string and a price. The form is prefilled from
 * the "data" SharedPreferences. Two radio groups set openType (company or person) and
 * invoiceNature (paper or electronic), and these decide which of the tax number, email and
 * mailing-address sections are shown. onClick checks the visible fields into the m* fields and
 * asks for confirmation. addInvoice then sends getWebInvoiceInfo's snapshot as JSON with OkHttp.
 * On success it saves the submitted details back to the same preferences, which prefills the next
 * request, and opens MyInvoiceActivity.
 */
package com.solmelix.yipark.activity.index.activity.invoiceConsume;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.entity.WebInvoiceInfo;
import com.solmelix.yipark.util.BaseActivity;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AskForInvoiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only assigned and used in the success branch of addInvoice's response callback.
     */
    private SharedPreferences.Editor editor;
    private EditText invoiceTitleT;
    private RelativeLayout taxNumbeR;
    private EditText taxNumberT;
    private RelativeLayout emailR;
    private EditText emailT;
    private LinearLayout linearLayout;
    private EditText receiveNameT;
    private EditText contactNumberT;
    private EditText mailingAddressT;

    /**
     * Drives whether onClick asks for a tax number and whether addInvoice saves one, so it must
     * always match the checked button of the open-type radio group.
     */
    private int openType = 0;//开票类型 0:公司 1:个人
    /**
     * Defaults to 1, the same default init uses when no invoice nature has been saved yet.
     */
    private int invoiceNature = 1;//发票性质 0:纸质 1:电子

    /**
     * The m* fields are filled only by onClick, and only for the section that is active at that
     * moment. Fields of an inactive section keep whatever an earlier click left (null at first),
     * and getWebInvoiceInfo still sends them.
     */
    private String mInvoiceTitle;
    private String mTaxNumber;
    private String mEmail;
    private String mReceiveName;
    private String mContactNumber;
    private String mMailingAddress;

    /**
     * A new dialog is created on each addInvoice call and dismissed in both network callbacks.
     */
    private AlertDialog progressDialog;
    private double price;
    private String tradingRecordId;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ask_for_invoice_layout);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        tradingRecordId = intent.getStringExtra("tradingRecordId");
        // A missing extra gives 0.0, which the total label shows as "0.0元".
        price = intent.getDoubleExtra("price", 0.0);

        // These keys are the ones addInvoice writes after a successful request. When nothing is
        // saved, the defaults select a company title and an electronic invoice.
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        String invoiceTitle = sharedPreferences.getString("invoiceTitle", "");
        int invoicedType = sharedPreferences.getInt("invoicedType", 0);
        String taxNumber = sharedPreferences.getString("taxNumber", "");

        int savedInvoiceNature = sharedPreferences.getInt("invoiceNature", 1);
        String receiveName = sharedPreferences.getString("receiveName", "");
        String invoicePhone = sharedPreferences.getString("invoicePhone", "");
        String invoiceAddress = sharedPreferences.getString("invoiceAddress", "");
        String invoiceMail = sharedPreferences.getString("invoiceMail", "");

        invoiceTitleT = (EditText) findViewById(R.id.id_invoice_title_text);//发票抬头
        invoiceTitleT.setText(invoiceTitle);//设置发票抬头
        taxNumbeR = (RelativeLayout) findViewById(R.id.id_tax_numbe_action);//分割线，图标布局
        taxNumberT = (EditText) findViewById(R.id.id_tax_numbe_text);//税号
        emailR = (RelativeLayout) findViewById(R.id.id_email_action);//分割线，图标布局
        emailT = (EditText) findViewById(R.id.id_email_text);//邮箱
        linearLayout = (LinearLayout) findViewById(R.id.id_user_info);//包含姓名 联系电话 邮寄地址的布局
        receiveNameT = (EditText) findViewById(R.id.id_receive_name_text);//姓名
        contactNumberT = (EditText) findViewById(R.id.id_contact_number_text);//联系电话
        mailingAddressT = (EditText) findViewById(R.id.id_mailing_address_text);//邮寄地址

        // Uses the field defaults, so the tax section starts visible and the address section
        // hidden. The saved-value blocks below then override this; email visibility is set only by
        // the invoice-nature block.
        if(openType == 0){//公司
            taxNumbeR.setVisibility(View.VISIBLE);
        }else if(openType == 1){//个人
            taxNumbeR.setVisibility(View.GONE);
        }
        if(invoiceNature == 0){//纸质
            linearLayout.setVisibility(View.VISIBLE);
        }else if(invoiceNature == 1){//电子
            linearLayout.setVisibility(View.GONE);
        }

        //设置发票类型
        RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.id_open_type);
        // The saved tax number is restored only for a company title. A saved value other than 0 or
        // 1 leaves the group as the layout declares it, with openType still 0.
        if(invoicedType == 0){//公司
            radioGroup1.clearCheck();
            radioGroup1.check(R.id.id_open_type_company);
            openType = 0;

            taxNumbeR.setVisibility(View.VISIBLE);
            taxNumberT.setText(taxNumber);
        }else if(invoicedType == 1){//个人
            radioGroup1.clearCheck();
            radioGroup1.check(R.id.id_open_type_person);
            openType = 1;

            taxNumbeR.setVisibility(View.GONE);
        }
        // Attached after the programmatic check above, so restoring the saved choice does not run
        // this listener.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id counts as a personal title, including -1 when nothing is checked.
                if (checkedId == R.id.id_open_type_company) { //公司
                    openType = 0;
                    taxNumbeR.setVisibility(View.VISIBLE);
                } else { //个人
                    openType = 1;
                    taxNumbeR.setVisibility(View.GONE);
                }
            }
        });

        //设置发票性质
        RadioGroup radioGroup2 = (RadioGroup) findViewById(R.id.id_invoice_nature);
        // Paper restores name, phone and address; electronic restores only the email. The fields
        // of the other kind stay empty.
        if(savedInvoiceNature == 0){//纸质
            radioGroup2.clearCheck();
            radioGroup2.check(R.id.id_invoice_nature_paper);
            invoiceNature = 0;

            emailR.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);

            //姓名、电话、地址
            receiveNameT.setText(receiveName);
            contactNumberT.setText(invoicePhone);
            mailingAddressT.setText(invoiceAddress);
        }else if(savedInvoiceNature == 1){//电子
            radioGroup2.clearCheck();
            radioGroup2.check(R.id.id_invoice_nature_electronic);
            invoiceNature = 1;

            emailR.setVisibility(View.VISIBLE);
            emailT.setText(invoiceMail);

            linearLayout.setVisibility(View.GONE);
        }
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.id_invoice_nature_electronic) { //电子发票
                    invoiceNature = 1;
                    emailR.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                } else { //纸质发票
                    invoiceNature = 0;
                    emailR.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        TextView pricesSum = (TextView) findViewById(R.id.id_consume_price_sum);
        // Uses Java's double-to-string conversion, so 12.5 shows as "12.5元" and 10 as "10.0元".
        pricesSum.setText(price+"元");

        Button applicationInvoice = (Button) findViewById(R.id.id_application_invoice);
        applicationInvoice.setOnClickListener(this);
    }

    /**
     * The checks run in order, and the first failure shows a toast and returns before the
     * confirmation dialog. Only exactly empty text is rejected; text made only of spaces passes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_application_invoice:
                mInvoiceTitle = invoiceTitleT.getText().toString();
                if("".equals(mInvoiceTitle)){
                    Toast.makeText(getApplicationContext(), "发票抬头不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(openType == 0){//公司
                    mTaxNumber = taxNumberT.getText().toString();
                    if("".equals(mTaxNumber)){
                        Toast.makeText(getApplicationContext(), "税号不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if(invoiceNature == 0){//纸质发票
                    mReceiveName = receiveNameT.getText().toString();
                    if("".equals(mReceiveName)){
                        Toast.makeText(getApplicationContext(), "收件人姓名不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }else if(mReceiveName.length() < 2 || mReceiveName.length() > 10){
                        Toast.makeText(getApplicationContext(), "请输入长度为2到10位的姓名", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mContactNumber = contactNumberT.getText().toString();
                    if("".equals(mContactNumber)){
                        Toast.makeText(getApplicationContext(), "联系电话不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mMailingAddress = mailingAddressT.getText().toString();
                    if("".equals(mMailingAddress)){
                        Toast.makeText(getApplicationContext(), "邮寄地址不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if(invoiceNature == 1){//电子发票
                    mEmail = emailT.getText().toString();
                    if("".equals(mEmail)){
                        Toast.makeText(getApplicationContext(), "电子邮箱不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // addInvoice runs only from the positive button. The negative button does nothing
                // beyond closing the dialog, so nothing is sent.
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
                dialog.setMessage("确定开票？");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addInvoice();
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();

                break;
        }
    }

    /**
     * Sends the invoice request and handles the reply. Callers must validate first, because the
     * request is built from the m* fields that onClick filled.
     */
    private void addInvoice(){
        progressDialog = ProgressDialogUtil.returnProgressDialog(AskForInvoiceActivity.this);
        progressDialog.show();

        // Built once and kept final, so the success branch saves exactly the values that were
        // sent, even if the form changes while the call is in flight.
        final WebInvoiceInfo webInvoiceInfo = getWebInvoiceInfo();

        OkHttpClient okHttpClient = new OkHttpClient();
        String jsonStr = new Gson().toJson(webInvoiceInfo);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // The body is the Gson JSON text with a JSON media type. create is RequestBody's static
        // factory reached through FormBody, so nothing is form-encoded.
        RequestBody requestBody = FormBody.create(JSON, jsonStr);

        Request mRequest = new Request.Builder().url(API.HOST + API.URL_POST_ADD_INVOICE).post(requestBody).build();
        Call call = okHttpClient.newCall(mRequest);
        // OkHttp runs these callbacks on its own worker thread, not the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();

                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();

                // A response body can be read only once, so the text is kept and parsed from this
                // string.
                String responseStr = response.body().string();
                JSONObject jsonObject = Common.tempResponseException(responseStr, getApplicationContext());

                int code = jsonObject.getIntValue("code");

                // 100 is the only code treated as success; any other code shows the server's "msg"
                // text.
                if(code == 100){//保存申请过后的发票信息到SharedPreferences
                    SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString("invoiceTitle", webInvoiceInfo.getInvoiceTitle());
                    editor.putInt("invoicedType", webInvoiceInfo.getInvoicedType());
                    // A personal-title request leaves any earlier tax number stored, so switching
                    // back to company later still prefills it.
                    if(webInvoiceInfo.getInvoicedType() == 0){//开票类型为公司时存税号，个人无需保存。
                        editor.putString("taxNumber", webInvoiceInfo.getTaxNumber());
                    }
                    editor.putInt("invoiceNature", webInvoiceInfo.getType());
                    // Only the details of the chosen kind are overwritten. The other kind's saved
                    // values stay for the next time it is picked.
                    if(webInvoiceInfo.getType() == 0){//纸质发票时保存姓名，电话，地址
                        editor.putString("receiveName", webInvoiceInfo.getReceiveName());
                        editor.putString("invoicePhone", webInvoiceInfo.getPhone());
                        editor.putString("invoiceAddress", webInvoiceInfo.getAddress());
                    }else if(webInvoiceInfo.getType() == 1){//电子发票时保存邮箱地址
                        editor.putString("invoiceMail", webInvoiceInfo.getMail());
                    }
                    // apply writes asynchronously, so the next init may read values from memory
                    // before they reach disk.
                    editor.apply();

                    // This activity is not finished, so going back returns to the filled form.
                    Intent intent = new Intent(AskForInvoiceActivity.this, MyInvoiceActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);

                    Common.showMessage("申请成功", getApplicationContext());
                }else {
                    Common.showMessage(jsonObject.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * Copies the current form state and the Intent values into a new request object. Whichever m*
     * fields were never filled are passed as null.
     */
    private WebInvoiceInfo getWebInvoiceInfo() {
        WebInvoiceInfo webInvoiceInfo = new WebInvoiceInfo();
        webInvoiceInfo.setInvoiceTitle(mInvoiceTitle);
        webInvoiceInfo.setInvoicedType(openType);
        webInvoiceInfo.setTaxNumber(mTaxNumber);
        webInvoiceInfo.setType(invoiceNature);
        webInvoiceInfo.setReceiveName(mReceiveName);
        webInvoiceInfo.setPhone(mContactNumber);
        webInvoiceInfo.setAddress(mMailingAddress);
        webInvoiceInfo.setUserId(userId);
        webInvoiceInfo.setMoney(price);
        // The comma-joined ids string exactly as it arrived in the Intent.
        webInvoiceInfo.setTradingRecordIdStr(tradingRecordId);
        webInvoiceInfo.setMail(mEmail);

        return webInvoiceInfo;
    }
}
