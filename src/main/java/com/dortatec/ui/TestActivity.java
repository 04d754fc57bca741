/*
 * Builds a full-screen WebView in code, without a layout file, and loads the portal's home page
 * over plain http with default settings apart from wide viewport.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dortatec.pullrefresh.PullToRefreshScrollView;

import java.util.List;
import java.util.Map;

public class TestActivity extends BaseActivity {
	
	private List<Map<String,Object>> data;
	private PullToRefreshScrollView scv;
	private ListView lv;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		WebView mWebView = new WebView(this);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Makes the WebView honour the page's viewport meta tag width.
        mWebView.getSettings().setUseWideViewPort(true);
		setContentView(mWebView);
        mWebView.loadUrl("http://portal.example/");
		
	}

	
}
