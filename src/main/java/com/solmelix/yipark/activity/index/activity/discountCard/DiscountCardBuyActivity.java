/*
 * Collects a discount card purchase. The card comes back from SelectDiscountCardsActivity through
 * onActivityResult, and the plate is picked in a dialog built from the comma-separated plates
 * passed in the intent. Each card or plate choice calls getDiscountCardTime, which fills
 * mStartTime and mEndTime from the server. On submit, the fields are checked in a fixed order, and
 * only when all pass does addUserDiscountCard post the JSON. Network callbacks run off the main
 * thread, so the time labels are written by posting runnableTime to handler. On success the card
 * list screen opens and this one finishes.
 */
package com.solmelix.yipark.activity.index.activity.discountCard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.Button;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.constant.Constant;
import com.solmelix.yipark.util.BaseActivity;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述：购买优惠卡（选择优惠卡、车牌、填写姓名电话、获取服务时间、提交申请）
 */
public class DiscountCardBuyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once on first use and shared by both requests; each request shows it and each callback
     * dismisses it.
     */
    private AlertDialog progressDialog;
    private Handler handler;
    /**
     * 用户绑定的车牌, 逗号分隔
     */
    private String mLicensePlate;
    /**
     * Null until a card is chosen, and the submit check reads that null as "no card selected".
     */
    private Long mMonthCardId;
    /**
     * Card type from the selection result: 1 hides the plate picker and skips the plate check on
     * submit; defaults to 0 when the extra is absent.
     */
    private int mMonthCardType;
    /**
     * 选中的车牌; 用户卡(monthCardType 1)不绑定车牌, 为 null
     */
    private String mPlate;
    /**
     * Service period returned by the server for the current card and plate. Both are reset to null
     * when a new card is chosen, so a period fetched for the previous card is not submitted with
     * the new one.
     */
    private String mStartTime, mEndTime;
    private CheckBox vCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_card_buy_layout);
        // Created on the main thread, so posted runnables run there, where views may be changed.
        handler = new Handler();
        // Kept as one string and passed on to the card selection screen; it is split on commas
        // only when the plate dialog opens.
        mLicensePlate = getIntent().getStringExtra("licensePlate");

        RelativeLayout selectCard = (RelativeLayout) findViewById(R.id.id_select_discount_card_action);
        selectCard.setOnClickListener(this);
        LinearLayout selectPlate = (LinearLayout) findViewById(R.id.id_select_license_plate_action);
        selectPlate.setOnClickListener(this);
        TextView agreeme = (TextView) findViewById(R.id.id_agreeme);
        agreeme.setOnClickListener(this);
        vCheckBox = (CheckBox) findViewById(R.id.id_agreeme_checkBox);
        Button submit = (Button) findViewById(R.id.id_confirm_purchase);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_select_discount_card_action:// 选择优惠卡
                Intent intent = new Intent(this, SelectDiscountCardsActivity.class);
                intent.putExtra("licensePlate", mLicensePlate);
                // The chosen card arrives in onActivityResult under this request code.
                startActivityForResult(intent, Constant.GET_DISCOUNT_CARD_CODE);
                break;
            case R.id.id_select_license_plate_action:// 选择车牌
                // For example "A1,B2" gives two dialog items. The which index points into this
                // same array, so the tapped item maps straight to its plate.
                final String[] plates = mLicensePlate.split(",");
                new AlertDialog.Builder(this)
                        .setTitle("选择车牌")
                        .setItems(plates, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPlate = plates[which];
                                ((TextView) findViewById(R.id.id_discount_license_plate)).setText(mPlate);
                                // A different plate needs a different service period, so the times
                                // are fetched again right after the choice.
                                getDiscountCardTime();
                            }
                        })
                        .show();
                break;
            case R.id.id_agreeme:// 代办服务用户须知
                startActivity(new Intent(this, DaoJianProvisionActivity.class));
                break;
            case R.id.id_confirm_purchase:// 提交申请
                // Trimmed, so input made only of spaces counts as empty in the checks below.
                String name = ((EditText) findViewById(R.id.id_discount_real_name)).getText().toString().trim();
                String phone = ((EditText) findViewById(R.id.id_discount_real_phone)).getText().toString().trim();
                // Only the first failing check is reported. The plate check is skipped for card
                // type 1, and of the two times only the start time is checked.
                if (mMonthCardId == null) {
                    Toast.makeText(this, "请选择优惠卡", Toast.LENGTH_SHORT).show();
                } else if (mMonthCardType != 1 && mPlate == null) {
                    Toast.makeText(this, "请选择车牌", Toast.LENGTH_SHORT).show();
                } else if ("".equals(name)) {
                    Toast.makeText(this, "用户姓名不能为空", Toast.LENGTH_SHORT).show();
                } else if ("".equals(phone)) {
                    Toast.makeText(this, Constant.ON_PHONE, Toast.LENGTH_SHORT).show();
                } else if (mStartTime == null) {
                    Toast.makeText(this, "未获取到服务时间", Toast.LENGTH_SHORT).show();
                } else if (!vCheckBox.isChecked()) {
                    Toast.makeText(this, "未勾选同意条款", Toast.LENGTH_SHORT).show();
                } else {
                    addUserDiscountCard(name, phone);
                }
                break;
        }
    }

    /**
     * 选中的优惠卡 (SelectDiscountCardsActivity 回传)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other result leaves the current card, plate and times as they
        // are.
        if (requestCode == Constant.GET_DISCOUNT_CARD_CODE && resultCode == Constant.POST_DISCOUNT_CARD_CODE) {
            // getLongExtra returns a primitive, so a missing id becomes 0 rather than null, and
            // the submit check still treats a card as chosen.
            mMonthCardId = data.getLongExtra("monthCardId", 0);
            mMonthCardType = data.getIntExtra("monthCardType", 0);
            ((TextView) findViewById(R.id.id_discount_card_name)).setText(data.getStringExtra("monthCardName"));
            ((TextView) findViewById(R.id.id_money)).setText(String.valueOf(data.getDoubleExtra("monthCardPrice", 0)));
            ((TextView) findViewById(R.id.id_effective_time)).setText(String.valueOf(data.getIntExtra("monthCardTime", 0)));
            // 换卡后重新选择车牌、重新获取服务时间
            mPlate = null;
            mStartTime = null;
            mEndTime = null;
            ((TextView) findViewById(R.id.id_discount_license_plate)).setText("");
            ((TextView) findViewById(R.id.id_service_start_time)).setText("");
            ((TextView) findViewById(R.id.id_service_end_time)).setText("");
            LinearLayout selectPlate = (LinearLayout) findViewById(R.id.id_select_license_plate_action);
            // Type 1 fetches the time at once with no plate, since no plate will be picked. Every
            // other type waits for a plate to be chosen in the dialog.
            if (mMonthCardType == 1) {
                // 用户卡对用户绑定的所有车辆生效, 不选车牌
                selectPlate.setVisibility(View.GONE);
                getDiscountCardTime();
            } else {
                selectPlate.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取优惠卡的服务时间
     */
    private void getDiscountCardTime() {
        // Reused across calls, so repeated fetches share one dialog instead of stacking new ones.
        if (progressDialog == null) {
            progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        }
        progressDialog.show();
        // A null plate (card type 1, or none chosen yet) is sent as an empty licensePlate
        // parameter; string concatenation would otherwise insert the text null.
        String plate = mPlate == null ? "" : mPlate;
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_GET_DISCOUNT_CARD_TIME + "?monthCardId=" + mMonthCardId + "&licensePlate=" + plate)
                .build();
        // enqueue returns at once, and the callbacks below run on an OkHttp background thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                // A response body can be read only once, so the parsed object is kept and reused
                // for the log and every check below.
                JSONObject joOut = Common.tempResponseException(response.body().string(), getApplicationContext());
                Log.d("获取优惠卡服务时间 joOut: ", joOut.toString());
                // 100 marks success; any other code shows the server's msg and keeps the previous
                // times.
                if (joOut.getIntValue("code") == 100) {
                    JSONObject object = joOut.getJSONObject("object");
                    mStartTime = object.getString("startTime");
                    mEndTime = object.getString("endTime");
                    // Views may only be changed on the main thread, so the labels are updated by
                    // posting to the main-thread handler.
                    handler.post(runnableTime);
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * Reads the fields when it runs, so it shows whatever the latest successful response stored.
     */
    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            ((TextView) findViewById(R.id.id_service_start_time)).setText(mStartTime);
            ((TextView) findViewById(R.id.id_service_end_time)).setText(mEndTime);
        }
    };

    /**
     * 提交优惠卡申请
     */
    private void addUserDiscountCard(String name, String phone) {
        if (progressDialog == null) {
            progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        }
        progressDialog.show();
        // With no saved userId, an empty string is sent as parkUserId.
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        JSONObject joIn = new JSONObject();
        joIn.put("parkUserId", sharedPreferences.getString("userId", ""));
        joIn.put("monthCardId", mMonthCardId);
        // 用户卡不带车牌 (null 不序列化)
        joIn.put("licensePlate", mPlate);
        joIn.put("name", name);
        joIn.put("phone", phone);
        joIn.put("startTime", mStartTime);
        joIn.put("endTime", mEndTime);
        Log.d("提交优惠卡申请: ", joIn.toJSONString());
        // The JSON text is the raw request body, with a UTF-8 JSON content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), joIn.toJSONString());
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_POST_ADD_USER_DISCOUNT_CARD)
                .post(body)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                JSONObject joOut = Common.tempResponseException(response.body().string(), getApplicationContext());
                Log.d("提交优惠卡申请 joOut: ", joOut.toString());
                // A new DiscountCardActivity is started and this screen finishes, so going back
                // from the list does not return to the filled-in form.
                if (joOut.getIntValue("code") == 100) {
                    // 回到优惠卡列表, 新卡显示为待审核或待支付
                    Intent intent = new Intent(DiscountCardBuyActivity.this, DiscountCardActivity.class);
                    startActivity(intent);
                    finish();
                    // Uses the application context, so the toast does not depend on this activity,
                    // which has just finished.
                    Common.showMessage("申请成功", getApplicationContext());
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }
}
