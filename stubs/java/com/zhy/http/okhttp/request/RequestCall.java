/*
 * Stand-in for okhttputils' RequestCall (not served by any registry): one GET, or one form POST,
 * over okhttp3.
 * execute() runs it on the calling thread and returns the response whatever its code.
 * execute(callback) runs it in the background: a 2xx response goes through
 * callback.parseNetworkResponse there, then onResponse runs on the main thread; any other code or
 * an I/O error goes to onError on the main thread.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike the library's RequestCall, this one has no readTimeOut, writeTimeOut, connTimeOut or
 * cancel(). Every call uses the shared client's defaults and cannot be cancelled through this
 * class.
 */
public class RequestCall {

    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final int id;
    private final boolean form;

    public RequestCall(String url, Map<String, String> params, Map<String, String> headers, int id) {
        this(url, params, headers, id, false);
    }

    /** form: the parameters go as a form POST body, not in the url's query. */
    public RequestCall(String url, Map<String, String> params, Map<String, String> headers, int id, boolean form) {
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.id = id;
        this.form = form;
    }

    public Response execute() throws IOException {
        return newCall().execute();
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Call call;
        try {
            call = newCall();
        } catch (final IOException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, e, id);
                }
            });
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call c, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(c, e, id);
                    }
                });
            }

            @Override
            public void onResponse(final Call c, Response response) {
                try {
                    // Here any non-2xx code is an error. The library instead asks
                    // Callback.validateReponse, which a subclass can override to accept other
                    // codes.
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code is: " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(c, e, id);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private Call newCall() throws IOException {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            throw new IOException("bad url: " + url);
        }
        HttpUrl.Builder u = parsed.newBuilder();
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (form) {
                body.add(p.getKey(), p.getValue());
            } else {
                u.addQueryParameter(p.getKey(), p.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(u.build());
        if (form) {
            request.post(body.build());
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            if (h.getValue() != null) {
                request.header(h.getKey(), h.getValue());
            }
        }
        return OkHttpUtils.getOkHttpClient().newCall(request.build());
    }
}
