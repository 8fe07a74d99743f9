/*
 * Lists road section names in the popup that SelectDiscountCardsActivity opens, and on a tap
 * passes the chosen Street to its setStreetName. The click listener is set once per holder when it
 * is created. It looks up the row by the holder's adapter position at tap time, so a recycled
 * holder picks the street it currently shows.
 */
package com.solmelix.yipark.activity.index.activity.discountCard;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmelix.yipark.R;
import com.solmelix.yipark.entity.Street;

import java.util.List;

public class StreetNameAdepter extends RecyclerView.Adapter<StreetNameAdepter.ViewHolder> {

    private List<Street> mStreetList;
    private SelectDiscountCardsActivity mSelectDiscountCardsActivity;


    static class ViewHolder extends RecyclerView.ViewHolder {
        View streetNameView;

        TextView streetName;

        public ViewHolder(View view){
            super(view);
            streetNameView = view;
            streetName = (TextView) view.findViewById(R.id.id_one_text_info);
        }
    }

    public StreetNameAdepter(List<Street> streetList, SelectDiscountCardsActivity selectDiscountCardsActivity) {
        mStreetList = streetList;
        mSelectDiscountCardsActivity = selectDiscountCardsActivity;
    }

    @Override
    public StreetNameAdepter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_one_text_info_layout, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Set here rather than in onBindViewHolder, so each holder gets exactly one listener; the
        // null check skips the call when no activity was passed in.
        holder.streetNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                Street street = mStreetList.get(position);
                if (mSelectDiscountCardsActivity != null) {
                    mSelectDiscountCardsActivity.setStreetName(street);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull StreetNameAdepter.ViewHolder holder, int position) {
        Street street = mStreetList.get(position);
        String streetName = street.getRouteLocationName();
        holder.streetName.setText(streetName);
    }

    @Override
    public int getItemCount() {
        // Follows the list given to the constructor; the activity passes its mStreetList.
        return mStreetList.size();
    }
}
