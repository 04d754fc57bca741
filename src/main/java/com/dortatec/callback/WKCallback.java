/*
 * Implements onFail so that null content or the exact text "无数据" is ignored, while any other
 * content logs requestMessage through L.e.
 */
package com.dortatec.callback;

import com.dortatec.utils.L;

/**
* 回调，失败时记录请求信息（“无数据”除外）
*/
public abstract class WKCallback implements ZWKCallback
{
	public void onFail(String content, String requestMessage)
	{
		// The null test runs first so that equals is never called on a null content.
		if (content == null || content.equals("无数据")) {
			return;
		}
		L.e(requestMessage);
	}

	public abstract void onSuccess(String content, int code, String requestMessage);
}
