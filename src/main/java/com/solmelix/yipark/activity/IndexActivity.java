/*
 * Personal center home screen: on create it reads the stored phone, password and user id from the
 * private "data" preferences, asks the server for the user's profile with OkHttp, and fills in the
 * name, phone and license plate list. Network callbacks run off the UI thread, so view updates go
 * through the shared handler as the runnableUi, runnableCar and runnableNoView tasks, which read
 * the mName, mPhone and mCarNumberArr fields set just before posting. Click listeners are attached
 * only in init, which on API 23 and above waits for the location and phone-state permission check.
 * The public navigation methods and deleteCar each take one plate string, and a successful delete
 * or a plate-binding result reloads the profile.
 */
package com.solmelix.yipark.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.index.activity.BNavi.CarNavigationActivity;
import com.solmelix.yipark.activity.index.activity.contactUs.ContactUsActivity;
import com.solmelix.yipark.activity.index.activity.convenientPayment.CarOrderNopayActivity;
import com.solmelix.yipark.activity.index.activity.convenientPayment.ConvenientPaymentActivity;
import com.solmelix.yipark.activity.index.activity.invoiceConsume.MyConsumeActivity;
import com.solmelix.yipark.activity.index.activity.invoiceConsume.MyInvoiceActivity;
import com.solmelix.yipark.activity.index.activity.myCar.AddCarDetailsActivity;
import com.solmelix.yipark.activity.index.activity.myCar.CarListAdapter;
import com.solmelix.yipark.activity.index.activity.myCar.FindCarActivity;
import com.solmelix.yipark.activity.index.activity.myCardBag.MyCardBagActivity;
import com.solmelix.yipark.activity.index.activity.staffQuery.StaffQueryActivity;
import com.solmelix.yipark.activity.index.activity.userInfo.UserInfoActivity;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.constant.Constant;
import com.solmelix.yipark.util.ActivityCollector;
import com.solmelix.yipark.util.BaseActivity;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 个人中心 主页
 */

public class IndexActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Phone number read from preferences, not from the server reply; shown by runnableUi and
     * passed to the user info screen.
     */
    private String mPhone;

    /**
     * Display name; set only from a non-empty server value or from the user info screen's result,
     * so it stays null until one of them supplies it.
     */
    private String mName;

    /**
     * User id from preferences, empty string if the key is missing; sent to the consumption and
     * invoice screens and in the delete request.
     */
    private String mUserId;

    /**
     * Created lazily and shared by getUserData and deleteCar; every callback of either request
     * dismisses it.
     */
    private AlertDialog progressDialog;

    /**
     * Created in onCreate on the main thread, so every runnable posted to it runs on the UI
     * thread.
     */
    private Handler handler = null;

    /**
     * Looked up only when runnableCar first runs and null until then, which is why the empty-plate
     * path checks it before posting runnableNoView.
     */
    private RecyclerView vRecyclerView;

    /**
     * Created once in onCreate and handed to the list again on every runnableCar run.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Plates split from the comma-separated server string, e.g. "A1,B2" gives two entries;
     * runnableCar hands the array to a new adapter.
     */
    private String[] mCarNumberArr;

    /**
     * Copies mPhone and mName into the header views; it touches views, so it must only run on the
     * UI thread.
     */
    Runnable runnableUi=new  Runnable() {
        @Override
        public void run() {
            //更新界面
            TextView vPhone=(TextView)findViewById(R.id.id_user_phone);
            vPhone.setText(mPhone);
            TextView vName=(TextView)findViewById(R.id.id_user_name);
            vName.setText(mName);
        }
    };

    /**
     * Builds a fresh adapter on every run, so a reload replaces the whole list, and makes the list
     * visible again if runnableNoView hid it earlier.
     */
    Runnable runnableCar=new  Runnable() {
        @Override
        public void run() {
            //更新界面
            vRecyclerView = (RecyclerView)findViewById(R.id.id_license_plate_recyclerView);
            vRecyclerView.setLayoutManager(layoutManager);
            vRecyclerView.setVisibility(View.VISIBLE);
            CarListAdapter adapter=new CarListAdapter(mCarNumberArr,IndexActivity.this);
            vRecyclerView.setAdapter(adapter);
        }
    };

    /**
     * Depends on vRecyclerView having been set by an earlier runnableCar run; the caller checks
     * for null before posting it.
     */
    Runnable runnableNoView=new  Runnable() {
        @Override
        public void run() {
            //更新界面
            vRecyclerView.setVisibility(View.GONE);
        }
    };

    /**
     * The layout manager and handler are created before getUserData because its callback posts to
     * the handler; the profile request starts whatever the permission outcome.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center_layout);
        layoutManager = new LinearLayoutManager(this);
        //实例化handler
        handler= new Handler();
        // 获取用户信息
        getUserData();
        // Runtime permissions only exist from API 23; below that they are granted at install, so
        // the listeners are wired immediately.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            showContacts();
        }else {
            init();
        }
    }

    //定位权限
    public void showContacts() {
        // All three permissions must already be granted to skip the request; if any one is
        // missing, all three are requested and init waits for onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            init();
        } else {
            Toast.makeText(getApplicationContext(),"请检查定位是否开启",Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{  Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, BAIDU_READ_PHONE_STATE);
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult only to decide whether to show the hint
     * toast.
     */
    private static final int BAIDU_READ_PHONE_STATE =100;//定位权限请求

    //请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BAIDU_READ_PHONE_STATE) {//定位权限请求
            // Only grantResults[0], the coarse location entry, is checked; an empty array means
            // the request was interrupted before the user answered.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(getApplicationContext(),"请授权定位功能",Toast.LENGTH_LONG).show();
            }
        }
        // init runs whatever the outcome or request code, so the screen stays usable without
        // location; until this callback arrives, the entries do nothing when tapped.
        init();
    }

    /**
     * Registers this activity as the click listener of each entry view; onClick tells them apart
     * by view id.
     */
    private void init(){

        LinearLayout vHead=(LinearLayout)findViewById(R.id.id_personal_linearLayout);
        vHead.setOnClickListener(this);

        RelativeLayout vMyCar = (RelativeLayout) findViewById(R.id.id_my_car);
        vMyCar.setOnClickListener(this);

        LinearLayout vConvenientPayment = (LinearLayout) findViewById(R.id.id_convenient_payment);
        vConvenientPayment.setOnClickListener(this);

        RelativeLayout vContactUs = (RelativeLayout) findViewById(R.id.id_contact_us);
        vContactUs.setOnClickListener(this);

        RelativeLayout vCarNavigation = (RelativeLayout) findViewById(R.id.id_car_navigation);
        vCarNavigation.setOnClickListener(this);

        LinearLayout vMyConsume = (LinearLayout) findViewById(R.id.id_my_consume);
        vMyConsume.setOnClickListener(this);

        LinearLayout vMyInvoice = (LinearLayout) findViewById(R.id.id_my_invoice);
        vMyInvoice.setOnClickListener(this);

        RelativeLayout vMyCardBag = (RelativeLayout) findViewById(R.id.id_my_card_bag);
        vMyCardBag.setOnClickListener(this);

        RelativeLayout vStaffQuery=(RelativeLayout) findViewById(R.id.id_staff_query);
        vStaffQuery.setOnClickListener(this);
    }

    //获取用户信息
    private void getUserData(){
        // Missing keys become empty strings and are still sent, so a user who never logged in gets
        // whatever reply the server gives for empty credentials.
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        String phone=sharedPreferences.getString("phoneNumber","");
        String password=sharedPreferences.getString("password","");
        //记住用户id,跳转个人发票的时候 需要用
        mUserId=sharedPreferences.getString("userId","");

        mPhone=phone;//记录手机号码
        //进度条显示
        if(progressDialog==null){
            progressDialog= ProgressDialogUtil.returnProgressDialog(this);
        }
        progressDialog.show();
        //请求结果
        OkHttpClient okHttpClient=new OkHttpClient();
        Request request=new Request.Builder()
                .url(API.HOST + API.URL_GET_USER_DATA+"?phoneNumber="+phone+"&password="+ password)
                .build();
        Call call=okHttpClient.newCall(request);

        //2.加入队列 开启线程
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                //关闭等待框
                progressDialog.dismiss();
                //弹出错误信息
                Common.failureMessage(e.getMessage(),getApplicationContext());

            }

            @Override
            public void onResponse(@NonNull Call call,@NonNull Response response) throws IOException {
                //关闭等待框
                progressDialog.dismiss();
                //获取请求结果: 判断返回的结果 是不是 json 格式的
                JSONObject joResult=Common.tempResponseException(response.body().string(),getApplicationContext());

                //处理结果
                if (joResult.getIntValue("code") == 100) {

                    JSONObject jObject = joResult.getJSONObject("object");

                    //用户名
                    String parkUserName=jObject.getString("parkUserName");

                    // A null or empty name leaves mName as it was, so a name shown earlier is
                    // kept.
                    if(parkUserName!=null && !"".equals(parkUserName)){
                        mName=parkUserName;
                    }

                    // The new thread only posts runnableUi to the main-thread handler; the header
                    // update itself happens on the UI thread.
                    new Thread(){
                        @Override
                        public void run() {
                            handler.post(runnableUi);
                        }
                    }.start();

                    //车牌号
                    String carNumber=jObject.getString("parkUserLicensePlate");

                    // Stores the raw plate string under licensePlate; a null value removes the
                    // key, and apply writes to disk asynchronously.
                    SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("licensePlate",carNumber);

                    editor.apply();

                    // Non-empty plates rebuild the list; a null or empty value hides it only if
                    // the list view already exists, since on the first load nothing has been shown
                    // yet.
                    if(carNumber!=null && !"".equals(carNumber)){
                        mCarNumberArr=carNumber.split(",");
                        new Thread(){
                            @Override
                            public void run() {
                                handler.post(runnableCar);
                            }
                        }.start();
                    }else {
                        if(vRecyclerView!=null){
                            new Thread(){
                                @Override
                                public void run() {
                                    handler.post(runnableNoView);
                                }
                            }.start();
                        }
                    }
                } else {
                    Common.showMessage(joResult.getString("msg"), getApplicationContext());
                }
            }
        });

    }

    /**
     * Profile, plate-binding and contact entries start for a result; the other entries open their
     * screens without expecting anything back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_personal_linearLayout://点击个人基本信息
                Intent vJumpPersonal=new Intent(this, UserInfoActivity.class);
                vJumpPersonal.putExtra("name",mName);
                vJumpPersonal.putExtra("phone",mPhone);
                // GET_NAME_CODE pairs with POST_NAME_CODE in onActivityResult, where the edited
                // name is read back.
                startActivityForResult(vJumpPersonal,Constant.GET_NAME_CODE);
                break;
            case R.id.id_my_car://点击 添加车牌 车牌号
                Intent vJumpMyCar=new Intent(this,AddCarDetailsActivity.class);
                // Request code 1 pairs with result code 2 in onActivityResult to trigger a profile
                // reload.
                startActivityForResult(vJumpMyCar,1);
                break;
            case R.id.id_convenient_payment://便捷缴费
                Intent vConvenient=new Intent(this,ConvenientPaymentActivity.class);
                startActivity(vConvenient);
                break;
            case R.id.id_contact_us://联系我们
                Intent vContactUs =new Intent(this,ContactUsActivity.class);
                startActivityForResult(vContactUs,Constant.GET_CONTACT_US_CODE);
                break;
            case R.id.id_car_navigation: //车位寻车 或者车辆导航
                Intent vJumpCarNavigation =new Intent(this,CarNavigationActivity.class);
                startActivity(vJumpCarNavigation);
                break;
            case R.id.id_my_consume: //我的消费
                Intent vJumpMyConsume =new Intent(this,MyConsumeActivity.class);
                //将 用户id 传过去
                vJumpMyConsume.putExtra("userId",mUserId);
                startActivity(vJumpMyConsume);
                break;
            case R.id.id_my_invoice: // 个人发票
                Intent vJumpMyInvoice =new Intent(this,MyInvoiceActivity.class);
                //将 用户id 传过去
                vJumpMyInvoice.putExtra("userId",mUserId);
                startActivity(vJumpMyInvoice);
                break;
            case R.id.id_my_card_bag: // 我的卡包
                Intent vJumpMyCardBag =new Intent(this,MyCardBagActivity.class);
                startActivity(vJumpMyCardBag);
                break;
            case R.id.id_staff_query://员工查询
                Intent vJumpStaffQuery =new Intent(this,StaffQueryActivity.class);
                startActivity(vJumpStaffQuery);
                break;
        }
    }

    //回传 数据接收
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // data is read only when both codes match; the returned name updates the header and mName
        // directly, without a new request.
        if(requestCode==Constant.GET_NAME_CODE && resultCode==Constant.POST_NAME_CODE){
            String parkUserName=data.getStringExtra("parkUserName");
            TextView vName=(TextView)findViewById(R.id.id_user_name);
            vName.setText(parkUserName);
            mName=parkUserName;
        }
        // A plate-binding result reloads the whole profile so the list picks up the new plate.
        if(requestCode==1 && resultCode==2){
            //绑定车牌后 重新获取 车牌号
            getUserData();
        }
    }

    //跳转到车辆支付卡
    public void toCarOrderNopayActivity(String carNumber){
        // Opens the unpaid-order screen for one plate, passed as the carNumber extra.
        Intent vJumpCar=new Intent(this,CarOrderNopayActivity.class);
        vJumpCar.putExtra("carNumber",carNumber);
        startActivity(vJumpCar);
    }

    //跳转到车位寻车
    public void toFindCarActivity(String carNumber){
        // Opens the find-car screen for one plate, passed as the carNumber extra.
        Intent vJumpFindCar =new Intent(this,FindCarActivity.class);
        vJumpFindCar.putExtra("carNumber",carNumber);
        startActivity(vJumpFindCar);
    }


    //删除车辆
    public void deleteCar(String plate){
        //进度条显示
        if(progressDialog==null){
            progressDialog= ProgressDialogUtil.returnProgressDialog(this);
        }
        progressDialog.show();
        //请求结果
        OkHttpClient okHttpClient=new OkHttpClient();
        // Sends an HTTP DELETE with mUserId and the plate as query parameters; a success reply
        // reloads the profile so the list drops that plate.
        Request request=new Request.Builder()
                .url(API.HOST + API.URL_DELETE_CAR+"?userId="+mUserId+"&plate="+plate)
                .delete()
                .build();
        Call call=okHttpClient.newCall(request);

        //2.加入队列 开启线程
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                //关闭等待框
                progressDialog.dismiss();
                //弹出错误信息
                Common.failureMessage(e.getMessage(),getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call,@NonNull Response response) throws IOException {
                //关闭等待框
                progressDialog.dismiss();
                //获取请求结果: 判断返回的结果 是不是 json 格式的
                JSONObject joOut=Common.tempResponseException(response.body().string(),getApplicationContext());

                Log.d("删除车辆 joOut: ",joOut.toString());
                //处理结果
                if (joOut.getIntValue("code") == 100) {
                    //删除成功后  重新获取 车牌号
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getUserData();
                        }
                    });

                    // The success toast shows at once, before the reload request has finished.
                    Common.showMessage("删除车牌成功,", getApplicationContext());
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });

    }

    /**
     * 重写返回键 重写返回键，两秒内点击两次返回键才能退出
     */
    private boolean isQuit = false;
    /**
     * The first press sets isQuit and shows a hint; a second press within about two seconds calls
     * ActivityCollector.finishAll instead of just closing this screen.
     */
    @Override
    public void onBackPressed() {
        if (!isQuit) {
            isQuit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // A background thread clears isQuit after 2000 ms; the finally block clears it even if
            // the sleep is interrupted.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        isQuit = false;
                    }
                }
            }).start();
        } else {
            ActivityCollector.finishAll();
        }
    }
}
