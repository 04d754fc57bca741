/*
 * Shows a web page in a WebView, taken from the "title" and "url" extras, with the stored access
 * token appended to the url when one exists. A WebViewClient records each page's URL in pageUrl.
 * The JavaScript bridge object "dortatec" checks pageUrl through isOwnPage before handing out the
 * token or phone. Login screens opened from the bridge or from an intercepted address report back
 * through onActivityResult, which rebuilds the url with a fresh token, and onResume then loads url
 * again. Back steps through web history before leaving the screen.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.utils.DialogHelper;
import com.dortatec.utils.L;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.UmengUtil;

public class WebViewActivity extends BaseActivity {

    private Activity instance;
    private WebView webView;
    private String title, url, desc;
    private UmengUtil umengUtil;
    DialogHelper dia;
    /**
     * Written on the UI thread in onPageStarted and read from bridge calls, which the WebView runs
     * on another thread, hence volatile.
     */
    private volatile String pageUrl;

	/**
	 * The page shown is on https, on the host of the page this screen was opened with: only such
	 * a page may ask the bridge for the user's token and phone.
	 */
	private boolean isOwnPage() {
		// String.valueOf turns a null URL into the text "null", so parsing never receives null and
		// a missing host simply fails the check. Example: an https page on the same host as the
		// intent url passes, and the same page over http fails.
		Uri page = Uri.parse(String.valueOf(pageUrl));
		String host = Uri.parse(String.valueOf(getIntent().getStringExtra("url"))).getHost();
		return "https".equalsIgnoreCase(page.getScheme()) && host != null && host.equalsIgnoreCase(page.getHost());
	}
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_web);
        instance = this;
		StatusBarCompat.compat(this);
        setLeft(R.drawable.back);
		umengUtil = new UmengUtil();
        initData();
        setTitle(getIntent().getStringExtra("title"));
        setLeft(R.drawable.back);
		setLeftAFT(R.drawable.ic_x);
        setRight(R.drawable.nav_fenxiang);
        initView();

    }

	/**
	 * 分享当前页面
	 * @param v
     */
	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		// Everything after the first "?" is dropped, the token included, and "share=1" is put in
		// its place.
		String []temp_url=url.split("\\?");
		String share_url=temp_url[0]+"?share=1";
		umengUtil.setShareParams(instance,share_url, this.title,null,null).Share(instance);
	}

	@Override
	public void onLeftAFTClick(View v) {
		super.onLeftAFTClick(v);
		onBackPressed ();
	}
	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		// The top-left back button steps through web history first; onLeftAFTClick closes the
		// screen at once.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			onBackPressed ();
		}
	}
   

    /**
     * 读取传入的参数
     */
    private void initData() {
        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("desc");
        url = getIntent().getStringExtra("url");
		// The token is added only when one is stored; without it the bare url is loaded.
		if(url != null && !TextUtils.isEmpty(T.getToken(null))){
			url+="?platform=android&access_token="+T.getToken(null);
		}
        if (title == null || url == null) {
            onBackPressed();
            T.toast("你想去哪儿？");
        }
    }
	public void showLoading(){
		if(dia==null){
			dia=new DialogHelper(this, "加载中");
		}
		try {
			dia.show();
		} catch (Exception e) {
		}
		
	}

    
	public class Dortatec {
		@JavascriptInterface
		public String getToken() {
			if (!isOwnPage()) {
				return "";
			}
			// An empty token opens the login screen with request code 12 but still returns the
			// empty token to the page.
			String token = T.getToken(null);
			if(TextUtils.isEmpty(token)){
				T.toast("请先登录");
				T.toLogout();
				Intent i=new Intent();
				i.putExtra("from", false);
				i.setClass(instance, LoginActivity.class);
				startActivityForResult(i, 12);
				
			}
			return token;
		}

		@JavascriptInterface
		public void Login() {
			T.toLogout();
			T.toLogin(instance);
		}
		
		@JavascriptInterface
		public String getPlatfrom() {
			return "android";
		}
		
		@JavascriptInterface
		public String getAgent_id() {
			return App.Agent;
		}
		@JavascriptInterface
		public String getPhone() {
			if (!isOwnPage()) {
				return "";
			}
			return SPUtil.getString("username", "");
		}
		
		@JavascriptInterface
		public void fenxiang() {
			umengUtil.setShareParams(instance,url, desc,null).Share(instance);
		}
	}
    
    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {
    	webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded before the page loads, so isOwnPage judges the page now showing and not
				// the one the screen opened with.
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
				// This address is never loaded in the WebView. It opens the native login screen
				// with request code 200 instead, and returning true stops the load.
				if (url.contains("https://app.example/mhdmx/log.html")) {
					Intent i=new Intent();
					i.putExtra("f", "web");
					i.setClass(WebViewActivity.this, LoginActivity.class);
					startActivityForResult(i, 200);
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel(); //证书有误时不加载
			}
			
		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
		webView.addJavascriptInterface(new Dortatec(), "dortatec");
		webSettings.setUseWideViewPort(true);  // consider mobile screen
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		
        setTitle(title);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and on every return, including right after onActivityResult, so the
        // rebuilt url is loaded again when the screen resumes.
        webView.loadUrl(url);
    }
    
    
    
    @Override
	protected void onActivityResult(int reqCode, int respCode, Intent i) {
		super.onActivityResult(reqCode, respCode, i);
		L.e("reqCode="+reqCode+""+",respCode="+respCode);
		// Only result code 66 counts as a finished login; any other result is passed on to
		// umengUtil.
		boolean isLogin=respCode==66;
		if (isLogin) {
			// Built from the original intent url and not the current one, so the old token is not
			// appended a second time.
			url =getIntent().getStringExtra("url")+"?platform=android&access_token="+T.getToken(null);
			webView.loadUrl(url);
		} else {
			umengUtil.onActivityResult(instance, reqCode, respCode, i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back mirrors the top-left button and steps back through web history while there
		// is any.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
