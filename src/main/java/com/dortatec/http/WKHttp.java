/*
 * Builds a GET or form POST carrying the shared agent, platform and token parameters, runs it on a
 * background thread, and delivers the outcome to a ZWKCallback on the main thread through a
 * handler. Calls must go in order: post() or get() creates params, addParams() extends it, then
 * ok() executes. A 410 response triggers one login with the stored account and a retry of the same
 * builder. Results travel as ObjectStruct messages whose what is SEND_SUCCESS or SEND_FAIL.
 */
package com.dortatec.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dortatec.App;
import com.dortatec.bean.ErrorBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.model.info.Urls;
import com.dortatec.utils.L;
import com.dortatec.utils.New;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;
import com.dortatec.utils.UserControl;
import com.dortatec.utils.WeakRefHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WKHttp {
	public static final int SEND_SUCCESS = 1;
	public static final int SEND_FAIL = 2;

	public int msgwhat;
	public OkHttpRequestBuilder params;
	/**
	 * Set by post() and never reset, so any later get call on the same instance also builds a
	 * POST.
	 */
	private boolean post;
	/**
	 * Set before the first re-login, so a second 410 on this instance is reported as an ordinary
	 * error instead of looping.
	 */
	private boolean reLogged;

	private Handler wkhandler;
	/**
	 * Runs on the main looper. A 200 response can still end in onFail when data is an empty object
	 * or array, or when data.pagination.total is 0. For example,
	 * {"data":{"pagination":{"total":0}}} yields onFail("无数据", content).
	 */
	private Handler.Callback mCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == SEND_FAIL) {
				ObjectStruct ost = (ObjectStruct) msg.obj;
				ost.callBack.onFail(ost.content, ost.requestMessage);
			} else if (msg.what == SEND_SUCCESS) {
				ObjectStruct ost = (ObjectStruct) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(ost.content);
					Object data = jsonObject.opt("data");
					// When data is absent, opt returns null and String.valueOf gives "null", which
					// matches neither case, so the response goes on to onSuccess.
					if (String.valueOf(data).equals("{}")
							|| String.valueOf(data).equals("[]")) {
						ost.callBack.onFail("无数据", ost.content);
					} else {
						if (data instanceof JSONObject && ((JSONObject)data).has("pagination")) {
							int total = ((JSONObject)data).optJSONObject("pagination").optInt("total");
							if (total == 0) {
								ost.callBack.onFail("无数据", ost.content);
								return true;
							}
						}
						ost.callBack.onSuccess(ost.content, ost.code, ost.requestMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike the empty-data cases, this path passes the request string as the
					// second argument, not the body.
					ost.callBack.onFail("无数据!", ost.requestMessage);
				}
			}
			return true;
		}
	};

	public WKHttp get(String url) {
		return get(url, false, true);
	}

	/** As get(url), but the parameters go in the body of a form POST, not in the url. */
	public WKHttp post(String url) {
		// The flag has to be set before get runs, because get reads it to choose
		// OkHttpUtils.post().
		post = true;
		return get(url);
	}
	
	public WKHttp get(String url,boolean hasHead) {
		return get(url, false, hasHead);
	}

	public WKHttp get(String url, boolean noToken, boolean hasHead) {
		// Replaces any earlier builder, so parameters added before this call are lost.
		params = post ? OkHttpUtils.post() : OkHttpUtils.get();
		params.url(url);
		if (hasHead) {
			params.addHeader("Authorization", Urls.base64EncodedCredentials);
		}
		params.addParams("agent_id", App.Agent);
		params.addParams("platform", "android");
		params.addParams("android", "1");
		String token = T.getToken("");
		// The token is sent only when T.getToken returns a non-empty value and noToken is false.
		if(!TextUtils.isEmpty(token)) {
			if (!noToken) {
				params.addParams("access_token", token);
			}
		}
		return this;
	}

	public WKHttp addParams(String key, Object value) {
		// A key of "map", in any case, means value is a Map and each of its entries is added.
		// Other values are turned into strings with + "", so null becomes "null". A value that is
		// not a Map ends in the catch and adds nothing.
		if (!key.equalsIgnoreCase("map")) {
			params.addParams(key, value + "");
		} else {
			try {
				Map<String, Object> map = (Map<String, Object>) value;
				Set<String> keySet = map.keySet();
				for (String string : keySet) {
					params.addParams(string, map.get(string) + "");
				}
			} catch (Exception e) {
				System.out.println("key为map，value必须传Map<String, Object>对象");
			}
		}
		return this;
	}

	public void ok(final ZWKCallback call) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The handler is created on the worker thread but bound to the main looper, so
				// mCallback runs on the UI thread. It must exist before ok2, because every path
				// reports through it.
				wkhandler = new WeakRefHandler(mCallback, Looper.getMainLooper());
				ok2(call);
			}

		}).start();
	}

	private void ok2(final ZWKCallback call) {
		ObjectStruct ost;
		Response response = null;
		String requestMessage = "";
		try {
			// Blocking execute on the worker thread. Any failure here becomes "网络状态不佳" with an
			// empty request string.
			response = params.build().execute();
			requestMessage  = response.request().toString();
		} catch (Exception e) {
			e.printStackTrace();
			ost = new ObjectStruct(SEND_FAIL);
			ost.callBack = call;
			ost.content = "网络状态不佳";
			ost.requestMessage = "";
			wkhandler.sendMessage(ost.getMessage());
			return ;
		}
		L.e("requestMessage : "+requestMessage);
		try {
			// Only exactly 200 counts as success; every other status, other 2xx codes included,
			// goes to the error branch.
			if (response.code() == 200) {
				String responseString = response.body().string();
				ost = new ObjectStruct(SEND_SUCCESS);
				ost.callBack = call;
				ost.content = responseString;
				ost.code = response.code();
				ost.requestMessage = requestMessage;
				wkhandler.sendMessage(ost.getMessage());
			} else if (response.code() == 410 && !reLogged) {
				// token expired: log in again with the stored account, then retry once
				System.out.println("410token过期");
				Login_ReTry(call, requestMessage);
			} else {
				String string = response.body().string();
				System.out.println("错误码：" + response.code());
				System.out
						.println("错误请求串：" + response.request().toString());
				System.out.println("错误信息：" + string);
				ErrorBean err = New.parseInfo(string, ErrorBean.class);
				ost = new ObjectStruct(SEND_FAIL);
				ost.callBack = call;
				// The error body is parsed as an ErrorBean, and its description is shown. If
				// parsing yields null, the generic network message is used.
				ost.content = err == null ? "网络状态不佳" : err.error_description;
				ost.code = response.code();
				ost.requestMessage = requestMessage;
				wkhandler.sendMessage(ost.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("解析出错");
			ost = new ObjectStruct(SEND_FAIL);
			ost.callBack = call;
			ost.content = "网络状态不佳";
			ost.requestMessage = requestMessage;
			wkhandler.sendMessage(ost.getMessage());
		}
	}

	/**
	 * Runs on the same worker thread as ok2. reLogged is set before the login so that the nested
	 * ok2 cannot re-enter here.
	 */
	private void Login_ReTry(ZWKCallback call, String requestMessage) {
		System.out.println("token过期，重登");
		reLogged = true;
		String user = SPUtil.getString("username", "");
		String pw = SPUtil.getString("password", "");
		try {
			Response response = OkHttpUtils.post().url("https://app.example/api/users/login")
					.addHeader("Authorization", Urls.base64EncodedCredentials)
					.addParams("agent_id", App.Agent)
					.addParams("platform", "android")
					.addParams("account", user)
					.addParams("password", pw).build().execute();
			if (response.code() == 200) {
				String loginJson = response.body().string();
				String token = loginSuccess(loginJson,user,pw);
				System.out.println("登录成功，改掉请求串中的token");
				// ok2 builds the request again from params, so the retried call uses this builder
				// with the new token added.
				params.addParams("access_token", "" + token);
				ok2(call);
			} else {
				String string = response.body().string();
				ErrorBean err = New.parseInfo(string, ErrorBean.class);
				ObjectStruct ost = new ObjectStruct(SEND_FAIL);
				ost.callBack = call;
				ost.content = err == null ? "网络状态不佳" : err.error_description;
				ost.code = response.code();
				ost.requestMessage = response.request().toString();
				wkhandler.sendMessage(ost.getMessage());
				if (err != null) {
					System.out.println(err.error);
					System.out.println(err.error_description);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Login_ReTry解析出错");
			ObjectStruct ost = new ObjectStruct(SEND_FAIL);
			ost.callBack = call;
			ost.content = "网络状态不佳";
			ost.requestMessage = requestMessage;
			wkhandler.sendMessage(ost.getMessage());
		}
	}
	
	/**
	 * Even when parsing fails, token stays "" and the account, password and empty token are still
	 * stored. The sign-in statistic is recorded only when parsing succeeds.
	 */
	private String loginSuccess(String loginJson,String user ,String pw) {
		String token = "";
		try {
			JSONObject jsonObject = new JSONObject(loginJson);
			JSONObject jo = jsonObject.getJSONObject("data");
			token = jo.optString("access_token");
			T.Statistics("10","sign_in","success");
		} catch (JSONException e) {
			System.out.println("loginSuccess解析出错");
			e.printStackTrace();
		}
		L.i("登录成功");
		SPUtil.putString("username", user);
		SPUtil.putString("password", pw);
		SPUtil.putString("token", token);
		UserControl.saveUserMessage(user+"*"+pw);
		return token;
	}


	/**
	 * Pairs a callback with its result. getMessage writes the state into what and the struct
	 * itself into obj, which mCallback casts back. Each struct owns a single Message, so it is
	 * sent only once.
	 */
	private class ObjectStruct {
		private Message msg;
		private int state;
		private ZWKCallback callBack;
		private String content;
		private int code;
		private String requestMessage;

		public ObjectStruct(int msgwhat) {
			msg = new Message();
			state = msgwhat;
		}

		public Message getMessage() {
			msg.what = state;
			msg.obj = this;
			return msg;
		}
	}
}
