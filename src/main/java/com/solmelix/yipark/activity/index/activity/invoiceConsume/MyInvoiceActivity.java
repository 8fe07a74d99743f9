/*
 * Loads a user's invoices from the server one page at a time and lists them, loading the next page
 * when the user scrolls to the end. onCreate reads userId and requests page 1. getUserInvoice
 * shows a progress dialog and sends a GET with userId and page. On code 100 it turns each record
 * into a WebInvoiceInfo, appends it to webInvoiceInfoList through handler posts, then posts
 * runnableUi, which toggles the empty-data tip and builds a new adapter over the list. The
 * response callback and the scroll listener share the paging state: mPage, isLoadingMore,
 * lastVisibleItem and bottomItem. Row taps open the detail screen, and Back returns to the index
 * screen.
 */
package com.solmelix.yipark.activity.index.activity.invoiceConsume;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.IndexActivity;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.entity.WebInvoiceInfo;
import com.solmelix.yipark.util.ActivityCollector;
import com.solmelix.yipark.util.BaseActivity;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/*
 *     我的发票
 *
 * */
public class MyInvoiceActivity extends BaseActivity {

    /**
     * A single instance is reused by every adapter rebuild, and the scroll listener reads the last
     * visible position from it.
     */
    private LinearLayoutManager layoutManager;

    private RecyclerView vRecyclerView;

    /**
     * The next page to request. The response moves it forward when more pages remain, so it
     * already names the next page when a load-more fires.
     */
    private int mPage = 1;

    private String mUserId;

    /**
     * Created in onCreate on the main thread, so every post to it runs on the main thread in the
     * order posted.
     */
    private Handler handler = null;

    private AlertDialog progressDialog;

    /**
     * Shared with each adapter and only appended to on the main thread. It is never cleared, so
     * pages build up in arrival order.
     */
    private List<WebInvoiceInfo> webInvoiceInfoList = new ArrayList<>();

    /**
     * True only while the server reports pages beyond the last one loaded. Load-more resets it
     * before requesting, so one scroll stop cannot start two requests.
     */
    private boolean isLoadingMore = false;

    //当前加载最后一个item的位置
    private int lastVisibleItem = 0;

    /**
     * The position the new adapter scrolls to after a rebuild. It is set to the last visible row
     * when a load-more starts: if row 19 was the last one seen, the rebuilt list opens at row 19.
     */
    private int bottomItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_invoice_layout);

        handler = new Handler();

        layoutManager = new LinearLayoutManager(this);

        Intent intent = getIntent();

        mUserId = intent.getStringExtra("userId");

        // The reply is handled asynchronously and its UI work is posted to the main thread. That
        // work runs only after onCreate returns, by which point vRecyclerView has been assigned.
        getUserInvoice(mUserId, mPage);

        vRecyclerView = findViewById(R.id.id_my_invoice_recyclerView);
    }

    /*
     *   获取用户发票
     * */
    private void getUserInvoice(String userId, int page) {

        //   加载动画Dialog
        if (progressDialog == null) {

            // Built once and reused for every page request.
            progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        }

        progressDialog.show();

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(API.HOST + API.URL_GET_USER_INVOICE + "?userId=" + userId + "&page=" + page)
                .build();

        // enqueue runs the request off the main thread and calls back on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                progressDialog.dismiss();

                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                progressDialog.dismiss();

                JSONObject jsonObject = Common.tempResponseException(response.body().string(), getApplicationContext());

                Log.d("获取用户发票", jsonObject.toString());

                int code = jsonObject.getIntValue("code");

                // Code 100 is taken as success. Any other code shows the server's msg and leaves
                // the list as it was.
                if (code == 100) {

                    JSONObject object = jsonObject.getJSONObject("object");

                    if (object == null) {

                        new Thread() {

                            @Override
                            public void run() {

                                // Even with no object in the reply the UI is refreshed, so the
                                // empty-data tip appears when nothing has been loaded.
                                handler.post(runnableUi);
                            }

                        }.start();

                    } else {

                        //   总页数
                        int pages = object.getIntValue("pages");

                        //    如果当前加载页数小于总加载页数，则可到后台继续获取数据
                        if (pages > mPage) {

                            //   做下拉加载
                            ++mPage;

                            isLoadingMore = true;

                        } else {

                            isLoadingMore = false;
                        }

                        // Each entry becomes one WebInvoiceInfo, with the fields copied one by
                        // one.
                        JSONArray jsonArray = object.getJSONArray("records");

                        for (int i = 0; i < jsonArray.size(); i++) {

                            JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);

                            String invoiceTitle = jsonObjectTemp.getString("invoiceTitle");

                            Integer invoicedType = jsonObjectTemp.getInteger("invoicedType");

                            Long invoiceId = jsonObjectTemp.getLong("id");

                            Integer type = jsonObjectTemp.getInteger("type");

                            Double money = jsonObjectTemp.getDouble("money");

                            Date applyTime = jsonObjectTemp.getDate("applyTime");

                            Integer status = jsonObjectTemp.getInteger("status");

                            final WebInvoiceInfo webInvoiceInfo = new WebInvoiceInfo();

                            webInvoiceInfo.setInvoiceTitle(invoiceTitle);

                            webInvoiceInfo.setInvoicedType(invoicedType);

                            webInvoiceInfo.setId(invoiceId);

                            webInvoiceInfo.setType(type);

                            webInvoiceInfo.setMoney(money);

                            webInvoiceInfo.setApplyTime(applyTime);

                            webInvoiceInfo.setStatus(status);

                            // The shown adapter reads this list, so it is changed on the main
                            // thread, before runnableUi rebinds it.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {

                                    webInvoiceInfoList.add(webInvoiceInfo);
                                }
                            });
                        }

                        new Thread() {

                            @Override
                            public void run() {

                                handler.post(runnableUi);
                            }

                        }.start();
                    }
                } else {

                    Common.showMessage(jsonObject.getString("msg"), getApplicationContext());
                }
            }
        });
    }


    /**
     * Runs on the main thread. It shows the empty-data tip only when the list is empty and then
     * rebuilds the adapter over the full list.
     */
    Runnable runnableUi = new Runnable() {

        @Override
        public void run() {

            //   数据为空提示
            RelativeLayout relativeLayout = findViewById(R.id.id_data_null_tip);

            if (webInvoiceInfoList.size() > 0) {

                relativeLayout.setVisibility(View.GONE);

            } else {

                relativeLayout.setVisibility(View.VISIBLE);
            }

            adapter(webInvoiceInfoList);
        }
    };

    /*
     *   发票列表布局
     * */
    private void adapter(List<WebInvoiceInfo> tempInvoiceInfoList) {

        // Each call sets the layout manager, creates a new adapter over the same shared list,
        // scrolls to bottomItem and replaces the scroll listener.
        vRecyclerView.setLayoutManager(layoutManager);

        final MyInvoiceAdapter adapter = new MyInvoiceAdapter(tempInvoiceInfoList, this);

        vRecyclerView.setAdapter(adapter);

        vRecyclerView.scrollToPosition(bottomItem);

        //   RecyclerView的下拉加载更多（去掉上一个适配器的监听，只留这一个）
        vRecyclerView.clearOnScrollListeners();

        vRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // Fires only when more pages exist, scrolling has stopped and the final row is
                // visible. With 20 rows and lastVisibleItem 19, 19 + 1 equals 20, so it loads.
                if (isLoadingMore && newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()) {

                    //   重置状态
                    isLoadingMore = false;

                    //   加载更多
                    bottomItem = lastVisibleItem;

                    // mPage was already advanced by the previous reply, so this asks for the
                    // following page.
                    getUserInvoice(mUserId, mPage);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                //   获取当前可见的最后一个item的位置
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }


    /**
     * Called by row clicks in MyInvoiceAdapter. The invoice id is passed as a string under the key
     * "id".
     */
    public void toMyInvoiceDetailsActivity(String id) {

        Intent intent = new Intent(this, MyInvoiceDetailsActivity.class);

        intent.putExtra("id", id);

        startActivity(intent);
    }


    /**
     * super is not called. Every activity held by ActivityCollector is finished, and the index
     * screen is started fresh.
     */
    @Override
    public void onBackPressed() {

        ActivityCollector.finishAll();

        startActivity(new Intent(this, IndexActivity.class));
    }
}
