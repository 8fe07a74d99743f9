// Part of the stand-in for the app's parking back end, which can't be had here (see ParkingServer).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Parking: a plate's orders, one order, wrong-order reports, nearby streets and cameras, staff. */
final class Parking extends Api {

    static final int UNKNOWN_KEEPER = 23006;
    /** Within this many metres counts as nearby. */
    static final double NEARBY = 1000;

    Parking(Store store) {
        super(store);
    }

    @Override
    void addTo(Map<String, Call> calls) {
        calls.put("GET singleCar/getPlateParkingBillList", this::getPlateParkingBillList);
        calls.put("GET singleCar/getSingleCarInfo", this::getSingleCarInfo);
        calls.put("POST singleCar/addAbnormalSingleCar", this::addAbnormalSingleCar);
        calls.put("GET street/getOneKilometerStreetList", this::getOneKilometerStreetList);
        calls.put("GET camera/getOnekilometerCameraList", this::getOnekilometerCameraList);
        calls.put("GET street/getAllStreetList", this::getAllStreetList);
        calls.put("GET keeper/getKeeperDetail", this::getKeeperDetail);
    }

    /** A plate's unpaid (searchType 0) or finished (2) orders, newest first, a page at a time. */
    private JSONObject getPlateParkingBillList(Req req) {
        String plate = req.need("plate");
        long searchType = req.needLong("searchType");
        if (searchType != 0 && searchType != 2) {
            throw fail("查询类型不正确");
        }
        Long searchCount = req.optLong("searchCount");
        long now = System.currentTimeMillis();
        List<JSONObject> records = new ArrayList<>();
        store.data.orders.stream()
                .filter(o -> o.plate.equals(plate) && (searchType == 0 ? o.status <= 1 : o.status >= 2))
                .sorted(Comparator.comparingLong((Store.Order o) -> o.start).reversed())
                .limit(searchCount == null ? Long.MAX_VALUE : Math.max(0, searchCount))
                .forEach(o -> {
                    JSONObject r = obj();
                    r.put("singleCarId", o.id);
                    r.put("plate", o.plate);
                    r.put("streetName", store.street(o.streetId).name);
                    r.put("parkSpace", o.space);
                    r.put("parkStartTime", Store.fmt(o.start));
                    r.put("parkEndTime", Store.fmt(o.end == null ? now : o.end));
                    r.put("price", store.price(o, now));
                    r.put("paidPrice", store.paid(o));
                    r.put("parkStatus", o.status);
                    r.put("discountCardId", o.discountCardId);
                    r.put("prepaidCardId", o.prepaidCardId);
                    r.put("couponId", o.couponId);
                    records.add(r);
                });
        return ok(Store.page(records, req.page()));
    }

    private Store.Order order(long id) {
        Store.Order order = store.order(id);
        if (order == null) {
            throw fail("车单不存在");
        }
        return order;
    }

    /** One order, its charge worked out from the stay so far and its street's tariff. */
    private JSONObject getSingleCarInfo(Req req) {
        Store.Order o = order(req.needLong("id"));
        Store.Street street = store.street(o.streetId);
        long now = System.currentTimeMillis();
        JSONObject object = obj();
        object.put("singleCarId", o.id);
        object.put("singleCarLicensePlate", o.plate);
        object.put("singleCarStartTime", Store.fmt(o.start));
        object.put("singleCarEndTime", Store.fmt(o.end));
        object.put("singleCarPrice", store.price(o, now));
        object.put("singleCarPaid", store.paid(o));
        object.put("singleCarType", o.status);
        object.put("streetName", street.name);
        object.put("streetDesc", street.details);
        object.put("singleCarRouteName", String.valueOf(street.id));
        object.put("singleCarTruckSpace", o.space);
        object.put("couponId", o.couponId);
        object.put("stayTime", (o.end == null ? now : o.end) - o.start);
        object.put("inPhotoAddress1_small", photo(o.inPhotos, 0));
        object.put("inPhotoAddress2_small", photo(o.inPhotos, 1));
        object.put("outPhotoAddress1_small", photo(o.outPhotos, 0));
        object.put("outPhotoAddress2_small", photo(o.outPhotos, 1));
        object.put("inVideoAddress", store.fileUrl(o.inVideo));
        object.put("outVideoAddress", store.fileUrl(o.outVideo));
        return ok(object);
    }

    private String photo(List<String> photos, int index) {
        return index < photos.size() ? store.fileUrl(photos.get(index)) : null;
    }

    private JSONObject addAbnormalSingleCar(Req req) {
        JSONObject body = req.json();
        Long id = body.getLong("abnormalSingleCarSingleCarId");
        if (id == null) {
            throw fail("缺少车单号");
        }
        order(id);
        Integer type = body.getInteger("abnormalSingleCarType");
        if (type == null) {
            throw fail("请选择异常类型");
        }
        String details = body.getString("abnormalSingleCarUpDetails");
        if (type == 2 && (details == null || details.isEmpty())) {
            throw fail("异常描述不能为空");
        }
        body.put("abnormalSingleCarId", store.abnormalReports.size() + 1);
        body.put("abnormalSingleCarUpTime", Store.fmt(System.currentTimeMillis()));
        body.put("abnormalSingleCarResult", 0);
        store.abnormalReports.add(body);
        return reply(OK, "申报成功", null);
    }

    private double[] position(Req req) {
        Double lng = req.optDouble("longitude"), lat = req.optDouble("latitude");
        if (lng == null || lat == null) {
            throw fail("缺少经纬度");
        }
        return new double[]{lat, lng};
    }

    /** Streets within 1 km, nearest first, with the cars parked on them now. */
    private JSONObject getOneKilometerStreetList(Req req) {
        double[] at = position(req);
        JSONArray list = new JSONArray();
        store.data.streets.stream()
                .filter(s -> Store.distance(at[0], at[1], s.lat, s.lng) <= NEARBY)
                .sorted(Comparator.comparingDouble(s -> Store.distance(at[0], at[1], s.lat, s.lng)))
                .forEach(s -> {
                    JSONObject r = obj();
                    r.put("routeLocationName", s.name);
                    r.put("routeLatitude", s.lat);
                    r.put("routeLongitude", s.lng);
                    r.put("parkSpaceTotal", s.total);
                    r.put("parkSpaceUsed", store.parkedOn(s.id));
                    r.put("routeDetails", s.details);
                    r.put("siteType", s.siteType);
                    list.add(r);
                });
        return ok(list);
    }

    /** Cameras within 1 km, nearest first; a camera's free spaces are its total less the cars parked on its street. */
    private JSONObject getOnekilometerCameraList(Req req) {
        double[] at = position(req);
        JSONArray list = new JSONArray();
        store.data.cameras.stream()
                .filter(c -> Store.distance(at[0], at[1], c.lat, c.lng) <= NEARBY)
                .sorted(Comparator.comparingDouble(c -> Store.distance(at[0], at[1], c.lat, c.lng)))
                .forEach(c -> {
                    JSONObject r = obj();
                    r.put("cameraName", c.name);
                    r.put("cameraLat", c.lat);
                    r.put("cameraLng", c.lng);
                    r.put("parkSpaceTotal", c.total);
                    r.put("parkSpaceFree", Math.max(0, c.total - store.parkedOn(c.streetId)));
                    list.add(r);
                });
        return ok(list);
    }

    private JSONObject getAllStreetList(Req req) {
        List<JSONObject> records = new ArrayList<>();
        for (Store.Street s : store.data.streets) {
            JSONObject r = obj();
            r.put("routeNameId", String.valueOf(s.id));
            r.put("routeLocationName", s.name);
            records.add(r);
        }
        return ok(Store.page(records, req.page()));
    }

    private JSONObject getKeeperDetail(Req req) {
        String account = req.need("account");
        Store.Keeper k = Store.find(store.data.keepers, x -> x.account.equals(account));
        if (k == null) {
            throw new Req.Fail(UNKNOWN_KEEPER, "没有该用户");
        }
        JSONObject object = obj();
        object.put("name", k.name);
        object.put("account", k.account);
        object.put("phoneNumber", k.phone);
        object.put("idCardNo", k.idCardNo);
        object.put("streetNameStr", store.streetNames(k.streets));
        object.put("profileUrl", store.fileUrl(k.photo));
        return ok(object);
    }
}
