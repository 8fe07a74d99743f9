/*
 * Produces a picture code. createBitmap picks four characters from digits and both letter cases,
 * stores them as the current code and draws them on a 200 by 80 bitmap with random colour, weight,
 * skew and offset, then adds four random lines. getCode returns the last drawn text, so it is null
 * before the first createBitmap. getInstance hands out one shared instance.
 */
package com.solmelix.yipark.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码
 */
public class IdentifyingCode {

    private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int CODE_LENGTH = 4;
    private static final int LINE_NUMBER = 4;

    private static IdentifyingCode instance;

    private final Random random = new Random();
    private String code;

    public static synchronized IdentifyingCode getInstance() {
        if (instance == null) {
            instance = new IdentifyingCode();
        }
        return instance;
    }

    /**
     * 生成新的验证码并画成图片
     */
    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            paint.setFakeBoldText(random.nextBoolean());
            // nextInt(11) gives 0 to 10, so the skew runs from -0.5 to 0.5 in steps of 0.1.
            paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
            // The multiplication happens before the integer division, giving offsets 0, 42, 85 and
            // 127. The characters therefore start near x 15, 57, 100 and 142, each moved right by
            // 0 to 9.
            float x = 15 + i * (WIDTH - 30) / CODE_LENGTH + random.nextInt(10);
            // Baseline between 52 and 67: 80 * 0.65 is 52, and nextInt(16) adds 0 to 15.
            float y = HEIGHT * 0.65f + random.nextInt(HEIGHT / 5);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_NUMBER; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /**
     * 最近一次画出的验证码
     */
    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel stays below 160, so text and lines stay darker than the 238 grey
        // background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
