/*
 * onSuccess receives content, an int code and requestMessage; onFail receives the same without the
 * code.
 */
package com.dortatec.callback;

public interface ZWKCallback{
	public void onSuccess(String content, int code, String requestMessage);
	public void onFail(String content, String requestMessage);
}
