/*
 * Stand-in for xUtils 2's HttpException (xUtils is not served by any registry): handed to
 * RequestCallBack.onFailure when a request fails.
 */
package com.lidroid.xutils.exception;

/**
 * No status code is kept here, unlike xUtils 2's HttpException, which carries one that
 * getExceptionCode() returns.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
