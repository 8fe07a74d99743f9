/*
 * Reads an image file at a power-of-two sample size chosen from its dimensions, and writes a
 * bitmap as a JPEG into the JVM temp directory.
 */
package com.solmelix.yipark.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class CompressImage {

    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /**
     * 按比例缩小读取图片
     */
    public static Bitmap getImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the width and height are read into options; no pixels
        // are decoded.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Keeps doubling while one more halving would still leave at least 480 wide or 800 tall;
        // for example, 3000x4000 stops at 4 and decodes to about 750x1000.
        while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH
                || options.outHeight / (sampleSize * 2) >= MAX_HEIGHT) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 把图片压缩为 JPEG 写入临时目录的文件，文件名带序号
     */
    public static File getFile(Bitmap bitmap, int index) {
        // Calls with the same index write to the same file.
        File file = new File(System.getProperty("java.io.tmpdir"), "compress_image_" + index + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 80 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
