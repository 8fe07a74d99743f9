/*
 * Shows a discount card purchase form, fills it from a server record and creates a payment order
 * from it. init reads the intent extras and starts an asynchronous GET for the record. The OkHttp
 * callback stores the returned object in objectTemp and posts runnable to the main-thread handler,
 * which fills the views and copies the fields into orderBean. The confirm button sets the pay code
 * on orderBean, and getOrder posts the order as JSON, hands the trading record id to PayActivity
 * and opens it. When the user comes back, onRestart checks a shared-preferences flag and leaves
 * for DiscountCardActivity once payment has succeeded.
 */
package com.solmelix.yipark.activity.index.activity.discountCard;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.PayActivity;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.entity.OrderBean;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;
import com.rey.material.widget.Button;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DiscountCardApplyActivity extends AppCompatActivity implements View.OnClickListener {

    private String mLicensePlate;
    /**
     * Selected payment channel. It starts as "alipay", so a purchase made without touching the
     * radio group goes through the Alipay branch of onClick.
     */
    private String payType = "alipay";
    /**
     * Order being built: runnable fills most fields from the server record, and onClick adds the
     * pay code just before getOrder serializes it with Gson.
     */
    private OrderBean orderBean = new OrderBean();
    private AlertDialog progressDialog;
    /**
     * Record returned by getPlateVip. It is null until that request succeeds, and both runnable
     * and getOrder's success callback read it.
     */
    private JSONObject objectTemp;
    /**
     * Created with the activity on the main thread, so posted work runs there. OkHttp callbacks
     * run on a background thread and use this handler to touch views.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Name and phone come from the record and are made non-focusable so they cannot be
            // edited.
            EditText editText = findViewById(R.id.id_discount_real_name);
            editText.setText(objectTemp.getString("name"));
            editText.setFocusable(false);
            EditText editText1 = findViewById(R.id.id_discount_real_phone);
            editText1.setText(objectTemp.getString("phone"));
            editText1.setFocusable(false);
            // When the record has a plate, it is shown and used. Otherwise the first entry of the
            // comma-separated plate extra is used, so "A123,B456" gives "A123". mLicensePlate is
            // already set here, because the post is queued behind onCreate on the main thread.
            if (objectTemp.getString("licensePlate") != null) {
                LinearLayout linearLayout = findViewById(R.id.id_select_license_plate_action);
                linearLayout.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.id_discount_license_plate)).setText(objectTemp.getString("licensePlate"));
                orderBean.setCarNumber(objectTemp.getString("licensePlate"));
            } else {
                String[] plate = mLicensePlate.split(",");
                orderBean.setCarNumber(plate[0]);
            }
            ((TextView) findViewById(R.id.id_service_start_time)).setText(objectTemp.getString("startTime"));
            ((TextView) findViewById(R.id.id_service_end_time)).setText(objectTemp.getString("endTime"));
            ((TextView) findViewById(R.id.id_money)).setText(objectTemp.getString("price"));

            // The listener is attached only once the record has loaded. Any checked id other than
            // the Alipay button maps to "wx".
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.id_pay_radio);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.id_pay_ali) {
                        payType = "alipay";
                    } else {
                        payType = "wx";
                    }
                }
            });


            // Price is read as a double for the order here and as a string for the label above.
            // Type "3" matches the 3 passed to PayActivity in getOrder.
            orderBean.setPrice(objectTemp.getDouble("price"));
            orderBean.setType("3");
            orderBean.setIdNumber(objectTemp.getString("monthCardId"));
            orderBean.setUserId(objectTemp.getString("parkUserId"));
            orderBean.setStartTime(objectTemp.getString("startTime"));
            orderBean.setEndTime(objectTemp.getString("endTime"));
            orderBean.setUserName(objectTemp.getString("name"));
            orderBean.setPhone(objectTemp.getString("phone"));
            orderBean.setUserDiscountId(objectTemp.getString("id"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_discount_card_detail_layout);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // A missing extra defaults to 0 and is still sent as plateVipId=0. The request starts
        // before the plate extra is read, which works because its result is applied only after
        // onCreate returns.
        getPlateVip(intent.getIntExtra("plateVipId", 0));


        ((TextView) findViewById(R.id.id_discount_card_name)).setText(intent.getStringExtra("monthCardName"));
        mLicensePlate = intent.getStringExtra("licensePlate");
        LinearLayout linearLayout = findViewById(R.id.id_money_more_action);
        linearLayout.setVisibility(View.VISIBLE);

        Button button = (Button) findViewById(R.id.id_confirm_purchase);
        button.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_confirm_purchase) {
            // Maps the channel to the order's pay code: "alipay" gives "21". The "wx" branch
            // records "11", but it shows a toast saying WeChat pay is not supported and returns
            // without creating an order.
            if (payType.equals("alipay")) {
                orderBean.setPayType("21");
            } else if (payType.equals("wx")) {
                orderBean.setPayType("11");
                Toast.makeText(getApplicationContext(), "暂不支持微信支付", Toast.LENGTH_SHORT).show();
                return;
            }
            getOrder();
        }
    }


    /**
     * 获取用户优惠信息
     */
    private void getPlateVip(Integer plateVipId) {
        // The dialog is built lazily and shared with getOrder, so both requests show and dismiss
        // the same instance.
        if (progressDialog == null) {
            progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        }
        progressDialog.show();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_GET_PLATE_VIP + "?plateVipId=" + plateVipId)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                // The body is read as a string once. A parsed code of 100 is treated as success,
                // and any other code shows the server's msg.
                JSONObject joOut = Common.tempResponseException(response.body().string(), getApplicationContext());
                Log.e("获取用户优惠信息 joOut: ", joOut.toString());
                if (joOut.getIntValue("code") == 100) {
                    objectTemp = joOut.getJSONObject("object");
                    // View updates must happen on the main thread, so the form filling is posted
                    // to the handler rather than done in this callback.
                    handler.post(runnable);
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * 创建订单
     */
    public void getOrder() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        }
        progressDialog.show();
        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();
        // Gson omits null fields by default, so fields that runnable never set, for example when
        // the record failed to load, are left out of the body.
        String orderJson = gson.toJson(orderBean);
        Log.d("orderBean: ", orderJson);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), orderJson);
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_CREATE_ORDER)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                JSONObject joOut = Common.tempResponseException(response.body().string(), getApplicationContext());
                Log.d("创建订单 joOut: ", joOut.toString());
                if (joOut.getIntValue("code") == 100) {
                    JSONObject object = joOut.getJSONObject("object");
                    // PayActivity receives the trading record id, the price string from the
                    // record, the channel "alipay" and type 3 through its static getPayInfo before
                    // it is started.
                    PayActivity.getPayInfo(object.getString("tradingRecordId"), objectTemp.getString("price"),"alipay",3);
                    Intent intent = new Intent(DiscountCardApplyActivity.this, PayActivity.class);
                    startActivity(intent);
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If the stored paySuccess flag is true when the user returns, the user is sent to
        // DiscountCardActivity and the flag is reset so later restarts do not repeat this. This
        // screen is then finished.
        SharedPreferences shared = getSharedPreferences("data", MODE_PRIVATE);
        if (shared.getBoolean("paySuccess", false)) {
            Intent intent = new Intent(DiscountCardApplyActivity.this, DiscountCardActivity.class);
            startActivity(intent);
            SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
            editor.putBoolean("paySuccess", false);
            editor.apply();
            this.finish();
        }
    }

}
