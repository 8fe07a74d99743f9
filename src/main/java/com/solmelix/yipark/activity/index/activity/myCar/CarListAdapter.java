/*
 * Shows one row per plate from the given array, with three actions per row that hand that row's
 * plate to IndexActivity for orders, finding the car or deleting it. The listeners are attached
 * once per holder in onCreateViewHolder, not on each bind. They look up the plate by the holder's
 * adapter position at click time, so a recycled row acts on the plate it currently shows.
 */
package com.solmelix.yipark.activity.index.activity.myCar;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.IndexActivity;

/**
 * 个人中心 已绑定车牌列表：每行一个车牌，可查看订单、寻车、删除
 */
public class CarListAdapter extends RecyclerView.Adapter<CarListAdapter.ViewHolder> {

    /**
     * The caller's array, not a copy; row count and clicked plates both read from it.
     */
    private String[] mPlates;
    /**
     * Receives every row action; the adapter carries out none of them itself.
     */
    private IndexActivity mIndexActivity;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView plate;

        TextView order;

        TextView findCar;

        TextView delete;

        public ViewHolder(View view) {
            super(view);
            plate = (TextView) view.findViewById(R.id.id_car_list_plate);
            order = (TextView) view.findViewById(R.id.id_car_list_order);
            findCar = (TextView) view.findViewById(R.id.id_car_list_find);
            delete = (TextView) view.findViewById(R.id.id_car_list_delete);
        }
    }

    public CarListAdapter(String[] plates, IndexActivity indexActivity) {
        mPlates = plates;
        mIndexActivity = indexActivity;
    }

    @NonNull
    @Override
    public CarListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_car_list_layout, parent, false);
        // final so the click listeners below can capture it.
        final ViewHolder holder = new ViewHolder(view);
        // 订单
        holder.order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than captured here, because
                // this holder is reused for other positions.
                mIndexActivity.toCarOrderNopayActivity(mPlates[holder.getAdapterPosition()]);
            }
        });
        // 寻车
        holder.findCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIndexActivity.toFindCarActivity(mPlates[holder.getAdapterPosition()]);
            }
        });
        // 删除
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIndexActivity.deleteCar(mPlates[holder.getAdapterPosition()]);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CarListAdapter.ViewHolder holder, int position) {
        holder.plate.setText(mPlates[position]);
    }

    @Override
    public int getItemCount() {
        return mPlates.length;
    }
}
