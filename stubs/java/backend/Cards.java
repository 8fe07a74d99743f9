// Part of the stand-in for the app's parking back end, which can't be had here (see ParkingServer).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Discount cards (sold on streets, bought per user or per plate) and coupons (claimed by users). */
final class Cards extends Api {

    private static final long DAY = 86_400_000L;

    Cards(Store store) {
        super(store);
    }

    @Override
    void addTo(Map<String, Call> calls) {
        calls.put("GET discountCard/getUserDiscountList", this::getUserDiscountList);
        calls.put("GET discountCard/getDiscountCard", this::getDiscountCard);
        calls.put("GET discountCard/getStreetDiscountCard", this::getStreetDiscountCard);
        calls.put("GET discountCard/getDiscountCardTime", this::getDiscountCardTime);
        calls.put("POST discountCard/addUserDiscountCard", this::addUserDiscountCard);
        calls.put("GET discountCard/getPlateVip", this::getPlateVip);
        calls.put("GET discountCard/getCouponList", this::getCouponList);
        calls.put("GET discountCard/getTheCoupon", this::getTheCoupon);
        calls.put("GET discountCard/getUserCouponList", this::getUserCouponList);
    }

    private Store.Card card(Long id) {
        Store.Card card = id == null ? null : store.card(id);
        if (card == null) {
            throw fail("优惠卡不存在");
        }
        return card;
    }

    /** The user's cards, and cards bought for the plates given, newest first. */
    private JSONObject getUserDiscountList(Req req) {
        Store.User user = user(req.need("parkUserId"));
        String plates = req.opt("licensePlateStr");
        List<String> plateList = plates == null ? List.of() : Arrays.asList(plates.split(","));
        JSONArray list = new JSONArray();
        for (int i = store.data.userCards.size() - 1; i >= 0; i--) {
            Store.UserCard uc = store.data.userCards.get(i);
            if (uc.userId != user.id && (uc.plate == null || !plateList.contains(uc.plate))) {
                continue;
            }
            Store.Card card = store.card(uc.cardId);
            JSONObject o = obj();
            o.put("id", uc.id);
            o.put("monthCardName", card.name);
            o.put("licensePlate", uc.plate);
            o.put("streetName", store.streetNames(card.streets));
            o.put("startTime", Store.fmt(uc.start));
            o.put("endTime", Store.fmt(uc.end));
            o.put("status", uc.status);
            o.put("checkTime", Store.fmt(uc.checked));
            o.put("explain", card.explain);
            list.add(o);
        }
        return ok(list);
    }

    /** The notes and streets of a card, a user's card or a coupon, by its id. */
    private JSONObject getDiscountCard(Req req) {
        long id = req.needLong("monthCardId");
        Store.UserCard mine = store.userCard(id);
        Store.Card card = store.card(mine != null ? mine.cardId : id);
        Store.Coupon coupon = store.coupon(id);
        JSONObject o = obj();
        if (mine != null || card != null) {
            o.put("explain", card.explain);
            o.put("streetName", store.streetNames(card.streets));
        } else if (coupon != null) {
            o.put("explain", coupon.explain);
            o.put("streetName", store.streetNames(coupon.streets));
        } else {
            throw fail("优惠卡不存在");
        }
        return ok(o);
    }

    private JSONObject getStreetDiscountCard(Req req) {
        long streetId = req.needLong("streetId");
        List<JSONObject> records = new ArrayList<>();
        for (Store.Card c : store.data.cards) {
            if (!c.streets.contains(streetId)) {
                continue;
            }
            JSONObject o = obj();
            o.put("monthCardId", c.id);
            o.put("monthCardName", c.name);
            o.put("monthCardPrice", c.price);
            o.put("monthCardTime", c.days);
            o.put("monthCardType", c.cardType);
            o.put("needToAudit", c.needToAudit);
            o.put("streetNameId", Store.joinIds(c.streets));
            o.put("streetName", store.streetNames(c.streets));
            o.put("explain", c.explain);
            records.add(o);
        }
        return ok(Store.page(records, req.page()));
    }

    /**
     * A new card's service time: from now, or from when the plate's bought card of the same kind
     * ends if that is later; it lasts the card's days.
     */
    private long[] serviceTime(Store.Card card, String plate) {
        long start = System.currentTimeMillis();
        for (Store.UserCard uc : store.data.userCards) {
            if (uc.cardId == card.id && uc.status == 3 && plate != null && plate.equals(uc.plate)) {
                start = Math.max(start, uc.end);
            }
        }
        return new long[]{start, start + card.days * DAY};
    }

    private JSONObject getDiscountCardTime(Req req) {
        Store.Card card = card(req.needLong("monthCardId"));
        long[] time = serviceTime(card, req.opt("licensePlate"));
        JSONObject o = obj();
        o.put("startTime", Store.fmt(time[0]));
        o.put("endTime", Store.fmt(time[1]));
        return ok(o);
    }

    /** A user's card: in review (0) when the card needs it, else awaiting payment (1). */
    private JSONObject addUserDiscountCard(Req req) {
        JSONObject body = req.json();
        Store.User user = user(body.getString("parkUserId"));
        Store.Card card = card(body.getLong("monthCardId"));
        Store.UserCard uc = new Store.UserCard();
        uc.name = body.getString("name");
        uc.phone = body.getString("phone");
        if (uc.name == null || uc.name.trim().isEmpty() || uc.phone == null || uc.phone.trim().isEmpty()) {
            throw fail("姓名和手机号不能为空");
        }
        if (card.cardType != 1) {
            uc.plate = body.getString("licensePlate");
            if (uc.plate == null || uc.plate.isEmpty()) {
                throw fail("请选择车牌");
            }
            if (!user.plates.contains(uc.plate)) {
                throw fail("该车牌未绑定");
            }
        }
        long[] time = serviceTime(card, uc.plate);
        uc.id = Store.nextId(store.data.userCards, c -> c.id);
        uc.cardId = card.id;
        uc.userId = user.id;
        uc.start = time[0];
        uc.end = time[1];
        uc.status = card.needToAudit != 0 ? 0 : 1;
        store.data.userCards.add(uc);
        JSONObject o = obj();
        o.put("id", uc.id);
        return reply(OK, uc.status == 0 ? "提交成功，请等待审核" : "提交成功，请支付", o);
    }

    private JSONObject getPlateVip(Req req) {
        Store.UserCard uc = store.userCard(req.needLong("plateVipId"));
        if (uc == null) {
            throw fail("优惠卡不存在");
        }
        JSONObject o = obj();
        o.put("id", uc.id);
        o.put("monthCardId", uc.cardId);
        o.put("parkUserId", uc.userId);
        o.put("name", uc.name);
        o.put("phone", uc.phone);
        o.put("licensePlate", uc.plate);
        o.put("startTime", Store.fmt(uc.start));
        o.put("endTime", Store.fmt(uc.end));
        o.put("price", store.card(uc.cardId).price);
        return ok(o);
    }

    private static String city(String name) {
        return name == null ? "" : name.trim().replaceAll("市$", "");
    }

    /** Coupons on offer now on a street of that city. */
    private JSONObject getCouponList(Req req) {
        user(req.need("parkUserId"));
        String city = city(req.need("cityName"));
        long now = System.currentTimeMillis();
        JSONArray list = new JSONArray();
        for (Store.Coupon c : store.data.coupons) {
            boolean inCity = c.streets.stream().map(store::street).anyMatch(s -> s != null && city(s.city).equals(city));
            if (!inCity || now < c.start || now > c.end) {
                continue;
            }
            JSONObject o = obj();
            o.put("monthCardId", c.id);
            o.put("monthCardName", c.name);
            o.put("streetName", store.streetNames(c.streets));
            o.put("monthDiscountType", c.discountType);
            o.put("monthDiscountValue", c.value);
            o.put("accessLimit", c.accessLimit);
            o.put("usableTimes", c.usableTimes);
            o.put("startTime", Store.fmt(c.start));
            o.put("endTime", Store.fmt(c.end));
            o.put("monthCardTime", c.days);
            list.add(o);
        }
        return ok(list);
    }

    /** Claims a coupon once; it lasts its days from now, or the offer's own dates. */
    private JSONObject getTheCoupon(Req req) {
        Store.User user = user(req.need("parkUserId"));
        long id = req.needLong("monthCardId");
        Store.Coupon coupon = store.coupon(id);
        long now = System.currentTimeMillis();
        if (coupon == null || now < coupon.start || now > coupon.end) {
            throw fail("该优惠券不在领取时间内");
        }
        if (Store.find(store.data.userCoupons, c -> c.userId == user.id && c.couponId == id) != null) {
            throw fail("您已领取过该优惠券");
        }
        Store.UserCoupon mine = new Store.UserCoupon();
        mine.id = Store.nextId(store.data.userCoupons, c -> c.id);
        mine.couponId = coupon.id;
        mine.userId = user.id;
        mine.usesLeft = coupon.usableTimes;
        mine.start = coupon.days > 0 ? now : coupon.start;
        mine.end = coupon.days > 0 ? now + coupon.days * DAY : coupon.end;
        store.data.userCoupons.add(mine);
        return reply(OK, "领取成功", null);
    }

    /** The user's coupons; whether (0 usable) and reason worked out for the street and price. */
    private JSONObject getUserCouponList(Req req) {
        Store.User user = user(req.need("parkUserId"));
        Long streetId = req.optLong("streetId");
        Double price = req.optDouble("price");
        Long keep = req.optLong("couponId");
        long now = System.currentTimeMillis();
        JSONArray list = new JSONArray();
        for (Store.UserCoupon mine : store.data.userCoupons) {
            if (mine.userId != user.id) {
                continue;
            }
            Store.Coupon c = store.coupon(mine.couponId);
            String reason = store.unusable(mine, streetId, price, now, keep);
            JSONObject o = obj();
            o.put("id", mine.id);
            o.put("monthCardName", c.name);
            o.put("streetName", store.streetNames(c.streets));
            o.put("monthDiscountType", c.discountType);
            o.put("monthDiscountValue", c.value);
            o.put("accessLimit", c.accessLimit);
            o.put("usableTimes", mine.usesLeft);
            o.put("startTime", Store.fmt(mine.start));
            o.put("endTime", Store.fmt(mine.end));
            o.put("whether", reason == null ? 0 : 1);
            o.put("reason", reason);
            list.add(o);
        }
        return ok(list);
    }
}
