/*
 * Stand-in for android-gif-drawable's GifDrawable (the served library needs its native decoder,
 * which cannot load here): shows the first frame of the GIF file, decoded with
 * android.graphics.BitmapFactory. It does not animate, so start() has nothing to do.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(String filePath) throws IOException {
        super(Resources.getSystem(), decode(filePath));
    }

    private static Bitmap decode(String filePath) throws IOException {
        if (filePath == null || !new File(filePath).isFile()) {
            throw new FileNotFoundException("no file " + filePath);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("cannot decode image " + filePath);
        }
        return bitmap;
    }

    /**
     * Does nothing here, since only the first frame is drawn; the library's start() plays the
     * animation.
     */
    public void start() {
    }
}
