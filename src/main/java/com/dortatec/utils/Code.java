/*
 * Generates a random four-character code and draws it into a 180×70 bitmap with shifted, rotated
 * glyphs and crossing lines. The code is kept on the single shared instance, so getCode returns
 * whatever the most recent createBitmap drew, whoever called it.
 */
package com.dortatec.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Picture captcha: createBitmap draws a new random code, getCode tells what it was.
 */
public class Code {

    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int LENGTH = 4;
    private static final int WIDTH = 180, HEIGHT = 70;
    private static final int FONT_SIZE = 48;
    private static final int LINES = 4;

    private static Code instance;

    private final Random random = new Random();
    private String code = "";

    public static synchronized Code getInstance() {
        if (instance == null) {
            instance = new Code();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE);
        paint.setFakeBoldText(true);
        // 180 / 5 gives 36px slots; only four are used, which leaves room for the random shift of
        // the last glyph.
        int step = WIDTH / (LENGTH + 1);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(randomColor());
            // Example for the last glyph: 108 + 18 plus 0 to 17 puts its left edge between 126 and
            // 143.
            float x = step * i + step / 2f + random.nextInt(step / 2);
            // The baseline is 35 + 16 = 51 plus a shift from -5 to 5.
            float y = HEIGHT / 2f + FONT_SIZE / 3f + random.nextInt(11) - 5;
            c.save();
            // Tilts each glyph by -15 to 15 degrees about its baseline point; save and restore
            // keep the tilt to that glyph.
            c.rotate(random.nextInt(31) - 15, x, y);
            c.drawText(String.valueOf(code.charAt(i)), x, y, paint);
            c.restore();
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINES; i++) {
            paint.setColor(randomColor());
            c.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bmp;
    }

    /** The code drawn by the last createBitmap. */
    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Channels stay below 160, darker than the 238 grey background, so glyphs and lines stay
        // visible.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
