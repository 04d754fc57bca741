/*
 * Exposes @JavascriptInterface methods to page scripts, each returning a value: T.getToken(null),
 * the fixed "android", App.Agent, or the stored "username" string defaulting to empty; fenxiang
 * only passes a message to T.toast.
 */
package com.dortatec.callback;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.dortatec.App;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;

public class Dortatec
{
	public Dortatec ()
	{
	}

	public void setActivity (Activity act)
	{
	}

	@JavascriptInterface
	public String getToken ()
	{

		return T.getToken(null);
	}

	@JavascriptInterface
	public String getPlatfrom ()
	{
		return "android";
	}

	/* 渠道商 */
	@JavascriptInterface
	public String getAgent_id ()
	{
		return App.Agent;
	}


	@JavascriptInterface
	public String getPhone ()
	{
		return SPUtil.getString("username", "");
	}
	
	@JavascriptInterface
	public void fenxiang ()
	{
		T.toast("启动分享..");
	}

}
