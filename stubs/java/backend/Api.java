// Part of the stand-in for the app's parking back end, which can't be had here (see ParkingServer).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** A group of the back end's calls; each call answers {code, msg, object}. */
abstract class Api {

    /** One call: the request in, the whole reply out. */
    interface Call {
        JSONObject answer(Req req);
    }

    static final int OK = 100;
    /** A rule of the call was broken; the app shows the msg. */
    static final int FAIL = 400;

    final Store store;

    Api(Store store) {
        this.store = store;
    }

    /** Puts this group's calls under keys "METHOD path", e.g. "GET user/getUser". */
    abstract void addTo(Map<String, Call> calls);

    static JSONObject reply(int code, String msg, Object object) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("object", object);
        if (code == 500) {
            reply.put("error", msg);
        }
        return reply;
    }

    static JSONObject ok(Object object) {
        return reply(OK, "成功", object);
    }

    /** The user with this id (a number, or its text), or the call fails. */
    Store.User user(Object id) {
        Store.User user = null;
        try {
            user = id == null ? null : store.user(Long.parseLong(id.toString().trim()));
        } catch (NumberFormatException e) {
            // not a user id
        }
        if (user == null) {
            throw fail("用户不存在");
        }
        return user;
    }

    static Req.Fail fail(String msg) {
        return new Req.Fail(FAIL, msg);
    }

    static JSONObject obj() {
        return new JSONObject(true);
    }
}
