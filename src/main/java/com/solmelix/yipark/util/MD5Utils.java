/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the digest as hex text.
 */
package com.solmelix.yipark.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密
 */
public class MD5Utils {

    /**
     * 返回文本 UTF-8 字节的 32 位小写十六进制 MD5
     */
    public static String md5Password(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff turns the signed byte into 0 to 255, and %02x pads it, so -1 becomes "ff"
                // and 5 becomes "05"; 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers need no checked handling.
            throw new IllegalStateException(e);
        }
    }
}
