/*
 * Covers the discount-card flows: the card list, paying for a card that awaits payment, and buying
 * a new card through the buy form and the card picker. Each screen is built under Robolectric from
 * the intent its caller fired. choose hands the picker's result code and intent back to the buy
 * form with receiveResult. Other helpers wait for a list's adapter, pick a street from the
 * picker's popup, pick a plate from an alert dialog, and find a row by the text of one of its
 * views.
 */
package com.solmelix.yipark.activity.index.activity.discountCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.PayActivity;
import com.solmelix.yipark.constant.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.List;

/** Job 17: discount cards: the list, paying a card awaiting payment, buying a new card. */
public class DiscountCardTest extends JobTestBase {

    // Job 17: pick a street and a card (its notes), a plate, name, phone, terms; the new card then heads the list.
    @Test
    public void buysAVehicleCardWhichThenShowsInTheList() {
        logIn();
        DiscountCardActivity list = cardList(new Intent(app(), DiscountCardActivity.class));
        // Counted before buying, so the list afterwards can be expected to hold exactly one more
        // row.
        int before = ((RecyclerView) list.findViewById(R.id.id_coupon_card_alive)).getAdapter().getItemCount();
        click(list, R.id.id_buy_coupon_card);
        DiscountCardBuyActivity buy = Robolectric.buildActivity(DiscountCardBuyActivity.class,
                waitForStart(list, DiscountCardBuyActivity.class)).setup().get();

        // The card is found by name among the picker's rows once the street has been chosen.
        SelectDiscountCardsActivity select = openStreet(buy, "东单北大街");
        View card = row(select.findViewById(R.id.id_discount_card_buy_and_apply_recyclerView), R.id.id_discount_name, "东单车辆月卡");
        // The details button opens a popup with the card's notes and the streets it applies to.
        card.findViewById(R.id.id_discount_card_details).performClick();
        View popup = popup();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.id_discount_card_notes).getVisibility());
        assertEquals("指定车辆在东单北大街停车免费", ((TextView) popup.findViewById(R.id.id_notes)).getText().toString());
        assertNotNull(row(popup.findViewById(R.id.id_street_name), R.id.id_one_text_info, "东单北大街"));
        choose(buy, select, card);
        assertEquals("东单车辆月卡", text(buy, R.id.id_discount_card_name));
        // The buy form shows the name and price that came back from the picker.
        assertEquals("150.0", text(buy, R.id.id_money));

        // Index 1 picks the second plate offered in the dialog.
        choosePlate(buy, 1);
        assertEquals("京B67890", text(buy, R.id.id_discount_license_plate));
        type(buy, R.id.id_discount_real_name, "张三");
        type(buy, R.id.id_discount_real_phone, "13900000001");
        // Opening the terms does not tick them; the checkbox is clicked separately before
        // submitting.
        click(buy, R.id.id_agreeme);
        waitForStart(buy, DaoJianProvisionActivity.class);
        click(buy, R.id.id_agreeme_checkBox);
        click(buy, R.id.id_confirm_purchase);
        waitForToast("申请成功");

        // After success the buy form starts the list again, and the new card comes first with the
        // chosen plate, still awaiting payment.
        DiscountCardActivity after = cardList(waitForStart(buy, DiscountCardActivity.class));
        List<View> rows = rows(after.findViewById(R.id.id_coupon_card_alive));
        assertEquals(before + 1, rows.size());
        assertEquals("东单车辆月卡", text(rows.get(0), R.id.id_card_name));
        assertEquals("京B67890", text(rows.get(0), R.id.id_license_plate_info));
        assertEquals("待支付", text(rows.get(0), R.id.id_card_type));
    }

    // Job 17: status texts, user vs vehicle card rows (also when recycled), the details popup; only a card awaiting
    // payment opens paying.
    @Test
    public void statusTextsDetailsAndACardAwaitingPaymentGoesToPaying() {
        logIn();
        DiscountCardActivity list = cardList(new Intent(app(), DiscountCardActivity.class));
        View rows = list.findViewById(R.id.id_coupon_card_alive);
        // Rows are found by the card id text; card 101 shows the user-card label and hides the
        // vehicle one.
        View userCard = row(rows, R.id.id_discount_card_id, "101");
        assertEquals("已购买", text(userCard, R.id.id_card_type));
        assertEquals(View.VISIBLE, userCard.findViewById(R.id.id_user_card_text).getVisibility());
        assertEquals(View.GONE, userCard.findViewById(R.id.id_vehicle_card_text).getVisibility());
        assertEquals("待审核", text(row(rows, R.id.id_discount_card_id, "103"), R.id.id_card_type));
        // Card 104 must not appear in the list at all.
        assertNull(row(rows, R.id.id_discount_card_id, "104"));
        View expired = row(rows, R.id.id_discount_card_id, "105");
        assertEquals("已过期，支付超时", text(expired, R.id.id_card_type));
        // Clicking the expired card must start nothing, which the null check further down
        // confirms.
        expired.performClick();
        View due = row(rows, R.id.id_discount_card_id, "102");
        assertEquals("待支付", text(due, R.id.id_card_type));
        assertEquals("京A12345", text(due, R.id.id_license_plate_info));

        // The user card's info button opens a popup listing two streets; its notes become visible
        // only after they load, hence the wait.
        userCard.findViewById(R.id.id_discount_card_info).performClick();
        View popup = popup();
        assertEquals(2, rows(popup.findViewById(R.id.id_street_name)).size());
        assertNotNull(row(popup.findViewById(R.id.id_street_name), R.id.id_one_text_info, "王府井大街"));
        waitUntil(() -> popup.findViewById(R.id.id_discount_card_notes).getVisibility() == View.VISIBLE);
        assertEquals("本人名下所有车辆在适用路段停车免费", text(popup, R.id.id_notes));

        // Neither the expired row's click nor the details popup started an activity.
        assertNull(shadowOf(list).getNextStartedActivity());
        // Only the card awaiting payment starts the apply screen, which loads the card on its own
        // and fills in its plate.
        due.performClick();
        DiscountCardApplyActivity apply = Robolectric.buildActivity(DiscountCardApplyActivity.class,
                waitForStart(list, DiscountCardApplyActivity.class)).setup().get();
        waitUntil(() -> "京A12345".equals(text(apply, R.id.id_discount_license_plate)));
        assertEquals("东单车辆月卡", text(apply, R.id.id_discount_card_name));
        assertEquals("150.0", text(apply, R.id.id_money));
        // Confirming opens the pay screen with the card's description and price, and confirming
        // there ends in the cancelled toast.
        click(apply, R.id.id_confirm_purchase);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, waitForStart(apply, PayActivity.class)).setup().get();
        assertEquals("购买优惠卡", text(pay, R.id.id_payment_description));
        assertEquals("150.0元", text(pay, R.id.id_price));
        click(pay, R.id.id_confirm_payment);
        waitForToast("付款已取消");

        // A row shown again for another card, as a scroll that recycles it does, shows only that card.
        RecyclerView cards = (RecyclerView) rows;
        // The user card's position is kept so its row can be bound back after standing in for the
        // due card.
        int userCardAt = cards.getChildAdapterPosition(userCard);
        // Bound to the due card's position, the user card's row must switch its labels to the
        // vehicle form.
        rebind(cards, userCard, cards.getChildAdapterPosition(due));
        assertEquals(View.VISIBLE, userCard.findViewById(R.id.id_vehicle_card_text).getVisibility());
        assertEquals(View.GONE, userCard.findViewById(R.id.id_user_card_text).getVisibility());
        // Bound to the user card's position, the due row must act as the user card, so its click
        // must start nothing.
        rebind(cards, due, userCardAt);
        due.performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    // Job 17: a card that can't be found says so, and so does paying for it.
    @Test
    public void anUnknownCardSaysSo() {
        // With no log-in and an id that matches no card, loading reports the card missing and
        // confirming reports the user missing.
        DiscountCardApplyActivity apply = Robolectric.buildActivity(DiscountCardApplyActivity.class,
                new Intent(app(), DiscountCardApplyActivity.class).putExtra("plateVipId", 999)).setup().get();
        waitForToast("优惠卡不存在");
        click(apply, R.id.id_confirm_purchase);
        waitForToast("用户不存在");
    }

    // Job 17: the form's messages; a user card needs no plate and gets its time at once, a vehicle card needs one.
    @Test
    public void formMessagesAndOnlyAVehicleCardNeedsAPlate() throws Exception {
        logIn();
        // The plates come in one comma-separated extra, and the plate dialog offers them in this
        // order, so index 0 is the first.
        Intent intent = new Intent(app(), DiscountCardBuyActivity.class).putExtra("licensePlate", "京A12345,京B67890");
        DiscountCardBuyActivity buy = Robolectric.buildActivity(DiscountCardBuyActivity.class, intent).setup().get();
        // Submitting before any card is picked is refused.
        click(buy, R.id.id_confirm_purchase);
        waitForToast("请选择优惠卡");
        // A street with no cards only gives a toast; the returned picker isn't used.
        openStreet(buy, "西单北大街");
        waitForToast("暂无优惠卡");

        SelectDiscountCardsActivity select = openStreet(buy, "东单北大街");
        choose(buy, select, row(select.findViewById(R.id.id_discount_card_buy_and_apply_recyclerView),
                R.id.id_discount_name, "王府井东单用户月卡"));
        // A user card hides the plate picker and fills its service time at once.
        assertEquals(View.GONE, buy.findViewById(R.id.id_select_license_plate_action).getVisibility());
        waitUntil(() -> !text(buy, R.id.id_service_end_time).isEmpty());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The window must be exactly 30 days: 30 × 86 400 000 ms = 2 592 000 000 ms between start
        // and end.
        assertEquals(30L * 86_400_000L, format.parse(text(buy, R.id.id_service_end_time)).getTime()
                - format.parse(text(buy, R.id.id_service_start_time)).getTime());
        // Each submit stops at the first missing item, in the order name, phone, terms, and each
        // fix moves on to the next message.
        click(buy, R.id.id_confirm_purchase);
        waitForToast("用户姓名不能为空");
        type(buy, R.id.id_discount_real_name, "张三");
        click(buy, R.id.id_confirm_purchase);
        waitForToast(Constant.ON_PHONE);
        type(buy, R.id.id_discount_real_phone, "13900000001");
        click(buy, R.id.id_confirm_purchase);
        waitForToast("未勾选同意条款");

        // Switching to a vehicle card shows the plate picker and leaves the start time empty until
        // a plate is chosen.
        select = openStreet(buy, "东单北大街");
        choose(buy, select, row(select.findViewById(R.id.id_discount_card_buy_and_apply_recyclerView),
                R.id.id_discount_name, "东单车辆月卡"));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.id_select_license_plate_action).getVisibility());
        assertEquals("", text(buy, R.id.id_service_start_time));
        click(buy, R.id.id_confirm_purchase);
        waitForToast("请选择车牌");
        // choosePlate waits for the start time, so picking a plate is what fills the vehicle
        // card's service time.
        choosePlate(buy, 0);
        assertEquals("京A12345", text(buy, R.id.id_discount_license_plate));

        RecyclerView cards = select.findViewById(R.id.id_discount_card_buy_and_apply_recyclerView);
        View userCard = row(cards, R.id.id_discount_name, "王府井东单用户月卡");
        // The user card's row, bound to the vehicle card's position, must show the vehicle card's
        // type text, so a recycled row carries no text over.
        rebind(cards, userCard, cards.getChildAdapterPosition(row(cards, R.id.id_discount_name, "东单车辆月卡")));
        assertEquals("仅对所填车牌的车辆生效。", text(userCard, R.id.id_discount_card_type_text));
    }

    /**
     * The cards load after setup, so the list is only returned once its adapter is set.
     */
    private static DiscountCardActivity cardList(Intent intent) {
        DiscountCardActivity list = Robolectric.buildActivity(DiscountCardActivity.class, intent).setup().get();
        RecyclerView cards = list.findViewById(R.id.id_coupon_card_alive);
        waitUntil(() -> cards.getAdapter() != null);
        return list;
    }

    /**
     * Opens the picker for a result and checks the request code. It waits for the street list
     * field, read by reflection, before opening the street popup. It then picks the street by name
     * and waits for the card adapter.
     */
    private static SelectDiscountCardsActivity openStreet(DiscountCardBuyActivity buy, String street) {
        click(buy, R.id.id_select_discount_card_action);
        Intent request = waitForStart(buy, SelectDiscountCardsActivity.class);
        assertEquals(Constant.GET_DISCOUNT_CARD_CODE, shadowOf(buy).getNextStartedActivityForResult().requestCode);
        SelectDiscountCardsActivity select = Robolectric.buildActivity(SelectDiscountCardsActivity.class, request).setup().get();
        waitUntil(() -> ReflectionHelpers.getField(select, "mStreetList") != null);
        click(select, R.id.id_select_street_name_action);
        Dialog popup = ShadowDialog.getLatestDialog();
        // row returns null for a street that isn't offered, which makes this line throw.
        row(popup.findViewById(R.id.id_common_recyclerView), R.id.id_one_text_info, street).performClick();
        assertEquals(street, text(select, R.id.id_street));
        RecyclerView cards = select.findViewById(R.id.id_discount_card_buy_and_apply_recyclerView);
        waitUntil(() -> cards.getAdapter() != null);
        return select;
    }

    /**
     * Clicking a card makes the picker set the post code as its result. The result is delivered by
     * hand, with the picker's own intent standing as the request.
     */
    private static void choose(DiscountCardBuyActivity buy, SelectDiscountCardsActivity select, View card) {
        card.performClick();
        assertEquals(Constant.POST_DISCOUNT_CARD_CODE, shadowOf(select).getResultCode());
        shadowOf(buy).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /**
     * Clicks an item in the latest alert dialog, then waits for the service start time that a
     * chosen plate fills in.
     */
    private static void choosePlate(DiscountCardBuyActivity buy, int which) {
        click(buy, R.id.id_select_license_plate_action);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        waitUntil(() -> !text(buy, R.id.id_service_start_time).isEmpty());
    }

    /**
     * Scans rows in order and returns the first whose view with the given id shows exactly the
     * value, or null when none does.
     */
    private static View row(View list, int id, String value) {
        for (View row : rows(list)) {
            if (value.equals(text(row, id))) {
                return row;
            }
        }
        return null;
    }
}
