/*
 * Shows the community comment list for App.sqKey in a WebView and connects its page scripts to
 * native code. initView builds the start URL, installs a WebViewClient that toggles the
 * MainActivity footer and intercepts the log.html page, and registers JsObject under the name
 * dortatec. The client records each page start and finish in currentPageUrl. The bridge checks
 * that field before returning the token or the saved username, so both calls answer only while the
 * WebView shows an https page of the community host.
 */
package com.dortatec.fmt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.ui.MainActivity;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;
import com.dortatec.utils.UmengUtil;

@SuppressLint("SetJavaScriptEnabled")
public class CommentFragment extends BaseFragment {

	private View v;
	private WebView webView;
	private WebSettings webSettings;
	/**
	 * Written on the UI thread by the WebViewClient callbacks and read by bridge methods, which
	 * WebView runs on its own background thread; volatile makes the latest URL visible there.
	 */
	private volatile String currentPageUrl;

	private boolean isCommunityPage() {
		// Copied to a local so the null check and the parse see the same value even if a page load
		// changes the field in between.
		String pageUrl = currentPageUrl;
		if (pageUrl == null) {
			return false;
		}
		// Both scheme and host must match, ignoring case; an http page, another host or a URL with
		// no host gives false.
		Uri uri = Uri.parse(pageUrl);
		return "https".equalsIgnoreCase(uri.getScheme())
				&& "community.example".equalsIgnoreCase(uri.getHost());
	}
	

	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fmt_comment, null, false);
		initView();
		return v;
	}

	private void initView() {
		String url = "https://community.example/" + App.sqKey
				+ "/list_pl.html?platform=android&access_token="+ T.getToken(null);
				
		webView = (WebView) v.findViewById(R.id.webView);
				
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = false;
				
				// The footer shows and the rb03 tab is checked when the URL equals the community
				// root for App.sqKey or contains that root followed by ?; every other link hides
				// the footer.
				if(url.contains("https://community.example/" + App.sqKey
						+ "/?") || url.equals("https://community.example/" + App.sqKey
								+ "/")){
					MainActivity.rl_foot.setVisibility(View.VISIBLE);
					MainActivity.instance.rg.check(R.id.rb03);
				}else{
					
					MainActivity.rl_foot.setVisibility(View.GONE);
				}
				
				// Returning true for the log.html page stops the WebView from loading it and calls
				// T.toLoginFromWeb instead; all other URLs return false and load in place.
				if(url.contains("https://community.example/" + App.sqKey
						+ "/log.html")){
					
					T.toLoginFromWeb(getActivity());
					flag = true;
				}
				
				return flag;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				currentPageUrl = url;
				super.onPageFinished(view, url);
			}
			
		});
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setBuiltInZoomControls(true);

		webView.getSettings().setDisplayZoomControls(false);

		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		webView.addJavascriptInterface(new JsObject(getActivity()), "dortatec");

		// Set before loading so the bridge already has a URL to check before onPageStarted fires
		// for the first page.
		currentPageUrl = url;
		webView.loadUrl(url);
	}

	// js调用安卓
	public class JsObject {
		public Activity instance;
		
		public int mKeyboardHeight = 0;
		public UmengUtil umengUtil = new UmengUtil();
		public String url;
		public JsObject(Activity act) {
			instance = act;
		}

		@JavascriptInterface
		public String getToken() {

			if (!isCommunityPage()) {
				return "";
			}

			return T.getToken(null);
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
			// Same host rule as getToken: the stored username goes only to community pages, and an
			// empty string goes anywhere else.
			if (!isCommunityPage()) {
				return "";
			}
			return SPUtil.getString("username", "");
		}

		@JavascriptInterface
		public void fenxiang() {
			instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					T.toast("调用分享");
				}
			});

			umengUtil.Share(instance);

		}

		@JavascriptInterface
		public void fenxiang(String url, String content) {

			instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {

				}
			});

			umengUtil.setShareParams(instance, url, content, null).Share(
					instance);

		}

		/**
		 * Scripts can call fenxiang with zero, two or three arguments; this form passes url, title
		 * and content to setShareParams, while the two-argument form passes only url and content.
		 */
		@JavascriptInterface
		public void fenxiang(String title, String content, String url) {
			umengUtil.setShareParams(instance, url, title, content, null)
					.Share(instance);
		}

		@JavascriptInterface
		public float getKeyboardPercent() {
			// The cast to float keeps the division in floating point; e.g. a 600 px keyboard plus
			// a 30 px T.dip2px(10) on a 1920 px screen gives 630 / 1920 ≈ 0.33.
			return ((float) mKeyboardHeight+ T.dip2px(10)) / App.screenHeigh_px;
		}

		@JavascriptInterface
		public String getInputContent() {
			System.out.println("getInputContent");
			return null;

		}

		/**
		 * 跳转详情评论界面（type=tz）
		 * 
		 * @param id
		 *            帖子的id
		 */
		@JavascriptInterface
		public void toCommunity(String id) {
			
			Intent i = new Intent();
			i.putExtra("id", id);
			i.putExtra("type", "tz");

			// Result code 100 with the id and type tz goes to whatever activity started the host
			// for a result, and finish delivers it.
			instance.setResult(100, i);
			instance.finish();
		}

		/**
		 * 跳转搜索界面
		 */
		@JavascriptInterface
		public void toSearch() {
			instance.startActivity(new Intent(instance,
					SearchGameActivity.class));
		}

	}

}
