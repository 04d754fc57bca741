/*
 * Stand-in for okhttputils (com.zhy.http.okhttp; not served by any registry): a small request
 * builder over okhttp3 (served). OkHttpUtils.get().url(u).addParams(k, v).addHeader(k, v).build()
 * gives a RequestCall to execute() at once or execute(callback) in the background.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient client;

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** The client every request shares. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
