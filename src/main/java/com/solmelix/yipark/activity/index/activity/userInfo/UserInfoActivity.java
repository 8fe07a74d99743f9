/*
 * Shows the logged-in user's phone and name, and routes to logout, name editing and the agreement
 * screen. Phone and name arrive as intent extras that getInfo reads once. After that, mUserName
 * tracks the latest name: it is updated when SetUserNameActivity returns POST_NAME_CODE for the
 * GET_NAME_CODE request, and it is passed back to this screen's own caller when the back key is
 * pressed.
 */
package com.solmelix.yipark.activity.index.activity.userInfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.AgreemeAndPrivacyStatementActivity;
import com.solmelix.yipark.activity.MainActivity;
import com.solmelix.yipark.constant.Constant;
import com.solmelix.yipark.util.BaseActivity;
import com.rey.material.widget.Button;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private String mPhone, mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_layout);
        // getInfo must run after setContentView, because it looks up text views in this layout.
        getInfo();

        Button mLogout = findViewById(R.id.id_logout);
        RelativeLayout mSetUserName = findViewById(R.id.id_user_name_set);
        RelativeLayout mAgreemeAction = findViewById(R.id.id_agreeme_action);

        mLogout.setOnClickListener(this);
        mSetUserName.setOnClickListener(this);
        mAgreemeAction.setOnClickListener(this);
    }

    private void getInfo() {
        Intent intent = getIntent();
        mPhone = intent.getStringExtra("phone");

        TextView mUserPhoneTextView = findViewById(R.id.id_show_user_phone);

        mUserPhoneTextView.setText(mPhone);

        mUserName = intent.getStringExtra("name");

        // Without a name, the phone number is shown instead
        String shownName = mUserName;
        if (mUserName == null || "".equals(mUserName)) {
            shownName = mPhone;
        }

        TextView mUserNameTextView = findViewById(R.id.id_show_user_name);

        mUserNameTextView.setText(shownName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_logout:
                SharedPreferences mSharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();

                // The text "false" matches Constant.NO_LOGIN. apply updates the in-memory
                // preferences at once and writes to disk asynchronously, so MainActivity already
                // sees the new value.
                editor.putString("ifLogin", "false");
                editor.apply();

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("flag", "true");
                startActivity(intent);
                break;
            case R.id.id_user_name_set:
                Intent mSetUserNameIntent = new Intent(this, SetUserNameActivity.class);
                // SetUserNameActivity reads the number under the "phonenum" key, not "phone".
                mSetUserNameIntent.putExtra("phonenum", mPhone);
                startActivityForResult(mSetUserNameIntent,Constant.GET_NAME_CODE);
                break;
            case R.id.id_agreeme_action:
                startActivity(new Intent(this, AgreemeAndPrivacyStatementActivity.class));
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constant.GET_NAME_CODE) {
            // Both codes must match. Leaving SetUserNameActivity without a successful save yields
            // a different result code (RESULT_CANCELED on back), so the shown name stays as it
            // was.
            if (resultCode == Constant.POST_NAME_CODE) {
                mUserName = data.getStringExtra("parkUserName");
                TextView mUserNameTextView = findViewById(R.id.id_show_user_name);

                mUserNameTextView.setText(mUserName);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the current mUserName with POST_NAME_CODE, even when it is unchanged, so
        // the caller can refresh its display. Returning true stops the default back handling from
        // also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("parkUserName", mUserName);
            setResult(Constant.POST_NAME_CODE, intent);

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
