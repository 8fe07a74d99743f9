/*
 * Looks up the current parking order for a license plate and shows it as a card that can be
 * tapped. The plate is typed through a custom key dialog instead of the system keyboard. It is
 * saved in the "data" SharedPreferences under "carNumber" and uppercased before it is sent.
 * showCarOrderList sends the request through OkHttp off the main thread and stores the first
 * record in singleCarSQL. It then posts runnableUi or runnable through the main-thread handler,
 * which fills the card or shows the empty tip. Tapping the card opens CarOrderActivity with that
 * record's id, and onRestart runs the lookup again.
 */
package com.solmelix.yipark.activity.index.activity.convenientPayment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.entity.SingleCarSQL;
import com.solmelix.yipark.tool.KeyDialog;
import com.solmelix.yipark.tool.KeyboardUtil;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;
import com.rey.material.widget.Button;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ConvenientPaymentActivity extends AppCompatActivity implements View.OnClickListener {


    private LinearLayout vLinearLayout;
    private AlertDialog progressDialog;
    private EditText editText;
    private RelativeLayout nullImg;
    private KeyboardUtil keyboardUtil;
    /**
     * Holds the order from the latest successful lookup. It is written on the OkHttp callback
     * thread and read by runnableUi and by the card click, so the card only carries data after a
     * lookup has filled it.
     */
    private SingleCarSQL singleCarSQL;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread,
     * where views may be changed.
     */
    private Handler handler = null;
    /**
     * Pattern gives year-month-day followed by 24-hour time with seconds, used for both the start
     * and end times on the card.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the system soft keyboard hidden when the screen opens, because plate entry goes
        // through KeyDialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//键盘模式
        setContentView(R.layout.activity_convenient_payment_layout);
        handler = new Handler();
        Button button = (Button) findViewById(R.id.id_get_single_car);
        button.setOnClickListener(this);

        // 车牌号输入框
        editText = (EditText) findViewById(R.id.id_license_plate);
        // 点击车牌号输入框
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch-down builds KeyboardUtil and suppresses the system input
                // method for the field; later touches reuse the same instance.
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    if (keyboardUtil == null){
                        keyboardUtil = new KeyboardUtil(editText, ConvenientPaymentActivity.this);
                        // 防止虚拟键盘显示
                        keyboardUtil.hideSoftInputMethod();
                    }
                }
                // Every finger lift shows a new KeyDialog. showKeyboard is then posted to the
                // handler from a short-lived thread, so it runs on the main thread after the
                // dialog's show call.
                if (event.getAction()==MotionEvent.ACTION_UP) {
                    KeyDialog.Builder builder = new KeyDialog.Builder(ConvenientPaymentActivity.this);
                    Dialog dialog = builder.create();
                    dialog.show();
                    new Thread() {
                        @Override
                        public void run() {
                            handler.post(runnableKey);
                        }
                    }.start();
                }
                // Returning true consumes every touch event, so the EditText's own touch handling,
                // such as opening the system keyboard, does not run.
                return true;
            }
        });

        // 获取被保存的车牌号
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        String carNumber = sharedPreferences.getString("carNumber", "");
        // Restores the last searched plate and puts the cursor after its last character; an empty
        // stored value leaves the field blank.
        if (!"".equals(carNumber)) {
            editText.setText(carNumber);
            editText.setSelection(editText.getText().length());
        }

        // 隐藏订单
        vLinearLayout = (LinearLayout) findViewById(R.id.id_car_order);
        // The order card stays hidden until a lookup returns a record.
        vLinearLayout.setVisibility(View.GONE);
        vLinearLayout.setOnClickListener(this);
        // 空数据提示
        nullImg = (RelativeLayout) findViewById(R.id.id_data_null_tip);
    }

    Runnable runnableKey = new Runnable() {
        @Override
        public void run() {
            KeyDialog.showKeyboard(ConvenientPaymentActivity.this, editText);
        }
    };
    @Override
    public void onClick(View view) {
        // The editor is opened on every click but only written in the lookup branch.
        SharedPreferences.Editor editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        switch (view.getId()) {
            // 跳转详情页
            case R.id.id_car_order:
                Intent intent = new Intent(ConvenientPaymentActivity.this, CarOrderActivity.class);
                // Passes the id from the last lookup as a string, together with "flag" set to the
                // text "false".
                intent.putExtra("singleCarID", singleCarSQL.getSingleCarId().toString());
                intent.putExtra("flag", "false");
                ConvenientPaymentActivity.this.startActivity(intent);
                break;
            // 获取停车订单
            case R.id.id_get_single_car:
                // Example: " abc123 " is trimmed to "abc123", then stored and sent as "ABC123". A
                // field holding only spaces counts as empty.
                String trim = editText.getText().toString().trim();
                if ("".equals(trim)) {
                    Toast.makeText(ConvenientPaymentActivity.this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // 把车牌号转为大写
                    String carNumber = trim.toUpperCase();
                    // 保存到 SharedPreferences
                    editor.putString("carNumber", carNumber);
                    editor.apply();

                    showCarOrderList(carNumber);
                }
                break;
        }
    }


    /**
     * Shows a progress dialog, builds a GET URL from the plate, and enqueues the call. The
     * callback methods run on an OkHttp worker thread, so view changes are routed through the
     * handler.
     */
    private void showCarOrderList(String trim) {
        // 展示进度条
        progressDialog = ProgressDialogUtil.returnProgressDialog(ConvenientPaymentActivity.this);
        progressDialog.show();

        OkHttpClient okHttpClient = new OkHttpClient();
        // The query carries the plate unchanged plus the fixed values searchType=0 and
        // searchCount=1; only the first element of "records" is read below.
        String urlOrder = API.HOST + API.URL_GET_SINGLE_CAR + "?plate="+ trim +"&searchType=0&searchCount=1";
        final Request requestOrder = new Request.Builder().url(urlOrder).build();
        Call callOrder = okHttpClient.newCall(requestOrder);
        callOrder.enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                // Common.tempResponseException turns the body text into a JSONObject. Code 100 is
                // treated as success; any other code shows the server's "msg".
                JSONObject joOut = Common.tempResponseException(response.body().string(), getApplicationContext());
                Log.d("showCarOrderLis joOut: ", joOut.toString());
                if (joOut.getIntValue("code") == 100) {
                    JSONObject object = joOut.getJSONObject("object");
                    // A success reply without "object" is treated as no order for this plate, so
                    // the empty-data tip is shown instead of the card.
                    if (object == null) {
                        new Thread() {
                            @Override
                            public void run() {
                                handler.post(runnable);
                            }
                        }.start();
                    } else {
                        JSONArray records = object.getJSONArray("records");
                        // Only the first record is used; any further entries are ignored.
                        JSONObject jsonObject = records.getJSONObject(0);

                        String streetName = jsonObject.getString("streetName");
                        Date parkEndTime = jsonObject.getDate("parkEndTime");
                        Date parkStartTime = jsonObject.getDate("parkStartTime");
                        Double price = jsonObject.getDouble("price");
                        Double paidPrice = jsonObject.getDouble("paidPrice");
                        String parkSpace = jsonObject.getString("parkSpace");
                        String plate = jsonObject.getString("plate");
                        Long singleCarId = jsonObject.getLong("singleCarId");

                        // A new SingleCarSQL replaces the previous one before runnableUi is
                        // posted, so the card and the detail click both see this lookup's values.
                        singleCarSQL = new SingleCarSQL();
                        singleCarSQL.setRouteLocationName(streetName);
                        singleCarSQL.setSingleCarStartTime(parkStartTime);
                        singleCarSQL.setSingleCarEndTime(parkEndTime);
                        singleCarSQL.setSingleCarPrice(price);
                        singleCarSQL.setSingleCarPaid(paidPrice);
                        singleCarSQL.setSingleCarTruckSpace(parkSpace);
                        singleCarSQL.setSingleCarLicensePlate(plate);
                        singleCarSQL.setSingleCarId(singleCarId);
                        // The post goes through the main-thread handler because this callback is
                        // not on the UI thread.
                        new Thread() {
                            @Override
                            public void run() {
                                handler.post(runnableUi);
                            }
                        }.start();
                    }
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }

            }
        });
    }

    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            // Fills the card from singleCarSQL. The street name is masked to its first character
            // plus "***", so a name starting with "X" shows "X***". The price is prefixed with the
            // yuan sign, and the parking-space row is hidden.
            TextView id_street_name = findViewById(R.id.id_street_name);// 路位置
            TextView id_single_car_start_time = findViewById(R.id.id_single_car_start_time);// 开始时间
            TextView id_single_car_end_time = findViewById(R.id.id_single_car_end_time);// 结束时间
            TextView id_single_car_price = findViewById(R.id.id_single_car_price);// 金额
            LinearLayout id_truck_space_action = findViewById(R.id.id_truck_space_action);// 车位
            TextView id_single_car_license_plate = findViewById(R.id.id_single_car_license_plate);// 车牌号
            TextView id_single_car_type = findViewById(R.id.id_single_car_type);// 订单类型
            // 路位置
            id_street_name.setText(singleCarSQL.getRouteLocationName().charAt(0) + "***");
            // 开始时间
            id_single_car_start_time.setText(simpleDateFormat.format(singleCarSQL.getSingleCarStartTime()));
            // 结束时间
            id_single_car_end_time.setText(simpleDateFormat.format(singleCarSQL.getSingleCarEndTime()));
            // 金额
            id_single_car_price.setText("￥" + singleCarSQL.getSingleCarPrice().toString());
            // 车位
            id_truck_space_action.setVisibility(View.GONE);
            // 车牌号
            id_single_car_license_plate.setText(singleCarSQL.getSingleCarLicensePlate());
            // 订单类型 部分支付 / 待支付
            if (singleCarSQL.getSingleCarPaid() > 0 && singleCarSQL.getSingleCarPaid() < singleCarSQL.getSingleCarPrice()) {
                // The partial label appears only when the paid amount is strictly between 0 and
                // the price. With price 10.0 and paid 4.0 it shows "已支付4.0元"; with paid 0 or paid
                // 10.0 it shows "待支付".
                id_single_car_type.setText("已支付" + singleCarSQL.getSingleCarPaid() + "元");
            } else {
                id_single_car_type.setText("待支付");
            }
            // 隐藏空数据提示图片
            vLinearLayout.setVisibility(View.VISIBLE);
            // Shows the card and hides the empty tip; runnable below does the reverse.
            nullImg.setVisibility(View.GONE);
        }
    };
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Used when a lookup succeeds without an order: the card is hidden and the empty-data
            // tip is shown.
            vLinearLayout.setVisibility(View.GONE);
            nullImg.setVisibility(View.VISIBLE);
        }
    };
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs the lookup again whenever the screen comes back from the background, such as after
        // the detail page, so the card shows current payment data. The field text is trimmed and
        // uppercased as in onClick, and an empty field sends nothing.
        String trim = editText.getText().toString().trim();
        if (!"".equals(trim)) {
            showCarOrderList(trim.toUpperCase());
        }
    }
}
