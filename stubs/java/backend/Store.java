// Part of the stand-in for the app's parking back end, which can't be had here (see ParkingServer).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The back-end replacement's state, all in memory: loaded from the seed file at start and changed
 * by the calls. Seed times are whole minutes relative to the moment of loading (-130 = 130 minutes
 * ago), so the demo data stays current. Callers hold the store's lock while they use it.
 */
final class Store {

    static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    static class User {
        public long id;
        public String account, password, name;
        public List<String> plates = new ArrayList<>();
    }

    static class Street {
        public long id;
        public String name, details, city;
        public double lat, lng;
        public int total, siteType, freeMinutes;
        public double hourPrice, dayCap;
    }

    static class Camera {
        public long id, streetId;
        public String name;
        public double lat, lng;
        public int total;
    }

    static class Order {
        public long id, streetId;
        public String plate, space, inVideo, outVideo;
        public Long start, end, couponId, discountCardId, prepaidCardId;
        public int status;
        public List<String> inPhotos = new ArrayList<>(), outPhotos = new ArrayList<>();
    }

    static class Record {
        public long id, userId, bill, invoiceId, couponId, discountCardId, prepaidCardId;
        public int type;
        public double price;
        public Long time;
        public boolean paid;
    }

    static class Invoice {
        public long id, userId;
        public String title, taxNumber, trackingNumber, mail, receiveName, phone, address, remark;
        public int invoicedType, type, status;
        public double money;
        public Long apply, make;
    }

    static class Keeper {
        public String account, name, phone, idCardNo, photo;
        public List<Long> streets = new ArrayList<>();
    }

    static class Card {
        public long id;
        public String name, explain;
        public double price;
        public int days, cardType, needToAudit;
        public List<Long> streets = new ArrayList<>();
    }

    static class UserCard {
        public long id, cardId, userId;
        public String plate, name, phone;
        public Long start, end, checked;
        public int status;
    }

    static class Coupon {
        public long id;
        public String name, explain;
        public int discountType, usableTimes, days;
        public double value, accessLimit;
        public Long start, end;
        public List<Long> streets = new ArrayList<>();
    }

    static class UserCoupon {
        public long id, couponId, userId;
        public int usesLeft;
        public Long start, end;
    }

    /** A verification code sent by "SMS" for one session. */
    static class Session {
        String phone, code;
        int type;
    }

    /** The seed file's shape. */
    static class Seed {
        public List<User> users = new ArrayList<>();
        public List<Street> streets = new ArrayList<>();
        public List<Camera> cameras = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
        public List<Record> records = new ArrayList<>();
        public List<Invoice> invoices = new ArrayList<>();
        public List<Keeper> keepers = new ArrayList<>();
        public List<Card> cards = new ArrayList<>();
        public List<UserCard> userCards = new ArrayList<>();
        public List<Coupon> coupons = new ArrayList<>();
        public List<UserCoupon> userCoupons = new ArrayList<>();
        public Map<String, String> files = new HashMap<>();
    }

    final Seed data;
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final List<JSONObject> carVerifies = new ArrayList<>();
    final List<JSONObject> complaints = new ArrayList<>();
    final List<JSONObject> abnormalReports = new ArrayList<>();
    /** The server's address, e.g. "http://127.0.0.1:8080/", for the file addresses it hands out. */
    String baseUrl;
    private int uploads;

    private Store(Seed data) {
        this.data = data;
    }

    static Store load(InputStream in) throws IOException {
        Seed seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Seed.class);
        long now = System.currentTimeMillis();
        for (Order o : seed.orders) {
            o.start = at(now, o.start);
            o.end = at(now, o.end);
        }
        for (Record r : seed.records) {
            r.time = at(now, r.time);
        }
        for (Invoice i : seed.invoices) {
            i.apply = at(now, i.apply);
            i.make = at(now, i.make);
        }
        for (UserCard c : seed.userCards) {
            c.start = at(now, c.start);
            c.end = at(now, c.end);
            c.checked = at(now, c.checked);
        }
        for (Coupon c : seed.coupons) {
            c.start = at(now, c.start);
            c.end = at(now, c.end);
        }
        for (UserCoupon c : seed.userCoupons) {
            c.start = at(now, c.start);
            c.end = at(now, c.end);
        }
        Store store = new Store(seed);
        seed.files.forEach((name, base64) -> store.files.put(name, Base64.getDecoder().decode(base64)));
        return store;
    }

    private static Long at(long now, Long minutes) {
        return minutes == null ? null : now + minutes * 60_000L;
    }

    static String fmt(Long time) {
        return time == null ? null : DATE.format(Instant.ofEpochMilli(time));
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    // ---- look-ups ----

    static <T> T find(List<T> list, Predicate<T> test) {
        for (T t : list) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    User user(long id) {
        return find(data.users, u -> u.id == id);
    }

    User userByAccount(String account) {
        return find(data.users, u -> u.account.equals(account));
    }

    /** The user that has the plate bound, or null. */
    User plateOwner(String plate) {
        return find(data.users, u -> u.plates.contains(plate));
    }

    Street street(long id) {
        return find(data.streets, s -> s.id == id);
    }

    Order order(long id) {
        return find(data.orders, o -> o.id == id);
    }

    Record record(long id) {
        return find(data.records, r -> r.id == id);
    }

    Card card(long id) {
        return find(data.cards, c -> c.id == id);
    }

    UserCard userCard(long id) {
        return find(data.userCards, c -> c.id == id);
    }

    Coupon coupon(long id) {
        return find(data.coupons, c -> c.id == id);
    }

    UserCoupon userCoupon(long id) {
        return find(data.userCoupons, c -> c.id == id);
    }

    /** The next free id of a table, one above its highest. */
    static <T> long nextId(List<T> list, java.util.function.ToLongFunction<T> id) {
        return list.stream().mapToLong(id).max().orElse(0) + 1;
    }

    // ---- computations ----

    /**
     * The charge for a stay on a street: free up to its free minutes; else every started hour at
     * the hourly price, each whole day and the rest of a day capped at the day cap.
     */
    static double charge(Street street, long start, long end) {
        long minutes = Math.max(0, (end - start + 59_999) / 60_000);
        if (minutes <= street.freeMinutes) {
            return 0;
        }
        long days = minutes / 1440;
        long restHours = (minutes % 1440 + 59) / 60;
        double rest = Math.min(street.dayCap, restHours * street.hourPrice);
        return round2(days * street.dayCap + rest);
    }

    /** What the order costs by now: to its exit, or to the moment asked while still parked. */
    double price(Order order, long now) {
        return charge(street(order.streetId), order.start, order.end == null ? now : order.end);
    }

    /** What has been paid for the order: its paid parking trading records. */
    double paid(Order order) {
        double sum = 0;
        for (Record r : data.records) {
            if (r.paid && r.type == 0 && r.bill == order.id) {
                sum += r.price;
            }
        }
        return round2(sum);
    }

    int parkedOn(long streetId) {
        return (int) data.orders.stream().filter(o -> o.streetId == streetId && o.end == null).count();
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    String streetNames(List<Long> ids) {
        return ids.stream().map(this::street).filter(s -> s != null).map(s -> s.name).collect(Collectors.joining(","));
    }

    static String joinIds(List<Long> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /** The coupon after its discount: a rate (type 0) multiplies, else the value is taken off. */
    static double discounted(Coupon coupon, double price) {
        double result = coupon.discountType == 0 ? price * coupon.value : price - coupon.value;
        return round2(Math.max(0, result));
    }

    /**
     * Why the user's coupon can't be used on that street for that price, or null when it can.
     * A null street or price is not checked. The coupon already chosen for the order (keep) keeps
     * its use.
     */
    String unusable(UserCoupon mine, Long streetId, Double price, long now, Long keep) {
        Coupon coupon = coupon(mine.couponId);
        if (streetId != null && !coupon.streets.contains(streetId)) {
            return "该路段不可使用";
        }
        if (now < mine.start || now > mine.end) {
            return "不在有效期内";
        }
        if (mine.usesLeft <= 0 && !Long.valueOf(mine.id).equals(keep)) {
            return "使用次数已用完";
        }
        if (price != null && price < coupon.accessLimit) {
            return "满" + coupon.accessLimit + "元可用";
        }
        return null;
    }

    /** One page (from 1) of a list: {pages, records}; null when the list is empty. */
    static JSONObject page(List<JSONObject> all, int page) {
        if (all.isEmpty()) {
            return null;
        }
        int from = Math.min(all.size(), (Math.max(page, 1) - 1) * PAGE_SIZE);
        JSONObject result = new JSONObject(true);
        result.put("pages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        result.put("records", new JSONArray(new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)))));
        return result;
    }

    // ---- files ----

    /** Stores an uploaded file under a new name and gives the address it is served at. */
    String saveFile(String type, String originalName, byte[] content) {
        String ext = "";
        if (originalName != null && originalName.matches(".*\\.[A-Za-z0-9]{1,5}")) {
            ext = originalName.substring(originalName.lastIndexOf('.'));
        }
        String name = "upload-" + type + "-" + (++uploads) + ext;
        files.put(name, content);
        return fileUrl(name);
    }

    String fileUrl(String name) {
        return name == null ? null : baseUrl + ParkingServer.PREFIX.substring(1) + "files/" + name;
    }
}
