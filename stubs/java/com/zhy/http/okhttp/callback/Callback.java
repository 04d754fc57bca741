/*
 * Stand-in for okhttputils' Callback (not served by any registry): what RequestCall.execute(cb)
 * reports to. parseNetworkResponse runs on the background thread; onResponse and onError run on
 * the main thread. id is the request's id (0), not an HTTP code.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Lacks the library's onBefore, onAfter, inProgress and validateReponse hooks.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** call is null when the request could not be made (for example a bad url). */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
