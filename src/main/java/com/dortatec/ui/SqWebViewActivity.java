/*
 * Hosts a community page from portal.example in a WebView, choosing the address from the intent's
 * type extra and adding the stored access token when there is one. A WebViewClient records each
 * page address in pageUrl and sends the page's login link to LoginActivity. A JsObject registered
 * as "dortatec" lets page scripts read the token, account name and keyboard height, open search,
 * posting and sharing, and close the activity with a result. The keyboard listener feeds the
 * keyboard height into that bridge object, and login and posting results reload the page.
 */
package com.dortatec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.callback.WKBitmapCallback;
import com.dortatec.utils.KeyboardLayout;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.UmengUtil;
import com.dortatec.utils.ViewHelper;
import com.dortatec.view.SwipeRefreshLayout;

/**
 * As the SwipeRefreshLayout listener, onNormal and onLoose only change the hint text, and
 * onRefresh reloads the current page after a delay.
 */
public class SqWebViewActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	private Activity instance;
	private UmengUtil umengUtil;
	private SwipeRefreshLayout sl;
	private String url;
	private WebView wb;
	private TextView mHint;

	private String id;
	private String type;
	/**
	 * Base addresses for a post (tz) and a topic (zt), to which initView appends the id extra;
	 * e.g. type "tz" with id "42" gives SQ_TZ + "42", followed by "&access_token=" and the token
	 * when T.getToken("") is non-empty.
	 */
	private String SQ_TZ ="https://portal.example/"+ App.sqKey+"/tarticl.html?platform=android&agent_id=" + App.Agent + "&home=1&tid=";
	private String SQ_ZT ="https://portal.example/"+ App.sqKey+"/carticl.html?platform=android&agent_id=" + App.Agent + "&home=1&game_id=";
	private KeyboardLayout mKeyboardLayout;
	private long time1;
	private long time2;
	/**
	 * onPageStarted writes this on the UI thread, and the JavascriptInterface methods, which
	 * WebView calls on a separate thread, read it; volatile makes the latest address visible to
	 * them.
	 */
	private volatile String pageUrl;

	/**
	 * True only for an https address whose host is portal.example, ignoring case; null gives
	 * false. It decides whether scripts get the token and account name, and whether a token is
	 * appended after login.
	 */
	private static boolean isPortalUrl(String u) {
		if (u == null) {
			return false;
		}
		Uri uri = Uri.parse(u);
		return "https".equalsIgnoreCase(uri.getScheme()) && "portal.example".equalsIgnoreCase(uri.getHost());
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview2);
		StatusBarCompat.compat(this);
		type = getIntent().getStringExtra("type");
		
		instance = this;
		umengUtil = new UmengUtil();
		// initView must run before initKeyboard, because the keyboard listener writes
		// xmw.mKeyboardHeight and calls wb, and both are created in initView.
		initView();
		initKeyboard();
	}

	private void initKeyboard() {
		// Keeps the keyboard hidden on entry and resizes the window, rather than panning it, when
		// the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mKeyboardLayout = (KeyboardLayout) findViewById(R.id.keyboard_layout);
		mKeyboardLayout.setKeyboardListener(new KeyboardLayout.KeyboardLayoutListener() {

			@Override
			public void onKeyboardStateChanged(boolean isActive, int keyboardHeight) {
				// On open, the listener stores the height for getKeyboardPercent, tells the page,
				// and sets time1 to the moment of opening.
				if (isActive) {
					if(xmw.mKeyboardHeight != keyboardHeight) {
						xmw.mKeyboardHeight = keyboardHeight;
					}
					wb.loadUrl("javascript:keyboardOpen()");
					time1 = System.currentTimeMillis();
				} else {
					time2 = System.currentTimeMillis();
		            	// A close reported less than 70 ms after the last open is not passed to
		            	// the page; e.g. an open at 1000 ms and a close at 1050 ms differ by 50,
		            	// so keyboardClose() is skipped.
		            	if((time2-time1)>=70){
					wb.loadUrl("javascript:keyboardClose()");
				}
			    }
            }
		});
	}
	/**
	 * Image last fetched by fenxiang for sharing.
	 */
	public Bitmap bitmap;
	
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	private void initView() {
		
		xmw = new JsObject();
		sl = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mHint = (TextView) findViewById(R.id.hint);
		wb = (WebView) findViewById(R.id.webView);

		// The type extra chooses the address: tz and zt append the id extra to SQ_TZ or SQ_ZT, and
		// banner uses the url extra as given.
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("tz")) {
				id = getIntent().getStringExtra("id");
				if (TextUtils.isEmpty(T.getToken(""))) {
					url = SQ_TZ + id;
				} else {
					url = SQ_TZ + id + "&access_token=" + T.getToken("");
				}
			} else if (type.equals("zt")) {
				id = getIntent().getStringExtra("id");
				if (TextUtils.isEmpty(T.getToken(""))) {
					url = SQ_ZT + id;
				} else {
					url = SQ_ZT + id + "&access_token=" + T.getToken("");
				}
			}else if (type.equals("banner")) {
				String bannerUrl = getIntent().getStringExtra("url");
				// A banner gets the token only when the token is non-empty and the address passes
				// isPortalUrl. Parameters are joined with &, so "&platform=android" is placed
				// directly after the extra's address.
				if (TextUtils.isEmpty(T.getToken("")) || !isPortalUrl(bannerUrl)) {
					url = bannerUrl+"&platform=android";
				} else {
					url = getIntent().getStringExtra("url")+"&platform=android&access_token=" + T.getToken("");
				}
			}
		}else{
			T.toast("无效操作");
			finish();
		}
		
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Records each new page address so the bridge methods can check it before
				// returning the token or account name.
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isTrue=false;
				// Any navigation whose address contains the portal's log.html path opens
				// LoginActivity with request 66 and returns true, so the WebView does not load it;
				// onActivityResult reloads the page after a login. Other addresses return false
				// and load normally.
				if (url.contains("https://portal.example/"+ App.sqKey+"/log.html")) {
					T.Statistics("account", "sign_in", "from_write_post");
					Intent i = new Intent(SqWebViewActivity.this,LoginActivity.class);
					startActivityForResult(i, 66);
					isTrue=true;
				}

				return isTrue;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancels the load on any certificate error instead of proceeding.
				handler.cancel();
			}
			
		});

		wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		WebSettings set = wb.getSettings();
        // JavaScript is needed for the bridge and for the keyboardOpen and keyboardClose calls.
        // Caching is off, so every load and reload fetches fresh content.
        set.setJavaScriptEnabled(true);
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes xmw to page scripts as the global object dortatec.
        wb.addJavascriptInterface(xmw, "dortatec");
        set.setUseWideViewPort(true);
        // MIXED_CONTENT_NEVER_ALLOW exists only from Lollipop, so older devices keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            set.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
		
		sl.setOnRefreshListener(this);
		wb.loadUrl(url);
	}
	
	public class JsObject {
		// 待转链接
		public String url;
		/**
		 * Last keyboard height reported by the listener; it stays 0 until the keyboard first
		 * opens.
		 */
		public int mKeyboardHeight = 0;

		// 在这里添加JS要调用的方法

		// 获取Token
		@JavascriptInterface
		public String getToken() {
			// Returns null unless the page currently loaded is https on the portal host, so other
			// pages cannot read the token.
			if (!isPortalUrl(pageUrl)) {
				return null;
			}
			return T.getToken(null);

		}

		// 需要登录时调用
		@JavascriptInterface
		public void Login() {
			T.toLogout();
			T.toLogin(instance);

		}

		// 获取平台
		@JavascriptInterface
		public String getPlatfrom() {

			return "android";
		}

		// 获取Agent_id
		@JavascriptInterface
		public String getAgent_id() {
			return App.Agent;
		}

		// 获取账号
		@JavascriptInterface
		public String getPhone() {
			// Non-portal pages get an empty string rather than null.
			if (!isPortalUrl(pageUrl)) {
				return "";
			}
			return SPUtil.getString("username", "");
		}

		// 分享
		@JavascriptInterface
		public void fenxiang(String title, String content, String url,
				String pic_url) {

			// The share starts only when the image callback fires; shareInfo accepts a null
			// bitmap.
			ViewHelper.getBitmap(pic_url, new WKBitmapCallback() {

				@Override
				public void onCall(Bitmap bmp) {
					bitmap = bmp;
					shareInfo(title, content, url, bitmap);
				}
			});

		}

		@JavascriptInterface
		public float getKeyboardPercent() {
			// Keyboard height plus T.dip2px(10.0F), divided by App.screenHeigh_px; e.g. a height
			// of 800, a dip2px result of 30 and a screen of 2400 give 830/2400 ≈ 0.346. The float
			// cast keeps the division from truncating to 0.
			return ((float) mKeyboardHeight + T.dip2px(10.0F))/App.screenHeigh_px;
		}
		
		// 逛逛(返回社区)
		@JavascriptInterface
		public void toCommunity(String url) {
			instance.finish();
		}

		// 搜索
		@JavascriptInterface
		public void toSearch() {
			instance.startActivity(new Intent(instance,SearchGameActivity.class));
		}

		// 去发帖
		@JavascriptInterface
		public void goToPost(String url) {
			// Request 400 pairs with result 100 in onActivityResult, which reloads the page after
			// a post.
			Intent i = new Intent(instance, PostTZActivity.class);
			i.putExtra("url", url);
			instance.startActivityForResult(i, 400);
		}

		@JavascriptInterface
		public void finish() {
			// Result 99 carries the type and id extras back to the caller, so it can tell which
			// post or topic was closed.
			Intent i = new Intent();
			i.putExtra("type", type);
			i.putExtra("id", id);
			instance.setResult(99, i);
			instance.finish();
		}

	}

	private JsObject xmw;

	/**
	 * Shares url, title and content through UmengUtil, with the image when one was fetched and
	 * null otherwise.
	 */
	public void shareInfo(String title, String content, String url, Bitmap bmp) {
		T.Statistics("share", "click", "in_post");
		if (bmp != null) {
			umengUtil.setShareParams(instance, url, title, content, bmp).Share(instance);
		} else {
			umengUtil.setShareParams(instance, url, title, content, null).Share(instance);
		}

	}

	@Override
	public void onNormal() {
		mHint.setText("下拉刷新");
	}

	@Override
	public void onLoose() {
		mHint.setText("松手刷新");
	}

	@Override
	public void onRefresh() {
		mHint.setText("正在刷新，请等待");
		// new Handler() binds to the UI thread's looper, since onRefresh runs there. After 1500 ms
		// the spinner stops, the hint resets, and the current page reloads if the WebView has an
		// address.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				sl.setRefreshing(false);
				sl.stopRefresh();
				mHint.setText("下拉刷新");
				if (wb != null && !TextUtils.isEmpty(wb.getUrl())) {
					wb.loadUrl(wb.getUrl());
				}

			}
		}, 1500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The break key ends the activity with result 99 but, unlike JsObject.finish, sends no
		// type or id extras.
		if (keyCode == KeyEvent.KEYCODE_BREAK) {
			instance.setResult(99);
			instance.finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// After a login (request and result 66) the current page reloads; portal pages get
		// "&access_token=" and the token appended to their address.
		if (requestCode == 66 && resultCode == 66) {
			if (wb != null && !TextUtils.isEmpty(wb.getUrl()) && T.isLogin(this)) {
					String url = wb.getUrl();
					if (isPortalUrl(url)) {
						wb.loadUrl(url + "&access_token=" + T.getToken(""));
					} else {
						wb.loadUrl(url);
					}
			}
		}
		if (requestCode == 400 && resultCode == 100) {// 发帖后刷新
			if (wb != null && !TextUtils.isEmpty(wb.getUrl())) {
				wb.loadUrl(wb.getUrl());
			}

		}
	}
}
