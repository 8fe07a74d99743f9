// Part of the stand-in for the app's parking back end, which can't be had here (see ParkingServer).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Paying and invoices: trading records, the payment address, spending, invoice requests. */
final class Paying extends Api {

    static final int ALREADY_PAID = 31001;

    Paying(Store store) {
        super(store);
    }

    @Override
    void addTo(Map<String, Call> calls) {
        calls.put("POST pay/order", this::order);
        calls.put("GET pay/payment", this::payment);
        calls.put("GET trade/getUserCost", this::getUserCost);
        calls.put("POST invoice/addInvoice", this::addInvoice);
        calls.put("GET invoice/getUserInvoice", this::getUserInvoice);
        calls.put("GET invoice/getInvoice", this::getInvoice);
    }

    /**
     * Makes an unpaid trading record for what is due: for parking ("0") the charge less what is
     * paid, less the coupon when one is chosen; for a discount card ("3") the card's price.
     */
    private JSONObject order(Req req) {
        JSONObject body = req.json();
        Store.User user = user(body.getString("userId"));
        long now = System.currentTimeMillis();
        Store.Record record = new Store.Record();
        record.id = Store.nextId(store.data.records, r -> r.id);
        record.userId = user.id;
        record.time = now;
        String type = String.valueOf(body.getString("type"));
        if (type.equals("0")) {
            Long id = body.getLong("idNumber");
            Store.Order order = id == null ? null : store.order(id);
            if (order == null) {
                throw fail("车单不存在");
            }
            double price = store.price(order, now);
            double paid = store.paid(order);
            if (order.status >= 2 || paid >= price) {
                throw new Req.Fail(ALREADY_PAID, "该车单已支付");
            }
            double due = Store.round2(price - paid);
            Long couponId = body.getLong("couponId");
            if (couponId != null && couponId != 0) {
                Store.UserCoupon mine = store.userCoupon(couponId);
                if (mine == null || mine.userId != user.id) {
                    throw fail("优惠券不存在");
                }
                String reason = store.unusable(mine, order.streetId, due, now, order.couponId);
                if (reason != null) {
                    throw fail("优惠券不可用：" + reason);
                }
                due = Store.discounted(store.coupon(mine.couponId), due);
                record.couponId = couponId;
            }
            record.type = 0;
            record.bill = order.id;
            record.price = due;
        } else if (type.equals("3")) {
            Long id = body.getLong("userDiscountId");
            Store.UserCard card = id == null ? null : store.userCard(id);
            if (card == null || card.userId != user.id) {
                throw fail("优惠卡不存在");
            }
            Long cardId = body.getLong("idNumber");
            if (cardId != null && cardId != card.cardId) {
                throw fail("优惠卡不匹配");
            }
            if (card.status != 1) {
                throw fail(card.status == 0 ? "优惠卡正在审核" : "该优惠卡无需支付");
            }
            if (card.end < now) {
                throw fail("已过期，支付超时");
            }
            record.type = 3;
            record.bill = card.id;
            record.discountCardId = card.id;
            record.price = store.card(card.cardId).price;
        } else {
            throw fail("不支持的订单类型");
        }
        store.data.records.add(record);
        JSONObject object = obj();
        object.put("tradingRecordId", String.valueOf(record.id));
        return ok(object);
    }

    /** The address the Alipay stand-in is handed: the record's id, amount and subject. */
    private JSONObject payment(Req req) {
        Store.Record record = store.record(req.needLong("tradingRecordId"));
        if (record == null) {
            throw fail("交易记录不存在");
        }
        if (record.paid) {
            throw fail("该交易已支付");
        }
        String subject = record.type == 0 ? "车单付款" : "购买优惠卡";
        JSONObject object = obj();
        object.put("ALiPayURL", "alipay://pay?out_trade_no=" + record.id
                + "&total_amount=" + String.format(Locale.ROOT, "%.2f", record.price)
                + "&subject=" + URLEncoder.encode(subject, StandardCharsets.UTF_8));
        return ok(object);
    }

    /** The user's paid records, not invoiced (type 0) or invoiced (1), newest first. */
    private JSONObject getUserCost(Req req) {
        Store.User user = user(req.need("userId"));
        boolean invoiced = req.needLong("type") == 1;
        List<JSONObject> records = new ArrayList<>();
        store.data.records.stream()
                .filter(r -> r.userId == user.id && r.paid && (r.invoiceId != 0) == invoiced)
                .sorted(Comparator.comparingLong((Store.Record r) -> r.time).reversed())
                .forEach(r -> {
                    JSONObject o = obj();
                    o.put("tradingRecordId", String.valueOf(r.id));
                    o.put("tradingRecordType", r.type);
                    o.put("tradingRecordBill", r.bill);
                    o.put("tradingRecordTime", Store.fmt(r.time));
                    o.put("tradingRecordPrice", r.price);
                    o.put("isInvoice", r.invoiceId != 0 ? 1 : 0);
                    o.put("invoiceId", r.invoiceId);
                    o.put("payCouponId", r.couponId);
                    o.put("payDiscountCardId", r.discountCardId);
                    o.put("payPrepaidCardId", r.prepaidCardId);
                    records.add(o);
                });
        return ok(Store.page(records, req.page()));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * An invoice for paid, not yet invoiced records of the user, for exactly their sum. A company
     * invoice needs a tax number; a paper one a receiver, phone and address; an electronic one a mail.
     */
    private JSONObject addInvoice(Req req) {
        JSONObject body = req.json();
        Store.User user = user(body.getString("userId"));
        Store.Invoice invoice = new Store.Invoice();
        invoice.title = body.getString("invoiceTitle");
        invoice.invoicedType = body.getIntValue("invoicedType");
        invoice.taxNumber = body.getString("taxNumber");
        invoice.type = body.getIntValue("type");
        invoice.receiveName = body.getString("receiveName");
        invoice.phone = body.getString("phone");
        invoice.address = body.getString("address");
        invoice.mail = body.getString("mail");
        if (blank(invoice.title)) {
            throw fail("发票抬头不能为空");
        }
        if (invoice.invoicedType != 0 && invoice.invoicedType != 1 || invoice.type != 0 && invoice.type != 1) {
            throw fail("开票类型不正确");
        }
        if (invoice.invoicedType == 0 && blank(invoice.taxNumber)) {
            throw fail("税号不能为空");
        }
        if (invoice.type == 0 && (blank(invoice.receiveName) || blank(invoice.phone) || blank(invoice.address))) {
            throw fail("纸质发票需填写收件人、联系电话和邮寄地址");
        }
        if (invoice.type == 1 && blank(invoice.mail)) {
            throw fail("电子邮箱不能为空");
        }
        String ids = body.getString("tradingRecordIdStr");
        if (blank(ids)) {
            throw fail("请选择消费记录");
        }
        List<Store.Record> records = new ArrayList<>();
        double sum = 0;
        for (String id : ids.split(",")) {
            Store.Record r = id.trim().matches("\\d+") ? store.record(Long.parseLong(id.trim())) : null;
            if (r == null || r.userId != user.id || !r.paid) {
                throw fail("消费记录" + id.trim() + "不可开票");
            }
            if (r.invoiceId != 0 || records.contains(r)) {
                throw fail("消费记录" + id.trim() + "已开票");
            }
            records.add(r);
            sum += r.price;
        }
        sum = Store.round2(sum);
        Double money = body.getDouble("money");
        if (money == null || Math.abs(money - sum) > 0.005) {
            throw fail("开票金额与消费记录合计" + sum + "元不符");
        }
        invoice.id = Store.nextId(store.data.invoices, i -> i.id);
        invoice.userId = user.id;
        invoice.money = sum;
        invoice.status = 0;
        invoice.apply = System.currentTimeMillis();
        if (invoice.invoicedType == 1) {
            invoice.taxNumber = null;
        }
        if (invoice.type == 0) {
            invoice.mail = null;
        } else {
            invoice.receiveName = invoice.phone = invoice.address = null;
        }
        store.data.invoices.add(invoice);
        for (Store.Record r : records) {
            r.invoiceId = invoice.id;
        }
        JSONObject object = obj();
        object.put("id", invoice.id);
        return reply(OK, "申请成功", object);
    }

    private JSONObject getUserInvoice(Req req) {
        Store.User user = user(req.need("userId"));
        List<JSONObject> records = new ArrayList<>();
        store.data.invoices.stream()
                .filter(i -> i.userId == user.id)
                .sorted(Comparator.comparingLong((Store.Invoice i) -> i.apply).reversed())
                .forEach(i -> {
                    JSONObject o = obj();
                    o.put("id", i.id);
                    o.put("invoiceTitle", i.title);
                    o.put("invoicedType", i.invoicedType);
                    o.put("type", i.type);
                    o.put("money", i.money);
                    o.put("applyTime", Store.fmt(i.apply));
                    o.put("status", i.status);
                    records.add(o);
                });
        return ok(Store.page(records, req.page()));
    }

    private JSONObject getInvoice(Req req) {
        long id = req.needLong("id");
        Store.Invoice i = Store.find(store.data.invoices, x -> x.id == id);
        if (i == null) {
            return ok(null);
        }
        JSONObject o = obj();
        o.put("id", i.id);
        o.put("invoiceTitle", i.title);
        o.put("invoicedType", i.invoicedType);
        o.put("taxNumber", i.taxNumber);
        o.put("money", i.money);
        o.put("type", i.type);
        o.put("applyTime", Store.fmt(i.apply));
        o.put("makeTime", Store.fmt(i.make));
        o.put("status", i.status);
        o.put("trackingNumber", i.trackingNumber);
        o.put("mail", i.mail);
        o.put("receiveName", i.receiveName);
        o.put("phone", i.phone);
        o.put("address", i.address);
        o.put("remark", i.remark);
        return ok(o);
    }
}
