/*
 * Looks up a road-patrol staff member by account number and shows the result. A button click
 * checks the input, then getKeeperDetail sends an asynchronous OkHttp request. On code 100 it
 * stores the nested record in the shared object field and posts runnable to the main-thread
 * handler. runnable fills the labels and a street-name list, then starts a thread that downloads
 * the profile photo through getHttpBitmap and posts the bitmap back. Code 23006 shows a "no such
 * user" message, and any other code shows the server's msg.
 */
package com.solmelix.yipark.activity.index.activity.staffQuery;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.index.activity.discountCard.DiscountCardNoteStreetNameAdepter;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;
import com.rey.material.widget.Button;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StaffQueryActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Created on the first query and reused afterwards; it is shown before each request and
     * dismissed in both request callbacks.
     */
    private AlertDialog progressDialog;

    /**
     * Staff record from the last code 100 response; written on the OkHttp callback thread and read
     * by runnable after handler.post, and null until then.
     */
    private JSONObject object;

    /**
     * Created with the activity on the main thread, so the runnables posted to it run there and
     * may touch views.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_query_layout);
        // Allows network calls on the main thread; runnable downloads the photo on a thread of its own.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        init();
    }

    private void init(){

        Button queryButton = (Button) findViewById(R.id.id_staff_query_button);

        queryButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.id_staff_query_button:

                EditText account = (EditText) findViewById(R.id.id_staff_query_edit);

                String accountNo = account.getText().toString();

                // Only the exact empty string is rejected; input made of spaces is still sent.
                if("".equals(accountNo)){

                    Toast.makeText(this,"请输入路巡工号", Toast.LENGTH_SHORT).show();
                    return;
                }

                getKeeperDetail(accountNo);

                break;
        }

    }

    /**
     * Fills the staff panel from object. It is run only through handler.post, and each successful
     * query overwrites the texts and replaces the street list adapter.
     */
    Runnable runnable = new Runnable(){
        @Override
        public void run() {

            // object stays null until a lookup returns code 100.
            if(object != null){

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.id_staff_details);

                linearLayout.setVisibility(View.VISIBLE);

                TextView name = (TextView) findViewById(R.id.id_staff_name);

                TextView accountName = (TextView) findViewById(R.id.id_staff_account);

                TextView telNumber = (TextView) findViewById(R.id.id_staff_phone);

                TextView IDCard = (TextView) findViewById(R.id.id_staff_ID_card);

                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.id_staff_management_street);

                ImageView imageView = (ImageView)findViewById(R.id.id_staff_img);

                String staffName = object.getString("name");

                String staffAccount = object.getString("account");

                String staffPhoneNumber = object.getString("phoneNumber");

                String staffIDNumber = object.getString("idCardNo");

                String streetNames = object.getString("streetNameStr");

                String profile = object.getString("profileUrl");

                // streetNameStr holds comma-separated names; "A,B" gives two rows in the
                // RecyclerView.
                String[] streetNameList = streetNames.split(",");

                LinearLayoutManager layoutManager = new LinearLayoutManager(StaffQueryActivity.this);

                recyclerView.setLayoutManager(layoutManager);

                DiscountCardNoteStreetNameAdepter adepter = new DiscountCardNoteStreetNameAdepter(streetNameList, StaffQueryActivity.this);

                recyclerView.setAdapter(adepter);

                name.setText(staffName);

                accountName.setText(staffAccount);

                telNumber.setText(staffPhoneNumber);

                IDCard.setText(staffIDNumber);

                // The image downloads on its own thread, so a slow host does not hold the screen; a
                // null result clears the ImageView.
                new Thread(){
                    @Override
                    public void run() {
                        final Bitmap bitmap = getHttpBitmap(profile);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }.start();
            }
        }
    };

    /**
     * 根据工号查询路巡人员的信息
     * @param accountNo
     */
    private void getKeeperDetail(String accountNo){

        //判断 -- 进度条是否指定
        if(progressDialog == null){

            progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        }

        //显示进度条
        progressDialog.show();

        OkHttpClient client = new OkHttpClient();

        // The account number is appended to the query string exactly as typed.
        String address = API.HOST + API.URL_GET_KEEPER_DETAIL + "?account=" + accountNo;

        Request request = new Request.Builder().url(address).build();

        Call call = client.newCall(request);

        // enqueue runs the request off the main thread, and both callbacks run on an OkHttp worker
        // thread, which is why results reach the views through handler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                //隐藏进度条
                progressDialog.dismiss();

                String error = e.getMessage();

                Common.failureMessage(error,getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                //隐藏进度条
                progressDialog.dismiss();

                // body().string() reads the whole body in one go, and the body cannot be read a
                // second time.
                String responseData = response.body().string();

                JSONObject object = Common.tempResponseException(responseData,getApplicationContext());

                Log.d("获取路巡人员详情",object.toString());
                int code = object.getIntValue("code");

                //返回状态码 - 100（成功）
                if(code == 100){

                    //获取用户的详细信息
                    StaffQueryActivity.this.object = object.getJSONObject("object");

                    handler.post(runnable);

                //返回状态码 - 23006 （没有该用户）
                }else if(code == 23006){

                    Common.showMessage("没有该用户", getApplicationContext());

                //返回状态码 - 其他
                }else {

                    // For any other code, the server's own msg text is shown.
                    String message = object.getString("msg");

                    Common.showMessage(message, getApplicationContext());
                }
            }
        });
    }

    /**
     * 根据 URL 获取图片的 Bitmap
     * @param url
     * @return
     */
    public Bitmap getHttpBitmap(String url){

        // Returns null when the URL cannot be parsed, when connecting or reading throws
        // IOException, or when BitmapFactory cannot decode the data.
        URL myFileUrl = null;

        Bitmap bitmap = null;

        try {

            myFileUrl = new URL(url);

        } catch (MalformedURLException e) {

            e.printStackTrace();
        }

        //地址无效时不加载图片
        if(myFileUrl == null){

            return bitmap;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();

            // HttpURLConnection treats a connect timeout of 0 as no limit, so connect() waits
            // until the host answers or the connection fails; the caller is the worker thread
            // started in runnable.
            conn.setConnectTimeout(0);

            conn.setDoInput(true);

            conn.connect();

            InputStream is = conn.getInputStream();

            bitmap = BitmapFactory.decodeStream(is);

            // The stream is closed only when decoding returns normally.
            is.close();

        } catch (IOException e) {

            e.printStackTrace();
        }

        return bitmap;
    }


}
