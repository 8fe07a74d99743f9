/*
 * Shows a car's parking orders as RecyclerView rows and sends row taps back to the hosting
 * activity. The activity hands in the list it fills, and each row's views are looked up once in
 * the ViewHolder. onCreateViewHolder inflates a row and makes its click look up the order id at
 * the tapped position. onBindViewHolder fills the row's texts: it formats the two times, prefixes
 * the price, and picks the status and discount labels from the entry's status code, amounts and
 * card or coupon ids.
 */
package com.solmelix.yipark.activity.index.activity.convenientPayment;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmelix.yipark.R;
import com.solmelix.yipark.entity.SingleCarSQL;

import java.text.SimpleDateFormat;
import java.util.List;

public class CarOrderAdapter extends RecyclerView.Adapter<CarOrderAdapter.ViewHolder> {

    /**
     * Kept as the reference the activity passed, not copied; both the bind and click positions
     * index straight into it.
     */
    private List<SingleCarSQL> mSingleCarSQLList;
    /**
     * One formatter shared by every instance and row, giving 24-hour times down to the second.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private CarOrderNopayActivity mCarOrderNopayActivity;

    /**
     * Finds the row's eight TextViews once per inflated row, so binding a reused row does no view
     * lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View carOrderView;
        TextView routeLocationName;  // 路段名称，及路段位置
        TextView startTime; // 订单起始时间
        TextView endTime;  // 订单结束时间
        TextView price;  //订单费用
        TextView truckSpace;  //车位号
        TextView licensePlate;   //车牌
        TextView singleCarType;  //支付类型
        TextView singleCarCouponCard; //是否有优惠抵免

        public ViewHolder(View carOrderView) {
            super(carOrderView);
            this.carOrderView = carOrderView;
            routeLocationName = (TextView)carOrderView.findViewById(R.id.id_street_name);
            startTime = (TextView)carOrderView.findViewById(R.id.id_single_car_start_time);
            endTime = (TextView)carOrderView.findViewById(R.id.id_single_car_end_time);
            price = (TextView)carOrderView.findViewById(R.id.id_single_car_price);
            truckSpace = (TextView)carOrderView.findViewById(R.id.id_single_car_truck_space);
            licensePlate = (TextView)carOrderView.findViewById(R.id.id_single_car_license_plate);
            singleCarType = (TextView)carOrderView.findViewById(R.id.id_single_car_type);
            singleCarCouponCard = (TextView)carOrderView.findViewById(R.id.id_single_car_coupon_card);

        }
    }

    /**
     * The activity is kept so a row tap can call its toCarOrderActivity.
     */
    public CarOrderAdapter(List<SingleCarSQL> singleCarSQLList, CarOrderNopayActivity carOrderNopayActivity) {
        mSingleCarSQLList = singleCarSQLList;
        this.mCarOrderNopayActivity = carOrderNopayActivity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_car_order_layout, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        holder.carOrderView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured when the holder is made,
                // because the holder is reused for other rows; the id is passed on as a string.
                int position = holder.getAdapterPosition();
                String singleCarID = mSingleCarSQLList.get(position).getSingleCarId().toString();
                mCarOrderNopayActivity.toCarOrderActivity(singleCarID);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SingleCarSQL singleCarSQL = mSingleCarSQLList.get(position);
        holder.routeLocationName.setText(singleCarSQL.getRouteLocationName());
        holder.startTime.setText(simpleDateFormat.format(singleCarSQL.getSingleCarStartTime()));
        holder.endTime.setText(simpleDateFormat.format(singleCarSQL.getSingleCarEndTime()));
        // The Double is appended as its text, so 12.5 shows as ￥12.5 and 10 as ￥10.0.
        holder.price.setText("￥"+singleCarSQL.getSingleCarPrice());
        holder.truckSpace.setText(singleCarSQL.getSingleCarTruckSpace());
        holder.licensePlate.setText(singleCarSQL.getSingleCarLicensePlate());

        // Status 0 and 1 read as unpaid unless part has been paid: with price 10.0 and paid 4.0
        // the label becomes 已支付4.0元, while paid 0, or paid equal to the price, keeps 待支付.
        if(singleCarSQL.getSingleCarType()==1 || singleCarSQL.getSingleCarType()==0){
            holder.singleCarType.setText("待支付");
            if(singleCarSQL.getSingleCarPaid()>0 && singleCarSQL.getSingleCarPaid()<singleCarSQL.getSingleCarPrice()){
                holder.singleCarType.setText("已支付"+singleCarSQL.getSingleCarPaid()+"元");
            }
        }else if(singleCarSQL.getSingleCarType() ==2 || singleCarSQL.getSingleCarType()==3){
            // Status 2 and 3 read as done only when paid equals price exactly by Double.equals;
            // with price 10.0 and paid 8.0 the label is 已支付8.0元. Status codes outside 0 to 3 set
            // no text here.
            if(singleCarSQL.getSingleCarPaid().equals(singleCarSQL.getSingleCarPrice())){
                holder.singleCarType.setText("已完成");
            }else{
                holder.singleCarType.setText("已支付"+singleCarSQL.getSingleCarPaid()+"元");
            }
        }

        // The discount card is checked first, then the coupon. A null or 0 id counts as none, and
        // either one gives the same label. With none the label is cleared, as the holder may have
        // shown another row.
        if(singleCarSQL.getDiscountCardId()!=null && singleCarSQL.getDiscountCardId()!=0){
            holder.singleCarCouponCard.setText("优惠减免");
        }else if(singleCarSQL.getCouponId()!=null && singleCarSQL.getCouponId()!=0){
            holder.singleCarCouponCard.setText("优惠减免");
        }else{
            holder.singleCarCouponCard.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // Read from the shared list on each call, so it counts the entries the activity has added.
        return mSingleCarSQLList.size();
    }

}
