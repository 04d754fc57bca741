/*
 * Makes a smaller JPEG copy of an image file in three steps: a power-of-two sample size while
 * decoding, an exact scale to fit the box, and a quality loop against the byte limit. The bytes
 * then go to a new file under App.PICTURE_PATH. The singleton keeps no state between calls.
 */
package com.dortatec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortatec.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture file to fit a size and a byte count, into a new JPEG file.
 */
public class LGImgCompressor {

    private static LGImgCompressor instance;

    public static synchronized LGImgCompressor getInstance() {
        if (instance == null) {
            instance = new LGImgCompressor();
        }
        return instance;
    }

    /**
     * Scales the picture at srcPath down to fit maxW x maxH (keeping its shape) and lowers the
     * JPEG quality until it takes at most maxBytes (or the quality reaches 10). Returns the path
     * of the new file, or srcPath when the picture cannot be read or written.
     */
    public String compressImage(String srcPath, int maxW, int maxH, int maxBytes) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the dimensions, without allocating pixels; for an unreadable file outWidth
        // and outHeight are not positive, so srcPath is returned.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0 || maxW <= 0 || maxH <= 0) {
            return srcPath;
        }
        int sample = 1;
        // Doubles the sample while the halved image still covers the box both ways, so decoding
        // never drops below maxW x maxH; 4000x3000 into 1000x1000 stops at 2 (2000x1500), since 4
        // would leave only 750 rows.
        while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(srcPath, opts);
        if (bmp == null) {
            return srcPath;
        }
        // The remaining exact factor is capped at 1 so small images are not enlarged; 2000x1500
        // gives min(0.5, 0.67) = 0.5, which is 1000x750.
        float scale = Math.min(1f, Math.min((float) maxW / bmp.getWidth(), (float) maxH / bmp.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                    Math.max(1, Math.round(bmp.getHeight() * scale)), true);
            if (scaled != bmp) {
                bmp.recycle();
                bmp = scaled;
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 90;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        // Quality goes 90, 80 and so on down to 10, at most nine encodes; if even quality 10
        // exceeds maxBytes, that last result is written anyway.
        while (bos.size() > maxBytes && quality > 10) {
            quality -= 10;
            bos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        // The encoded bytes are already in bos, so the bitmap can be freed before the file is
        // written.
        bmp.recycle();

        File dir = new File(App.PICTURE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File out = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            bos.writeTo(fos);
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return srcPath;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
