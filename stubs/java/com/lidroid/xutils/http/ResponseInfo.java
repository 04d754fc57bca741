/*
 * Stand-in for xUtils 2's ResponseInfo (xUtils is not served by any registry): what a finished
 * request hands to RequestCallBack.onSuccess; for a download, result is the written file.
 */
package com.lidroid.xutils.http;

/**
 * Only the result is carried here; xUtils 2's ResponseInfo also holds the status code and the
 * response headers.
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
