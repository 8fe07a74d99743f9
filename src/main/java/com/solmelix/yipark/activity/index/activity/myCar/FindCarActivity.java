/*
 * Looks up where a car is parked. The plate arrives as the carNumber extra, is shown at once and
 * is sent to the server by findCar. The response's object is stored in mParking on the network
 * thread. runnableUi, posted to the main-thread handler, then either fills in street, space and
 * start time, or hides the info block and shows the empty tip when object is null. On an error
 * code only a message is shown and the layout stays as inflated.
 */
package com.solmelix.yipark.activity.index.activity.myCar;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.util.BaseActivity;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 车位寻车：显示车辆当前停放的路段、车位和停车开始时间
 */
public class FindCarActivity extends BaseActivity {

    private AlertDialog progressDialog;
    private Handler handler;
    /**
     * Parking record from the last successful response, or null when the car is not parked. It is
     * written on the network thread and read on the main thread by runnableUi.
     */
    private JSONObject mParking;
    /**
     * 24-hour pattern down to the second, formatted in the device's default time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_car_layout);
        handler = new Handler();
        String carNumber = getIntent().getStringExtra("carNumber");
        TextView plate = (TextView) findViewById(R.id.id_find_car_plate);
        plate.setText(carNumber);
        findCar(carNumber);
    }

    private void findCar(String carNumber) {
        // A new dialog each time; findCar is only called once, from onCreate.
        progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        progressDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_FIND_CAR + "?plate=" + carNumber)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                JSONObject joOut = Common.tempResponseException(response.body().string(), getApplicationContext());
                Log.d("寻车 joOut: ", joOut.toString());
                // 100 marks success; only then is the screen updated.
                if (joOut.getIntValue("code") == 100) {
                    // object 为 null: 车辆当前未停放
                    mParking = joOut.getJSONObject("object");
                    // Views may only be touched on the main thread, hence the post instead of a
                    // direct update.
                    handler.post(runnableUi);
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            LinearLayout info = (LinearLayout) findViewById(R.id.id_find_car_info);
            RelativeLayout dataNullTip = (RelativeLayout) findViewById(R.id.id_data_null_tip);
            if (mParking == null) {
                info.setVisibility(View.GONE);
                dataNullTip.setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(R.id.id_street_name)).setText(mParking.getString("streetName"));
                ((TextView) findViewById(R.id.id_single_car_truck_space)).setText(mParking.getString("parkSpace"));
                ((TextView) findViewById(R.id.id_single_car_start_time)).setText(simpleDateFormat.format(mParking.getDate("parkStartTime")));
                // Both visibilities are set in each branch, so exactly one of the info block and
                // the empty tip shows, whatever the layout's defaults.
                info.setVisibility(View.VISIBLE);
                dataNullTip.setVisibility(View.GONE);
            }
        }
    };
}
