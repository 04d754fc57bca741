/*
 * Stand-in for xUtils 2's RequestCallBack (xUtils is not served by any registry): the listener of
 * HttpUtils.download. Every method is called on the main thread: onStart, then onLoading as bytes
 * arrive, then onSuccess or onFailure; onStopped instead when HttpHandler.stop() ends the transfer.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** total is -1 when the server does not say the length. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public void onStopped() {
    }
}
