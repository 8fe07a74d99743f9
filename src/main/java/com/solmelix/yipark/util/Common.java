/*
 * Helpers for network callbacks: two post a toast onto the main looper from any thread, and one
 * turns a response body into a JSONObject. When parsing fails or gives null, that helper returns
 * an error object instead, so callers can always read code and msg.
 */
package com.solmelix.yipark.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 网络请求的公共处理
 */
public class Common {

    /**
     * 请求失败时在主线程提示（OkHttp 的回调线程没有 Looper）
     */
    public static void failureMessage(final String message, final Context context) {
        // Each call makes a new Handler on the main looper; the toast runs later, so the context
        // must still be usable at that point.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The message is prefixed; for example, "timeout" is shown as "网络连接失败：timeout".
                Toast.makeText(context, "网络连接失败：" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 在主线程显示提示（OkHttp 的回调线程没有 Looper）
     */
    public static void showMessage(final String message, final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 把返回内容解析为 JSONObject；不是 JSON 对象时返回一个 code 不为 100 的错误对象
     */
    public static JSONObject tempResponseException(String body, Context context) {
        JSONObject joOut = null;
        try {
            joOut = JSON.parseObject(body);
        } catch (RuntimeException e) {
            joOut = null;
        }
        // Covers both a thrown parse error and a null parse result.
        if (joOut == null) {
            joOut = new JSONObject();
            joOut.put("code", -1);
            joOut.put("msg", "服务器返回数据错误");
        }
        return joOut;
    }
}
