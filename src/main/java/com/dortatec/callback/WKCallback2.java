/*
 * Gives ZWKCallback an empty onFail, so subclasses need to implement only onSuccess.
 */
package com.dortatec.callback;

/**
* 回调，失败时不做处理
*/
public abstract class WKCallback2 implements ZWKCallback
{
	public void onFail(String content, String requestMessage)
	{
	}

	public abstract void onSuccess(String content, int code, String requestMessage);
}
