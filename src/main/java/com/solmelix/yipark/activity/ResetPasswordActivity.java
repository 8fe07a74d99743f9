/*
 * Lets a user reset an account password through phone verification, in two requests. Tapping the
 * code button checks the phone number, starts a one-second countdown on the button and requests a
 * code; a successful response stores a session id in mSessionId. Tapping reset validates phone,
 * code and password, refuses to continue until that session id exists, and then PUTs code,
 * account, password digest and session id. Both requests run asynchronously through OkHttp and
 * share one progress-dialog field, and a successful reset opens MainActivity.
 */
package com.solmelix.yipark.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the code read by checkEditTexts so that resetPassword can send it; it is set again
     * before every reset request.
     */
    private String mCode = null;
    /**
     * Null until a code request succeeds; it is then set from the response object's sessionId
     * inside the OkHttp callback.
     */
    private String mSessionId = null;
    private Button phoneCodeButton;
    /**
     * Countdown in seconds. At 60 (not started) or 0 (finished) the code button works, and any
     * value in between blocks new requests; each tick lowers it by one, so 60 ticks bring it to 0.
     */
    private int mClick = 60;
    /**
     * Null when no countdown runs; the tick that reaches 0 cancels it and sets it back to null, so
     * the next click builds a fresh timer.
     */
    private Timer timer;
    /**
     * Shared by both requests: each request overwrites it with a new dialog, and its callbacks
     * dismiss whatever dialog the field holds when they run.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_layout);

        phoneCodeButton = (Button) findViewById(R.id.id_get_phone_code);
        phoneCodeButton.setOnClickListener(this);

        ((Button) findViewById(R.id.id_reset_password)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_get_phone_code:
                // Ignores taps while a countdown is running, for example with mClick at 42.
                if (mClick > 0 && mClick < 60) {
                    return;
                }

                String phoneNumber = ((EditText) findViewById(R.id.id_register_phone)).getText().toString().trim();
                //判定手机号是否有效
                if ("".equals(phoneNumber)) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (phoneNumber.length() != 11) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An existing timer is reused without resetting mClick; otherwise a new one starts
                // the count from 60. In both cases the task runs at once and then every 1000 ms.
                if (timer != null) {
                    myTimerTask timerTask = new myTimerTask();
                    timer.schedule(timerTask, 0, 1000);
                } else {
                    timer = new Timer();
                    mClick = 60;
                    myTimerTask timerTask = new myTimerTask();
                    timer.schedule(timerTask, 0, 1000);
                }
                // The countdown is started before the request, so it keeps running whether or not
                // the request succeeds.
                getPhoneCode(phoneNumber);
                break;
            case R.id.id_reset_password:
                checkEditTexts();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast; resetPassword is
     * called only when every check passes.
     */
    private void checkEditTexts() {
        String phone = ((EditText) findViewById(R.id.id_register_phone)).getText().toString().trim();

        //判定手机号是否有效
        if ("".equals(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (phone.length() != 11) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored in the field because resetPassword reads the code from there instead of taking it
        // as a parameter.
        mCode = ((EditText) findViewById(R.id.id_check_phone_code)).getText().toString().trim();
        if ("".equals(mCode)) {
            Toast.makeText(this, "手机验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String password = ((EditText) findViewById(R.id.id_register_password)).getText().toString().trim();
        if ("".equals(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both bounds are inclusive: 6 to 11 characters pass, so "abc123" (6) is accepted and a
        // 12-character password is rejected.
        if (password.length() < 6 || password.length() > 11) {
            Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a successful code request in this screen there is no session id to send.
        if (mSessionId == null) {
            Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        resetPassword(phone, password);
    }

    /**
     * 重置密码
     *
     * @param parkUserPassword
     */
    private void resetPassword(String parkUserAccount, String parkUserPassword) {
        // Replaces the shared dialog field; both callbacks below dismiss it before handling the
        // result.
        this.progressDialog = ProgressDialogUtil.returnProgressDialog(ResetPasswordActivity.this);
        this.progressDialog.show();
        // Only the MD5 digest of the password is sent. mSessionId is set only by a successful
        // getPhoneCode response, and checkEditTexts stops a reset without one.
        FormBody requestBody = new FormBody.Builder()
                .add("code", mCode)
                .add("parkUserAccount", parkUserAccount)
                .add("parkUserPassword", MD5Utils.md5Password(parkUserPassword))
                .add("sessionId", mSessionId)
                .build();

        // Sent as a PUT with a form body to API.HOST plus the reset path.
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_PUT_RESET_PASSWORD)
                .put(requestBody)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once; the callbacks run later on an OkHttp worker thread, not on the
        // UI thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Network failure: the dialog closes and the IOException message is passed to
                // Common.failureMessage.
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                // The body is read as a string and handed to Common.tempResponseException, and the
                // JSONObject it returns is then read for code and msg.
                JSONObject joOut = Common.tempResponseException(response.body().string(), getApplicationContext());
                Log.d("重置密码 joOut: ", joOut.toString());
                // Code 100 counts as success; any other code shows the server's msg text instead.
                if (joOut.getIntValue("code") == 100) {

                    //跳转到主界面
                    Intent intent = new Intent(ResetPasswordActivity.this, MainActivity.class);
                    // Opens MainActivity after a successful reset; this screen itself is not
                    // finished here.
                    startActivity(intent);

                    Common.showMessage("修改成功", getApplicationContext());
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * 获取手机验证码
     *
     * @param phoneNumber
     */
    private void getPhoneCode(String phoneNumber) {
        this.progressDialog = ProgressDialogUtil.returnProgressDialog(ResetPasswordActivity.this);
        this.progressDialog.show();
        // The phone number and type=1 are sent in the query string of a GET request.
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_GET_CODE + "?phoneNumber=" + phoneNumber + "&type=1")
                .get()
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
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
                // 响应中含有sessionId，只记录返回码
                Log.d("手机验证码 joOut: ", String.valueOf(joOut.getIntValue("code")));
                // On code 100 the response's object must carry sessionId; that value becomes the
                // mSessionId that checkEditTexts requires before a reset.
                if (joOut.getIntValue("code") == 100) {
                    JSONObject object = joOut.getJSONObject("object");
                    mSessionId = object.getString("sessionId");
                    Common.showMessage("发送验证码", getApplicationContext());
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * 计时器
     */
    class myTimerTask extends TimerTask {

        Activity mActivity = new Activity();

        @Override
        public void run() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each tick shows the remaining seconds, starting at 59. When the count
                    // reaches 0 the timer is cancelled and cleared and the button label restored,
                    // which lets the code button work again.
                    mClick--;
                    phoneCodeButton.setText("" + mClick);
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
