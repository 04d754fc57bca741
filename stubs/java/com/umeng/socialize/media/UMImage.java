/*
 * Stand-in for the Umeng share SDK's UMImage (no registry serves the SDK): an image to share,
 * given as a bitmap or as a url.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final Bitmap bitmap;
    private final String url;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.bitmap = null;
        this.url = url;
    }

    @Override
    public String toString() {
        return url != null ? "image " + url
                : bitmap != null ? "image " + bitmap.getWidth() + "x" + bitmap.getHeight() : "image (none)";
    }
}
