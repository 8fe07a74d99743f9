package com.solmelix.yipark.activity.index.activity.myCardBag;

import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.IndexActivity;
import com.solmelix.yipark.activity.index.activity.discountCard.DiscountCardActivity;
import com.solmelix.yipark.activity.index.activity.myCoupons.MyCouponsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 16: the card bag, reached from the personal centre, opens the discount cards and the coupons. */
public class MyCardBagTest extends JobTestBase {

    // Job 16: the personal centre's card-bag row, then both rows of the card bag.
    @Test
    public void opensTheDiscountCardsAndTheCoupons() {
        IndexActivity index = logIn();
        click(index, R.id.id_my_card_bag);
        MyCardBagActivity bag = Robolectric.buildActivity(MyCardBagActivity.class,
                waitForStart(index, MyCardBagActivity.class)).setup().get();
        click(bag, R.id.id_my_discount_card);
        waitForStart(bag, DiscountCardActivity.class);
        click(bag, R.id.id_my_coupons);
        waitForStart(bag, MyCouponsActivity.class);
    }
}
