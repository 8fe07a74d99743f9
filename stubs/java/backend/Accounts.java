// Part of the stand-in for the app's parking back end, which can't be had here (see ParkingServer).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Accounts: SMS codes, sign-up, password reset, log-in, name, plates, uploads, complaints. */
final class Accounts extends Api {

    static final int WRONG_LOGIN = 30004;
    private final SecureRandom random = new SecureRandom();

    Accounts(Store store) {
        super(store);
    }

    @Override
    void addTo(Map<String, Call> calls) {
        calls.put("GET user/getValidCode", this::getValidCode);
        calls.put("POST user/userSignUp", this::userSignUp);
        calls.put("PUT user/resetPassword", this::resetPassword);
        calls.put("GET user/getUser", this::getUser);
        calls.put("PUT user/updateUser", this::updateUser);
        calls.put("DELETE user/deleteUserPlate", this::deleteUserPlate);
        calls.put("POST upload/uploadFiles", this::uploadFiles);
        calls.put("POST user/addUserCarVerify", this::addUserCarVerify);
        calls.put("POST user/addUserComplaints", this::addUserComplaints);
        calls.put("GET user/findCar", this::findCar);
    }

    /** Makes a 6-digit code for a new session and "texts" it: a line in the log. */
    private JSONObject getValidCode(Req req) {
        String phone = req.need("phoneNumber");
        int type = (int) req.needLong("type");
        if (!phone.matches("1\\d{10}")) {
            throw fail("手机号格式不正确");
        }
        if (type != 0 && type != 1) {
            throw fail("验证码类型不正确");
        }
        boolean known = store.userByAccount(phone) != null;
        if (type == 0 && known) {
            throw fail("该手机号已注册");
        }
        if (type == 1 && !known) {
            throw fail("该手机号未注册");
        }
        Store.Session session = new Store.Session();
        session.phone = phone;
        session.type = type;
        session.code = String.format("%06d", random.nextInt(1_000_000));
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(sessionId, session);
        store.lastSms.put(phone, session.code);
        System.out.println("SMS " + phone + " " + session.code);
        JSONObject object = obj();
        object.put("sessionId", sessionId);
        return ok(object);
    }

    /** Checks the code sent for that session and phone; a used code is spent. */
    private void checkCode(String sessionId, String phone, String code, int type) {
        Store.Session session = sessionId == null ? null : store.sessions.get(sessionId);
        if (session == null || session.type != type || !session.phone.equals(phone)) {
            throw fail("请先获取验证码");
        }
        if (!session.code.equals(code)) {
            throw fail("验证码错误");
        }
        store.sessions.remove(sessionId);
    }

    private JSONObject userSignUp(Req req) {
        JSONObject body = req.json();
        String phone = body.getString("phoneNumber");
        String password = body.getString("password");
        if (phone == null || password == null || password.isEmpty()) {
            throw fail("手机号和密码不能为空");
        }
        checkCode(body.getString("sessionId"), phone, body.getString("code"), 0);
        if (store.userByAccount(phone) != null) {
            throw fail("该手机号已注册");
        }
        Store.User user = new Store.User();
        user.id = Store.nextId(store.data.users, u -> u.id);
        user.account = phone;
        user.password = password.toLowerCase();
        user.name = "";
        store.data.users.add(user);
        return reply(OK, "注册成功", null);
    }

    private JSONObject resetPassword(Req req) {
        String phone = req.need("parkUserAccount");
        String password = req.need("parkUserPassword");
        checkCode(req.opt("sessionId"), phone, req.opt("code"), 1);
        Store.User user = store.userByAccount(phone);
        if (user == null) {
            throw fail("该手机号未注册");
        }
        user.password = password.toLowerCase();
        return reply(OK, "修改成功", null);
    }

    private JSONObject getUser(Req req) {
        Store.User user = store.userByAccount(req.need("phoneNumber"));
        if (user == null || !user.password.equalsIgnoreCase(req.need("password"))) {
            throw new Req.Fail(WRONG_LOGIN, "手机号或密码错误");
        }
        JSONObject object = obj();
        object.put("parkUserId", user.id);
        object.put("parkUserAccount", user.account);
        object.put("parkUserName", user.name);
        object.put("parkUserLicensePlate", String.join(",", user.plates));
        return ok(object);
    }

    private JSONObject updateUser(Req req) {
        JSONObject body = req.json();
        Store.User user = user(body.getString("parkUserId"));
        if (!user.password.equalsIgnoreCase(String.valueOf(body.getString("parkUserPassword")))) {
            throw fail("密码错误");
        }
        String name = body.getString("parkUserName");
        if (name == null || name.trim().isEmpty()) {
            throw fail("用户名不能为空");
        }
        user.name = name.trim();
        return reply(OK, "修改成功", null);
    }

    private JSONObject deleteUserPlate(Req req) {
        Store.User user = user(req.need("userId"));
        if (!user.plates.remove(req.need("plate"))) {
            throw fail("该车牌未绑定");
        }
        return reply(OK, "删除成功", null);
    }

    /** Keeps each "files" part and answers their addresses in part order. */
    private JSONObject uploadFiles(Req req) {
        List<Req.Part> parts = req.parts();
        String type = "0";
        for (Req.Part part : parts) {
            if ("type".equals(part.name)) {
                type = new String(part.content, java.nio.charset.StandardCharsets.UTF_8).trim();
            }
        }
        JSONArray addresses = new JSONArray();
        for (Req.Part part : parts) {
            if ("files".equals(part.name) && part.fileName != null) {
                addresses.add(store.saveFile(type.replaceAll("\\W", ""), part.fileName, part.content));
            }
        }
        if (addresses.isEmpty()) {
            throw fail("没有上传文件");
        }
        return ok(addresses);
    }

    /** Records the request and binds the plate (nobody reviews it here). */
    private JSONObject addUserCarVerify(Req req) {
        JSONObject body = req.json();
        Store.User user = user(body.getString("userId"));
        String plate = body.getString("plate");
        if (plate == null || plate.trim().isEmpty()) {
            throw fail("车牌号不能为空");
        }
        plate = plate.trim().toUpperCase();
        if (body.getString("platePhoto") == null || body.getString("driverLicensePhoto") == null) {
            throw fail("请上传车牌照片和驾驶证照片");
        }
        Store.User owner = store.plateOwner(plate);
        if (owner == user) {
            throw fail("该车牌已绑定");
        }
        if (owner != null) {
            throw fail("该车牌已被其他用户绑定");
        }
        body.put("time", Store.fmt(System.currentTimeMillis()));
        store.carVerifies.add(body);
        user.plates.add(plate);
        return reply(OK, "提交成功", null);
    }

    private JSONObject addUserComplaints(Req req) {
        JSONObject body = req.json();
        user(body.getString("userId"));
        String description = body.getString("description");
        if (description == null || description.trim().isEmpty()) {
            throw fail("问题描述不能为空");
        }
        body.put("time", Store.fmt(System.currentTimeMillis()));
        store.complaints.add(body);
        return reply(OK, "提交成功", null);
    }

    /** Where the plate is parked now, or null. */
    private JSONObject findCar(Req req) {
        String plate = req.need("plate");
        Store.Order order = store.data.orders.stream().filter(o -> o.plate.equals(plate) && o.end == null)
                .max(Comparator.comparingLong(o -> o.start)).orElse(null);
        if (order == null) {
            return ok(null);
        }
        JSONObject object = obj();
        object.put("plate", order.plate);
        object.put("streetName", store.street(order.streetId).name);
        object.put("parkSpace", order.space);
        object.put("parkStartTime", Store.fmt(order.start));
        return ok(object);
    }
}
