/*
 * Static factories that each build a fresh DisplayImageOptions for the Universal Image Loader.
 * getCornerOptions copies getImgOptions through cloneFrom and changes only the displayer.
 * getCircleImgOptions_Nocache routes every loaded bitmap through CircleDisplayer, which draws a
 * new circular bitmap instead of showing the loaded one.
 */
package com.dortatec.utils.img;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Image loading options for the image loader.
 */
public class ImageOptHelper {

    /** Cached in memory and on disk (the gif view reads the disk cache file). */
    public static DisplayImageOptions getImgOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4 but has no alpha, so transparent areas
        // decode as opaque.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** As getImgOptions, with corners rounded by radiusPx. */
    public static DisplayImageOptions getCornerOptions(int radiusPx) {
        return new DisplayImageOptions.Builder()
                .cloneFrom(getImgOptions())
                .displayer(new RoundedBitmapDisplayer(radiusPx))
                .build();
    }

    /** Shown as a circle, never cached: for pictures that change under the same url. */
    public static DisplayImageOptions getCircleImgOptions_Nocache() {
        // Nothing is cached, so the picture is fetched again on every display.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new CircleDisplayer())
                .build();
    }

    /** For the full-screen picture viewer: full quality, scaled to the screen. */
    public static DisplayImageOptions getImgOptions2() {
        // considerExifParams applies the EXIF orientation, and EXACTLY decodes the image down to
        // the target view's size.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /** Crops the middle square of the bitmap into a circle. */
    private static class CircleDisplayer implements BitmapDisplayer {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // The side of the square is the shorter edge: a 400x300 bitmap gives 300.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix m = new android.graphics.Matrix();
            // Shifts the shader so that the middle square lines up with the canvas: for 400x300
            // the shift is (-50, 0), so source columns 50 to 350 are drawn.
            m.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
            shader.setLocalMatrix(m);
            paint.setShader(shader);
            // A circle inscribed in the square; the corners outside it stay transparent in the
            // ARGB_8888 output.
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            // loadedFrom is ignored, so the bitmap is shown the same way whether it comes from
            // memory, disk or the network.
            imageAware.setImageBitmap(out);
        }
    }
}
