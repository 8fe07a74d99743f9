/*
 * Lets the user change their display name: the save button validates the typed name, then sends a
 * user record to the update-user endpoint as a JSON PUT and, on success, hands the new name back
 * to the caller. onClick stores the name in mUserName before calling setUserName, and the response
 * callback reads that field back, so the field must be set first. A progress dialog is shown
 * before the request is queued and is dismissed in both the failure and the response callback.
 */
package com.solmelix.yipark.activity.index.activity.userInfo;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.constant.Constant;
import com.solmelix.yipark.entity.User;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SetUserNameActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created and shown anew on each save in setUserName; both network callbacks dismiss it.
     */
    private AlertDialog progressDialog;
    private String mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_name_layout);
        Button mSaveUserName = findViewById(R.id.id_save);

        mSaveUserName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_save:
                // Read at click time so the latest text is used, and kept in the field because the
                // response callback needs it later.
                mUserName = ((EditText) findViewById(R.id.id_input_user_name)).getText().toString();

                if ("".equals(mUserName)) {
                    Toast.makeText(getApplicationContext(), "用户姓名不能为空", Toast.LENGTH_SHORT).show();
                } else if (mUserName.length() < 2 || mUserName.length() > 15) {
                    Toast.makeText(getApplicationContext(), "请输入长度为2到15位的姓名", Toast.LENGTH_SHORT).show();
                } else {
                    setUserName(mUserName);
                }
                break;
            default:
                break;
        }
    }

    private void setUserName(String userName) {
        // The phone comes from the "phonenum" extra that UserInfoActivity puts. Password and user
        // id come from the "data" preferences and are empty strings when those keys are absent.
        String mPhone = getIntent().getStringExtra("phonenum");
        SharedPreferences mSharedPreferences = getSharedPreferences("data", MODE_PRIVATE);

        String mPassword = mSharedPreferences.getString("password", "");
        String parkUserId = mSharedPreferences.getString("userId", "");

        // Gson serializes whatever fields User holds, and these four are the ones filled in here.
        User mUser = new User();

        mUser.setParkUserAccount(mPhone);
        mUser.setParkUserName(userName);
        mUser.setParkUserPassword(mPassword);
        mUser.setParkUserId(parkUserId);

        progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        progressDialog.show();

        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();
        String strEntity = gson.toJson(mUser);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody mBody = FormBody.create(JSON, strEntity);
        Request mRequest = new Request.Builder()
                .url(API.HOST + API.URL_UPDATE_USER_INFO)
                .put(mBody)
                .build();
        // enqueue returns at once and runs the call off the main thread; the callbacks below run
        // on OkHttp's worker thread.
        client.newCall(mRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();

                JSONObject joOut = Common.tempResponseException(response.body().string(), getApplicationContext());

                Log.d("设置用户名 joOut: ", joOut.toString());

                // A code of 100 in the parsed reply means success. Any other code shows the
                // server's msg text and keeps this screen open so the user can retry.
                if (joOut.getIntValue("code") == 100) {
                    Intent intent = new Intent();
                    intent.putExtra("parkUserName", mUserName);
                    // The result must be set before finish so that UserInfoActivity's
                    // onActivityResult sees POST_NAME_CODE together with the new name.
                    setResult(Constant.POST_NAME_CODE, intent);
                    finish();

                    Common.showMessage("修改成功", SetUserNameActivity.this.getApplicationContext());

                } else {
                    Common.showMessage(joOut.getString("msg"), SetUserNameActivity.this.getApplicationContext());
                }
            }
        });
    }
}
