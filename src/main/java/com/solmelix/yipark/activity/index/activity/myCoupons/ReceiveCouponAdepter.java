/*
 * Binds a list of MonthCard coupons to RecyclerView rows in one of two modes, and the constructor
 * picks the mode. In receive mode, taps go to ReceiveCouponActivity. In my-coupons mode, taps go
 * to MyCouponsActivity, and the search type either hides the action button ("Index") or shows
 * usable or unusable state ("CarOrder"). onCreateViewHolder wires the button once per holder and
 * resolves the row's position only when it is tapped. onBindViewHolder fills the texts and
 * visibilities and resets the whole-row click handler. Both read the shared list and mode fields,
 * which are set in the constructor.
 */
package com.solmelix.yipark.activity.index.activity.myCoupons;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelix.yipark.R;
import com.solmelix.yipark.entity.MonthCard;
import com.rey.material.widget.Button;

import java.util.List;

public class ReceiveCouponAdepter extends RecyclerView.Adapter<ReceiveCouponAdepter.ViewHolder>{

    /**
     * Holds the caller's own list reference, not a copy, and RecyclerView positions index straight
     * into it, so it has to agree with what the adapter was last notified about.
     */
    private List<MonthCard> mMonthCardList;

    /**
     * Set only by the receive-mode constructor; the row click checks whether it is non-null to
     * choose the card-details path.
     */
    private ReceiveCouponActivity mReceiveCouponActivity;

    /**
     * Set only by the my-coupons constructor, which also turns flag on.
     */
    private MyCouponsActivity mMyCouponsActivity;

    /**
     * False for the receive list and true for my coupons; it picks which activity the button
     * reports to and switches on the search-type checks in onBindViewHolder.
     */
    private boolean flag;

    /**
     * Compared only with "Index" and "CarOrder"; it stays null in receive mode, where flag being
     * false stops those comparisons from running.
     */
    private String mSearchType;

    /**
     * 构造器 - 传来值的数据类型不同
     * @param mMonthCardList
     */
    public ReceiveCouponAdepter(List<MonthCard> mMonthCardList, ReceiveCouponActivity receiveCouponActivity){

        this.mMonthCardList = mMonthCardList;

        this.mReceiveCouponActivity = receiveCouponActivity;

        this.flag = false;

    }

    /**
     * 构造器 - 传来值的数据类型不同
     * @param mMonthCardList
     */
    public ReceiveCouponAdepter(List<MonthCard> mMonthCardList, MyCouponsActivity myCouponsActivity, String searchType){

        this.mMonthCardList = mMonthCardList;

        this.mMyCouponsActivity = myCouponsActivity;

        this.flag = true;

        this.mSearchType = searchType;

    }

    /**
     * 内部类
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * Whole row view, kept so binding can reach the date and validity containers, which have
         * no field of their own.
         */
        View receiveCouponView;

        TextView couponName,
                couponType,
                preferentialValues,
                startTime,
                endTime,
                effectiveTime;

        LinearLayout unusableReasonLinearLayout;

        TextView unusableReason;

        TextView usableStatue;

        Button receiveButton;

        /**
         * 内部类的构造器
         * @param view
         */
        public ViewHolder(View view){
            super(view);

            this.receiveCouponView = view;

            // Each view is looked up once per holder here, so binding does not repeat findViewById
            // for these fields.
            couponName = (TextView) view.findViewById(R.id.id_coupon_name);
            couponType = (TextView) view.findViewById(R.id.id_coupon_type);
            preferentialValues = (TextView) view.findViewById(R.id.id_preferential_values);
            startTime = (TextView) view.findViewById(R.id.id_start_time);
            endTime = (TextView) view.findViewById(R.id.id_end_time);
            effectiveTime = (TextView) view.findViewById(R.id.id_effective_time);

            receiveButton = (Button) view.findViewById(R.id.id_receive);

            unusableReasonLinearLayout = (LinearLayout) view.findViewById(R.id.id_unusable_reason_linearLayout);
            unusableReason = (TextView) view.findViewById(R.id.id_unusable_reason);
            usableStatue = (TextView) view.findViewById(R.id.id_usable_statue);
        }
    }

    /**
     * 加载 fragment_coupon_list_layout.xml 布局文件
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //加载 fragment_coupon_list_layout.xml 布局文件
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_coupon_list_layout, parent, false);

        // The button listener is attached once per holder, not on every bind, and captures the
        // holder rather than a fixed position.
        final ViewHolder holder = new ViewHolder(view);

        /**
         * 使用
         */
        holder.receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resolved when the button is tapped, so a recycled row reports the item it
                // currently shows.
                int position = holder.getAdapterPosition();

                //判断 -- 判断状态
                if(! flag){

                    // Receive mode needs only the card id, passed on as a string.
                    String monthCardId = mMonthCardList.get(position).getMonthCardId().toString();

                    mReceiveCouponActivity.appointmentCoupon(monthCardId);

                }else {

                    // My-coupons mode passes the name, coupon id, discount type and raw discount
                    // value to postCouponInfo, not the scaled percentage shown on screen.
                    String couponId = mMonthCardList.get(position).getCouponId().toString();

                    String couponName = mMonthCardList.get(position).getMonthCardName();

                    int discountType = mMonthCardList.get(position).getMonthDiscountType();

                    double discountValues = mMonthCardList.get(position).getMonthDiscountValue();

                    mMyCouponsActivity.postCouponInfo(couponName, couponId, discountType, discountValues);
                }

            }
        });

        return holder;
    }

    /**
     * 给 view 赋值
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Final so the row click listener below can capture it; that listener is replaced on each
        // bind, so it always refers to the item last bound.
        final MonthCard monthCard = mMonthCardList.get(position);

        //判断 -- 判断状态
        if( (flag) && ("Index".equals(mSearchType)) ){

            holder.receiveButton.setVisibility(View.GONE);
        }

        //判断 -- 从车辆订单进入
        if( (flag) && ("CarOrder".equals(mSearchType)) ){

            // In CarOrder mode, getWhether() equal to 0 means usable and shows a 使用 button; any
            // other value hides the button and shows getReason() instead.
            holder.usableStatue.setVisibility(View.VISIBLE);

            //判断 -- 卡券是否能使用
            if(monthCard.getWhether().intValue() == 0){

                holder.receiveButton.setVisibility(View.VISIBLE);

                holder.unusableReasonLinearLayout.setVisibility(View.GONE);

                holder.receiveButton.setText("使用");

                holder.usableStatue.setText("（可使用）");
                //不可用
            }else {

                holder.receiveButton.setVisibility(View.GONE);

                holder.unusableReasonLinearLayout.setVisibility(View.VISIBLE);

                holder.unusableReason.setText(monthCard.getReason());

                holder.usableStatue.setText("（不可使用）");
            }
        }

        //卡券名称
        holder.couponName.setText(monthCard.getMonthCardName());

        //卡券类型 -- 0-打折券, 其他-减免券
        if(monthCard.getMonthDiscountType() == 0){

            holder.couponType.setText("打折券");
        }else {

            holder.couponType.setText("减免券");
        }

        // Scaled by 100, then rounded to the nearest whole number: 0.5 gives 50, 0.29 gives 29.
        double percentageTemp = monthCard.getMonthDiscountValue() * 100;

        int percentage = (int) Math.round(percentageTemp);

        //折扣值
        holder.preferentialValues.setText(percentage + "");

        //判断 -- 是否有开始时间
        if( (monthCard.getStartTime() != null) && (! "".equals(monthCard.getStartTime())) ){

            // Start and end times share one container, so the end time is shown only when a
            // non-empty start time exists.
            holder.receiveCouponView.findViewById(R.id.id_start_and_end_time).setVisibility(View.VISIBLE);

            //开始时间
            holder.startTime.setText(monthCard.getStartTime() + " 至");

            //结束时间
            holder.endTime.setText(monthCard.getEndTime());
        }else {

            View startAndEnd = holder.receiveCouponView.findViewById(R.id.id_start_and_end_time);

            startAndEnd.setVisibility(View.GONE);
        }

        //判断 -- 判断是否有有效期
        if( (monthCard.getMonthCardTime() != null) && (monthCard.getMonthCardTime() > 0) ){

            // Validity is shown only when getMonthCardTime() is positive; null or 0 hides it, and
            // a value of 30 is shown as "30".
            holder.receiveCouponView.findViewById(R.id.id_effective_time_linearLayout).setVisibility(View.VISIBLE);

            //有效期
            holder.effectiveTime.setText(monthCard.getMonthCardTime().toString());
        }else {

            holder.receiveCouponView.findViewById(R.id.id_effective_time_linearLayout).setVisibility(View.GONE);
        }

        // Unlike the button listener, this one is set on every bind, replacing the previous item's
        // handler on a recycled row.
        holder.receiveCouponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * 判断 -- 来自 ReceiveCouponActivity 时获取卡券详情
                 */
                if(mReceiveCouponActivity != null){

                    // Chosen by which activity is set rather than by flag; receive mode asks for
                    // the card's details by its id.
                    mReceiveCouponActivity.getDiscountCard(monthCard.getMonthCardId());
                //来自 MyCouponsActivity 时显示适用路段
                }else if(mMyCouponsActivity != null){

                    // My-coupons mode shows the street name of the bound card.
                    mMyCouponsActivity.showDetails(monthCard.getStreetName());
                }
            }
        });


    }

    /**
     * 返回数据数量
     * @return
     */
    @Override
    public int getItemCount() {

        return mMonthCardList.size();
    }
}
