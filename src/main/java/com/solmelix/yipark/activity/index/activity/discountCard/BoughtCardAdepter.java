/*
 * Binds each purchased card in a list to one inflated row. Each row turns the card's numeric
 * status into a label and a colour, and unpaid cards that are still in time get a tap that opens
 * the apply screen. DiscountCardActivity builds this adapter on the main thread with its filtered
 * list and passes itself in, so rows call back into its toDiscountCardApplyActivity and
 * showDetails. The adapter keeps a reference to the caller's list, and getItemCount reads its size
 * on each call.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BoughtCardAdepter extends RecyclerView.Adapter<BoughtCardAdepter.ViewHolder> {

    /**
     * Rows are read from this list by position i in onBindViewHolder, so its size must match what
     * the RecyclerView was last told.
     */
    private List<MonthCard> mMonthCardList;
    /**
     * Row clicks call back into this activity; the status colour and the details tap are only set
     * when it is non-null.
     */
    private DiscountCardActivity mDiscountCardActivity;

    public BoughtCardAdepter(List<MonthCard> monthCardList, DiscountCardActivity discountCardActivity){
        mMonthCardList = monthCardList;
        mDiscountCardActivity = discountCardActivity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // 创建 子布局
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_bought_card_layout, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Declared final so the click listeners created below can capture the card for this
        // position.
        final MonthCard monthCard = mMonthCardList.get(i);
        viewHolder.cardName.setText(monthCard.getMonthCardName());
        String cardId = monthCard.getMonthCardId().toString();
        viewHolder.cardId.setText(cardId);
        // A card with a null or empty plate shows the user-card text and hides the vehicle block;
        // otherwise the vehicle block is shown with the plate filled in.
        if (monthCard.getLicensePlate() == null || "".equals(monthCard.getLicensePlate())){
            viewHolder.userCardText.setVisibility(View.VISIBLE);
            viewHolder.vehicleCardText.setVisibility(View.GONE);
        } else {
            viewHolder.userCardText.setVisibility(View.GONE);
            viewHolder.vehicleCardText.setVisibility(View.VISIBLE);
            viewHolder.licensePlate.setText(monthCard.getLicensePlate());
        }
        viewHolder.startTime.setText(monthCard.getStartTime());
        viewHolder.endTime.setText(monthCard.getEndTime());
        int status = monthCard.getStatus();
        // These defaults stand for any status not matched below, so an unmatched status such as 5
        // shows an empty label in button_blue.
        String statusText = "";
        int textColor = R.color.button_blue;
        // A row shown before for a card awaiting payment must not keep that card's click.
        viewHolder.discountCardDetails.setOnClickListener(null);
        switch (status){
            case 0:
                statusText = "待审核";
                break;
            case 1:
                Date currentDate = new Date();
                Date dateEndTime = null;
                // For status 1 the card's endTime is parsed with this pattern and compared with
                // now: an end moment already past gives the expired text in color_4c, and a later
                // one gives 待支付 in color_red.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    dateEndTime = simpleDateFormat.parse(monthCard.getEndTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if(dateEndTime.getTime() < currentDate.getTime()){
                    statusText = "已过期，支付超时";
                    textColor = R.color.color_4c;
                } else {
                    statusText = "待支付";
                    textColor = R.color.color_red;
                }
                // Only the still-payable case wires the row tap, passing this card's id and name
                // to the apply screen.
                if ("待支付".equals(statusText)){
                    viewHolder.discountCardDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDiscountCardActivity.toDiscountCardApplyActivity(monthCard.getMonthCardId(), monthCard.getMonthCardName());
                        }
                    });
                }
                break;
            // Status 3 is labelled 已购买 and coloured color_green.
            case 3:
                statusText = "已购买";
                textColor = R.color.color_green;
                break;
            default:
                break;
        }
        viewHolder.status.setText(statusText);
        if (null != mDiscountCardActivity){
            viewHolder.status.setTextColor(mDiscountCardActivity.getResources().getColor(textColor));
            // The details listener is replaced on every bind, so a recycled row opens the street
            // list and notes of the card now bound to it, not those of its earlier card.
            viewHolder.details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDiscountCardActivity.showDetails(monthCard.getStreetName(), monthCard.getMonthCardId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mMonthCardList.size();
    }

    /**
     * Holds one row's views, looked up once when the row is inflated, so later binds reuse them
     * instead of searching the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        View couponCardView;
        TextView cardName;
        TextView cardId;
        TextView licensePlate;
        TextView startTime;
        TextView endTime;
        TextView status;
        TextView details;
        TextView userCardText;
        /**
         * vehicleCardText and discountCardDetails are layouts rather than text views, so they are
         * shown, hidden or clicked as whole blocks.
         */
        LinearLayout vehicleCardText;
        LinearLayout discountCardDetails;

        public ViewHolder(View view) {
            super(view);
            couponCardView = view;
            cardName = (TextView) view.findViewById(R.id.id_card_name);
            cardId = (TextView) view.findViewById(R.id.id_discount_card_id);
            licensePlate = (TextView) view.findViewById(R.id.id_license_plate_info);
            startTime = (TextView) view.findViewById(R.id.id_card_start_time);
            endTime = (TextView) view.findViewById(R.id.id_card_end_time);
            status = (TextView) view.findViewById(R.id.id_card_type);
            details = (TextView) view.findViewById(R.id.id_discount_card_info);
            userCardText = (TextView) view.findViewById(R.id.id_user_card_text);
            vehicleCardText = (LinearLayout) view.findViewById(R.id.id_vehicle_card_text);
            discountCardDetails = (LinearLayout) view.findViewById(R.id.id_discount_card_details);
        }
    }
}
