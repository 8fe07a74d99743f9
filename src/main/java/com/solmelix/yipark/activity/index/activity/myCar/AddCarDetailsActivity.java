/*
 * Collects a new car's plate number and two photos, one of the plate and one of the driving
 * licence, then submits them for verification. Tapping a photo tile sets imgFlag and opens a
 * popup. Picking from the album goes through onActivityResult, which resolves the returned Uri to
 * a file path, and displayImage then stores that path and previews it. Submitting chains two
 * asynchronous requests: uploadFiles checks the three inputs, compresses both images and posts
 * them as multipart. On code 100, the returned URL array is passed on the main thread to
 * submitAudit, which posts a JSON UserCarVerify and closes the screen with result 2. mUserId must
 * have been set through the static getUserId before submitting.
 */
package com.solmelix.yipark.activity.index.activity.myCar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codingending.popuplayout.PopupLayout;
import com.google.gson.Gson;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.constant.Constant;
import com.solmelix.yipark.entity.UserCarVerify;
import com.solmelix.yipark.tool.KeyDialog;
import com.solmelix.yipark.tool.KeyboardUtil;
import com.solmelix.yipark.util.BaseActivity;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.CompressImage;
import com.solmelix.yipark.util.ProgressDialogUtil;
import com.rey.material.widget.Button;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 添加车辆详情
 */

public class AddCarDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned only by displayImage. Both paths stay null until a picture has been chosen for that
     * tile, and uploadFiles refuses to upload while either is null or empty.
     */
    private String licensePlateImg;//车牌图片本机地址
    private String drivingLicenseImg;//行驶证图片本机地址
    /**
     * Set to 1 for the plate tile and 2 for the licence tile just before getImg. displayImage
     * treats any value other than 1 as the licence.
     */
    private int imgFlag;
    private EditText editText;
    /**
     * Created on the first touch of the plate field and reused after that.
     */
    private KeyboardUtil keyboardUtil;
    /**
     * Reused by both requests. submitAudit replaces it with a new dialog after uploadFiles' dialog
     * has been dismissed.
     */
    private AlertDialog progressDialog;
    /**
     * Static, so the value is shared by every instance and outlives the activity. submitAudit
     * sends whatever was stored last, which is null if getUserId was never called.
     */
    private static String mUserId;


    public static void getUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Created in onCreate on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler = null;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car_details_layout);


        handler = new Handler();//真实线程

        //车牌号键盘
        editText = findViewById(R.id.id_license_plate);
        // Returning true consumes every touch event, so the EditText's own touch handling does not
        // run. The system keyboard is hidden once, on the first ACTION_DOWN.
        editText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (keyboardUtil == null)
                    {//初始化出来给我隐藏了   为null说明第一次进来
                        keyboardUtil = new KeyboardUtil(editText, AddCarDetailsActivity.this);
                        keyboardUtil.hideSoftInputMethod();//隐藏自带键盘
                    }
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Each ACTION_UP builds and shows a new KeyDialog. It then posts runnable
                    // through a short-lived thread, so showKeyboard runs on the main thread after
                    // the current event.
                    new KeyDialog.Builder(AddCarDetailsActivity.this).create().show();
                    new Thread()///子线程
                    {
                        @Override
                        public void run()
                        {
                            handler.post(runnable);//更新到UI
                        }
                    }.start();
                }
                return true;//不显示后台键盘
            }
        });

        ((RelativeLayout) findViewById(R.id.id_add_license_plate)).setOnClickListener(this);

        ((RelativeLayout) findViewById(R.id.id_add_driving_license)).setOnClickListener(this);

        ((Button) findViewById(R.id.id_submit_audit)).setOnClickListener(this);
    }

    /**
     * Posted to handler on each ACTION_UP of the plate field, so KeyDialog.showKeyboard always
     * runs on the UI thread.
     */
    Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            KeyDialog.showKeyboard(AddCarDetailsActivity.this, editText);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_add_license_plate: {//获取车牌照片
                // imgFlag must be set before getImg, because displayImage reads it later to decide
                // which preview and path field receive the chosen picture.
                imgFlag = 1;//标记，给车牌
                getImg();//调用获取照片方法
                break;
            }
            case R.id.id_add_driving_license: {//获取行驶证照片
                imgFlag = 2;//标记，给行驶证
                getImg();//调用获取照片方法
                break;
            }
            case R.id.id_submit_audit: {

                //上传文件


                String licenseNumber = editText.getText().toString().trim();//车牌号码
                // Fields still null or empty are passed as they are. uploadFiles shows a toast for
                // the first missing one and stops there.
                uploadFiles(licenseNumber, licensePlateImg, drivingLicenseImg);//上传图片,提交审核
                break;
            }
            default:
                break;
        }
    }

    /**获取图片*/
    private void getImg() {
        //显示下面弹窗
        View view = View.inflate(this, R.layout.fragment_get_img_button_layout, null);
        // The popup is created for each tap. Only its two buttons close it.
        final PopupLayout popupLayout = PopupLayout.init(this, view);
        popupLayout.show();

        Button button1 = view.findViewById(R.id.id_get_img_from_album);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If storage permission is missing, request code 1 is asked for and the popup
                // stays open. On a grant, onRequestPermissionsResult opens the album without
                // closing the popup.
                if (ContextCompat.checkSelfPermission(AddCarDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //没有权限，申请权限
                    ActivityCompat.requestPermissions(AddCarDetailsActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    openAlbum();//打开相册
                    popupLayout.dismiss();
                }
            }
        });

        Button button2 = view.findViewById(R.id.id_get_img_cancel);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupLayout.dismiss();//取消
            }
        });
    }

    //打开相册
    private void openAlbum() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");// 启动意图  打开文件管理器
        intent.setType("image/*");//事先设置好value 过滤打开的东西是什么类型的
        startActivityForResult(intent, Constant.CHOOSE_PHOTO);//请求码2，结果在onActivityResult中处理
    }

    //运行时权限处理 回调 监听
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {//此方法是系统调用的
        // Only request code 1 is handled. An empty grantResults, as when the request is cancelled,
        // counts as a denial.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    Toast.makeText(this, "你拒绝了许可", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//系统方法   监听方法
        switch (requestCode) {
            case Constant.CHOOSE_PHOTO:
                // A cancelled pick returns a result other than RESULT_OK and changes nothing.
                if (resultCode == RESULT_OK) {//系统定好的
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4及以上系统   使用这个方法处理图片
                        handleImageOnKitKat(data);//解析图片
                    } else {//4.4以下 使用这个方法处理图片
                        handleImageBeforeKitKat(data);//解析图片
                    }
                }
                break;
            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        // Document Uris are resolved through their document id. Plain content Uris are queried
        // directly, and file Uris already hold the path.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // For a media document id of the form "image:1234", split gives "1234" and the
                // query selection becomes "_id=1234".
                String id = docId.split(":")[1];//解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Newer versions give "raw:" and the file path, or ids that are not numbers (e.g.
                // "msf:12"), which the public downloads table does not hold and which stay null.
                if (docId.startsWith("raw:")) {
                    // For "raw:/storage/emulated/0/Download/a.jpg", dropping the four-character
                    // prefix leaves the file path.
                    imagePath = docId.substring(4);
                } else if (TextUtils.isDigitsOnly(docId)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri  则使用普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri，直接获取图片路径即可
            imagePath = uri.getPath();
        }
        // imagePath is still null for unmatched authorities or schemes and for failed lookups.
        // displayImage then shows a failure toast.
        displayImage(imagePath);//根据图片路径显示图片  展示到界面上
    }

    private void handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        String imagePath = getImagePath(uri, null);
        displayImage(imagePath);//根据图片路径显示图片  展示到界面上
    }

    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // Returns null when the query yields no cursor, no rows or no DATA column. The cursor is
        // closed whenever it was opened.
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);//查数据库
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }

        return path;
    }

    /**
     * Stores the path in the field chosen by imgFlag and previews it. Choosing again for the same
     * tile replaces the earlier path.
     */
    private void displayImage(String imagePath) {
        if (imagePath != null) {
            ImageView img;
            if (imgFlag == 1) {
                //车牌
                img = findViewById(R.id.id_add_license_plate_img);
                licensePlateImg = imagePath;//车牌图片本机路径
            } else {
                //行驶证
                img = findViewById(R.id.id_add_driving_license_img);
                drivingLicenseImg = imagePath;//行驶证图片本机路径
            }
            // The stored value is a bare file path. Uri.parse gives a Uri with no scheme, which
            // setImageURI is left to load.
            img.setImageURI(Uri.parse(imagePath));
        } else {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**********上传图片************/
    //OkHttpLib
    private void uploadFiles(String licenseNumber, String licensePlateImg, String drivingLicenseImg) {
        // The checks run in a fixed order, and only the first missing input is reported.
        if (licenseNumber == null || "".equals(licenseNumber)) {
            Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (licensePlateImg == null || "".equals(licensePlateImg)) {
            Toast.makeText(this, "车牌照片不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (drivingLicenseImg == null || "".equals(drivingLicenseImg)) {
            Toast.makeText(this, "驾驶证照片不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        progressDialog.show();

        MediaType MEDIA_TYPE = MediaType.parse("multipart/form-data; charset=utf-8");

        // The order matters. Index 0 is the plate photo and index 1 the licence, and the server's
        // reply array is read back by the same indexes.
        List<String> files = new ArrayList<>();
        files.add(licensePlateImg);
        files.add(drivingLicenseImg);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", "3");
        for (int i = 0; i < files.size(); i++) {
            // Each image is compressed into a file before upload. The loop index is passed along
            // with it, and the returned file's name becomes the part's filename.
            File realFile = CompressImage.getFile(CompressImage.getImage(files.get(i)), i);//压缩图片，取得文件名
            builder.addFormDataPart("files", realFile.getName(), RequestBody.create(MEDIA_TYPE, realFile));
        }

        MultipartBody body = builder.build();
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_POST_UPLOAD_FILES)
                .post(body)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        // Both callbacks run on an OkHttp worker thread, not on the UI thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();

                String strResponse = response.body().string();
                JSONObject joOut = Common.tempResponseException(strResponse, getApplicationContext());
                Log.d("上传文件，获取返回地址", joOut.toString());

                //上传成功，显示提示
                if (joOut.getIntValue("code") == 100){
                    // A success reply must carry an array with at least two entries, the plate
                    // photo URL first and the licence photo URL second.
                    JSONArray joOutNetAddress = joOut.getJSONArray("object");

                    String platePhoto = joOutNetAddress.get(0).toString();
                    String driverLicensePhoto = joOutNetAddress.get(1).toString();


                    Common.showMessage("图片上传成功", getApplicationContext());
                    // submitAudit shows a progress dialog, so it is switched onto the UI thread
                    // instead of running from this worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submitAudit(licenseNumber, platePhoto, driverLicensePhoto);
                        }
                    });

                }else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    //提交审核
    private void submitAudit(String licenseNumber, String platePhoto, String driverLicensePhoto) {

        // Shown again for the second request, because the upload's dialog was dismissed in its
        // callback.
        progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        progressDialog.show();

        // The plate is sent in upper case, so "ab123" is submitted as "AB123".
        String plate = licenseNumber.toUpperCase();

        UserCarVerify userCarVerify = new UserCarVerify();

        userCarVerify.setPlate(plate);//车牌号
        userCarVerify.setUserId(mUserId);//用户id
        userCarVerify.setDriverLicensePhoto(driverLicensePhoto);//行驶证照
        userCarVerify.setPlatePhoto(platePhoto);//车牌照


        // Gson turns the four fields set above into the JSON request body.
        String json = new Gson().toJson(userCarVerify);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // FormBody inherits RequestBody's static create, so the body is raw JSON with an
        // application/json type, not form-encoded.
        RequestBody body = FormBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_USER_CAR_VERIFY)
                .post(body)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();

                String strResponse = response.body().string();
                JSONObject joOut = Common.tempResponseException(strResponse, getApplicationContext());
                Log.d("提交审核 joOut: ", joOut.toString());

                // On success result 2 tells the personal centre to reload the plates, and this screen
                // closes. A failure code shows the server's msg text.
                if (joOut.getIntValue("code") == 100) {
                    // Result code 2 is set only on success, and finish then returns it to the
                    // caller's onActivityResult.
                    setResult(2, new Intent());
                    finish();
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }
}
