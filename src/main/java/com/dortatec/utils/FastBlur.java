/*
 * Blurs a bitmap either in place or on a copy. doBlur reads every pixel into an int array and runs
 * three rounds of a horizontal then a vertical boxBlur, passing the pixels back and forth between
 * two arrays, then writes them back. index maps a line and a position to the row-major array, and
 * clamp repeats the edge pixels.
 */
package com.dortatec.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with three passes of a box blur, which comes close to a Gaussian blur.
 */
public class FastBlur {

    /**
     * Returns src blurred by radius px. With canReuseInBitmap and a mutable src, src itself is
     * blurred and returned; otherwise a copy is.
     */
    public Bitmap doBlur(Bitmap src, int radius, boolean canReuseInBitmap) {
        Bitmap bmp = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns bmp unblurred, which is still a copy when src could not be
        // reused; a null result from copy is returned as is.
        if (radius < 1 || bmp == null) {
            return bmp;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bmp.getPixels(pix, 0, w, 0, 0, w, h);
        // Each round uses a third of the radius; radius 9 gives r 3 and a 7-pixel window, and
        // radii 1 to 5 all give r 1.
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, r, true);
            boxBlur(tmp, pix, w, h, r, false);
        }
        bmp.setPixels(pix, 0, w, 0, 0, w, h);
        return bmp;
    }

    /** One pass along rows (horizontal) or columns, from in to out, with a window of 2r+1. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, rr = 0, g = 0, b = 0;
            // Primes the running sums with the 2r+1 pixels centred on position 0; positions before
            // the start repeat the first pixel.
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, clamp(i, len), w, horizontal)];
                a += p >>> 24;
                rr += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Each channel is the window's sum divided by its size and truncated; >>> 24 keeps
                // alpha unsigned, so opaque pixels do not go negative.
                out[index(line, i, w, horizontal)] = ((a / window) << 24) | ((rr / window) << 16)
                        | ((g / window) << 8) | (b / window);
                // Slides the window one step by dropping the pixel at i-r and adding the one at
                // i+r+1, so a line costs the same whatever r is.
                int pOut = in[index(line, clamp(i - r, len), w, horizontal)];
                int pIn = in[index(line, clamp(i + r + 1, len), w, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                rr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
