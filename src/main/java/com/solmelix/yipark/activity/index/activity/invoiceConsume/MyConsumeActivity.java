/*
 * Shows a user's trading records in a RecyclerView, either the not-yet-invoiced or the invoiced
 * ones, and fetches them one page at a time. getUserCost requests a page and parses it off the
 * main thread. It posts each record into the tab's list through the main-thread handler, advances
 * mPage, and then posts runnableUi, which toggles the empty tip and rebinds a fresh adapter
 * through adapter(). adapter's scroll listener requests the next page once scrolling stops on the
 * last item and isLoadingMore says more pages exist. A tab switch replaces the list and resets
 * paging. showAskForInvoiceRelativeLayout reveals an apply bar for a total price, and
 * toAskForInvoiceActivity joins the chosen ids and opens AskForInvoiceActivity.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.entity.TradingRecord;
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

public class MyConsumeActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Created in onCreate on the main thread, so every post through it runs on the main thread.
     */
    private Handler handler = null;
    private TextView notInvoiced;
    private TextView invoiced;
    private RelativeLayout vRelativeLayout;
    private TextView vPrice;
    private Button askForInvoice;

    private String mUserId;
    private String mSearchType = "0";//查询未开票0/已开票1
    /**
     * The next page to request, starting at 1. It is advanced only inside a posted runnable in
     * getUserCost.
     */
    private int mPage = 1;

    /**
     * Replaced, never cleared, on a tab switch. getUserCost compares against this reference to
     * ignore replies for a tab that was left.
     */
    private List<TradingRecord> tradingRecordList = new ArrayList<>();
    private AlertDialog progressDialog;
    /**
     * True only after a loaded page reports that more pages remain. The scroll listener sets it
     * back to false before requesting, so one scroll cannot start two loads.
     */
    private boolean isLoadingMore = false;
    private LinearLayoutManager layoutManager;
    /**
     * Updated on every scroll and compared with the adapter's item count to detect the end of the
     * list.
     */
    private int lastVisibleItem = 0;
    /**
     * The position restored after each rebind, so loading another page keeps the user near where
     * they stopped. It is reset to 0 on a tab switch.
     */
    private int bottomItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_consume_layout);
        layoutManager = new LinearLayoutManager(this);
        handler = new Handler();
        mUserId = getIntent().getStringExtra("userId");
        // Must be found before the call below, because getUserCost hides this layout straight
        // away.
        vRelativeLayout = (RelativeLayout) findViewById(R.id.id_ask_for_invoice_relativeLayout);
        getUserCost(mUserId, mSearchType, mPage);//第一次查询未开票的消费记录

        notInvoiced = (TextView) findViewById(R.id.id_my_consume_not_invoiced);
        notInvoiced.setOnClickListener(this);
        invoiced = (TextView) findViewById(R.id.id_my_consume_invoiced);
        invoiced.setOnClickListener(this);

        vPrice = (TextView) findViewById(R.id.id_consume_price_sum);
        askForInvoice = (Button) findViewById(R.id.id_ask_for_invoice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_my_consume_not_invoiced://未开票销费记录
                notInvoiced.setTextColor(getResources().getColor(R.color.color_blue_61a4ff));
                invoiced.setTextColor(getResources().getColor(R.color.color_332333));
                mSearchType = "0";
                mPage = 1;
                bottomItem = 0;
                // A new list rather than clear(), so a reply still in flight adds to the old tab's
                // list, which is no longer shown.
                tradingRecordList = new ArrayList<>();//清空之前的消费记录

                getUserCost(mUserId, mSearchType, mPage);
                break;
            case R.id.id_my_consume_invoiced://已开票消费记录
                invoiced.setTextColor(getResources().getColor(R.color.color_blue_61a4ff));
                notInvoiced.setTextColor(getResources().getColor(R.color.color_332333));
                mSearchType = "1";
                mPage = 1;
                bottomItem = 0;
                tradingRecordList = new ArrayList<>();//清空之前的消费记录

                getUserCost(mUserId, mSearchType, mPage);
                // The invoiced tab has nothing left to apply for, so the apply bar and total are
                // cleared.
                vRelativeLayout.setVisibility(View.GONE);//隐藏申请发票按钮
                vPrice.setText("");
                break;
        }
    }

    /**
     * The mUserId parameter hides the field of the same name. The progress dialog is built on the
     * first call and reused after that.
     */
    private void getUserCost(String mUserId, final String searchType, final int page) {
        vRelativeLayout.setVisibility(View.GONE);//隐藏申请发票按钮
        // The list of the tab this page is for: a reply that comes after a tab switch fills that
        // old list, not the new tab's.
        final List<TradingRecord> list = tradingRecordList;

        if (progressDialog == null) {
            progressDialog = ProgressDialogUtil.returnProgressDialog(MyConsumeActivity.this);
        }
        progressDialog.show();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request mRequest = new Request.Builder().url(API.HOST + API.URL_GET_USER_COST
                                +"?userId="+mUserId+"&type="+searchType+"&page="+page).build();
        Call call = okHttpClient.newCall(mRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();

                Common.failureMessage(e.getMessage(), getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();

                String responseStr = response.body().string();
                JSONObject jsonObject = Common.tempResponseException(responseStr, getApplicationContext());
                Log.d("获取用户消费记录: ", jsonObject.toString());

                int code = jsonObject.getIntValue("code");
                if(code == 100){
                    JSONObject jObject = jsonObject.getJSONObject("object");//获取object
                    // With no "object", runnableUi is still posted, so the list is rebound and the
                    // empty tip shows when the list has no items.
                    if(jObject == null){
                        new Thread(){
                            @Override
                            public void run() {
                                handler.post(runnableUi);
                            }
                        }.start();
                    }else {
                        final int pages = jObject.getIntValue("pages");//获取总页数
                        // mPage advances here, so the next scroll-triggered call asks for the
                        // following page. With pages = 3, loading page 1 sets mPage to 2 and
                        // isLoadingMore true; after page 3, mPage stays 3 and isLoadingMore is
                        // false. This runs on the main thread, and a reply for a tab left since
                        // moves nothing.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(list != tradingRecordList){
                                    return;
                                }
                                if(mPage < pages){//mPage小于pages，显示更多
                                    mPage++;
                                    isLoadingMore = true;
                                }else {
                                    isLoadingMore = false;
                                }
                            }
                        });

                        JSONArray jsonArray = jObject.getJSONArray("records");//获取消费记录列表
                        for(int i = 0; i < jsonArray.size(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);

                            // Records that are not invoiced but already tied to an invoice id are
                            // dropped here. For example, isInvoice 0 with invoiceId 7 is skipped,
                            // while isInvoice 0 with invoiceId 0 is kept.
                            Integer isInvoice = object.getInteger("isInvoice");
                            Integer invoiceId = object.getInteger("invoiceId");

                            if(isInvoice == 0 && invoiceId != 0){//跳过未开票但已关联发票的消费记录
                                continue;
                            }

                            Integer tradingRecordBill = object.getInteger("tradingRecordBill");//java类中Integer
                            Integer tradingRecordType = object.getInteger("tradingRecordType");//java类中Integer
                            Date tradingRecordTime = object.getDate("tradingRecordTime");//java类中Date
                            Double tradingRecordPrice = object.getDouble("tradingRecordPrice");//java类中Double
                            String tradingRecordId = object.getString("tradingRecordId");
                            Integer payCouponId = object.getInteger("payCouponId");//java类中Integer
                            Integer payDiscountCardId = object.getInteger("payDiscountCardId");//java类中Integer
                            Integer payPrepaidCardId = object.getInteger("payPrepaidCardId");//java类中Integer

                            final TradingRecord tradingRecord = new TradingRecord();
                            tradingRecord.setTradingRecordBill(tradingRecordBill);
                            tradingRecord.setTradingRecordTime(tradingRecordTime);
                            tradingRecord.setTradingRecordType(tradingRecordType);
                            tradingRecord.setTradingRecordPrice(tradingRecordPrice);
                            // The id arrives as a string and is parsed into the Long that
                            // TradingRecord holds.
                            tradingRecord.setTradingRecordId(Long.valueOf(tradingRecordId));
                            tradingRecord.setPayCouponId(payCouponId);
                            tradingRecord.setPayDiscountCardId(payDiscountCardId);
                            tradingRecord.setPayPrepaidCardId(payPrepaidCardId);
                            tradingRecord.setIsInvoice(isInvoice);

                            // The shown adapter reads this list, so it is changed on the main
                            // thread, before runnableUi rebinds it.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    list.add(tradingRecord);
                                }
                            });
                        }
                        // These posts are queued after every add posted in the loop, so runnableUi
                        // runs only once the whole page is in the list.
                        new Thread(){
                            @Override
                            public void run() {
                                handler.post(runnableUi);
                            }
                        }.start();
                    }
                }else {
                    Common.showMessage(jsonObject.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * Reads the current tradingRecordList field, so a late reply for a tab that was left redraws
     * the tab now shown.
     */
    Runnable runnableUi=new Runnable(){
        public void run(){
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.id_data_null_tip);
            if(tradingRecordList.size() > 0){
                relativeLayout.setVisibility(View.GONE);
            }else {
                relativeLayout.setVisibility(View.VISIBLE);
            }
            adapter(tradingRecordList);
        }
    };

    /**
     * Builds a new adapter on every call, and its listener replaces the previous one. For example,
     * after a second page loads, the view returns to bottomItem, the last row visible when the
     * load began.
     */
    private void adapter(List<TradingRecord> tradingRecordList){
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.id_my_consume_recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        final MyConsumeAdapter adapter = new MyConsumeAdapter(tradingRecordList, this);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(bottomItem);

        // 去掉上一个适配器的监听，只留这一个
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads only when idle on the last row. For example, with 10 items,
                // lastVisibleItem 9 gives 9+1 == 10, which triggers the next page.
                if(isLoadingMore && newState == RecyclerView.SCROLL_STATE_IDLE
                        && (lastVisibleItem+1) == adapter.getItemCount()){
                    isLoadingMore = false;
                    bottomItem = lastVisibleItem;
                    getUserCost(mUserId, mSearchType, mPage);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Shows the apply bar only for a positive total. Each call replaces the button's listener, so
     * a later click uses the latest price and ids; a total of 0 hides the bar.
     */
    public void showAskForInvoiceRelativeLayout(final double price, final String[] tradingRecordIdArray){
        if(price > 0.00){
            vRelativeLayout.setVisibility(View.VISIBLE);
            vPrice.setText(price+"元");

            askForInvoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toAskForInvoiceActivity(price, tradingRecordIdArray);
                }
            });

        }else {
            vRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the non-null ids with commas, skipping nulls: ["12", null, "15"] becomes "12,15", and
     * an array holding only nulls gives "".
     */
    public void toAskForInvoiceActivity(double price, String[] tradingRecordIdArray) {
        String tradingRecordId = "";
        for(String tradingRecord:tradingRecordIdArray){
            if(tradingRecord != null){
                if("".equals(tradingRecordId)){
                    tradingRecordId = tradingRecord;
                }else {
                    tradingRecordId = tradingRecordId+","+tradingRecord;
                }
            }
        }

        Intent intent = new Intent(MyConsumeActivity.this, AskForInvoiceActivity.class);
        intent.putExtra("userId", mUserId);
        intent.putExtra("tradingRecordId", tradingRecordId);
        intent.putExtra("price", price);
        startActivity(intent);
    }
}
