/*
 * Runs the login screen. onCreate first tries an automatic login from stored preferences, and
 * calls ActivityCollector.finishAll when the launching intent carries a "flag" extra of "true". It
 * then wires the login, register and forgot-password views. Both the automatic path and the login
 * button end in checkInfo, which sends the phone number and password value as query parameters. On
 * reply code 100, checkInfo opens IndexActivity and saves the user's details in the "data"
 * preferences. The saved values, including the "ifLogin" marker, are what automaticLogin reads on
 * the next start, and the user id is also handed to CarOrderActivity and AddCarDetailsActivity
 * through their static methods.
 */
package com.solmelix.yipark.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.index.activity.convenientPayment.CarOrderActivity;
import com.solmelix.yipark.activity.index.activity.myCar.AddCarDetailsActivity;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.util.ActivityCollector;
import com.solmelix.yipark.util.BaseActivity;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.MD5Utils;
import com.solmelix.yipark.util.ProgressDialogUtil;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned each time checkInfo starts a request and dismissed by whichever enqueue callback,
     * failure or response, ends that request.
     */
    private AlertDialog progressDialog;

    /**
     * Runs automaticLogin and over before super.onCreate and setContentView, so a stored login may
     * already have started its request when the login views are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 自动登录
        automaticLogin();
        // 退出
        over();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        Button login = (Button) findViewById(R.id.id_login);
        login.setOnClickListener(this);
        TextView register = (TextView) findViewById(R.id.id_user_register);
        register.setOnClickListener(this);
        TextView forgetPassword = (TextView) findViewById(R.id.id_forget_password);
        forgetPassword.setOnClickListener(this);
    }


    /**
     * 自动登录
     */
    private void automaticLogin() {
        // Only the exact string "true" under "ifLogin" triggers the attempt; a missing key yields
        // "" and nothing happens. The stored password is the value saved by an earlier successful
        // checkInfo, so it is sent again unchanged.
        SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
        if ("true".equals(preferences.getString("ifLogin", ""))){
            String phoneNumber = preferences.getString("phoneNumber", "");
            String password = preferences.getString("password", "");
            checkInfo(phoneNumber, password);
        }
    }


    /**
     * 检查手机号和密码
     */
    private void checkInfo(final String phoneNumber, final String password) {
        // Either empty check stops with a toast and sends nothing; for example an empty password
        // field arrives here as "" because onClick skips hashing for it.
        if (phoneNumber == null || "".equals(phoneNumber)){
            Toast.makeText(MainActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }else if (password == null || "".equals(password)){
            Toast.makeText(MainActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        }else {
            progressDialog = ProgressDialogUtil.returnProgressDialog(MainActivity.this);
            progressDialog.show();
            OkHttpClient client = new OkHttpClient();
            // Phone number and password go as query parameters of a GET to API.HOST +
            // API.URL_GET_USER_DATA.
            Request request = new Request.Builder()
                    .url(API.HOST + API.URL_GET_USER_DATA
                            + "?phoneNumber=" + phoneNumber
                            + "&password=" + password
                    )
                    .build();
            // enqueue returns at once; the callbacks below run later on OkHttp's own thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    progressDialog.dismiss();
                    Common.failureMessage(e.getMessage(), getApplicationContext());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    progressDialog.dismiss();
                    // The parsed reply's integer "code" picks the branch: 100 is success, 30004
                    // means wrong phone number or password, and any other code shows the server's
                    // "msg".
                    JSONObject joOut = Common.tempResponseException(
                            response.body().string(), getApplicationContext());
                    Log.d("检查信息、登录 joOut: ", joOut.toString());
                    int code = joOut.getIntValue("code");
                    if (code == 100) {
                        Intent intent = new Intent(MainActivity.this, IndexActivity.class);
                        startActivity(intent);
                        // The user fields all come from the nested "object" member of a successful
                        // reply.
                        String parkUserId = joOut.getJSONObject("object").getString("parkUserId");
                        String parkUserAccount = joOut.getJSONObject("object").getString("parkUserAccount");
                        String parkUserLicensePlate = joOut.getJSONObject("object").getString("parkUserLicensePlate");
                        String parkUserName = joOut.getJSONObject("object").getString("parkUserName");
                        // 保存用户信息
                        SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
                        // The phone number and the exact password value that was sent are saved
                        // together with "ifLogin" = "true", which lets automaticLogin repeat this
                        // same request on the next start.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("phoneNumber", phoneNumber);
                        editor.putString("password", password);
                        editor.putString("userId", parkUserId);
                        editor.putString("licensePlate", parkUserLicensePlate);
                        editor.putString("userName", parkUserName);
                        editor.putString("ifLogin", "true");
                        editor.apply();
                        // Hands the new user id, and for CarOrderActivity also the account, to the
                        // other screens through their static methods.
                        CarOrderActivity.getUserId(parkUserId, parkUserAccount);
                        AddCarDetailsActivity.getUserId(parkUserId);
                    }else if (code == 30004){
                        Common.showMessage("手机号或密码错误", getApplicationContext());
                    }else {
                        Common.showMessage(joOut.getString("msg"), getApplicationContext());
                    }
                }
            });
        }
    }

    /**
     * 退出
     */
    private void over() {
        // A null extra or any value other than "true" leaves other activities alone.
        String flag = getIntent().getStringExtra("flag");
        if ("true".equals(flag)){
            ActivityCollector.finishAll();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 登录
            case R.id.id_login:
                // Both fields are trimmed, so input made only of spaces counts as empty and is
                // rejected by checkInfo.
                String phoneNumber = ((EditText) findViewById(R.id.id_login_phone)).getText().toString().trim();
                String password = ((EditText) findViewById(R.id.id_login_password)).getText().toString().trim();
                // 只保存和发送密码的 MD5，空密码留空以提示
                checkInfo(phoneNumber, "".equals(password) ? password : MD5Utils.md5Password(password));
                break;
            // 用户注册
            case R.id.id_user_register:
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            // 忘记密码界面
            case R.id.id_forget_password:
                intent = new Intent(this, ResetPasswordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
