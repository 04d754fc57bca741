/*
 * Stand-in for xUtils 2's HttpException (xUtils is not served by any registry): handed to
 * RequestCallBack.onFailure; carries the HTTP status code, or 0 when the failure was not an
 * HTTP answer (for example a broken connection).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
