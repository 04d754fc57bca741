/*
 * Stand-in for xUtils 2's HttpUtils (xUtils is not served by any registry): file downloads over
 * okhttp3. Each download runs on its own background thread; its RequestCallBack hears of it on
 * the main thread. See HttpHandler for resume, rename and stop.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import okhttp3.OkHttpClient;

public class HttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public HttpUtils() {
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume,
                                      RequestCallBack<File> callback) {
        return download(url, target, autoResume, false, callback);
    }

    /**
     * Downloads url into the file target. With autoResume and an existing target the request asks
     * only for the missing bytes (Range) and appends them. With autoRename the file takes the name
     * the server gives in Content-Disposition, when it gives one.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume,
                                      boolean autoRename, RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(CLIENT, url, new File(target),
                autoResume, autoRename, callback);
        // Each download gets a new thread, with no limit on how many run at once. xUtils 2 runs
        // downloads on a shared thread pool.
        new Thread(handler, "HttpUtils-download").start();
        return handler;
    }
}
