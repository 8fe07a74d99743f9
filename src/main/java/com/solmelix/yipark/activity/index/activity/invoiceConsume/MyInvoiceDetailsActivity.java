/*
 * Fetches one invoice application record by the id passed in the starting Intent and fills the
 * detail screen with it. onCreate hides the download button and calls getInvoiceDetail, which
 * sends an asynchronous OkHttp GET. When the reply carries code 100 with an "object", that object
 * is stored in mJoIn, and runnableUi is posted through the main-thread Handler. runnableUi reads
 * mJoIn, sets the text fields, shows the button for electronic invoices and wires it only when the
 * status is 1. mJoIn is the state shared between the network callback and runnableUi, so
 * runnableUi must only run after it is set.
 */
package com.solmelix.yipark.activity.index.activity.invoiceConsume;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.util.BaseActivity;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;
import com.rey.material.widget.Button;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 我的发票记录详情
 */

public class MyInvoiceDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown before the request starts and dismissed first thing in either callback, so it closes
     * on failure and on every reply.
     */
    private AlertDialog progressDialog;
    /**
     * Built in onCreate with the no-argument constructor, so it is bound to the main thread's
     * looper and anything posted to it runs on the UI thread. It is assigned before
     * getInvoiceDetail is called, so it is ready when the reply arrives.
     */
    private Handler handler = null;
    /**
     * Null until a reply with code 100 and a non-null "object" arrives. runnableUi dereferences it
     * without a check, so it must only be posted after this is assigned.
     */
    private JSONObject mJoIn;
    /**
     * Shared by all instances, but it is only used inside runnableUi, which runs on the main
     * thread.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_invoice_details_layout);//绑定并加载布局文件

        handler = new Handler();//真实线程

        button = findViewById(R.id.id_download_e_invoice);

        // The button starts hidden and unclickable. For an electronic invoice runnableUi only
        // makes it visible. It becomes clickable, with a listener, only when the status is 1. An
        // electronic invoice in any other status shows a button that does nothing.
        button.setClickable(false);
        button.setVisibility(View.GONE);

        //传入发票记录 id 值
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");

        getInvoiceDetail(id);//获取发票记录详情
    }

    //将获取到的数据到UI上
    Runnable runnableUi = new Runnable()
    {
        @Override
        public void run()
        {
            String id = mJoIn.getString("id");//Id
            String invoice_title = mJoIn.getString("invoiceTitle");//发票抬头
            // fastjson's getIntValue returns 0 for a missing key, so a record without invoicedType
            // is shown as 企业.
            int invoice_biller = mJoIn.getIntValue("invoicedType");//开票方
            String taxpayer_id_number = mJoIn.getString("taxNumber");//纳税人识别号
            String invoice_amount = mJoIn.getString("money");//发票金额
            int invoice_nature = mJoIn.getIntValue("type");//发票性质
            Date application_time = mJoIn.getDate("applyTime");//申请时间
            Date invoice_making_time = mJoIn.getDate("makeTime");//制票时间
            int status = mJoIn.getIntValue("status");//状态
            String stracking_number = mJoIn.getString("trackingNumber");//物流单号
            String mail = mJoIn.getString("mail");//邮箱
            String receiver = mJoIn.getString("receiveName");//收件人
            String contact_number = mJoIn.getString("phone");//联系电话
            String mailing_address = mJoIn.getString("address");//邮寄地址
            String note = mJoIn.getString("remark");//备注

            ((TextView) findViewById(R.id.id_invoice_number_text)).setText(id);//发票申请 id
            ((TextView) findViewById(R.id.id_invoice_title_text)).setText(invoice_title);//发票抬头

            //开票类型，0-企业，1-个人
            TextView invoice_biller_text = findViewById(R.id.id_open_type_text);//开票方
            // Values other than 0 and 1 leave both the biller text and the tax-number field as the
            // layout defines them.
            if (invoice_biller == 0) {
                invoice_biller_text.setText("企业");
//                企业开票，增加纳税人识别号一项
                ((TextView) findViewById(R.id.id_tax_number_text)).setText(taxpayer_id_number);
            } else if (invoice_biller == 1) {
                invoice_biller_text.setText("个人");
            }

            ((TextView) findViewById(R.id.id_invoice_amount_text)).setText(invoice_amount);//发票金额

            //发票性质 0-纸质，1-电子
            TextView invoice_nature_text = findViewById(R.id.id_invoice_nature_text);
            // A missing "type" also reads as 0 here, so it is treated as a paper invoice.
            if (invoice_nature == 0) {
                invoice_nature_text.setText("纸质");
//                纸质发票，增加收件人，联系电话，邮寄地址三项
                ((TextView) findViewById(R.id.id_receiver_text)).setText(receiver);
                ((TextView) findViewById(R.id.id_contact_number_text)).setText(contact_number);
                ((TextView) findViewById(R.id.id_mailing_address_text)).setText(mailing_address);

            } else if (invoice_nature == 1) {
                invoice_nature_text.setText("电子");
                ((TextView) findViewById(R.id.id_email_text)).setText(mail);

                button.setVisibility(View.VISIBLE);//让下载电子发票按钮显示出来
            }

            ((TextView) findViewById(R.id.id_application_time_text)).setText(simpleDateFormat.format(application_time));//申请时间
            // makeTime is only filled in once the invoice has been made, so the field is left
            // untouched while it is absent.
            if (invoice_making_time != null) {
                ((TextView) findViewById(R.id.id_make_invoice_time_text)).setText(simpleDateFormat.format(invoice_making_time));//制票时间
            }

            //申请状态 0-开票中； 1-可下载； 2-已邮寄； 3-开票失败
            String status_string = "无";
            TextView stats_text = findViewById(R.id.id_status_text);
            // A status outside 0–3 falls through every case, and the screen shows the default 无.
            switch (status)
            {
                case 0:
                {
                    status_string = "开票中";
                    break;
                }
                case 1:
                {
                    status_string = "可下载";
                    // This is the only place the activity registers itself as the button's click
                    // listener, so onClick can only fire for status 1.
                    button.setClickable(true);
                    button.setOnClickListener(MyInvoiceDetailsActivity.this);
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                    break;
                }
                case 2:
                {
                    status_string = "已邮寄";
                    break;
                }
                case 3:
                {
                    status_string = "开票失败";
                    break;
                }
            }
            // Empty strings are skipped below, so fields the server sends blank keep whatever the
            // layout shows.
            stats_text.setText(status_string+ "");

            //物流单号
            if (stracking_number != null && !"".equals(stracking_number)) {
                ((TextView) findViewById(R.id.id_stracking_number_text)).setText("" + stracking_number);
            }

            //备注
            if (note != null && !"".equals(note)) {
                ((TextView) findViewById(R.id.id_note_text)).setText(note + "");
            }
        }
    };

    /**
     * Runs on the main thread from onCreate and only starts the request. All results arrive later
     * through the callbacks below.
     */
    private void getInvoiceDetail(String id) {
        progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        progressDialog.show();

        //联网取数，在联网结束后，把取得到的数据，放到全局变量中，创建真实线程 把数据更新到UI
        OkHttpClient okHttpClient = new OkHttpClient();
        // The id is appended to the query string as it is, with no URL encoding.
        final Request request = new Request.Builder()
                .url(API.HOST + API.URL_GET_INVOICE_DETAIL + "?id=" + id)
                .build();
        // OkHttp runs these callbacks on its own worker thread, which is why UI updates go through
        // handler.
        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e)
            {
                progressDialog.dismiss();

                Common.failureMessage(e.getMessage(),getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException
            {
                progressDialog.dismiss();

                String strResponse = response.body().string();
                JSONObject joOut = Common.tempResponseException(strResponse, getApplicationContext());//返回结果
                // Code 100 is the success case. Any other code shows the server's msg text and
                // leaves the screen unfilled.
                if (joOut.getIntValue("code")== 100)
                {
                    JSONObject joIn = joOut.getJSONObject("object");

                    // A success code with no "object" leaves mJoIn untouched and never posts
                    // runnableUi.
                    if (joIn == null) {
                        Common.showMessage("未查询到发票详情", getApplicationContext()); //提示信息
                        return;
                    }

                    mJoIn = joIn;//保存取得的数据

                    // The thread only posts runnableUi to handler. All view work runs on the main
                    // thread.
                    new Thread()//子线程，所有执行完毕后执行
                    {
                        @Override
                        public void run()
                        {
                            handler.post(runnableUi);//更新到UI
                        }
                    }.start();
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The download button is the only view this listener is attached to.
        if (view.getId() == R.id.id_download_e_invoice) {
            Toast.makeText(getApplicationContext(),"暂未开通下载功能",Toast.LENGTH_SHORT).show();
        }
    }
}
