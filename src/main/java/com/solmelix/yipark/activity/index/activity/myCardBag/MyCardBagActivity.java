/*
 * Menu screen with two entries, each opening its own screen through a plain intent with no extras
 * and no result expected. Both rows share this activity as their click listener.
 */
package com.solmelix.yipark.activity.index.activity.myCardBag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.index.activity.discountCard.DiscountCardActivity;
import com.solmelix.yipark.activity.index.activity.myCoupons.MyCouponsActivity;
import com.solmelix.yipark.util.BaseActivity;

/**
 * 我的卡包：优惠卡、停车券
 */
public class MyCardBagActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_bag_layout);
        RelativeLayout discountCard = (RelativeLayout) findViewById(R.id.id_my_discount_card);
        discountCard.setOnClickListener(this);
        RelativeLayout coupons = (RelativeLayout) findViewById(R.id.id_my_coupons);
        coupons.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; any id without a case does nothing.
        switch (v.getId()) {
            case R.id.id_my_discount_card:// 优惠卡
                // Opened without extras, so the card list decides on its own what to load.
                Intent vJumpDiscountCard = new Intent(this, DiscountCardActivity.class);
                startActivity(vJumpDiscountCard);
                break;
            case R.id.id_my_coupons:// 停车券: 不带路段id, 即首页模式
                Intent vJumpCoupons = new Intent(this, MyCouponsActivity.class);
                startActivity(vJumpCoupons);
                break;
        }
    }
}
