/*
 * Lets the user pick a road section and then a discount card for it, and returns the chosen card
 * to the calling activity. On creation it loads the first page of road sections. Tapping the
 * section selector opens a popup list of them, and choosing one (StreetNameAdepter calls
 * setStreetName) starts a new card list and requests its first page. Each card response appends to
 * mMonthCardList and posts runnableUi, which rebuilds the card list and its scroll listener; that
 * listener asks for the next page when the list is idle at its last row and isLoadingMore is set.
 * Tapping a card makes SelectDiscountCardsAdepter call selectMonthCard, which sets the result and
 * finishes.
 */
package com.solmelix.yipark.activity.index.activity.discountCard;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codingending.popuplayout.PopupLayout;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.constant.Constant;
import com.solmelix.yipark.entity.MonthCard;
import com.solmelix.yipark.entity.Street;
import com.solmelix.yipark.util.BaseActivity;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.ProgressDialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SelectDiscountCardsActivity  extends BaseActivity implements View.OnClickListener {
    private PopupLayout mPopupLayout;

    private RecyclerView mRecyclerView;

    /**
     * Road sections from the one page that getAllStreets fetches. Each successful response
     * replaces it with a new list, and the popup adapter shows it. It is null until the first
     * successful response.
     */
    private List<Street> mStreetList;

    /**
     * Cards collected across all loaded pages for the selected section. setStreetName starts a new
     * list, each response appends its records, and each card adapter that runnableUi builds is
     * given this same list.
     */
    private List<MonthCard> mMonthCardList;

    /**
     * One layout manager shared by every card adapter that runnableUi installs, so onScrolled
     * reads the last visible position of the list currently shown.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Created by getAllStreets; getStreetDiscountCard reuses it when it is set, so card requests
     * show the same dialog.
     */
    private AlertDialog progressDialog;

    /**
     * Created in init, which runs from onCreate on the main thread, so runnables posted to it run
     * on that thread.
     */
    private Handler handler;
    /**
     * True only while the server reports more pages than mPage; the scroll listener clears it
     * before each further request, so one scroll stop starts one load, and a further request that
     * fails sets it again.
     */
    private boolean isLoadingMore = false;
    /**
     * Index of the last visible card row, refreshed on every scroll; the scroll listener compares
     * it with the item count to detect the end of the list.
     */
    private int lastVisibleItem = 0;
    /**
     * Position that runnableUi scrolls to after rebuilding the adapter. It is set to
     * lastVisibleItem just before a further page is requested, so the rebuilt list reopens where
     * the user stopped; it starts at 0.
     */
    private int bottomItem = 0;
    /**
     * Page to request next. setStreetName sets it to 1, and each response whose page count is
     * higher raises it by one, so after such a response it names the following page.
     */
    private int mPage;
    /**
     * Section id used for further pages; it is stored only when a response reports more pages.
     */
    private String mStreetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_discount_card_layout);
        init();
    }

    private void init() {
        handler = new Handler();
        layoutManager = new LinearLayoutManager(SelectDiscountCardsActivity.this);
        // Only the first page of road sections is ever requested here, so the popup shows just the
        // sections that page returns.
        getAllStreets("1");
        RelativeLayout selectStreetName = (RelativeLayout) findViewById(R.id.id_select_street_name_action);
        selectStreetName.setOnClickListener(SelectDiscountCardsActivity.this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // A new popup and a new adapter are built on each tap, over whatever mStreetList holds at
        // that moment.
        if (viewId == R.id.id_select_street_name_action){
            View popupView = View.inflate(SelectDiscountCardsActivity.this, R.layout.fragment_common_recycler_view_layout, null);
            mPopupLayout = PopupLayout.init(SelectDiscountCardsActivity.this, popupView);
            mPopupLayout.show();
            // mRecyclerView points at the popup's list here; runnableUi later reassigns it to the
            // card list.
            mRecyclerView = popupView.findViewById(R.id.id_common_recyclerView);
            // 创建布局管理
            mRecyclerView.setLayoutManager(new LinearLayoutManager(SelectDiscountCardsActivity.this));
            StreetNameAdepter streetNameAdepter = new StreetNameAdepter(mStreetList, SelectDiscountCardsActivity.this);
            // 设置Adapter
            mRecyclerView.setAdapter(streetNameAdepter);
        }
    }

    public void getAllStreets(String page) {
        // A new dialog is made on each call and stored in the field, and both callbacks dismiss
        // this one.
        progressDialog = ProgressDialogUtil.returnProgressDialog(SelectDiscountCardsActivity.this);
        progressDialog.show();
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_GET_ALL_STREETS + "?page=" + page)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                Common.failureMessage(e.getMessage(), SelectDiscountCardsActivity.this.getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                String responseText = response.body().string();
                // Common.tempResponseException turns the response text into a JSONObject. A code
                // of 100 is handled as success, and any other code shows the server's msg.
                JSONObject joOut = Common.tempResponseException(responseText, SelectDiscountCardsActivity.this.getApplicationContext());
                Log.d("获取所有路段信息 joOut: ", joOut.toString());
                int flg = joOut.getIntValue("code");
                if (flg == 100) {
                    // The list is replaced only on success, so a failed load leaves the previous
                    // list in place (null before the first success).
                    mStreetList = new ArrayList<>();
                    JSONObject joContent = joOut.getJSONObject("object");
                    // A missing object shows a no-sections message, while an empty records array
                    // leaves the new list empty and shows nothing.
                    if (joContent != null) {
                        JSONArray objectList = joContent.getJSONArray("records");
                        if (objectList.size() > 0) {
                            for (int i = 0; i < objectList.size(); i++) {
                                JSONObject joData = objectList.getJSONObject(i);
                                Street street = new Street();
                                street.setRouteLocationName(joData.getString("routeLocationName"));
                                street.setRouteNameId(joData.getString("routeNameId"));
                                mStreetList.add(street);
                            }
                        }
                    } else {
                        Common.showMessage("暂无路段", SelectDiscountCardsActivity.this.getApplicationContext());
                    }
                } else {

                    Common.showMessage(joOut.getString("msg"), SelectDiscountCardsActivity.this.getApplicationContext());
                }
            }
        });
    }

    /**
     * StreetNameAdepter calls this when a row is tapped. It closes the popup, shows the section
     * name and restarts the card list from page 1 for that section.
     */
    public void setStreetName(Street street) {
        mPopupLayout.dismiss();
        TextView textView = (TextView) findViewById(R.id.id_street);
        textView.setText(street.getRouteLocationName());
        // 初始化
        mMonthCardList = new ArrayList<>();
        mPage = 1;
        getStreetDiscountCard(street.getRouteNameId(), mPage);
    }

    /**
     * Fetches one page of cards for the section. It sends the user id stored under userId in the
     * data preferences (empty if absent) and the licensePlate extra of the launching intent, each
     * appended to the query as it is.
     */
    private void getStreetDiscountCard(final String streetId, final int page) {
        // getAllStreets has normally created the dialog by now; a new one is made only if it has
        // not.
        if (progressDialog == null){
            progressDialog = ProgressDialogUtil.returnProgressDialog(SelectDiscountCardsActivity.this);
        }
        progressDialog.show();
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        String userId = sharedPreferences.getString("userId","");
        Intent intent = getIntent();
        String licensePlate = intent.getStringExtra("licensePlate");
        Request request = new Request.Builder()
                .url(API.HOST + API.URL_GET_STREET_DISCOUNT_CARD + "?streetId=" + streetId + "&licensePlateStr=" + licensePlate + "&parkUserId=" + userId + "&page=" + page)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                // A further page (page > 1) that failed can be asked for again on the next scroll.
                SelectDiscountCardsActivity.this.isLoadingMore = page > 1;
                Common.failureMessage(e.getMessage(), SelectDiscountCardsActivity.this.getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                String responseText = response.body().string();
                JSONObject joOut = Common.tempResponseException(responseText, SelectDiscountCardsActivity.this.getApplicationContext());
                Log.d("获取路段中的优惠卡 joOut: ", joOut.toString());
                int flg = joOut.getIntValue("code");
                if (flg == 100) {
                    JSONObject joContent = joOut.getJSONObject("object");
                    if (joContent != null) {
                        int pages = joContent.getIntValue("pages");
                        // Compares with the field mPage, which both callers pass as page, so it
                        // equals the page just loaded. Example with pages 3: the page 1 response
                        // sets mPage to 2 and isLoadingMore to true; the page 2 response sets
                        // mPage to 3; the page 3 response clears isLoadingMore.
                        if (mPage < pages){
                            SelectDiscountCardsActivity.this.mPage++;
                            SelectDiscountCardsActivity.this.isLoadingMore = true;
                            SelectDiscountCardsActivity.this.mStreetId = streetId;
                        } else {
                            SelectDiscountCardsActivity.this.isLoadingMore = false;
                        }
                        // Records are appended rather than replacing the list, so cards from
                        // earlier pages stay.
                        JSONArray objectList = joContent.getJSONArray("records");
                        if (objectList.size() > 0) {
                            for (int i = 0; i < objectList.size(); i++){
                                JSONObject joData = objectList.getJSONObject(i);
                                // fastjson maps each record onto MonthCard by matching property
                                // names.
                                MonthCard monthCard = JSON.toJavaObject(joData, MonthCard.class);
                                mMonthCardList.add(monthCard);
                            }
                            // The new thread only posts runnableUi to handler, so the rebuild
                            // itself runs on the main thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    handler.post(runnableUi);
                                }
                            }.start();
                        } else {
                            // An empty page still rebuilds the list, so the cards collected so
                            // far, or none, are shown alongside the message.
                            new Thread() {
                                @Override
                                public void run() {
                                    handler.post(runnableUi);
                                }
                            }.start();
                            Common.showMessage("暂无优惠卡", SelectDiscountCardsActivity.this.getApplicationContext());
                        }
                    } else {
                        // A missing object is handled like an empty page: rebuild, then message.
                        new Thread() {
                            @Override
                            public void run() {
                                handler.post(runnableUi);
                            }
                        }.start();
                        Common.showMessage("暂无优惠卡", SelectDiscountCardsActivity.this.getApplicationContext());
                    }
                } else {
                    // On a code other than 100, no rebuild is posted and isLoadingMore keeps its
                    // current value.
                    Common.showMessage(joOut.getString("msg"), SelectDiscountCardsActivity.this.getApplicationContext());
                }
            }
        });
    }

    /**
     * 更新UI线程
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            // Each run makes a new adapter over the whole mMonthCardList and a new scroll listener
            // on the shared layoutManager, then scrolls back to bottomItem.
            mRecyclerView = findViewById(R.id.id_discount_card_buy_and_apply_recyclerView);
            // 创建布局管理
            mRecyclerView.setLayoutManager(layoutManager);
            SelectDiscountCardsAdepter adepter = new SelectDiscountCardsAdepter(mMonthCardList, SelectDiscountCardsActivity.this);
            // 设置Adapter
            mRecyclerView.setAdapter(adepter);
            // 滚动到指定的位置
            mRecyclerView.scrollToPosition(bottomItem);
            // 设置滚动事件
            RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Loads more only when the server reported further pages, scrolling has
                    // stopped and the last row is visible. Example: with 10 cards and row 9 last
                    // visible, 9 + 1 == 10.
                    if (isLoadingMore && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adepter.getItemCount()) {
                        // Cleared before the request so that later idle events cannot start a
                        // second load; the response sets it again if pages remain.
                        isLoadingMore = false;
                        // Remembered so that the rebuilt list scrolls back to this row.
                        bottomItem = lastVisibleItem;
                        getStreetDiscountCard(mStreetId, mPage);
                    }
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    SelectDiscountCardsActivity.this.lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                }
            };
            // The listener of the previous adapter is removed, so only one listener is kept.
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.addOnScrollListener(onScrollListener);
        }
    };

    /**
     * Opens a popup that lists the card's sections, one per row, taken from the comma-separated
     * streetName, together with its notes. An explain that is null or empty hides the notes block.
     */
    public void showDetails(String streetName, String explain) {
        View view = View.inflate(SelectDiscountCardsActivity.this, R.layout.fragment_discount_card_details_layout, null);
        PopupLayout.init(SelectDiscountCardsActivity.this, view).show();
        // Example: "A,B" gives two rows, A and B.
        String[] streetNameStr = streetName.split(",");
        RecyclerView streetNameRecyclerView = view.findViewById(R.id.id_street_name);
        // 创建布局管理
        streetNameRecyclerView.setLayoutManager(new LinearLayoutManager(SelectDiscountCardsActivity.this));
        // 设置Adapter
        streetNameRecyclerView.setAdapter(new DiscountCardNoteStreetNameAdepter(streetNameStr));
        LinearLayout discountCardNotes = view.findViewById(R.id.id_discount_card_notes);
        TextView notes = view.findViewById(R.id.id_notes);
        if (explain == null || "".equals(explain)){
            discountCardNotes.setVisibility(View.GONE);
        } else {
            notes.setText(explain);
            discountCardNotes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the chosen card's fields into the result intent under fixed keys, returns with
     * Constant.POST_DISCOUNT_CARD_CODE as the result code and closes the activity, so the caller
     * reads them in its result handler.
     */
    public void selectMonthCard(MonthCard monthCard) {
        Intent intent = new Intent();
        intent.putExtra("monthCardId", monthCard.getMonthCardId());
        intent.putExtra("monthCardName", monthCard.getMonthCardName());
        intent.putExtra("monthCardPrice", monthCard.getMonthCardPrice());
        intent.putExtra("monthCardTime", monthCard.getMonthCardTime());
        intent.putExtra("needToAudit", monthCard.getNeedToAudit());
        intent.putExtra("monthCardType", monthCard.getMonthCardType());
        intent.putExtra("streetNameId", monthCard.getStreetNameId());

        setResult(Constant.POST_DISCOUNT_CARD_CODE, intent);
        finish();
    }
}
