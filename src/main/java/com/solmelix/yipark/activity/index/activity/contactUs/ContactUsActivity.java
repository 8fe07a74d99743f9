/*
 * Lets a user submit either a complaint or suggestion (status 0) or a vehicle-unbinding request
 * (status 1), optionally with photos. The type picker toggles the plate field and its note and
 * sets status. The photo picker passes a storage permission check, opens the gallery, resolves the
 * returned URI to a file path, appends it to pictureUriList and redraws a horizontal thumbnail
 * list. On submit the fields are checked and a fresh UserComplaints is filled; photos are uploaded
 * first and their returned addresses set before postMessage sends it as JSON, while without photos
 * it is posted directly. A successful post sets a result code and finishes.
 */
package com.solmelix.yipark.activity.index.activity.contactUs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codingending.popuplayout.PopupLayout;
import com.google.gson.Gson;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.constant.Constant;
import com.solmelix.yipark.entity.UserComplaints;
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
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Local file paths of the chosen photos in selection order; upload order and photo1 to photo4
     * follow it. Entries are only appended, and duplicates are kept.
     */
    private List<String> pictureUriList = new ArrayList<>();
    private AlertDialog progressDialog;
    private ImageView unbindImg;
    /**
     * 0 for complaint or suggestion, 1 for vehicle unbinding; only selectType changes it, and 1
     * adds the plate and three-photo checks on submit.
     */
    private int status = 0;
    private EditText vEditText;
    private TextView vContactUsType;
    private TextView vTextView;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run there even when they
     * are posted from another thread.
     */
    private Handler handler = null;
    /**
     * Created on the first touch of the plate field and kept for the rest of the activity.
     */
    private KeyboardUtil keyboardUtil;
    /**
     * Replaced on every submit tap; the upload callback fills its photo fields before it is
     * posted.
     */
    private UserComplaints userComplaints = new UserComplaints();
    /**
     * Photo count taken at submit time; the upload callback uses it to decide how many returned
     * addresses to copy.
     */
    private int mPhotos;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the focused field visible by shifting the window instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_contact_us_layout);
        handler = new Handler();
        ((RelativeLayout) findViewById(R.id.id_select_submit_type)).setOnClickListener(this);

        vContactUsType = (TextView) findViewById(R.id.id_contact_us_type);

        vEditText = (EditText) findViewById(R.id.id_license_plate);
        vEditText.setVisibility(View.GONE);
        // Takes over touches on the plate field so that input comes from the custom key dialog.
        vEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
                    // On the first press only, the keyboard helper is built and the system soft
                    // keyboard is suppressed for this field.
                    if (keyboardUtil == null) {
                        keyboardUtil = new KeyboardUtil(vEditText, ContactUsActivity.this);
                        keyboardUtil.hideSoftInputMethod();
                    }
                }
                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    // Each release opens a new key dialog, and the keyboard is then shown through
                    // the main-thread handler.
                    final KeyDialog keyDialog = new KeyDialog.Builder(ContactUsActivity.this).create();
                    keyDialog.show();

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            handler.post(runnable);
                        }
                    };
                    thread.start();

                }
                // Returning true consumes every event, so the field's own touch handling never
                // runs.
                return true;
            }
        });

        vTextView = (TextView) findViewById(R.id.id_vehicle_unbundling_message);
        vTextView.setVisibility(View.GONE);

        unbindImg = (ImageView) findViewById(R.id.id_unbind_img);
        unbindImg.setOnClickListener(this);

        ((Button) findViewById(R.id.id_unbind_button)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_select_submit_type:
                selectType();
                break;
            case R.id.id_unbind_img:
                getImg();
                break;
            case R.id.id_unbind_button:
                // Each submission starts from an empty request, so nothing of an earlier one is sent
                userComplaints = new UserComplaints();
                // Unbinding needs a plate and at least three photos; complaints skip both checks.
                if (status == 1) {
                    String plate = vEditText.getText().toString();
                    if (!"".equals(plate)) {
                        // The plate is sent in upper case, so "a12345" becomes "A12345".
                        plate = plate.toUpperCase();
                        userComplaints.setPlate(plate);
                    } else {
                        Toast.makeText(getApplicationContext(), "车牌号不能为空", Toast.LENGTH_SHORT).show();
                        // This break leaves the switch, so nothing is sent.
                        break;
                    }
                    //解绑时需要传的3张照片文件对象
                    if (pictureUriList.size() < 3) {
                        Toast.makeText(getApplicationContext(), "证件照片不足", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                String problemDescription = ((EditText) findViewById(R.id.id_problem_description)).getText().toString();
                if (!"".equals(problemDescription)) {
                    // The user id comes from the "data" preferences and is an empty string when
                    // none is stored.
                    SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
                    String userId = preferences.getString("userId", "");
                    userComplaints.setUserId(userId);
                    userComplaints.setDescription(problemDescription);
                    userComplaints.setStatus(status);
                } else {
                    Toast.makeText(getApplicationContext(), "问题描述不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                // With photos, the post waits for the upload: for example, 3 photos give one
                // upload call, and postMessage then runs from its callback.
                mPhotos = pictureUriList.size();
                if (mPhotos > 0) {
                    uploadFiles(pictureUriList);
                } else {
                    postMessage(userComplaints);
                }
            default:
                break;
        }
    }

    /**
     * 选择提交类型
     */
    private void selectType() {
        // Reuses the photo-picker layout and relabels its two buttons as the two submission types.
        View view = View.inflate(ContactUsActivity.this, R.layout.fragment_get_img_button_layout, null);
        final PopupLayout popupLayout = PopupLayout.init(ContactUsActivity.this, view);
        popupLayout.show();
        Button button1 = (Button) view.findViewById(R.id.id_get_img_from_album);
        button1.setText("投诉及建议");
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.dismiss();
                vContactUsType.setText("投诉及建议");
                vEditText.setVisibility(View.GONE);
                // Switching back to a complaint also clears the plate text, so a later unbinding
                // starts with an empty plate.
                vEditText.setText("");
                vTextView.setVisibility(View.GONE);
                status = 0;
            }
        });

        Button button2 = (Button) view.findViewById(R.id.id_get_img_cancel);
        button2.setText("车辆解绑");
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.dismiss();
                vContactUsType.setText("车辆解绑");
                vEditText.setVisibility(View.VISIBLE);
                vTextView.setVisibility(View.VISIBLE);
                status = 1;
            }
        });
    }

    /**
     * 获取证件图片
     */
    private void getImg() {
        View view = View.inflate(ContactUsActivity.this, R.layout.fragment_get_img_button_layout, null);
        final PopupLayout popupLayout = PopupLayout.init(ContactUsActivity.this, view);
        popupLayout.show();
        Button button1 = (Button) view.findViewById(R.id.id_get_img_from_album);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 here is matched in onRequestPermissionsResult, which opens the
                // album once access is granted.
                if (ContextCompat.checkSelfPermission(ContactUsActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ContactUsActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    openAlbum();
                    popupLayout.dismiss();
                }
            }
        });

        //取消
        Button button2 = (Button) view.findViewById(R.id.id_get_img_cancel);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.dismiss();
            }
        });
    }

    /**
     * 从相册选择图片
     */
    private void openAlbum() {
        // GET_CONTENT limited to images; the chosen item comes back in onActivityResult under
        // CHOOSE_PHOTO.
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, Constant.CHOOSE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request from getImg uses code 1; an empty result array counts as
        // refused.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            } else {
                Toast.makeText(this, "你拒绝了许可", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == Constant.CHOOSE_PHOTO && resultCode == RESULT_OK) {
            // From KitKat on the picker may return document URIs, which need the provider-specific
            // lookup below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                handleImageOnKitKat(data);
            } else {
                handleImageBeforeKitKat(data);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form type:number, so "image:42" gives the selection
                // "_id=42" against external images.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Numeric download document ids are appended to the public downloads URI. Other
                // ids (such as "raw:..." or "msf:..." on newer Android) give no path.
                if (docId.matches("\\d+")) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse
                            ("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI already holds the path, so no query is needed.
            imagePath = uri.getPath();
        }
        // imagePath stays null for unhandled authorities or schemes, and displayImage reports that
        // as a failure.
        displayImage(imagePath);
    }

    private void handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        // Before KitKat the returned URI is queried directly with no selection.
        String imagePath = getImagePath(uri, null);
        displayImage(imagePath);
    }

    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // Reads the DATA column of the first matching row; with no cursor or no row the result is
        // null. The cursor is closed once it has been read.
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 添加图片路径并展示
     *
     * @param imagePath
     */
    private void displayImage(String imagePath) {
        // Only a resolved path is kept; each success grows the list by one and redraws it.
        if (imagePath != null) {
            pictureUriList.add(imagePath);
            showImg(pictureUriList);
        } else {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 展示证件图片
     */
    public void showImg(List<String> pictureUriList) {
        // Builds a new layout manager and adapter on every call, so the whole horizontal list is
        // rebuilt from the current paths.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.id_papers_img);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        ContactUsAdepter contactUsAdepter = new ContactUsAdepter(pictureUriList, this);
        recyclerView.setAdapter(contactUsAdepter);

        // At exactly four photos the add-image view is hidden, which stops further picks; below
        // four it shows again.
        if (pictureUriList.size() == 4) {
            unbindImg.setVisibility(View.GONE);
        } else {
            unbindImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted to handler by the plate field's touch listener to show the key dialog's keyboard for
     * vEditText.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            KeyDialog.showKeyboard(ContactUsActivity.this, vEditText);
        }
    };

    /**
     * 上传图片，获取图片地址
     *
     * @param pictureUriList
     */
    private void uploadFiles(List<String> pictureUriList) {
        this.progressDialog = ProgressDialogUtil.returnProgressDialog(ContactUsActivity.this);
        this.progressDialog.show();
        // The form carries a type field of "4" and one file part per photo.
        MediaType fileType = MediaType.parse("multipart/form-data; charset=utf-8");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", "4");

        // Each path becomes one "files" part (its compressed copy), in list order, so the returned
        // addresses line up with pictureUriList.
        for (int i = 0; i < pictureUriList.size(); i++) {
            Bitmap newBitmap = CompressImage.getImage(pictureUriList.get(i));
            // The loop index i is passed along with each compressed bitmap when its file is
            // created.
            File newFile = CompressImage.getFile(newBitmap, i);

            builder.addFormDataPart("files", newFile.getName(),
                    RequestBody.create(fileType, newFile));
        }
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_POST_UPLOAD_FILES)
                .post(requestBody)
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
                Log.d("上传文件，获取返回地址", joOut.toString());
                // On code 100 the object field is read as an array of addresses, one for each
                // uploaded file.
                if (joOut.getIntValue("code") == 100) {
                    JSONArray array = joOut.getJSONArray("object");
                    // Copies as many addresses as photos were sent: mPhotos 3 sets photo1 to
                    // photo3 from entries 0 to 2, and a count above four sets none.
                    switch (mPhotos) {
                        case 1:
                            userComplaints.setPhoto1(array.get(0).toString());
                            break;
                        case 2:
                            userComplaints.setPhoto1(array.get(0).toString());
                            userComplaints.setPhoto2(array.get(1).toString());
                            break;
                        case 3:
                            userComplaints.setPhoto1(array.get(0).toString());
                            userComplaints.setPhoto2(array.get(1).toString());
                            userComplaints.setPhoto3(array.get(2).toString());
                            break;
                        case 4:
                            userComplaints.setPhoto1(array.get(0).toString());
                            userComplaints.setPhoto2(array.get(1).toString());
                            userComplaints.setPhoto3(array.get(2).toString());
                            userComplaints.setPhoto4(array.get(3).toString());
                            break;
                        default:
                            break;
                    }
                    // The complaint is posted only after the photo addresses are set.
                    Common.showMessage("图片上传成功", getApplicationContext());
                    // The callback runs on an OkHttp worker thread, so postMessage, which shows a
                    // dialog, is moved to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postMessage(userComplaints);
                        }
                    });
                } else {
                    // On a non-100 code nothing is posted, and the submission ends with the
                    // server's message.
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * 提交投诉或车辆解绑
     *
     * @param userComplaints
     */
    private void postMessage(UserComplaints userComplaints) {
        this.progressDialog = ProgressDialogUtil.returnProgressDialog(ContactUsActivity.this);
        this.progressDialog.show();
        //创建Gson对象
        Gson gson = new Gson();
        //将投诉对象转换成json字符串
        String json = gson.toJson(userComplaints);

        // Sent as a raw JSON body rather than as form fields.
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Request request = new Request.Builder()
                .url(API.HOST + API.URL_ADD_USER_COMPLAINTS)
                .post(requestBody)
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
                Log.d("postMessage joOut: ", joOut.toString());
                if (joOut.getIntValue("code") == 100) {
                    Intent intent = new Intent();
                    // The caller receives POST_CONTACT_US_CODE as the result code, not RESULT_OK,
                    // together with an empty intent.
                    setResult(Constant.POST_CONTACT_US_CODE, intent);
                    finish();
                } else {
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }

            }
        });
    }
}
