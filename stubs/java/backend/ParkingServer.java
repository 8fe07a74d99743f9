package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's parking back end (API.HOST + "apiyipark/yipark_server/..."), which
 * can't be had here, and for the SMS gateway behind it: sign-up and reset codes are written to
 * this server's log as "SMS <phone> <code>" lines instead of being texted.
 *
 * Plain HTTP on 127.0.0.1; state in memory, loaded at start from /backend-seed.json on the class
 * path; every answer is worked out from that state and the request. Each request is logged as one
 * line. Uploaded files are kept and served back at GET apiyipark/yipark_server/files/NAME.
 * Start: java -Dyipark.port=8080 backend.ParkingServer (0 = a free port); it prints its address.
 */
public final class ParkingServer {

    static final String PREFIX = "/apiyipark/yipark_server/";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store;
    private final Map<String, Api.Call> calls = new HashMap<>();

    private ParkingServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        new Accounts(store).addTo(calls);
        new Parking(store).addTo(calls);
        new Paying(store).addTo(calls);
        new Cards(store).addTo(calls);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Loads the seed data and starts serving on 127.0.0.1 at the port (0 = any free port). */
    public static ParkingServer start(int port) throws IOException {
        Store store;
        try (InputStream in = ParkingServer.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) {
                throw new IOException("backend-seed.json is not on the class path");
            }
            store = Store.load(in);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ParkingServer server = new ParkingServer(http, store);
        store.baseUrl = server.baseUrl();
        http.start();
        return server;
    }

    /** The address API.HOST takes, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The last code texted to the phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    public static void main(String[] args) throws IOException {
        ParkingServer server = start(Integer.getInteger("yipark.port", 8080));
        System.out.println("Parking back end listening on " + server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String query = Req.query(exchange);
            System.out.println(method + " " + path + (query == null ? "" : "?" + URLDecoder.decode(query, StandardCharsets.UTF_8)));
            String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : null;
            if (name != null && method.equals("GET") && name.startsWith("files/")) {
                serveFile(exchange, name.substring("files/".length()));
                return;
            }
            Api.Call call = name == null ? null : calls.get(method + " " + name);
            if (call == null) {
                send(exchange, 404, Api.reply(404, "没有这个接口: " + method + " " + path, null));
                return;
            }
            Req req = new Req(exchange);
            JSONObject reply;
            synchronized (store) {
                try {
                    reply = call.answer(req);
                } catch (Req.Fail f) {
                    reply = Api.reply(f.code, f.getMessage(), null);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = Api.reply(500, "服务器错误: " + e, null);
                }
            }
            send(exchange, 200, reply);
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] content;
        synchronized (store) {
            content = store.files.get(name);
        }
        if (content == null) {
            send(exchange, 404, Api.reply(404, "文件不存在", null));
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        byte[] bytes = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
