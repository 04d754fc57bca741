/*
 * Stand-in for xUtils 2's HttpHandler (xUtils is not served by any registry): one running
 * download, made by HttpUtils.download. It fetches with okhttp3 on a background thread and
 * reports to its RequestCallBack on the main thread. HTTP 416 (the resumed range starts at the
 * end of the file) is reported as onFailure with the message DOWNLOADED_COMPLETELY. stop()
 * cancels the transfer and calls onStopped; no other callback follows it.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpHandler<T> implements Runnable {

    public static final String DOWNLOADED_COMPLETELY = "maybe the file has downloaded completely";

    /**
     * Progress is reported at most once a second, a fixed rate here, whereas xUtils 2 takes the
     * interval from RequestCallBack.getRate(), which defaults to 1000 ms.
     */
    private static final long LOADING_INTERVAL_MS = 1000;
    private static final Pattern FILENAME = Pattern.compile("filename\\*?=\"?(?:UTF-8'')?([^\";]+)\"?",
            Pattern.CASE_INSENSITIVE);

    private final OkHttpClient client;
    private final String url;
    private final File target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<File> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean stopped;
    private volatile boolean ended;
    private volatile Call call;

    public HttpHandler(OkHttpClient client, String url, File target, boolean autoResume,
                       boolean autoRename, RequestCallBack<File> callback) {
        this.client = client;
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callback = callback;
    }

    /** Ends the transfer; onStopped runs at once when called on the main thread, else is posted. */
    public void stop() {
        synchronized (this) {
            if (stopped || ended) {
                return;
            }
            stopped = true;
        }
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStopped();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStopped();
                }
            });
        }
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        Response response = null;
        try {
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long existing = autoResume && target.isFile() ? target.length() : 0;
            Request.Builder builder = new Request.Builder().url(url);
            if (existing > 0) {
                builder.header("Range", "bytes=" + existing + "-");
            }
            synchronized (this) {
                if (stopped) {
                    return;
                }
                call = client.newCall(builder.build());
            }
            response = call.execute();
            int code = response.code();
            if (code == 416) {
                fail(new HttpException(DOWNLOADED_COMPLETELY), DOWNLOADED_COMPLETELY);
                return;
            }
            if (!response.isSuccessful()) {
                String msg = response.message();
                if (msg == null || msg.length() == 0) {
                    msg = "HTTP " + code;
                }
                fail(new HttpException(msg), msg);
                return;
            }
            boolean append = code == 206 && existing > 0;
            if (!append) {
                existing = 0;
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            final long total = length < 0 ? -1 : existing + length;
            long current = existing;
            long lastReport = 0;
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(target, append);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (stopped) {
                        return;
                    }
                    out.write(buf, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= LOADING_INTERVAL_MS) {
                        lastReport = now;
                        loading(total, current);
                    }
                }
            } finally {
                out.close();
            }
            loading(total < 0 ? current : total, current);
            File result = target;
            if (autoRename) {
                result = rename(response.header("Content-Disposition"));
            }
            final ResponseInfo<File> info = new ResponseInfo<File>(result);
            end(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(info);
                }
            });
        } catch (IOException | RuntimeException e) {
            if (!stopped) {
                String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                fail(new HttpException(e), msg);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private File rename(String disposition) {
        if (disposition == null) {
            return target;
        }
        Matcher m = FILENAME.matcher(disposition);
        if (!m.find()) {
            return target;
        }
        String name = new File(m.group(1).trim()).getName();
        File renamed = new File(target.getAbsoluteFile().getParentFile(), name);
        if (name.length() == 0 || renamed.exists() || !target.renameTo(renamed)) {
            return target;
        }
        return renamed;
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current, false);
            }
        });
    }

    private void fail(final HttpException error, final String msg) {
        end(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, msg);
            }
        });
    }

    /** Delivers the last callback unless stop() came first. */
    private void end(final Runnable r) {
        synchronized (this) {
            if (stopped) {
                return;
            }
            ended = true;
        }
        post(r);
    }

    private void post(final Runnable r) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    r.run();
                }
            }
        });
    }
}
