/*
 * Stand-in for okhttputils (com.zhy.http.okhttp; not served by any registry): a small request
 * builder over okhttp3 (served). OkHttpUtils.get().url(u).addParams(k, v).addHeader(k, v).build()
 * gives a RequestCall to execute() at once or execute(callback) in the background; post() builds
 * the same way a form POST, its parameters in the body.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient client;

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** The client every request shares. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
