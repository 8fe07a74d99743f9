/*
 * Shows a payment confirmation screen and starts the payment. A caller stores the trading record
 * id, price, payment flag and type through the static getPayInfo, and onCreate fills the
 * description, payment method and price from those fields. Because the fields are static,
 * onSaveInstanceState writes them into the bundle and onCreate copies them back when a saved state
 * exists. Confirming calls onPay, which asks the server for payment data and, for the "alipay"
 * flag, hands the returned URL to FastPay. FastPay reports back through the IAlPayResultListener
 * methods, each of which shows a toast and closes the screen.
 */
package com.solmelix.yipark.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.tool.FastPay;
import com.solmelix.yipark.tool.IAlPayResultListener;
import com.solmelix.yipark.util.BaseActivity;
import com.solmelix.yipark.util.Common;
import com.rey.material.widget.Button;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PayActivity extends BaseActivity implements View.OnClickListener, IAlPayResultListener {

    /**
     * Static, so the values set by getPayInfo are there when onCreate runs; all four are shared by
     * every instance of this screen.
     */
    private static String mTradingRecordId;
    private static String mPrice;
    private static String mFlag;
    private static int mType;

    /**
     * onCreate and onPay read these values, so they need to be set before the screen is created;
     * nothing here checks them.
     */
    public static void getPayInfo(String tradingRecordId, String price, String flag, int type) {
        mTradingRecordId = tradingRecordId;
        mPrice = price;
        mFlag = flag;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 进程被回收后恢复页面时静态的支付信息已丢失，从保存的状态取回
        if (savedInstanceState != null) {
            getPayInfo(savedInstanceState.getString("tradingRecordId"), savedInstanceState.getString("price"),
                    savedInstanceState.getString("flag"), savedInstanceState.getInt("type"));
        }
        setContentView(R.layout.activity_pay_info_layout);
        // 类型
        TextView paymentDescription = (TextView) findViewById(R.id.id_payment_description);
        String description = "";
        // Only types 0, 3 and 4 have a description; any other type leaves the text empty.
        switch (mType){
            case 0:
                description = "车单付款";
                break;
            case 3:
                description = "购买优惠卡";
                break;
            case 4:
                description = "购买预付";
                break;
        }
        paymentDescription.setText(description);
        // 支付方式
        TextView paymentMode = (TextView) findViewById(R.id.id_mode_of_payment);
        // Flags other than "alipay" and "wx" leave the method text as the layout set it.
        if (mFlag.equals("alipay")){
            paymentMode.setText("支付宝");
        }else if (mFlag.equals("wx")){
            paymentMode.setText("微信");
        }
        // 价格
        TextView price = (TextView) findViewById(R.id.id_price);
        // The price string is shown as given with the yuan suffix, for example "12.5" becomes
        // "12.5元".
        price.setText(mPrice + "元");
        Button confirmPayment = (Button) findViewById(R.id.id_confirm_payment);
        confirmPayment.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the ones onCreate reads back when restoring.
        outState.putString("tradingRecordId", mTradingRecordId);
        outState.putString("price", mPrice);
        outState.putString("flag", mFlag);
        outState.putInt("type", mType);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_confirm_payment){
            // Pays for the static record id set by getPayInfo or restored from the bundle.
            onPay(mTradingRecordId);
        }
    }

    /**
     * 进行支付
     */
    public void onPay(String tradingRecordId) {
        OkHttpClient client = new OkHttpClient();
        // GET to API.HOST + API.URL_PAY with the record id and an empty openId parameter.
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_PAY
                        + "?tradingRecordId=" + tradingRecordId
                        + "&openId=")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                JSONObject joOut = Common.tempResponseException(
                        response.body().string(), getApplicationContext());
                Log.d("付款 joOut: ", joOut.toString());
                int code = joOut.getIntValue("code");
                // On code 100 the flag decides: "alipay" reads "ALiPayURL" from the nested
                // "object" and starts FastPay with this activity as result listener, while "wx"
                // only shows a not-supported message and the screen stays open.
                if (code == 100){
                    if (mFlag.equals("alipay")){
                        String AliPayUrl = joOut.getJSONObject("object").getString("ALiPayURL");
                        // 调起支付宝
                        FastPay.create(PayActivity.this)
                                .setPayResultListener(PayActivity.this)
                                .alPay(AliPayUrl);
                    }else if (mFlag.equals("wx")){
                        Common.showMessage("暂不支持微信支付", getApplicationContext());
                    }
                }else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    @Override
    public void onPaySuccess() {
        Toast.makeText(getApplicationContext(),"付款成功",Toast.LENGTH_SHORT).show();
        // Records the success as the boolean "paySuccess" in the "data" preferences before
        // closing.
        SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("paySuccess", true);
        editor.apply();
        finish();
    }

    @Override
    public void onPaying() {
        Toast.makeText(getApplicationContext(),"正在付款",Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onPayFail() {
        Toast.makeText(getApplicationContext(),"付款失败",Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onPayCancel() {
        Toast.makeText(getApplicationContext(),"付款已取消",Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onPayConnectError() {
        Toast.makeText(getApplicationContext(),"付款链接错误",Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 返回键关闭页面，其余按键被消费
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key consumes it; only Back does anything, closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }
}
