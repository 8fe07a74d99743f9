/*
 * Shows the user's usable count-based month cards and coupons. It fetches them with OkHttp, parses
 * each JSON entry into a MonthCard, and renders the list in a RecyclerView by posting runnableUi
 * to a main-thread Handler. Opened without a street id it runs in "Index" mode and shows the
 * receive-coupon entry. Opened from a booking with a street id and price it runs in "CarOrder"
 * mode, hides that entry and also reads each card's whether/reason fields. postCouponInfo returns
 * a picked coupon to the caller as a result and closes the screen, and onRestart refetches so the
 * list is current after returning from another screen.
 */
package com.solmelix.yipark.activity.index.activity.myCoupons;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codingending.popuplayout.PopupLayout;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.index.activity.discountCard.DiscountCardNoteStreetNameAdepter;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.constant.Constant;
import com.solmelix.yipark.entity.MonthCard;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * onCreate decides the mode and query values once, getPlateVipList fills mMonthCardList off the
 * main thread, and runnableUi reads that list on the main thread.
 */
@SuppressLint("SetTextI18n")
public class MyCouponsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Base address only; each request appends its endpoint path and a hand-built query string.
     */
    private static final String REQUEST_URL = API.HOST;

    /**
     * Replaced by a fresh list on each successful response, written on the OkHttp callback thread
     * and read by runnableUi after it is posted.
     */
    private List<MonthCard> mMonthCardList;
    private AlertDialog progressDialog;
    private String mUserId;
    private String streetId;
    /**
     * Either "Index" or "CarOrder"; it controls which JSON fields are parsed and is passed to the
     * adapter.
     */
    private String searchType;
    /**
     * Stays "" in Index mode, so the query then carries an empty "price=" parameter.
     */
    private String price = "";
    private String couponId = "";
    /**
     * Created in onCreate on the main thread, so runnables posted to it run where views may be
     * touched.
     */
    private Handler handler;

    @Override
    @SuppressWarnings("all")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons_layout);

        handler = new Handler();

        RelativeLayout relativeLayout = findViewById(R.id.id_receive_coupon_action);
        relativeLayout.setOnClickListener(this);

        // A missing "userId" yields "", which is still sent as the parkUserId value.
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
//      获取用户Id、查询优惠劵类型
        this.mUserId = sharedPreferences.getString("userId", "");
        this.searchType = "Index";
//      获取预约传过来的停车路段Id
        Intent mIntent = getIntent();
        this.streetId = mIntent.getStringExtra("mRouteNameId");
        // A null or empty extra selects Index mode; streetId is normalised to "" because
        // concatenating a null String into the URL would give "streetId=null".
        if (this.streetId == null || "".equals(this.streetId)) {
            this.searchType = "Index";
            this.streetId = "";
        } else {
            this.searchType = "CarOrder";
            // Claiming new coupons is not offered while picking one for a booking.
            relativeLayout.setVisibility(View.GONE);
            this.price = mIntent.getStringExtra("mPrice");
        }
        // First load; later reloads come from onRestart.
        this.getPlateVipList();
    }

    /**
     * 领取优惠券入口点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.id_receive_coupon_action) {
            Intent iCoupon = new Intent(this, ReceiveCouponActivity.class);
            startActivity(iCoupon);
        }
    }

    /**
     * @desc 根据用户访问类型获取可用计次月卡
     * @params {parkUserId 用户id; streetId 路段id, couponId 留存上一个点击的对象id}
     */
    public void getPlateVipList() {
        // A new dialog is built on every call, and the callbacks dismiss whichever dialog the
        // field holds at that moment.
        this.progressDialog = ProgressDialogUtil.returnProgressDialog(MyCouponsActivity.this);
        this.progressDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request httpRequest;
        // couponId is added to the query only when non-empty; price and streetId are sent in both
        // branches.
        if (couponId != null && !"".equals(couponId)) {
            httpRequest = new Request.Builder()
                    .url(REQUEST_URL + API.URL_GET_PLATEVIP_LIST + "?parkUserId=" + mUserId + "&streetId=" + streetId + "&couponId=" + couponId + "&price=" + price)
                    .build();
        } else {
            httpRequest = new Request.Builder()
                    .url(REQUEST_URL + API.URL_GET_PLATEVIP_LIST + "?parkUserId=" + mUserId + "&streetId=" + streetId + "&price=" + price)
                    .build();
        }
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread rather than
        // the main thread.
        Call call = okHttpClient.newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                // The body is read once as a string and turned into a JSONObject by
                // Common.tempResponseException.
                JSONObject joOut = Common.tempResponseException(response.body().string(), getApplicationContext());
                Log.d("获取用户优惠券 joOut: ", joOut.toString());
                // fastjson's getIntValue gives 0 for a missing "code", so such a response goes to
                // the message branch.
                Integer code = joOut.getIntValue("code");
                if (code == 100) {
                    JSONArray jaMonthCardList = joOut.getJSONArray("object");
                    mMonthCardList = new ArrayList<>();
                    for (int i = 0; i < jaMonthCardList.size(); i++) {
                        JSONObject joMonthCard = jaMonthCardList.getJSONObject(i);
                        MonthCard monthCard = new MonthCard();
                        monthCard.setStartTime(joMonthCard.getString("startTime"));
                        monthCard.setEndTime(joMonthCard.getString("endTime"));
                        monthCard.setUsableTimes(joMonthCard.getInteger("usableTimes"));
                        // The server's "id" field is stored as the coupon id.
                        monthCard.setCouponId(joMonthCard.getInteger("id"));
                        monthCard.setMonthCardName(joMonthCard.getString("monthCardName"));
                        monthCard.setStreetName(joMonthCard.getString("streetName"));
                        monthCard.setMonthDiscountType(joMonthCard.getInteger("monthDiscountType"));
                        monthCard.setMonthDiscountValue(joMonthCard.getDouble("monthDiscountValue"));
                        monthCard.setAccessLimit(joMonthCard.getDouble("accessLimit"));
                        // Only booking lookups read whether/reason, which the adapter receives
                        // through searchType.
                        if ("CarOrder".equals(searchType)) {
                            monthCard.setWhether(joMonthCard.getInteger("whether"));
                            monthCard.setReason(joMonthCard.getString("reason"));
                        }
                        mMonthCardList.add(monthCard);
                    }
                    // The list is rendered by runnableUi on the main thread through the Handler,
                    // not on this thread.
                    Thread th = new Thread() {
                        @Override
                        public void run() {
                            handler.post(runnableUi);
                        }
                    };
                    th.start();
                } else {
                    // On any non-100 code the server's "msg" is shown and the previous list stays
                    // on screen.
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * @desc 将点击的优惠券信息封装
     * @params {monthCardName 月卡名称; couponId 优惠券id; monthDiscountType 月卡优惠类型; monthDiscountValue 月卡优惠金额}
     */
    public void postCouponInfo(String monthCardName, String couponId, int monthDiscountType, double monthDiscountValue) {
        // The caller reads these four extras from the result intent.
        Intent intent = new Intent();
        intent.putExtra("monthCardName", monthCardName);
        intent.putExtra("couponId", couponId);
        intent.putExtra("monthDiscountType", monthDiscountType);
        intent.putExtra("monthDiscountValue", monthDiscountValue);
        // POST_COUPON_CODE with these four extras is what the calling screen receives. couponId
        // travels as a string.
        MyCouponsActivity.this.setResult(Constant.POST_COUPON_CODE, intent);
        // The result set just above is delivered when this activity finishes.
        this.finish();
    }

    /**
     * 当前 Activity 跳转后返回获取最新信息
     */
    @Override
    protected void onRestart() {
        // Runs when the user comes back to this screen, for example after ReceiveCouponActivity,
        // so newly claimed coupons are fetched again.
        super.onRestart();
        getPlateVipList();
    }

    /**
     * UI线程执行
     */
    @SuppressLint("WrongConstant")
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            // A new adapter is built on every render from the current list and searchType.
            RecyclerView mRvWallet_My = findViewById(R.id.id_available_coupons_recyclerView);
            mRvWallet_My.setLayoutManager(new LinearLayoutManager(MyCouponsActivity.this));
//          设置适配器渲染函数数据到页面
            ReceiveCouponAdepter discountCardAdepter = new ReceiveCouponAdepter(mMonthCardList, MyCouponsActivity.this, searchType);
            mRvWallet_My.setAdapter(discountCardAdepter);
            RelativeLayout relativeLayout = findViewById(R.id.id_data_null_tip);
            // The empty-data tip shows only when the list has zero entries.
            if (mMonthCardList.size() > 0) {
                relativeLayout.setVisibility(View.GONE);
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }
    };


    /******************** 月卡 / 优惠券 说明 start **********************/

//  卡劵描述
    private String explain = null;

    /**
     * @方法描述 展示选中卡劵的适用地点
     * @params {streetName 适用地点}
     */
    public void showDetails(String streetName) {
        // streetName is comma-separated, so "A,B" becomes two rows in the popup's street list.
        @SuppressLint("InflateParams")
        View view = View.inflate(this, R.layout.fragment_discount_card_details_layout, null);
        PopupLayout.init(this, view).show();
//      适用地点渲染赋值
        String[] strNames = streetName.split(",");
        RecyclerView streetHandle = view.findViewById(R.id.id_street_name);
        streetHandle.setLayoutManager(new LinearLayoutManager(this));
        DiscountCardNoteStreetNameAdepter streetNameAdepter = new DiscountCardNoteStreetNameAdepter(strNames);
        streetHandle.setAdapter(streetNameAdepter);
    }

    /*******************   选择弹框渲染结束  ***********************/

}
