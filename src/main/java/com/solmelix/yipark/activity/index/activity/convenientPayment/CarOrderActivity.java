/*
 * Shows one parking record fetched from the server and lets the user view its photos, download its
 * entry and exit videos, pick a coupon and create an order to pay. onCreate reads the
 * "singleCarID" and "flag" extras and starts getSingleCarDetails, whose OkHttp callback passes the
 * body to showSingleCarDetails. That method stores the record in mJoIn, fills the photo lists and
 * posts runnables to the main-thread handler; runnableText then fills the views, builds orderBean
 * and calls getPlateVipList to count usable coupons. The static user id and phone must be set
 * through getUserId before the screen is used, because both go into the order and the coupon
 * query. A pay click sends orderBean to getOrder, which opens PayActivity, and onRestart reloads
 * the record or hides the payment controls depending on the coupon choice and the stored
 * "paySuccess" flag.
 */
package com.solmelix.yipark.activity.index.activity.convenientPayment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.PayActivity;
import com.solmelix.yipark.activity.index.activity.myCoupons.MyCouponsActivity;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.constant.Constant;
import com.solmelix.yipark.entity.OrderBean;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;
import com.rey.material.widget.Button;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The activity is its own banner click listener and its own click listener for the download views,
 * pay button, coupon row and abnormal-vehicle declaration.
 */
public class CarOrderActivity extends AppCompatActivity implements OnBannerListener, View.OnClickListener {
    private Banner mBanner;
    private List<String> imageUrlList = new ArrayList<>();
    private List<String> imageTitleList = new ArrayList<>();
    /**
     * Static, so they are shared by every instance and outlive it; they are null until getUserId
     * is called.
     */
    private static String mUserId;
    private static String mPhone;
    private LinearLayout useCoupon;
    /**
     * Static and shared, but it is only used inside runnableText, which runs on the main thread.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Button payButton;
    /**
     * These stay null in privacy mode, so runnableDown hides both download views.
     */
    private String viewUrlIn = null;
    private String viewUrlOut = null;
    private LinearLayout viewIn;
    private LinearLayout viewOut;
    /**
     * Created on the main thread together with the activity, so every runnable posted to it
     * touches views on the UI thread.
     */
    private Handler handler = new Handler();
    private AlertDialog progressDialog;
    private String singleCarID;
    /**
     * Payment type picked by the radio group, "alipay" by default; only "alipay" leads to an
     * order.
     */
    private String flag = "alipay";
    private OrderBean orderBean = new OrderBean();
    private String licensePlate;
    private String mRouteNameId = "";
    private String mCouponId = "";
    /**
     * Set to false once a coupon is applied, so that onRestart does not reload the record and
     * overwrite the discounted price.
     */
    private boolean ifRestart = true;
    private JSONObject mJoIn;
    /**
     * The value "false" turns on privacy mode: the coupon row and videos are hidden and the
     * street, id and space are masked.
     */
    private String mFlag;
    /**
     * Amount due before any coupon, as a string with two decimals; the coupon screen and the
     * coupon query both receive it.
     */
    private String mPrice;
    /**
     * Counts empty photo slots in the current load; when it reaches 4 the banner is hidden.
     */
    private int urlSum = 0;

    /**
     * Stores the user id and phone in static fields for later use in the order and the coupon
     * query.
     */
    public static void getUserId(String userId,String phone){
        mUserId=userId;
        mPhone=phone;
    }

    /**
     * Hides the banner when none of the four photo addresses is set.
     */
    Runnable runnableUrlSum = new Runnable() {
        @Override
        public void run() {
            mBanner.setVisibility(View.GONE);
        }
    };

    /**
     * Hides each download view whose video URL is null or empty.
     */
    Runnable runnableDown = new Runnable() {
        @Override
        public void run() {
            if (viewUrlIn==null||"".equals(viewUrlIn)){
                viewIn.setVisibility(View.GONE);
            }
            if (viewUrlOut==null||"".equals(viewUrlOut)){
                viewOut.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Fills the detail views from mJoIn, works out the amount due, builds orderBean and then
     * starts the coupon count.
     */
    Runnable runnableText = new Runnable() {
        @Override
        public void run() {
            TextView carInfo = findViewById(R.id.id_single_car_details);
            TextView singleCarStartTime = findViewById(R.id.id_single_car_start_time);
            TextView singleCarEndTime = findViewById(R.id.id_single_car_end_time);
            TextView streetName = findViewById(R.id.id_street_name);
            TextView singleCarLicensePlate = findViewById(R.id.id_single_car_license_plate);
            TextView singleCarTruckSpace = findViewById(R.id.id_single_car_truck_space);
            TextView singleCarId = findViewById(R.id.id_single_car_ID);
            TextView singleCarPrice = findViewById(R.id.id_single_car_price);
            TextView parkTime = findViewById(R.id.id_single_car_parking_time);

            String startTime = simpleDateFormat.format(mJoIn.getDate("singleCarStartTime"));
            String endTime;
            // When the record has no end time, the current time is shown and also goes into the
            // order as its end time.
            if (mJoIn.getDate("singleCarEndTime")==null){
                endTime=simpleDateFormat.format(new Date());
            }else {
               endTime=simpleDateFormat.format(mJoIn.getDate("singleCarEndTime"));
            }
            String carNumber=mJoIn.getString("singleCarLicensePlate");
            licensePlate = carNumber;
            Double paid = mJoIn.getDouble("singleCarPaid");
            Double price = mJoIn.getDouble("singleCarPrice");
            // Only a partial payment is subtracted. Example: paid 3 and price 10 gives "7.00";
            // paid 0, or paid 10 with price 10, gives the full "10.00". The double goes through
            // BigDecimal and is rounded half-up to two decimals.
            if (paid>0&&paid<price){
                mPrice = new BigDecimal(price-paid).setScale(2,BigDecimal.ROUND_HALF_UP).toString();
            }else {
                mPrice = new BigDecimal(price).setScale(2,BigDecimal.ROUND_HALF_UP).toString();
            }
            int singleCarType = mJoIn.getIntValue("singleCarType");
            // Any type other than 0 or 1 disables the pay button and hides the coupon row.
            if(singleCarType!=1&&singleCarType!=0){
                payButton.setEnabled(false);
                payButton.setBackgroundColor(getResources().getColor(R.color.color_font_gray));
                useCoupon.setVisibility(View.GONE);
            }
            carInfo.setText(mJoIn.getString("streetDesc"));
            singleCarStartTime.setText(startTime);
            singleCarEndTime.setText(endTime);
            streetName.setText(mJoIn.getString("streetName"));
            mRouteNameId=mJoIn.getString("singleCarRouteName");//用于获用户优惠卷列表
            mCouponId=mJoIn.getString("couponId");
            singleCarId.setText(mJoIn.getString("singleCarId"));
            singleCarTruckSpace.setText(mJoIn.getString("singleCarTruckSpace"));
            // Privacy mode keeps only the first character of the street name followed by "***" and
            // blanks the record id and space number.
            if ("false".equals(mFlag)){
                streetName.setText(mJoIn.getString("streetName").charAt(0)+"***");
                singleCarId.setText("");
                singleCarTruckSpace.setText("");
            }

            singleCarLicensePlate.setText(carNumber);
            // When nothing is due, the coupon row is hidden.
            if (Double.valueOf(mPrice)<=0){
                useCoupon.setVisibility(View.GONE);
            }
            singleCarPrice.setText("￥"+mPrice);
            Long stayTime=mJoIn.getLong("stayTime");
            // stayTime is in milliseconds. Example: 3,725,000 ms is 3725 s, which shows as
            // 1小时2分5秒.
            parkTime.setText((int)(stayTime / 1000L / 3600L)+"小时"+(int)(stayTime / 1000L % 3600L / 60L)+"分"+(int)(stayTime / 1000L % 3600L % 60L)+"秒" );
            //创建订单对象
            orderBean.setUserId(mUserId);
            // The order price here is the amount due before a coupon; onActivityResult replaces it
            // once a coupon is chosen.
            orderBean.setCarNumber(carNumber);
            orderBean.setEndTime(endTime);
            orderBean.setStartTime(startTime);
            orderBean.setPrice(Double.valueOf(mPrice));
            orderBean.setPhone(mPhone);
            orderBean.setType("0");
            orderBean.setIdNumber(singleCarID);
            orderBean.setStreetId(mJoIn.getString("singleCarRouteName"));
            // Called last because the coupon query uses mRouteNameId, mCouponId and mPrice, which
            // are set above.
            getPlateVipList();
        }
    };

    /**
     * Configures and starts the banner with the URL and title lists that setImage filled.
     */
    Runnable runnableImg = new Runnable() {
        @Override
        public void run() {
            mBanner = findViewById(R.id.banner);
            //加载图片
            ImageLoader myImageLoader = new MyImageLoader();
            //轮播图样式
            mBanner.setBannerStyle(4);
            //设置加载图片
            mBanner.setImageLoader(myImageLoader);
            //动画效果
            mBanner.setBannerAnimation(Transformer.Tablet);
            //标题
            mBanner.setBannerTitles(imageTitleList);
            //延迟
            mBanner.setDelayTime(3000);
            //自动轮播
            mBanner.isAutoPlay(true);
            //位置
            mBanner.setIndicatorGravity(6);
            //图片路径
            mBanner.setImages(imageUrlList)
                    //设置监听
                    .setOnBannerListener(CarOrderActivity.this)
                    .start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_order_details_layout);

        // Looked up here as well, so runnableUrlSum, which can run before runnableImg, has a view
        // to hide.
        mBanner = findViewById(R.id.banner);

        Intent intent = getIntent();
        singleCarID = intent.getStringExtra("singleCarID");
        // The request is asynchronous and its results reach the views only through handler posts,
        // which run after onCreate returns, so the views found below are set by then.
        getSingleCarDetails(singleCarID);

        viewIn = findViewById(R.id.id_download_view_in);
        viewIn.setOnClickListener(this);
        viewOut = findViewById(R.id.id_download_view_out);
        viewOut.setOnClickListener(this);
        useCoupon = findViewById(R.id.id_use_coupon_action);
        useCoupon.setOnClickListener(this);
        // Shared by the coupon count runnable and onActivityResult, which both write to it.
        mCouponInfo = findViewById(R.id.id_coupon_info);

        mFlag = intent.getStringExtra("flag");
        // Privacy mode hides the coupon row at once, before any data arrives.
        if ("false".equals(mFlag)){
            Toast.makeText(CarOrderActivity.this,"为保护车主隐私，部分信息及功能不予显示", Toast.LENGTH_SHORT).show();
            useCoupon.setVisibility(View.GONE);
        }

        TextView declareAbnormal = findViewById(R.id.id_declaration_abnormal_vehicles);
        declareAbnormal.setOnClickListener(this);

        payButton = findViewById(R.id.id_pay);
        payButton.setOnClickListener(this);
        RadioGroup radioGroup = findViewById(R.id.id_pay_radio);
        // Any checked id other than the Alipay button counts as "wx".
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId==R.id.id_pay_ali){
                    flag="alipay";
                }else {
                    flag="wx";
                }
            }
        });

    }

    /**
     * Shows a progress dialog and sends a GET with the record id and isCharge=1; both callbacks
     * run on an OkHttp thread.
     */
    private void getSingleCarDetails(String singleCarId) {
        progressDialog = ProgressDialogUtil.returnProgressDialog(CarOrderActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_GET_SINGLE_DETAIL + "?id=" + singleCarId + "&isCharge=1")
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(),getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                String responseBodyString = response.body().string();
                // Called on the OkHttp thread, so showSingleCarDetails must touch views only
                // through the handler.
                showSingleCarDetails(responseBodyString);
            }
        });

    }

    /**
     * Handles a code-100 reply by storing the record and scheduling the view updates; any other
     * code shows the server's msg.
     */
    private void showSingleCarDetails(String responseBody) {
        JSONObject joOut=Common.tempResponseException(responseBody,getApplicationContext());
        Log.d("展示车单信息 joOut: ", joOut.toString());
        if (joOut.getIntValue("code") == 100) {
            JSONObject jsonObject=joOut.getJSONObject("object");
            mJoIn= jsonObject;
            //重新加载时（返回本页）图片从头计数
            imageUrlList = new ArrayList<>();
            imageTitleList = new ArrayList<>();
            urlSum = 0;
            // Slots are taken in the order in1, in2, out1, out2, and count threads the title
            // numbering through them. Example: in1 empty, in2 and out1 set, out2 empty gives 图片1
            // and 图片2 with urlSum at 2.
            String inS1 = jsonObject.getString("inPhotoAddress1_small");
            int count = setImage(inS1,0);
            String inS2 = jsonObject.getString("inPhotoAddress2_small");
            count = setImage(inS2,count);
            String outS1 = jsonObject.getString("outPhotoAddress1_small");
            count = setImage(outS1,count);
            String outS2 = jsonObject.getString("outPhotoAddress2_small");
            setImage(outS2,count);
            // Video URLs are read only outside privacy mode.
            if (!"false".equals(mFlag)){
                viewUrlIn = jsonObject.getString("inVideoAddress");
                viewUrlOut = jsonObject.getString("outVideoAddress");
            }

            // Each thread only posts to the main handler; because the three posts come from
            // separate threads, their relative order is not fixed.
            new Thread(){
                @Override
                public void run() {
                    CarOrderActivity.this.handler.post(runnableDown);
                }
            }.start();

            new Thread(){
                @Override
                public void run() {
                    CarOrderActivity.this.handler.post(runnableText);
                }
            }.start();

            new Thread(){
                @Override
                public void run() {
                    CarOrderActivity.this.handler.post(runnableImg);
                }
            }.start();

        } else {
            Common.showMessage(joOut.getString("msg"), getApplicationContext());
        }
    }

    /**
     * Adds a non-empty URL to the banner lists with the next title number and returns the updated
     * count; an empty or null URL leaves count unchanged.
     */
    private int setImage(String url,int count) {
        if (url!=null&&!"".equals(url)){
            count++;
            imageUrlList.add(url);
            imageTitleList.add("图片"+count);
        }
        if (url==null||"".equals(url)){
            urlSum++;
            // urlSum is reset before each load, so it reaches 4 only when all four slots are
            // empty.
            if (urlSum==4){
                new Thread(){
                    @Override
                    public void run() {
                        CarOrderActivity.this.handler.post(runnableUrlSum);
                    }
                }.start();
            }
        }
        return count;
    }

    @Override
    public void OnBannerClick(int position) {

    }

    /**
     * Dispatches clicks by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_download_view_in:
                downloadAvi(viewUrlIn);
                break;
            case R.id.id_download_view_out:
                downloadAvi(viewUrlOut);
                break;
            case R.id.id_pay:
                // The coupon id comes from the record itself or from the coupon screen result.
                if (mCouponId!=null&&!"".equals(mCouponId)){
                    orderBean.setCouponId(Integer.valueOf(mCouponId));
                }
                // Only Alipay, with pay type "21", creates an order; WeChat only shows a toast.
                if (flag.equals("alipay")) {
                    orderBean.setPayType("21");
                    getOrder();
                }else if (flag.equals("wx")){
                    Toast.makeText(getApplicationContext(), "暂不支持微信支付", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.id_use_coupon_action:
                // The coupon screen gets the route id and the amount due, and its reply arrives in
                // onActivityResult under GET_COUPON_CODE.
                Intent intent=new Intent(CarOrderActivity.this,MyCouponsActivity.class);
                intent.putExtra("mRouteNameId",mRouteNameId);
                intent.putExtra("mPrice",mPrice);
                startActivityForResult(intent,Constant.GET_COUPON_CODE);
                break;
            case R.id.id_declaration_abnormal_vehicles:
                // The declaration screen gets the record id and the plate read in runnableText.
                Intent intent2= new Intent(CarOrderActivity.this, ExceptionDeclareActivity.class);
                intent2.putExtra("singleCarID",singleCarID);
                intent2.putExtra("licensePlate",licensePlate);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the returned coupon to the order price and the displayed price.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==Constant.GET_COUPON_CODE&&resultCode==Constant.POST_COUPON_CODE){

            mCouponInfo.setText(data.getStringExtra("monthCardName"));
            mCouponId = data.getStringExtra("couponId");
            // If the extra is missing, the type defaults to 1, which means the value is
            // subtracted.
            int couponDiscountType = data.getIntExtra("monthDiscountType",1);
            double couponDiscountValue = data.getDoubleExtra("monthDiscountValue",0);
            double price = Double.valueOf(mPrice);
            double realPrice;
            // Type 0 multiplies by the value; any other type subtracts it and clamps at zero.
            // Example: price 10.00 with type 0 and value 0.8 gives 8.00; with type 1 and value 15
            // it gives 0.00.
            if (couponDiscountType==0){

               realPrice=price*couponDiscountValue;
            }else{

                realPrice=price-couponDiscountValue;
                if (realPrice<0){
                    realPrice=0;
                }
            }
            BigDecimal bigDecimal = new BigDecimal(realPrice).setScale(2, BigDecimal.ROUND_HALF_UP);

            TextView priceView = findViewById(R.id.id_single_car_price);

            // mPrice is left untouched, so a second coupon choice is worked out from the original
            // amount due and not from the discounted one.
            orderBean.setCouponId(Integer.valueOf(mCouponId));
            orderBean.setPrice(bigDecimal.doubleValue());
            priceView.setText("￥"+bigDecimal);
            ifRestart = false;
        }
    }

    private TextView mCouponInfo;

    /**
     * Requests the user's coupons for this route and price, adding couponId when the record
     * already has one, and counts entries whose "whether" is 0.
     */
    public void getPlateVipList() {
        progressDialog = ProgressDialogUtil.returnProgressDialog(CarOrderActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient();
        Request request;
        if (mCouponId==null||"".equals(mCouponId)){
            request = new Request.Builder()
                    .url(API.HOST + API.URL_GET_PLATEVIP_LIST + "?parkUserId=" + mUserId+"&streetId="+mRouteNameId+"&price="+mPrice)
                    .build();
        }else {
            request = new Request.Builder()
                    .url(API.HOST + API.URL_GET_PLATEVIP_LIST + "?parkUserId=" + mUserId+"&streetId="+mRouteNameId+"&couponId="+ mCouponId+"&price="+mPrice)
                    .build();
        }

        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(),getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                String responseBody = response.body().string();
                JSONObject joOut=Common.tempResponseException(responseBody,getApplicationContext());
                Log.d("获取用户优惠卷 joOut: ", joOut.toString());
                if (joOut.getIntValue("code") == 100) {
                    // number is written on the OkHttp thread and read by runnableCoupon on the
                    // main thread; it is reset for each reply.
                    number = 0;
                    JSONArray joIn=joOut.getJSONArray("object");
                    // An empty list posts nothing, so the coupon text keeps whatever it showed
                    // before.
                    if (joIn.size() > 0) {
                        for (int i = 0; i < joIn.size(); i++) {
                            if (joIn.getJSONObject(i).getIntValue("whether")==0){
                                number++;
                            }
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                CarOrderActivity.this.handler.post(runnableCoupon);
                            }
                        }.start();
                    }
                } else {
                    Common.showMessage("获取用户优惠卷失败", getApplicationContext());
                }
            }
        });

    }

    private int number=0;
    Runnable runnableCoupon = new Runnable() {
        @Override
        public void run() {
            // A count of zero leaves the coupon text as it is.
            if (number>0){
                mCouponInfo.setText(number+"张可用");
                mCouponInfo.setTextColor(getResources().getColor(R.color.color_red));
            }
        }
    };

    /**
     * Loads each banner image with Glide through the application context.
     */
    private class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(context.getApplicationContext()).load(path).into(imageView);
        }
    }

    /**
     * Queues the video with the system DownloadManager into the public Downloads folder, named
     * after the last path segment. Example: ".../a/b.avi" is saved as "b.avi". A null or empty URL
     * only shows a toast, and an exception shows the failure toast.
     */
    private void downloadAvi(String url) {
        try {
            if (url==null||"".equals(url)){
                Toast.makeText(getApplicationContext(), "暂无视频", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_SHORT).show();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,url.substring(url.lastIndexOf("/")+1));
            //获取下载任务队列系统服务
            DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);
            //添加到下载队列中
            downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "下载失败,没找到视频", Toast.LENGTH_SHORT).show();
        }
    }

    //获取订单的Id
    public void getOrder() {
        // Set before serialization, so the JSON always carries 0 for this field.
        orderBean.setNumber(0);
        OkHttpClient client = new OkHttpClient();
        String json = new Gson().toJson(orderBean);
        Log.d("orderBean: ",json);
        MediaType MEDIA_TYPE_JSON =  MediaType.parse("application/json; charset=utf-8");
        //包装请求体的工具
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_CREATE_ORDER)
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Common.failureMessage(e.getMessage(),getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseBody = response.body().string();
                JSONObject joOut=Common.tempResponseException(responseBody,getApplicationContext());
                Log.d("创建订单 joOut: ", joOut.toString());
                int code = joOut.getIntValue("code");
                if (code==100){
                    JSONObject data=joOut.getJSONObject("object");
                    // The trading record id, the order price rounded to two decimals and the
                    // payment flag are handed to PayActivity statically before it is started.
                    PayActivity.getPayInfo(data.getString("tradingRecordId"),new BigDecimal(orderBean.getPrice()).setScale(2,BigDecimal.ROUND_HALF_UP).toString(),flag,0);
                    Intent intent = new Intent(CarOrderActivity.this, PayActivity.class);
                    startActivity(intent);
                }else if(code==31001){
                    new Thread(){
                        @Override
                        public void run() {
                            CarOrderActivity.this.handler.post(runnablePayB);
                        }
                    }.start();
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }else{
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * Wraps hiddenView so it can be posted from the OkHttp thread.
     */
    Runnable runnablePayB = new Runnable() {
        @Override
        public void run() {
            hiddenView();
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        //选了优惠券后不重新加载（以免丢掉所选优惠券），但付款成功后仍要隐藏付款
        if (ifRestart || getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("paySuccess", false)){
            SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
            boolean paySuccess = sharedPreferences.getBoolean("paySuccess", false);
            // paySuccess is cleared after use, so each stored success hides the controls only
            // once; in privacy mode the screen also closes.
            if (paySuccess){
               hiddenView();
                SharedPreferences.Editor edit = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                edit.putBoolean("paySuccess",false);
                edit.apply();
               if ("false".equals(mFlag)){
                    finish();
               }
            }else {
                // Without a stored success, the record is fetched again, which resets the photos,
                // the texts, the order fields and the coupon count.
                getSingleCarDetails(singleCarID);
            }
        }
    }

    /**
     * Disables and greys out the pay button and hides the coupon row; it touches views, so it must
     * run on the main thread.
     */
    private void hiddenView() {
        payButton.setEnabled(false);
        payButton.setBackgroundColor(getResources().getColor(R.color.color_font_gray));
        useCoupon.setVisibility(View.GONE);
    }
}
