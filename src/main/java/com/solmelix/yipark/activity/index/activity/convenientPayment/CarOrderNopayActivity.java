/*
 * Lists a plate's parking orders page by page in two tabs, search type 0 and 2, and opens an
 * order's detail screen when a row is tapped. showCarOrderList sends a GET with the plate, search
 * type and page. The reply arrives on an OkHttp thread, so the list, the page counter, the load
 * flag, the no-data tip and the list view are changed in runnables posted to a Handler made on the
 * main thread. adapter() then binds a new CarOrderAdapter over the accumulated list and installs a
 * scroll listener that asks for the next page when scrolling stops at the last row. Switching tabs
 * resets the page and starts a new list.
 */
package com.solmelix.yipark.activity.index.activity.convenientPayment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.entity.SingleCarSQL;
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

public class CarOrderNopayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Records of the current tab, accumulated across pages and read by the adapter; a tab switch
     * swaps in a new instance rather than clearing this one.
     */
    private List<SingleCarSQL> singleCarSQLList = new ArrayList<>();
    private TextView unfinished, finished;


    /**
     * Made on the first request and reused by every later one.
     */
    private AlertDialog progressDialog;
    /**
     * mSearchType is 0 for the unfinished tab and 2 for the finished one, and is sent as the
     * searchType query value.
     */
    private String mCarNumber, mSearchType;
    /**
     * The page to request next. It starts at 1 and is raised, on the main thread, only when a
     * reply reports more pages.
     */
    private int mPage;
    private LinearLayoutManager layoutManager;
    private Handler handler = null;
    /**
     * True only while a further page exists and no request for it is pending.
     */
    private boolean isLoadingMore = false;
    /**
     * Position of the last visible row, refreshed on every scroll.
     */
    private int lastVisibleItem = 0;
    /**
     * Where the rebuilt list scrolls to: set to the last visible row when a next page is
     * requested, so the new adapter reopens near where the user was.
     */
    private int bottomItem = 0;

    /**
     * Shows the no-data tip; posted when a successful reply has no object.
     */
    Runnable runnableShowView = new Runnable() {
        @Override
        public void run() {

            RelativeLayout tipDiv = (RelativeLayout) findViewById(R.id.id_data_null_tip);
            tipDiv.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Hides the no-data tip once a reply carries an object.
     */
    Runnable runnableCar = new Runnable() {
        @Override
        public void run() {
            RelativeLayout tipDiv = (RelativeLayout) findViewById(R.id.id_data_null_tip);
            tipDiv.setVisibility(View.GONE);
        }
    };

    /**
     * Rebinds with whatever list the field holds when it runs, which after a tab switch is the new
     * tab's list.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {


            adapter(singleCarSQLList);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_order_nopay_layout);

        // Created on the main thread, so runnables posted to it from OkHttp's thread run there.
        handler = new Handler();

        mCarNumber = getIntent().getStringExtra("carNumber");
        mSearchType = "0";
        mPage = 1;
        // The layout manager is made after the request starts. This works because adapter() runs
        // only from a posted runnable, which cannot run before onCreate returns.
        showCarOrderList(mCarNumber, mSearchType, mPage);
        layoutManager = new LinearLayoutManager(this);


        unfinished = (TextView) findViewById(R.id.id_single_car_unfinished);
        unfinished.setOnClickListener(this);

        finished = (TextView) findViewById(R.id.id_single_car_finished);
        finished.setOnClickListener(this);

    }


    private void showCarOrderList(String licensePlate, final String searchType, final int page) {

        // The list of the tab this page is for: a reply that comes after a tab switch fills that
        // old list, not the new tab's.
        final List<SingleCarSQL> list = singleCarSQLList;

        if (progressDialog == null) {
            progressDialog = ProgressDialogUtil.returnProgressDialog(CarOrderNopayActivity.this);
        }

        progressDialog.show();


        OkHttpClient okHttpClient = new OkHttpClient();
        // The plate, search type and page go into the query string as given.
        final Request request = new Request.Builder()
                .url(API.HOST + API.URL_GET_SINGLE_CAR + "?plate=" + licensePlate + "&searchType=" + searchType + "&page=" + page)
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() { //Enqueue是进入列表的意思，调用enqueue是将call加入到调度队列中，然后等待服务器返回响应，并告诉调度程序自己的响应状态。
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // On a network failure the dialog is closed and the error shown; the page and the
                // load flag are left as they were.
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                progressDialog.dismiss();

                // The body is read once as a string and parsed by Common.tempResponseException.
                // Code 100 marks success; any other code shows the reply's msg.
                String result = response.body().string();

                JSONObject jobOut = Common.tempResponseException(result, getApplicationContext());
                Log.d("showCarOrderLis joOut: ", jobOut.toString());
                if (jobOut.getIntValue("code") == 100) {

                    JSONObject jsonObject = jobOut.getJSONObject("object");
                    // No object means no records: the tip is shown and the view rebound to the
                    // current list, with page and flag untouched. The two posts come from separate
                    // threads in no fixed order, but they touch different views.
                    if (jsonObject == null) {
                        new Thread() {
                            public void run() {
                                handler.post(runnableShowView);
                            }
                        }.start();

                        new Thread() {
                            public void run() {
                                handler.post(runnableUi);
                            }
                        }.start();
                    } else {

                        new Thread() {
                            public void run() {
                                handler.post(runnableCar);
                            }
                        }.start();

                        // mPage moves forward only while more pages remain, and isLoadingMore then
                        // allows one more fetch from the scroll listener. With pages 3, mPage goes
                        // 1 to 2 and the flag is true; once mPage reaches 3 the flag is false.
                        // This runs on the main thread, and a reply for a tab left since moves
                        // nothing.
                        final int pages = jsonObject.getIntValue("pages");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (list != singleCarSQLList) {
                                    return;
                                }
                                if (mPage < pages) {
                                    mPage++;
                                    isLoadingMore = true;
                                } else {
                                    isLoadingMore = false;
                                }
                            }
                        });

                        // Each record becomes one SingleCarSQL. parkStatus becomes the type that
                        // the adapter turns into a status label, and all three card and coupon ids
                        // are copied, though the adapter reads only the discount card and coupon.
                        JSONArray jsonArray = jsonObject.getJSONArray("records");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            int parkStatus = object.getInteger("parkStatus");
                            String streetName = object.getString("streetName");
                            Date singleCarEndTime = object.getDate("parkEndTime");
                            Date singleCarStartTime = object.getDate("parkStartTime");
                            Double singleCarPrice = object.getDouble("price");
                            Double singleCarPaid = object.getDouble("paidPrice");
                            String singleCarTruckSpace = object.getString("parkSpace");
                            String singleCarLicensePlate = object.getString("plate");
                            Long singleCarId = object.getLong("singleCarId");

                            Integer singleCarDiscountCardId = object.getInteger("discountCardId");
                            Integer prepaidCardId = object.getInteger("prepaidCardId");
                            Integer couponId = object.getInteger("couponId");


                            // Final so that the posted runnable below can add it.
                            final SingleCarSQL singleCarSql = new SingleCarSQL();
                            singleCarSql.setRouteLocationName(streetName);
                            singleCarSql.setSingleCarStartTime(singleCarStartTime);
                            singleCarSql.setSingleCarEndTime(singleCarEndTime);
                            singleCarSql.setSingleCarPrice(singleCarPrice);
                            singleCarSql.setSingleCarPaid(singleCarPaid);
                            singleCarSql.setSingleCarTruckSpace(singleCarTruckSpace);
                            singleCarSql.setSingleCarLicensePlate(singleCarLicensePlate);
                            singleCarSql.setSingleCarId(singleCarId);
                            singleCarSql.setSingleCarType(parkStatus);

                            //优惠抵免
                            singleCarSql.setDiscountCardId(singleCarDiscountCardId);
                            singleCarSql.setPrepaidCardId(prepaidCardId);
                            singleCarSql.setCouponId(couponId);


                            // Records are appended, so pages pile up in one list; only a tab
                            // switch starts a new list. The shown adapter reads this list, so it
                            // is changed on the main thread, before runnableUi rebinds it.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    list.add(singleCarSql);
                                }
                            });
                        }

                        // This thread starts after every add for this page has been posted, and
                        // the Handler runs posts in order, so the rebind sees all of the page's
                        // records.
                        new Thread() {
                            public void run() {
                                handler.post(runnableUi);
                            }
                        }.start();
                    }


                } else {
                    Common.showMessage(jobOut.getString("msg"), getApplicationContext());
                }


            }
        });
    }


    /**
     * Called from CarOrderAdapter's row click; the id is passed on as the singleCarID extra.
     */
    public void toCarOrderActivity(String singleCarID) {
        Intent intent = new Intent(CarOrderNopayActivity.this, CarOrderActivity.class);
        intent.putExtra("singleCarID", singleCarID);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Each tab highlights itself and resets the other's colour, then restarts at page 1 with a
        // new list and fetches.
        switch (v.getId()) {
            case R.id.id_single_car_unfinished: //未完成
                unfinished.setTextColor(getResources().getColor(R.color.color_blue_61a4ff));
                finished.setTextColor(getResources().getColor(R.color.color_332333));

                mSearchType = "0";
                mPage = 1;
                singleCarSQLList = new ArrayList<>();
                showCarOrderList(mCarNumber, mSearchType, mPage);
                break;

            case R.id.id_single_car_finished: //已完成
                finished.setTextColor(getResources().getColor(R.color.color_blue_61a4ff));
                unfinished.setTextColor(getResources().getColor(R.color.color_332333));
                mSearchType = "2";
                mPage = 1;
                singleCarSQLList = new ArrayList<>();
                showCarOrderList(mCarNumber, mSearchType, mPage);
                break;
            default:
                break;
        }
    }


    /**
     * Builds a new adapter over the whole list on every call instead of notifying the old one, so
     * the view is rebuilt and then scrolled back to bottomItem.
     */
    private void adapter(final List<SingleCarSQL> singleCarSQLList) {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.id_single_car_recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        final CarOrderAdapter adapter = new CarOrderAdapter(singleCarSQLList, CarOrderNopayActivity.this);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(bottomItem);

        // 去掉上一个适配器的监听，只留这一个
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //当屏幕停止滚动，加载下一页数据
                if (isLoadingMore && newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == adapter.getItemCount()) {
                    // Cleared before the request, so stopping at the bottom again while the reply
                    // is pending starts no second fetch.
                    isLoadingMore = false;
                    //加载下一页数据
                    bottomItem = lastVisibleItem;
                    showCarOrderList(mCarNumber, mSearchType, mPage);

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dx 水平方向 dy垂直方向
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

    }


}
