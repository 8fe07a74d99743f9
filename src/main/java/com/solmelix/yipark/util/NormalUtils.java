/*
 * Holds a single configuration getter that returns a constant.
 */
package com.solmelix.yipark.util;

/**
 * 常用配置
 */
public class NormalUtils {

    /**
     * 导航语音的 AppID：本项目没有，返回空
     */
    public static String getTTSAppID() {
        return "";
    }
}
