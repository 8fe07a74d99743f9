/*
 * Shows a user's trading records as rows and lets the user tap rows whose isInvoice value is 0 to
 * pick them for an invoice request. Picks are kept in mTradingRecordIdArr, indexed by adapter
 * position, which holds the record id for a picked row and null otherwise. Their prices are summed
 * in bigDecimalEnd. Each tap flips one slot, changes the total and the row background, then passes
 * the total and the whole array to the activity's showAskForInvoiceRelativeLayout. Binding
 * repaints each row's background from the same array and fills in the price, the time, the type
 * label and the id.
 */
package com.solmelix.yipark.activity.index.activity.invoiceConsume;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmelix.yipark.R;
import com.solmelix.yipark.entity.TradingRecord;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * 我的消费列表适配器
 * <p>
 */
public class MyConsumeAdapter extends RecyclerView.Adapter<MyConsumeAdapter.ViewHolder> {

    /**
     * Held by reference, not copied. Its positions are the indexes used in mTradingRecordIdArr.
     */
    private List<TradingRecord> mTradingRecordList;

    /**
     * Starts with 10 slots and grows only in the click handler, so a bound position can lie past
     * its end. That is why binding checks the length first.
     */
    private String[] mTradingRecordIdArr = new String[10];

    private MyConsumeActivity mMyConsumeActivity;

    private BigDecimal bigDecimalTemp;

    /**
     * Running total of picked prices, starting at 0.00. BigDecimal keeps the sums exact: picking
     * 0.10 and then 0.20 gives 0.30, not a binary rounding of it.
     */
    private BigDecimal bigDecimalEnd = new BigDecimal("0.00");

    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Looks up the row's four text views once per inflated row, so binding only sets their text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View myConsumeView;

        TextView consumeId;

        TextView tradingRecordType;

        TextView tradingRecordTime;

        TextView tradingRecordPrice;


        public ViewHolder(View myConsumeView) {
            super(myConsumeView);

            this.myConsumeView = myConsumeView;

            consumeId = myConsumeView.findViewById(R.id.id_my_consume_ID_text);

            tradingRecordType = myConsumeView.findViewById(R.id.id_my_consume_type);

            tradingRecordTime = myConsumeView.findViewById(R.id.id_my_consume_time);

            tradingRecordPrice = myConsumeView.findViewById(R.id.id_my_consume_price_text);

        }
    }


    public MyConsumeAdapter(List<TradingRecord> tradingRecordList, MyConsumeActivity myConsumeActivity) {

        mTradingRecordList = tradingRecordList;

        mMyConsumeActivity = myConsumeActivity;
    }


    @NonNull
    @Override
    public MyConsumeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_my_consume_layout, parent, false);

        final ViewHolder holder = new ViewHolder(view);

        // Set once per holder, so it reads the holder's current adapter position at click time and
        // acts on whichever record the holder is bound to then.
        holder.myConsumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = holder.getAdapterPosition();

                TradingRecord tradingRecord = mTradingRecordList.get(position);

                // Rows with any other isInvoice value ignore the tap: they change no state and
                // trigger no callback.
                if (tradingRecord.getIsInvoice() == 0) {

                    /*
                     *   判断数组长度是否小于position， 不用判断position是否小于数组长度
                     * */
                    while (mTradingRecordIdArr.length <= position) {

                        //   增加数组长度
                        mTradingRecordIdArr = Arrays.copyOf(mTradingRecordIdArr, mTradingRecordIdArr.length + 10);
                    }

                    //   如果图标现在是蓝色，状态是已选择
                    if (mTradingRecordIdArr[position] != null) {

                        // Tapping a picked row again clears its slot and takes its price back out
                        // of the total.
                        mTradingRecordIdArr[position] = null;

                        //   背景变为白色背景, 消息id数组删除当前id
                        bigDecimalTemp = new BigDecimal(tradingRecord.getTradingRecordPrice().toString());

                        bigDecimalEnd = bigDecimalEnd.subtract(bigDecimalTemp);

                        holder.myConsumeView.setBackgroundDrawable(mMyConsumeActivity.getResources().getDrawable(R.drawable.adapter_background_stroke_shadow));

                    } else {

                        mTradingRecordIdArr[position] = tradingRecord.getTradingRecordId().toString();

                        // The price goes through its string form, so the BigDecimal keeps the
                        // decimal as written. For example, 12.5 added to 0.00 gives 12.50.
                        bigDecimalTemp = new BigDecimal(tradingRecord.getTradingRecordPrice().toString());

                        bigDecimalEnd = bigDecimalEnd.add(bigDecimalTemp);

                        holder.myConsumeView.setBackgroundDrawable(mMyConsumeActivity.getResources().getDrawable(R.drawable.adapter_background_blue));

                    }

                    // Runs after every toggle. The array is passed with its null slots, and the
                    // total is narrowed to double only here.
                    mMyConsumeActivity.showAskForInvoiceRelativeLayout(bigDecimalEnd.doubleValue(), mTradingRecordIdArr);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        TradingRecord tradingRecord = mTradingRecordList.get(position);

        // The background follows this row's selection slot, as the holder may have shown another
        // row.
        if (position < mTradingRecordIdArr.length && mTradingRecordIdArr[position] != null) {

            holder.myConsumeView.setBackgroundDrawable(mMyConsumeActivity.getResources().getDrawable(R.drawable.adapter_background_blue));

        } else {

            holder.myConsumeView.setBackgroundDrawable(mMyConsumeActivity.getResources().getDrawable(R.drawable.adapter_background_stroke_shadow));
        }

        // Shows the price followed by the 元 unit.
        holder.tradingRecordPrice.setText(tradingRecord.getTradingRecordPrice() + "元");

        holder.tradingRecordTime.setText(simpleDateFormat.format(tradingRecord.getTradingRecordTime()));

        String tradingRecordType = "";

        int recordType = tradingRecord.getTradingRecordType();

        // Only types 0, 3 and 4 set a label and an id. Any other type shows an empty type label
        // and an empty id.
        if (recordType == 0) {

            tradingRecordType = "车单";

            holder.consumeId.setText(tradingRecord.getTradingRecordBill().toString());

        } else if (recordType == 3) {

            String payTypeId = "";

            // The coupon id is checked before the discount card id, so if both are above 0 the row
            // is labelled as a coupon. If neither is, the label and the id stay empty.
            if (tradingRecord.getPayCouponId() > 0) {

                tradingRecordType = "优惠券单";

                payTypeId = tradingRecord.getPayCouponId().toString();

            } else if (tradingRecord.getPayDiscountCardId() > 0) {

                tradingRecordType = "优惠卡单";

                payTypeId = tradingRecord.getPayDiscountCardId().toString();
            }

            holder.consumeId.setText(payTypeId);

        } else if (recordType == 4) {

            tradingRecordType = "预付单";

            holder.consumeId.setText(tradingRecord.getPayPrepaidCardId().toString());

        } else {

            holder.consumeId.setText("");
        }

        holder.tradingRecordType.setText(tradingRecordType);
    }

    @Override
    public int getItemCount() {

        // One row per record, so picks stay aligned with list positions only while the list keeps
        // its order.
        return mTradingRecordList.size();
    }
}
