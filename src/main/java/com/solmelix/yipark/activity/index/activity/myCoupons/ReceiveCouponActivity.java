/*
 * Lets the user claim count-based month cards offered in their current city. onCreate reads the
 * user id and starts the Baidu location client. The first location fix stops the client, checks
 * the fix for errors, reads the city name and requests the coupon list. The response is parsed
 * into MonthCard objects and rendered by posting runnableUi to a main-thread Handler.
 * appointmentCoupon claims one card and reloads the list when it succeeds, while getDiscountCard
 * fetches a card's explanation and streets into fields that runnableExplain then shows in a popup.
 */
package com.solmelix.yipark.activity.index.activity.myCoupons;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.codingending.popuplayout.PopupLayout;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.index.activity.discountCard.DiscountCardNoteStreetNameAdepter;
import com.solmelix.yipark.constant.API;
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
 * mCity is set by the location listener before getCouponList uses it, and explain/streetName are
 * set by getDiscountCard before runnableExplain reads them.
 */
@SuppressLint("SetTextI18n")
public class ReceiveCouponActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String REQUEST_URL = API.HOST;

    /**
     * Empty when "userId" is absent from the "data" preferences, and still sent as parkUserId.
     */
    private String mUserId;
    private AlertDialog progressDialog;
    private List<MonthCard> mMonthCardList;
    private Handler handler;
    /**
     * Created in mapArguments; the listener stops it after the first fix.
     */
    public LocationClient mLocationClient;
    /**
     * An inner-class instance, so its callback can reach this activity's fields and methods.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Set to false by the first location fix, so the coupon list is requested once; the client is
     * stopped at that fix.
     */
    private boolean isFirstLoc = true;
    /**
     * Filled from the first location fix and sent as the cityName query value.
     */
    private String mCity;

    @Override
    @SuppressWarnings("all")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_coupon_layout);

        // Created on the main thread, so runnables posted to it may touch views.
        handler = new Handler();

        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        this.mUserId = sharedPreferences.getString("userId", "");
        // The coupon list is not requested here; it waits for the first location fix.
        this.mapArguments();
    }

    /**
     * @desc 获取所在城市位置
     */
    public void mapArguments() {
//      声明LocationClient类
        this.mLocationClient = new LocationClient(getApplicationContext());
//      获取地图参数
        this.initLocation();
//      注册监听函数
        this.mLocationClient.registerLocationListener(myListener);
//      启动定位
        this.mLocationClient.start();
    }

    /**
     * @desc 获取地图参数位置
     */
    private void initLocation() {
        // The client is created, given these options, given the listener, and only then started,
        // all in that order inside mapArguments.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //  设置定位模式
        option.setCoorType("bd09ll"); //  设置返回的位置坐标系类型
        // A 1000 ms span makes the client report repeatedly. Only the first report is acted on,
        // through isFirstLoc, and the client is stopped there.
        option.setScanSpan(1000); //  设置发起定位请求的间隔时间 @desc 单位（毫秒）
        // The listener reads location.getCity(), which belongs to the address data requested here.
        option.setIsNeedAddress(true); //  设置是否需要地址信息，默认为无地址 -- true （重点）
        option.setOpenGps(true); //  设置是否使用gps -- true （重点）
        option.setLocationNotify(true); //  设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false -- true
        option.setIsNeedLocationDescribe(true); //  设置是否需要位置语义化结果，可以在BDLocation.getLocationDescrib里得到，结果类似于“在北京天安门附近”，默认fasle -- true
        option.setIsNeedLocationPoiList(true); //  设置是否需要POI结果，可以在BDLocation.getPoiList里得到 -- true
        option.setIgnoreKillProcess(false); //  定位SDK内部是一个service，并放到了独立进程。@desc 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.setOpenGps(true); //  设置是否开启gps -- true
        option.SetIgnoreCacheException(false); //  设置是否收集CRASH信息，默认收集 -- false
        option.setEnableSimulateGps(false); //  设置是否开启模拟GPS -- false
        // The options must be set before mapArguments calls start for them to shape the first fix.
        this.mLocationClient.setLocOption(option);
    }

    /**
     * @desc 获取计次月卡优惠券列表
     * @params {parkUserId 用户id; cityName 所在城市}
     */
    private void getCouponList() {
        // A new dialog per call; the callbacks dismiss whatever dialog the shared field holds when
        // they run.
        progressDialog = ProgressDialogUtil.returnProgressDialog(ReceiveCouponActivity.this);
        progressDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
//      GET请求发送数据到服务器方式
        Request httpRequest = new Request.Builder()
                .url(REQUEST_URL + API.URL_GET_COUPON_LIST + "?parkUserId=" + mUserId + "&cityName=" + mCity)
                .build();
        // enqueue is asynchronous, and both callbacks run on an OkHttp worker thread.
        Call call = okHttpClient.newCall(httpRequest);
//      提交请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), ReceiveCouponActivity.this.getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                JSONObject joOut = Common.tempResponseException(response.body().string(), getApplicationContext());
                Log.d("获取用户数据 joOut: ", joOut.toString());
                // fastjson's getIntValue returns 0 when "code" is missing, which sends the
                // response to the message branch.
                Integer code = joOut.getIntValue("code");
                if (code == 100) {
                    // Each array entry becomes one MonthCard, in server order.
                    JSONArray jaMonthCardList = joOut.getJSONArray("object");
                    mMonthCardList = new ArrayList<>();
                    for (int i = 0; i < jaMonthCardList.size(); i++) {
                        JSONObject joMonthCard = jaMonthCardList.getJSONObject(i);
                        MonthCard monthCard = new MonthCard();
                        // getLongValue gives 0 for a missing id; this id is what claiming and the
                        // detail lookup use later.
                        monthCard.setMonthCardId(joMonthCard.getLongValue("monthCardId"));
                        monthCard.setMonthCardName(joMonthCard.getString("monthCardName"));
                        monthCard.setStreetName(joMonthCard.getString("streetName"));
                        monthCard.setMonthDiscountType(joMonthCard.getInteger("monthDiscountType"));
                        monthCard.setMonthDiscountValue(joMonthCard.getDouble("monthDiscountValue"));
                        monthCard.setAccessLimit(joMonthCard.getDouble("accessLimit"));
                        monthCard.setUsableTimes(joMonthCard.getInteger("usableTimes"));
                        monthCard.setStartTime(joMonthCard.getString("startTime"));
                        monthCard.setEndTime(joMonthCard.getString("endTime"));
                        // Only this list reads monthCardTime; the MyCouponsActivity list does not.
                        monthCard.setMonthCardTime(joMonthCard.getInteger("monthCardTime"));
                        mMonthCardList.add(monthCard);
                    }
                    // Rendering happens in runnableUi on the main thread through the Handler.
                    Thread th = new Thread() {
                        @Override
                        public void run() {
                            handler.post(runnableUi);
                        }
                    };
                    th.start();
                } else {
                    // On failure codes the server's "msg" is shown and the list already on screen
                    // is left unchanged.
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * @desc 领取计次月卡优惠券
     * @params {parkUserId : 用户id; monthCardId : 优惠券id}
     */
    public void appointmentCoupon(String monthCardId) {
       // Claims one card for the user; the server identifies it by monthCardId.
       progressDialog = ProgressDialogUtil.returnProgressDialog(ReceiveCouponActivity.this);
        progressDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
//      GET请求发送数据到服务器方式
        Request httpRequest = new Request.Builder()
                .url(REQUEST_URL + API.URL_GET_APPOINTMENT_COUPON + "?parkUserId=" + mUserId + "&monthCardId=" + monthCardId)
                .build();
        Call call = okHttpClient.newCall(httpRequest);
//      提交请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), ReceiveCouponActivity.this.getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                JSONObject joOut = Common.tempResponseException(response.body().string(), getApplicationContext());
                Integer code = joOut.getIntValue("code");
                // getCouponList builds and shows a dialog, so it is run on the UI thread;
                // reloading makes the list reflect the claim just made.
                if (code == 100) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCouponList();
                        }
                    });
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * @desc 根据ID获取月卡、优惠劵说明
     * @params {monthCardId 卡劵ID}
     */
    public void getDiscountCard(Long monthCardId) {
        // Unlike the other two requests, this one reuses the current dialog when one exists and
        // builds a new one only when the field is still null.
        if (progressDialog == null) {
            progressDialog = ProgressDialogUtil.returnProgressDialog(ReceiveCouponActivity.this);
        }
        progressDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request httpRequest = new Request.Builder()
                .url(REQUEST_URL + API.URL_GET_DISCOUNT_CARD + "?monthCardId=" + monthCardId)
                .build();
        Call call = okHttpClient.newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), ReceiveCouponActivity.this.getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                // The body is read once and parsed into a JSONObject by
                // Common.tempResponseException.
                JSONObject jobOut = Common.tempResponseException(response.body().string(), getApplicationContext());
                Log.e("根据ID获取优惠卡、优惠券", jobOut.toString());
                Integer code = jobOut.getIntValue("code");
                if (code == 100) {
                    JSONObject joMonthCard = jobOut.getJSONObject("object");
                    // A null "object" means no popup and no message.
                    if (joMonthCard != null) {
//                      适用场景
                        explain = joMonthCard.getString("explain");
//                      适用地点
                        streetName = joMonthCard.getString("streetName");
                        // The fields are written on the callback thread and read by
                        // runnableExplain once the Handler runs it on the main thread.
                        handler.post(runnableExplain);
                    }
                } else {
                    Common.showMessage(jobOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * @desc 点击事件
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
    }

    /******************** 月卡 / 优惠券 说明 start **********************/

//  卡劵描述
    private String explain = null;


    /**
     * Receives each fix the client reports every 1000 ms, but acts on the first one only.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // The flag is cleared and the client stopped before any checks, so even a failed first
            // fix ends location updates for this activity.
            if (isFirstLoc) {
                isFirstLoc = false;
                // Only this fix is used, so the client stops scanning.
                mLocationClient.stop();

                // Server and network errors only show a toast and go on to read the city. If that
                // city is then empty, a second toast follows and no request is made.
                if (location.getLocType() == BDLocation.TypeServerError) {
                    Toast.makeText(ReceiveCouponActivity.this, "服务器错误，请检查", Toast.LENGTH_SHORT).show();
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    Toast.makeText(ReceiveCouponActivity.this, "网络错误，请检查", Toast.LENGTH_SHORT).show();
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    Toast.makeText(ReceiveCouponActivity.this, "请授权定位功能，并开启定位", Toast.LENGTH_SHORT).show();
                    // A criteria error returns before the city is read, so the coupon list is not
                    // requested for this activity instance.
                    return;
                }

//              获取城市名字
                mCity = location.getCity();
                // Both a null and an empty city stop here, so cityName is never sent empty from
                // this path.
                if (mCity == null || "".equals(mCity)) {
                    Toast.makeText(ReceiveCouponActivity.this, "未获得所在城市位置，请检查定位是否开启", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Besides the reload after a successful claim, this is the only place the list is
                // requested.
                getCouponList();

            }
        }

    }


    /**
     * UI线程执行
     */
    @SuppressLint("WrongConstant")
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            // Rebuilt on every render with the two-argument adapter constructor, which takes no
            // searchType.
            RecyclerView mRvWallet_My = findViewById(R.id.id_coupon_available_recyclerView);
            mRvWallet_My.setLayoutManager(new LinearLayoutManager(ReceiveCouponActivity.this));
//          设置适配器渲染函数数据到页面
            ReceiveCouponAdepter discountCardAdepter = new ReceiveCouponAdepter(mMonthCardList, ReceiveCouponActivity.this);
            mRvWallet_My.setAdapter(discountCardAdepter);
            RelativeLayout relativeLayout = findViewById(R.id.id_data_null_tip);
            // The empty-data tip shows only when the parsed list has zero entries.
            if (mMonthCardList.size() > 0) {
                relativeLayout.setVisibility(View.GONE);
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }
    };

//  适用地点
    private String streetName;

    /**
     * @方法描述 展示选中卡劵的说明描述
     */
    Runnable runnableExplain = new Runnable() {
        @Override
        public void run() {
            // A fresh view is inflated each time, so no notes or streets carry over from a
            // previous popup.
            @SuppressLint("InflateParams")
            View view = View.inflate(ReceiveCouponActivity.this, R.layout.fragment_discount_card_details_layout, null);
            PopupLayout.init(ReceiveCouponActivity.this, view).show();
//          适用地点渲染赋值
            String[] strNames = streetName.split(",");
            RecyclerView streetHandle = view.findViewById(R.id.id_street_name);
            streetHandle.setLayoutManager(new LinearLayoutManager(ReceiveCouponActivity.this));
            DiscountCardNoteStreetNameAdepter streetNameAdepter = new DiscountCardNoteStreetNameAdepter(strNames);
            streetHandle.setAdapter(streetNameAdepter);
//          适用备注
            LinearLayout discountCardNotes = view.findViewById(R.id.id_discount_card_notes);
            TextView contentExplain = view.findViewById(R.id.id_notes);
            // The notes block is made visible only for a non-empty explanation; otherwise it keeps
            // its layout-defined visibility.
            if (explain != null && !"".equals(explain)) {
                contentExplain.setText(explain);
                discountCardNotes.setVisibility(View.VISIBLE);
            }
        }
    };

    /*******************   选择弹框渲染结束  ***********************/

}
