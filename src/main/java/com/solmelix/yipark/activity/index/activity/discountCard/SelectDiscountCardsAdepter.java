/*
 * Shows each card of a MonthCard list as a row and sends taps back to SelectDiscountCardsActivity.
 * onBindViewHolder fills in the name, a validity note chosen by needToAudit, a scope note chosen
 * by the card type, the price and the duration. It then wires a tap on the card body to
 * selectMonthCard and a tap on the details text to showDetails. The activity passes its own
 * mMonthCardList, so getItemCount follows that list's size.
 */
package com.solmelix.yipark.activity.index.activity.discountCard;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelix.yipark.R;
import com.solmelix.yipark.entity.MonthCard;

import java.util.List;

public class SelectDiscountCardsAdepter extends RecyclerView.Adapter<SelectDiscountCardsAdepter.ViewHolder> {

    /**
     * The constructor stores the list as given, and the activity builds a new adapter for each
     * refresh.
     */
    private List<MonthCard> mMonthCardList;
    private SelectDiscountCardsActivity mSelectDiscountCardsActivity;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View discountCardView;

        TextView discountName;

        TextView buyDiscountPrice;

        TextView typeInfo;

        TextView effectiveTime;

        TextView discountDescription;

        LinearLayout cardTemplate;
        TextView discountCardTypeText;

        public ViewHolder(View view) {
            super(view);
            discountCardView = view;
            discountName = (TextView) view.findViewById(R.id.id_discount_name);
            buyDiscountPrice = (TextView) view.findViewById(R.id.id_buy_discount_price);
            typeInfo = (TextView) view.findViewById(R.id.id_buy_or_apply_info);
            effectiveTime = (TextView) view.findViewById(R.id.id_effective_time);
            discountDescription = (TextView) view.findViewById(R.id.id_discount_card_details);
            cardTemplate = (LinearLayout) view.findViewById(R.id.id_discount_card_info);
            discountCardTypeText = view.findViewById(R.id.id_discount_card_type_text);

        }
    }

    public SelectDiscountCardsAdepter(List<MonthCard> monthCardList, SelectDiscountCardsActivity selectDiscountCardsActivity) {
        mMonthCardList = monthCardList;
        mSelectDiscountCardsActivity = selectDiscountCardsActivity;
    }

    @NonNull
    @Override
    public SelectDiscountCardsAdepter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_discount_card_template_layout, parent, false);
        SelectDiscountCardsAdepter.ViewHolder holder = new SelectDiscountCardsAdepter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectDiscountCardsAdepter.ViewHolder holder, int position) {
        MonthCard monthCard = mMonthCardList.get(position);
        holder.discountName.setText(monthCard.getMonthCardName());
        // 0 means the card takes effect once bought; any other value means an application must be
        // approved before the card can be bought.
        if (monthCard.getNeedToAudit() == 0) {
            holder.typeInfo.setText("购买后即可生效");
        } else {
            holder.typeInfo.setText("申请通过后，即可购买生效");
        }
        // Listeners are set on every bind and capture this row's card, so a recycled holder acts
        // on the card it currently shows.
        holder.cardTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectDiscountCardsActivity.selectMonthCard(monthCard);
            }
        });
        // Type 1 is a user card; any other type holds for the plate filled in.
        if (monthCard.getMonthCardType() == 1){
            holder.discountCardTypeText.setText("可对用户绑定的所有车辆生效。");
        } else {
            holder.discountCardTypeText.setText("仅对所填车牌的车辆生效。");
        }
        // Price and duration are shown through their own toString, with no formatting or units
        // added.
        holder.buyDiscountPrice.setText(monthCard.getMonthCardPrice().toString());
        holder.effectiveTime.setText(monthCard.getMonthCardTime().toString());
        holder.discountDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectDiscountCardsActivity.showDetails(monthCard.getStreetName(), monthCard.getExplain());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMonthCardList.size();
    }
}
