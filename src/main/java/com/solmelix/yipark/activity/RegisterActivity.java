/*
 * Runs the registration screen. The user enters a phone number and matches a locally drawn image
 * code to request an SMS code, then submits password, confirmation and SMS code. Requesting the
 * SMS code starts a 60-second countdown on its button and calls getPhoneCode, whose success stores
 * the server's sessionId in mUserRegistrationInformation. checkEditTexts later adds the code,
 * phone number, hashed password and type to that same object, and toRegister posts it as JSON. The
 * terms checkbox gates registration, and a successful reply opens MainActivity.
 */
package com.solmelix.yipark.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.entity.UserRegistrationInformation;
import com.solmelix.yipark.tool.IdentifyingCode;
import com.solmelix.yipark.util.BaseActivity;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.MD5Utils;
import com.solmelix.yipark.util.ProgressDialogUtil;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    // 验证码
    private ImageView identifyingCode;
    /**
     * Lowercased text of the current image code, replaced each time a new bitmap is drawn so the
     * typed code can be compared without regard to case.
     */
    private String realCode;
    // 获取手机验证码
    private Button phoneCodeButton;
    /**
     * Countdown in seconds: 60 means idle before the first request, 0 means the last countdown
     * finished, and 1 to 59 means one is running.
     */
    private int mClick = 60;
    /**
     * Created in onCreate, cancelled and set to null when a countdown reaches 0, then recreated on
     * the next request.
     */
    private Timer timer;
    /**
     * Set from the SMS-code reply and copied into the registration object.
     */
    private String mSessionId = null;
    // 注册
    private UserRegistrationInformation mUserRegistrationInformation = new UserRegistrationInformation();
    private AlertDialog progressDialog;
    // 同意条款
    private CheckBox vCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);
        Button button = (Button) findViewById(R.id.id_register);
        button.setOnClickListener(this);
        // 图形验证码
        identifyingCode = (ImageView) findViewById(R.id.id_get_img_code);
        identifyingCode.setOnClickListener(this);
        // The bitmap is drawn first and the code read after, the same order as the refresh branch
        // in onClick.
        identifyingCode.setImageBitmap(IdentifyingCode.getInstance().createBitmap());
        realCode = IdentifyingCode.getInstance().getCode().toLowerCase();
        // 获取手机验证码
        phoneCodeButton = (Button) findViewById(R.id.id_get_phone_code);
        phoneCodeButton.setOnClickListener(this);
        timer = new Timer();
        // 同意条款
        vCheckBox = (CheckBox) findViewById(R.id.id_agreeme_checkBox);
        TextView agreeme = (TextView) findViewById(R.id.id_agreeme);
        agreeme.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 注册
            case R.id.id_register:
                // The input fields are checked only after the terms box is ticked.
                if (vCheckBox.isChecked()){
                    checkEditTexts();
                }else {
                    Toast.makeText(RegisterActivity.this, "未勾选同意条款", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.id_agreeme:
                intent = new Intent(this, AgreemeAndPrivacyStatementActivity.class);
                startActivity(intent);
                break;
            // 刷新图形验证码
            case R.id.id_get_img_code:
                identifyingCode.setImageBitmap(IdentifyingCode.getInstance().createBitmap());
                realCode = IdentifyingCode.getInstance().getCode().toLowerCase();
                break;
            // 获取手机验证码
            case R.id.id_get_phone_code:
                // Ignores taps while a countdown runs; one second after the first request mClick
                // is 59, so a tap returns here.
                if (mClick > 0 && mClick < 60) {
                    return;
                }
                String phoneNumber = ((EditText) findViewById(R.id.id_register_phone)).getText().toString().trim();
                if ("".equals(phoneNumber)) {
                    Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (phoneNumber.length() != 11) {
                    Toast.makeText(RegisterActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    String checkCode = ((EditText) findViewById(R.id.id_check_img_code)).getText().toString().trim();
                    if ("".equals(checkCode)) {
                        Toast.makeText(RegisterActivity.this, "校验码不能为空!", Toast.LENGTH_SHORT).show();
                    } else if (!checkCode.toLowerCase().equals(realCode)) {
                        Toast.makeText(RegisterActivity.this, "校验码不正确!", Toast.LENGTH_SHORT).show();
                    } else {
                        // On the first request the timer from onCreate is reused with mClick still
                        // 60. After a finished countdown the timer is null, so a new one is made
                        // and mClick is reset from 0 to 60. Each schedule ticks at once and then
                        // every second.
                        if (timer != null) {
                            myTimerTask task = new myTimerTask();
                            timer.schedule(task, 0, 1000);
                        } else {
                            timer = new Timer();
                            mClick = 60;
                            myTimerTask task = new myTimerTask();
                            timer.schedule(task, 0, 1000);
                        }
                        // The countdown is already running before the SMS request is sent,
                        // whatever its outcome.
                        getPhoneCode(phoneNumber);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断输入是否正确
     */
    private void checkEditTexts() {
        String phoneNumber = ((EditText) findViewById(R.id.id_register_phone)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.id_register_password)).getText().toString().trim();
        if ("".equals(password)) {
            Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 11) {
            Toast.makeText(RegisterActivity.this, "密码格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            String password1 = ((EditText) findViewById(R.id.id_check_password)).getText().toString().trim();
            if ("".equals(password1)) {
                Toast.makeText(RegisterActivity.this, "确认密码不能为空!", Toast.LENGTH_SHORT).show();
            } else if (!password1.equals(password)) {
                Toast.makeText(RegisterActivity.this, "密码不一致!", Toast.LENGTH_SHORT).show();
            } else {
                String msgCode = ((EditText) findViewById(R.id.id_check_phone_code)).getText().toString().trim();
                if ("".equals(msgCode)) {
                    Toast.makeText(RegisterActivity.this, "手机验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the MD5 form of the password goes into the object, and type is always
                    // "1" here.
                    mUserRegistrationInformation.setCode(msgCode);
                    mUserRegistrationInformation.setPhoneNumber(phoneNumber);
                    mUserRegistrationInformation.setPassword(MD5Utils.md5Password(password));
                    mUserRegistrationInformation.setType("1");
                    toRegister();
                }
            }
        }
    }

    /**
     * 注册
     */
    private void toRegister() {
        progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        progressDialog.show();
        Gson gson = new Gson();
        // Gson serializes the object's fields, including the sessionId if getPhoneCode succeeded
        // earlier; the text goes as a JSON body of a POST to API.HOST + API.URL_REGISTER.
        String content = gson.toJson(mUserRegistrationInformation);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = FormBody.create(mediaType, content);
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_REGISTER)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                JSONObject joOut = Common.tempResponseException(
                        response.body().string(), getApplicationContext());
                Log.d("注册 joOut: ", joOut.toString());
                int code = joOut.getIntValue("code");
                // Code 100 returns to the login screen, code 500 shows the reply's "error" text,
                // and any other code shows its "msg".
                if (code == 100) {
                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    startActivity(intent);
                    Common.showMessage("注册成功", getApplicationContext());
                } else if (code == 500){
                    Common.showMessage(joOut.getString("error"), getApplicationContext());
                }else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * 发送验证码
     * @param phoneNumber 手机号
     */
    private void getPhoneCode(String phoneNumber) {
        progressDialog = ProgressDialogUtil.returnProgressDialog(RegisterActivity.this);
        progressDialog.show();
        OkHttpClient client = new OkHttpClient();
        // GET with the phone number and type=0 as query parameters.
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_GET_CODE
                        + "?phoneNumber=" + phoneNumber
                        + "&type=" + 0)
                .get()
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
                JSONObject joOut = Common.tempResponseException(
                        response.body().string(), getApplicationContext());
                int code = joOut.getIntValue("code");
                if (code == 100) {
                    JSONObject tempObject = joOut.getJSONObject("object");
                    // The sessionId from the nested "object" is kept both in the field and in the
                    // registration object sent later by toRegister.
                    mSessionId = tempObject.getString("sessionId");
                    mUserRegistrationInformation.setSessionId(mSessionId);
                    Common.showMessage("发送验证码", getApplicationContext());
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * 计时器任务类
     */
    class myTimerTask extends TimerTask {
        Activity mActivity = new Activity();
        /**
         * Called every second on the Timer thread; the button update is posted through
         * runOnUiThread.
         */
        @Override
        public void run() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each tick lowers mClick and shows it on the button. At 0 the timer is
                    // cancelled and nulled and the label restored, which lets the next tap pass
                    // the guard in onClick and create a new timer.
                    mClick--;
                    phoneCodeButton.setText(mClick + "");
                    if (mClick == 0) {
                        timer.cancel();
                        timer = null;
                        phoneCodeButton.setText(R.string.get_phone_code);
                    }
                }
            });
        }
    }
}
