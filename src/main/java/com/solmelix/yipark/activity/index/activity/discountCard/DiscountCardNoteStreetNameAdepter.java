/*
 * Binds an array of strings to single-text rows. Each position shows the string at the same index,
 * and the row count is the array length. The two-argument constructor only delegates to the
 * one-argument one.
 */
package com.solmelix.yipark.activity.index.activity.discountCard;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.index.activity.staffQuery.StaffQueryActivity;

/**
 * Lists street names, one row each, in the card and coupon details popups and in the staff lookup.
 */
public class DiscountCardNoteStreetNameAdepter extends RecyclerView.Adapter<DiscountCardNoteStreetNameAdepter.ViewHolder> {

    /**
     * The caller's array itself, read at bind time; a null array would fail as soon as
     * getItemCount runs.
     */
    private String[] mStreetNames;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView streetName;

        public ViewHolder(View view) {
            super(view);
            streetName = (TextView) view.findViewById(R.id.id_one_text_info);
        }
    }

    public DiscountCardNoteStreetNameAdepter(String[] streetNames) {
        mStreetNames = streetNames;
    }

    /**
     * The staff lookup's rows are not clickable, so the activity is not kept.
     */
    public DiscountCardNoteStreetNameAdepter(String[] streetNames, StaffQueryActivity activity) {
        this(streetNames);
    }

    @NonNull
    @Override
    public DiscountCardNoteStreetNameAdepter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_one_text_info_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DiscountCardNoteStreetNameAdepter.ViewHolder holder, int position) {
        // position runs from 0 to length - 1, matching getItemCount.
        holder.streetName.setText(mStreetNames[position]);
    }

    @Override
    public int getItemCount() {
        return mStreetNames.length;
    }
}
