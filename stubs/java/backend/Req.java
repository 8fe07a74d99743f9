// Part of the stand-in for the app's parking back end, which can't be had here (see ParkingServer).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request to the back-end replacement: its parameters (query string and form body) and body. */
final class Req {

    /** A failed call: the code and msg the reply carries. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        final String name, fileName;
        final byte[] content;

        Part(String name, String fileName, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.content = content;
        }
    }

    final Map<String, String> params = new HashMap<>();
    private final byte[] body;
    private final String contentType;

    Req(HttpExchange exchange) throws IOException {
        body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        contentType = type == null ? "" : type;
        parse(query(exchange));
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    /**
     * The raw query string. The server reads the request line as ISO-8859-1, so raw UTF-8 bytes in
     * it (curl sends "京A12345" unencoded; OkHttp encodes it) are turned back into text.
     */
    static String query(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return query == null || query.chars().allMatch(c -> c < 0x80) ? query
                : new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private void parse(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The parameter, or null when it is missing or empty. */
    String opt(String name) {
        String value = params.get(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    String need(String name) {
        String value = opt(name);
        if (value == null) {
            throw new Fail(400, "缺少参数" + name);
        }
        return value;
    }

    long needLong(String name) {
        return toLong(name, need(name));
    }

    Long optLong(String name) {
        String value = opt(name);
        return value == null ? null : toLong(name, value);
    }

    Double optDouble(String name) {
        String value = opt(name);
        try {
            return value == null ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数" + name + "格式不正确");
        }
    }

    int page() {
        Long page = optLong("page");
        return page == null ? 1 : page.intValue();
    }

    private static long toLong(String name, String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数" + name + "格式不正确");
        }
    }

    /** The body as a JSON object; a body that isn't one fails with code 500. */
    JSONObject json() {
        try {
            JSONObject object = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            if (object == null) {
                throw new Fail(500, "请求体为空");
            }
            return object;
        } catch (RuntimeException e) {
            throw e instanceof Fail ? e : new Fail(500, "请求体不是JSON: " + e.getMessage());
        }
    }

    /** The parts of a multipart/form-data body, in order. */
    List<Part> parts() {
        int at = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/form-data") || at < 0) {
            throw new Fail(400, "请求体不是multipart/form-data");
        }
        String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps bytes to chars one to one, so the file contents survive the round trip.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        List<Part> parts = new ArrayList<>();
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int start = pos + delimiter.length() + 2;
            int next = text.indexOf("\r\n" + delimiter, start);
            int split = text.indexOf("\r\n\r\n", start);
            if (next < 0 || split < 0 || split > next) {
                throw new Fail(400, "multipart请求体格式不正确");
            }
            String headers = text.substring(start, split);
            byte[] content = text.substring(split + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(new Part(attribute(headers, "name"), attribute(headers, "filename"), content));
            pos = next + 2;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        String key = "; " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            return null;
        }
        String value = headers.substring(at + key.length(), headers.indexOf('"', at + key.length()));
        return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
