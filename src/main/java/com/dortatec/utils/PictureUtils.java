/*
 * Two image helpers. setImgByUrl hands a URL to the shared Universal Image Loader with the app's
 * default options plus optional placeholders, and saveBitmap writes a bitmap to a PNG file,
 * printing failures without telling the caller.
 */
package com.dortatec.utils;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortatec.App;
import com.dortatec.utils.img.ImageOptHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtils {

    /**
     * Loads url into iv. colorIndex 0.. picks the placeholder colour App.zw_colors[colorIndex % 5]
     * shown while loading and on failure; a negative colorIndex shows none. Safe off the main
     * thread.
     */
    public static void setImgByUrl(final String url, final ImageView iv, final int colorIndex) {
        // Off the main thread it reposts itself through T.runOnMain and returns at once, so
        // loading starts later rather than before the call returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            T.runOnMain(new Runnable() {
                @Override
                public void run() {
                    setImgByUrl(url, iv, colorIndex);
                }
            });
            return;
        }
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder()
                .cloneFrom(ImageOptHelper.getImgOptions());
        if (colorIndex >= 0) {
            // The index wraps over the array's length, so with five colours 7 picks entry 2; the
            // same entry is shown while loading, for an empty URL and on failure.
            int color = App.zw_colors[colorIndex % App.zw_colors.length];
            b.showImageOnLoading(color).showImageForEmptyUri(color).showImageOnFail(color);
        }
        ImageLoader.getInstance().displayImage(url, iv, b.build());
    }

    /** Writes bm to path as PNG, replacing the file; its folder is made if missing. */
    public static void saveBitmap(Bitmap bm, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 has no effect; FileOutputStream opens without
            // append, so any old content is replaced.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
