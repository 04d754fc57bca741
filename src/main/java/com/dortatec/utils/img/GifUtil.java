/*
 * Plays an animated GIF on a view by decoding it with Movie and redrawing a frame into a bitmap
 * every 16 ms on the handler's thread. One of the setIs overloads must supply the stream first:
 * directly, from a file, or from a url that is read from a cache file or downloaded. setGif then
 * decodes it, builds the bitmap and canvas, and starts the runnable that re-posts itself. The
 * frame shown is picked from the wall clock, so playback loops without a frame counter. While a
 * url is still downloading, setGif only stores the view, and the download callback calls it again.
 */
package com.dortatec.utils.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.dortatec.App;
import com.dortatec.utils.T;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import okhttp3.Call;

public class GifUtil {
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that builds this
     * GifUtil; every frame and view update runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Delay between frames: 1000 / 16 gives about 62 frames per second.
     */
    private final long delayMills = 16;
    private View view;
    private boolean isSrc;
    private Bitmap bitmap;
    private Canvas canvas;
    private Movie movie;
    private InputStream is;

    public GifUtil() {

    }

    /**
     * Re-posts itself after every frame, so playback keeps going until the handler's callbacks are
     * removed: setGif removes them when the view leaves its window, and posts it again when the
     * view is back.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            draw();
            handler.postDelayed(runnable, delayMills);
        }
    };

    /**
     * Renders the current frame into the shared bitmap and hands it to the view; setGif must
     * already have set canvas and movie.
     */
    private void draw() {
        canvas.save();
        long now = System.currentTimeMillis();
        // Maps the clock onto one loop of the animation: with a duration of 800 ms and now =
        // 10,000,250, 10,000,250 % 800 = 250, so the frame 250 ms in is drawn.
        movie.setTime((int) (now % movie.duration()));
        movie.draw(canvas, 0, 0);
        if (isSrc) {
            // When the view is not an ImageView the cast throws, and the bitmap is set as the
            // background instead.
            try {
                ((ImageView) view).setImageBitmap(bitmap);
            } catch (Exception e) {
                view.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }

        canvas.restore();
    }

    public GifUtil isSrc(boolean isSrc) {
        this.isSrc = isSrc;
        return this;
    }

    public void setGif(View view) {
        // The view is stored before the stream check so that a download still in progress can call
        // setGif with it once the file arrives.
        this.view = view;
        if (is == null) {
            return;
        }
        // Checked only once a stream exists; with no stream, a null view returns quietly above.
        if (view == null) {
            throw new RuntimeException("imagetView can not be null");
        }

        movie = Movie.decodeStream(is);

        if (movie == null) {
            throw new IllegalArgumentException("Illegal gif file");
        }

        // A GIF with no usable size stops here, with no bitmap and no playback.
        if (movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        // RGB_565 has no alpha channel, so each frame is drawn onto an opaque bitmap.
        bitmap = Bitmap.createBitmap(movie.width(), movie.height(),
                Bitmap.Config.RGB_565);
        canvas = new Canvas(bitmap);
        // Playback follows the window: detaching stops the frame loop, and attaching restarts it.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing first keeps a re-attach from leaving two loops posting in parallel.
                handler.removeCallbacks(runnable);
                handler.post(runnable);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(runnable);
            }
        });

        // Starts the loop right away, without waiting for an attach event.
        handler.post(runnable);
    }

    public GifUtil setIs(InputStream is) {
        this.is = is;
        return this;
    }

    /**
     * A file that cannot be opened leaves is null, so a later setGif returns without playing.
     */
    public GifUtil setIs(File file) {
        is = File2InputStream(file);
        return this;
    }

    public GifUtil setIs(String url) {
        // Uses the application instance as the context that supplies the cache directory.
        return setIs(App.getInstance(), url);
    }

    private GifUtil setIs(Context ctx, String url) {
        is = url2InputStream(ctx, url);
        return this;
    }

    private InputStream File2InputStream(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // The failure is only printed, and null is returned.
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Files are cached under the MD5 of the url in the external cache directory. When that file
     * exists, it is opened directly; else it is downloaded, and once it is in, it plays on the
     * view that setGif was given, or on the one it is given later.
     */
    private InputStream url2InputStream(Context context, String url) {
        // The MD5 of the url is the cache file name, so the same url maps to the same file on
        // every call.
        String name = T.md5(url);
        System.out.println(name);
        InputStream is = null;
        String path = context.getExternalCacheDir() + File.separator + name;
        File file = new File(path);
        if (file.exists()) {
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // The download is written to the same directory and name that the exists() check above
            // looks for, so the next call finds a completed download there.
            String rootdir = context.getExternalCacheDir().getAbsolutePath();
            OkHttpUtils//
                    .get()//
                    .url(url)//
                    .build()//
                    .execute(new FileCallBack(rootdir, name) {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(File file, int id) {
                            try {
                                // iss is a field, so the stream opened here is also what later
                                // calls of this method see in their download branch.
                                iss = new FileInputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Hands the new stream to this instance; playback starts at once only
                            // if setGif has already received a view.
                            GifUtil.this.is = iss;
                            if (view != null) {
                                setGif(view);
                            }
                        }
                    });
            is = iss;
        }
        // The download runs asynchronously, so in the download branch this returns what iss held
        // when the request was queued, not the file being fetched.
        return is;
    }

    /**
     * Shared by the download callback and url2InputStream; it is set only when a download
     * completes.
     */
    FileInputStream iss = null;
}
