/*
 * Lists the user's discount cards for the plate stored in preferences, lets the user start a
 * purchase, and shows a card's streets and notes in a popup. init reads userId and licensePlate
 * from the "data" preferences and fetches the cards only when a plate is bound. The OkHttp
 * callback fills mMonthCardList and posts runnableUi to the main-thread handler, which hands the
 * list to BoughtCardAdepter. Rows call back into showDetails, which inflates the popup into the
 * shared view field before getDiscountCard fetches notes that runnableExplain writes into it. Both
 * requests share one lazily created progress dialog.
 */
package com.solmelix.yipark.activity.index.activity.discountCard;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codingending.popuplayout.PopupLayout;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.entity.MonthCard;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：优惠卡
 */
public class DiscountCardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * mLicensePlate is read from preferences, where an empty string means no vehicle is bound;
     * explain holds the last notes fetched by getDiscountCard.
     */
    private String mLicensePlate, explain = null;
    private List<MonthCard> mMonthCardList;
    /**
     * Created in init on the main thread, so anything posted to it runs on the UI thread.
     */
    private Handler handler;
    private AlertDialog progressDialog;
    /**
     * The most recently inflated details popup; runnableExplain looks up the notes views inside
     * it.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_card_layout);
        init();
    }

    /**
     * 数据的加载
     */
    private void init(){
        handler = new Handler();
        SharedPreferences sharedPreferences = this.getSharedPreferences("data", MODE_PRIVATE);
        sharedPreferences.getString("phoneNumber","");
        String parkUserId = sharedPreferences.getString("userId","");
        mLicensePlate = sharedPreferences.getString("licensePlate","");
        // With no plate bound, only a toast is shown: the buy button gets no listener and no cards
        // are requested.
        if ("".equals(mLicensePlate)){
            Toast.makeText(this, "请绑定车辆", Toast.LENGTH_SHORT).show();
        } else {
            RelativeLayout buyCouponCard = (RelativeLayout) findViewById(R.id.id_buy_coupon_card);
            buyCouponCard.setOnClickListener(this);
            getUserDiscountCard(parkUserId);
        }
    }

    /**
     * 点击事件的监听
     * @param v
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the buy screen with the bound plate and then finishes this screen, so it is not
        // left on the back stack.
        if (id == R.id.id_buy_coupon_card){
            Intent intent = new Intent(this, DiscountCardBuyActivity.class);
            intent.putExtra("licensePlate", mLicensePlate);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 获取用户已购的优惠卡信息
     */
    private void getUserDiscountCard(String parkUserId) {
        // The dialog is created once and reused by both requests, and each callback dismisses it
        // on both failure and success.
        if (progressDialog == null) {
            progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        }
        progressDialog.show();
        // 创建okHttpClient对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // The plate and user id are appended as the licensePlateStr and parkUserId query
        // parameters.
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_GET_USER_DISCOUNT_CARD + "?licensePlateStr=" + mLicensePlate + "&parkUserId=" + parkUserId)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // 异步Call
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                JSONObject joOut = Common.tempResponseException(response.body().string(), getApplicationContext());
                Log.e("获取用户优惠卡信息 joOut: ", joOut.toString());
                // A code of 100 counts as success; any other code shows the server's msg, and the
                // list is left unchanged.
                if (joOut.getIntValue("code") == 100) {
                    JSONArray jsonArray = joOut.getJSONArray("object");
                    // A missing array still yields an empty list, so runnableUi shows the
                    // empty-data tip instead of an old list.
                    if (jsonArray == null){
                        mMonthCardList = new ArrayList<>();
                    } else {
                        mMonthCardList = new ArrayList<>();
                        // Entries are copied field by field in server order, so statuses 0, 2, 1,
                        // 4, 3 become a three-card list holding 0, 1 and 3.
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            int status = jo.getInteger("status");
                            // 状态为2和4的不显示
                            if (status == 2 || status == 4) {
                                continue;
                            }
                            MonthCard monthCard = new MonthCard();
                            monthCard.setMonthCardId(jo.getLongValue("id"));
                            monthCard.setMonthCardName(jo.getString("monthCardName"));
                            monthCard.setLicensePlate(jo.getString("licensePlate"));
                            monthCard.setStreetName(jo.getString("streetName"));
                            monthCard.setStartTime(jo.getString("startTime"));
                            monthCard.setEndTime(jo.getString("endTime"));
                            monthCard.setStatus(status);
                            monthCard.setCheckTime(jo.getString("checkTime"));
                            monthCard.setExplain(jo.getString("explain"));
                            mMonthCardList.add(monthCard);
                        }
                    }
                    // The list is replaced before the post, and the handler runs runnableUi on the
                    // main looper, so the UI reads the new list.
                    new Thread() {
                        @Override
                        public void run() {
                            handler.post(runnableUi);
                        }
                    }.start();
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * 显示优惠卡详情
     * @param streetNames
     */
    public void showDetails(String streetNames, Long monthCardId){
        // The popup view is stored in the field before getDiscountCard starts, because
        // runnableExplain later finds the notes views in it.
        view = View.inflate(this, R.layout.fragment_discount_card_details_layout, null);
        PopupLayout.init(this, view).show();
        // Street names arrive as one comma-joined string, so "A,B,C" gives three rows, while an
        // empty string gives a single empty row.
        String[] monthCardStreets = streetNames.split(",");
        RecyclerView streetNameList = (RecyclerView) view.findViewById(R.id.id_street_name);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        streetNameList.setLayoutManager(layoutManager);
        streetNameList.setAdapter(new DiscountCardNoteStreetNameAdepter(monthCardStreets));
        getDiscountCard(monthCardId);
    }

    /**
     * 获取优惠卡的详情
     */
    private void getDiscountCard(Long monthCardId) {
        if (progressDialog == null) {
            progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        }
        progressDialog.show();
        // 创建okHttpClient对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_GET_DISCOUNT_CARD + "?monthCardId=" + monthCardId)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // 异步Call
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                JSONObject joOut = Common.tempResponseException(response.body().string(), getApplicationContext());
                Log.e("根据ID获取优惠卡、优惠券的备注", joOut.toString());
                // Only a success code with a non-null object updates the notes; otherwise the
                // popup keeps its inflated notes state.
                if (joOut.getIntValue("code") == 100) {
                    JSONObject jo = joOut.getJSONObject("object");
                    if (null != jo){
                        // explain is written on the callback thread and then read by
                        // runnableExplain on the main thread through the handler.
                        explain = jo.getString("explain");
                        handler.post(runnableExplain);
                    }
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * 跳转优惠卡的申请页面
     * @param monthCardId 优惠卡的id
     * @param monthCardName 优惠卡名称
     */
    public void toDiscountCardApplyActivity(Long monthCardId, String monthCardName){
        Intent intent = new Intent(this, DiscountCardApplyActivity.class);
        // The long id is narrowed with intValue and stored as an int extra under plateVipId, so
        // the receiving screen must read it as an int.
        intent.putExtra("plateVipId", monthCardId.intValue());
        intent.putExtra("monthCardName", monthCardName);
        intent.putExtra("licensePlate", mLicensePlate);
        startActivity(intent);
        // Finishing here matches onClick, so returning from the apply screen does not land on this
        // list.
        finish();
    }

    /**
     * 运行在UI线程的Runnable
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            // Each run builds a fresh layout manager and adapter around the current mMonthCardList
            // rather than updating an existing adapter.
            RecyclerView couponCardList = (RecyclerView) findViewById(R.id.id_coupon_card_alive);
            LinearLayoutManager layoutManager = new LinearLayoutManager(DiscountCardActivity.this);
            couponCardList.setLayoutManager(layoutManager);
            couponCardList.setAdapter(new BoughtCardAdepter(mMonthCardList, DiscountCardActivity.this));
            // 判断是否显示数据内容
            RelativeLayout dataNullTip = (RelativeLayout) findViewById(R.id.id_data_null_tip);
            // The empty-data tip is shown only when the filtered list holds zero cards.
            if (mMonthCardList.size() > 0){
                dataNullTip.setVisibility(View.GONE);
            } else {
                dataNullTip.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 运行在UI线程的Runnable
     */
    Runnable runnableExplain = new Runnable() {
        @Override
        public void run() {
            LinearLayout noteLayout = (LinearLayout) view.findViewById(R.id.id_discount_card_notes);
            TextView notes = (TextView) view.findViewById(R.id.id_notes);
            // Notes are shown only for a non-null, non-empty explain; otherwise the note layout
            // keeps the visibility it was inflated with.
            if (explain != null && !"".equals(explain)){
                notes.setText(explain);
                noteLayout.setVisibility(View.VISIBLE);
            }
        }
    };
}
