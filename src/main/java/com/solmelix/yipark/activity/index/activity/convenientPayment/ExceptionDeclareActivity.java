/*
 * Collects an exception report for one parking order and posts it to the server as JSON. onCreate
 * reads the bound plate from the "data" preferences key "licensePlate". It also reads the order id
 * and plate from the launching Intent and shows the id. A radio group maps the user's choice to
 * abnormalType 0, 1 or 2. On submit, onClick checks that a plate is bound and that type 2 has a
 * description, then builds an AbnormalSingleCar for reportErrorSingleCar. That method serialises
 * the object with Gson, enqueues an OkHttp POST, and shows the server's reply as a message.
 */
package com.solmelix.yipark.activity.index.activity.convenientPayment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.entity.AbnormalSingleCar;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;
import com.rey.material.widget.Button;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExceptionDeclareActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Only used to block submission; the plate placed in the report is licensePlate from the
     * Intent extra.
     */
    private String mLicensePlate;
    private String mSingleCarID;
    private String licensePlate;
    /**
     * Defaults to 0, the same code as the charge option, so a submit without touching the radio
     * group reports type 0.
     */
    private int abnormalType = 0;
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_declare_layout);

        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        this.mLicensePlate = sharedPreferences.getString("licensePlate", "");

        Intent intent = getIntent();
        mSingleCarID = intent.getStringExtra("singleCarID");
        licensePlate = intent.getStringExtra("licensePlate");
        TextView textView = (TextView) findViewById(R.id.id_single_car_id);
        textView.setText(mSingleCarID);

        // 设置异常类型
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.id_abnormal_type);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroupView, int checkId) {
                // Each checked id maps to one code: charge is 0, timing is 1 and other is 2. An id
                // matching none of them keeps the previous value.
                if (checkId == R.id.id_abnormal_charge) {
                    abnormalType = 0;
                }
                if (checkId == R.id.id_abnormal_timing) {
                    abnormalType = 1;
                }
                if (checkId == R.id.id_abnormal_other) {
                    abnormalType = 2;
                }
            }
        });
        Button button = (Button) findViewById(R.id.id_submit_abnormal);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_submit_abnormal:
                // An empty string is the default from onCreate, so a user with no stored plate
                // cannot submit.
                if ("".equals(mLicensePlate)) {
                    Toast.makeText(getApplicationContext(), "该用户未绑定车牌", Toast.LENGTH_SHORT).show();
                    return;
                }
                EditText editText = (EditText) findViewById(R.id.id_abnormal_description);
                // A description is only required for type 2. For types 0 and 1 an empty text is
                // sent as is, and the text is not trimmed, so spaces alone pass the check.
                String description = editText.getText().toString();

                // 其他
                if (abnormalType == 2 && "".equals(description)){
                    Toast.makeText(getApplicationContext(), "异常描述不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                AbnormalSingleCar abnormalSingleCar = new AbnormalSingleCar();
                // Integer.valueOf parses the id extra. A missing extra or non-numeric text makes
                // it throw NumberFormatException before any request is sent.
                abnormalSingleCar.setAbnormalSingleCarSingleCarId(Integer.valueOf(mSingleCarID));
                abnormalSingleCar.setAbnormalSingleCarType(abnormalType);
                abnormalSingleCar.setAbnormalSingleCarUpDetails(description);
                abnormalSingleCar.setAbnormalSingleCarLicenseplate(licensePlate);
                reportErrorSingleCar(abnormalSingleCar);
                break;
        }
    }

    /**
     * Shows a progress dialog, then posts the report asynchronously. The callbacks run on an
     * OkHttp worker thread, and both outcomes dismiss the dialog before reporting.
     */
    private void reportErrorSingleCar(AbnormalSingleCar abnormalSingleCar) {
        // 展示进度条
        //显示对话框
        progressDialog = ProgressDialogUtil.returnProgressDialog(ExceptionDeclareActivity.this);
        progressDialog.show();

        OkHttpClient client = new OkHttpClient();
        //定义请求
        String url = API.HOST + API.URL_REPORT_ERROR_SINGLE_CAR;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String postBody = new Gson().toJson(abnormalSingleCar);
        // FormBody.create resolves to RequestBody's static create, so the body is the raw Gson
        // JSON text with the application/json type, not form-encoded fields.
        RequestBody formBody = FormBody.create(JSON,postBody);

        Request request = new Request.Builder().url(url).post(formBody).build();
        Call call = client.newCall(request);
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
                Log.d("异常申报 joOut: ", joOut.toString());
                // Code 100 means the report was accepted and a fixed success message is shown; any
                // other code shows the server's "msg".
                if (joOut.getIntValue("code") == 100) {
                    Common.showMessage("申报成功", getApplicationContext());
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }
}
