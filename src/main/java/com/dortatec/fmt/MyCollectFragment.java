/*
 * Shows the signed-in user's liked list as a portal web page in a WebView, with the access token
 * and a key from App in the URL. A WebViewClient records each page's URL as it starts. On each
 * navigation it shows the host's footer only on the portal home page and sends the portal login
 * page to the native login. Page scripts call into JsObject for the token, phone, platform, agent
 * id, sharing, keyboard height and navigation. The token and phone calls answer only while the
 * current page is on the portal.
 */
package com.dortatec.fmt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.ui.MainActivity;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;
import com.dortatec.utils.UmengUtil;

/**
 * 我的收藏
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class MyCollectFragment extends BaseFragment {

    private View v;
    private WebView webView;
    // Written by the WebViewClient on the UI thread and read by the JavaScript interface methods,
    // which WebView calls on another thread. volatile makes each read see the latest URL written.
    private volatile String currentUrl;

    private boolean isPortalPage() {
        String page = currentUrl;
        return page != null && page.startsWith("https://portal.example/");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fmt_mycollect, null, false);
        initView();
        return v;
    }

    private void initView() {
        String url = "https://portal.example" + "/" + App.sqKey + "/list_mylike.html?platform=android&access_token=" + T.getToken(null);
        webView = (WebView) v.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before the page loads, so script calls from that page are checked
                // against its own URL.
                currentUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = false;
                // The portal home page, with or without a query, shows the footer and selects the
                // rb03 tab. Any other URL hides the footer, the login page included.
                if (url.contains("https://portal.example" + "/" + App.sqKey + "/?")
                        || url.equals("https://portal.example" + "/" + App.sqKey + "/")) {
                    MainActivity.rl_foot.setVisibility(View.VISIBLE);
                    MainActivity.instance.rg.check(R.id.rb03);
                } else {
                    MainActivity.rl_foot.setVisibility(View.GONE);
                }
                // Returning true keeps the WebView from loading the login page and opens the
                // native login instead. Every other URL returns false and loads in place.
                if (url.contains("https://portal.example" + "/" + App.sqKey + "/log.html")) {
                    T.toLoginFromWeb(getActivity());
                    flag = true;
                }
                return flag;
            }

        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        // Page scripts reach the @JavascriptInterface methods below as window.dortatec.
        webView.addJavascriptInterface(new JsObject(getActivity()), "dortatec");

        webView.loadUrl(url);
    }

    public class JsObject {
        public String url;
        public UmengUtil umengUtil = new UmengUtil();
        public Activity instance;
        public int mKeyboardHeight = 0;

        public JsObject(Activity act) {
            this.instance = act;
        }

        @JavascriptInterface
        public String getToken() {
            // Any page off the portal gets an empty string, not the token.
            if (!isPortalPage()) {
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
            if (!isPortalPage()) {
                return "";
            }
            return SPUtil.getString("username", "");
        }

        //无参分享
        @JavascriptInterface
        public void fenxiang() {
            // The toast is posted to the UI thread because JavaScript interface calls do not
            // arrive there. The share call below runs on the calling thread.
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.toast("调用分享");
                }
            });
            umengUtil.Share(instance);
        }

        //两参分享
        @JavascriptInterface
        public void fenxiang(String url, String content) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            umengUtil.setShareParams(instance, url, content, null).Share(instance);
        }

        //三参分享
        @JavascriptInterface
        public void fenxiang(String title, String content, String url) {
            // The arguments are reordered for setShareParams: url first, then title and content.
            umengUtil.setShareParams(instance, url, title, content, null).Share(instance);
        }

        //获取键盘高度占屏幕高度的比例
        @JavascriptInterface
        public float getKeyboardPercent() {
            // Adds 10 dp in pixels to the keyboard height and divides by the screen height as a
            // float. With a height of 0, a 30 px pad and a 1920 px screen, the result is 30 / 1920
            // = 0.015625.
            final float height = (float) mKeyboardHeight + T.dip2px(10);
            return height / App.screenHeigh_px;
        }

        //获取输入框内容
        @JavascriptInterface
        public String getInputContent() {
            System.out.println("getInputContent");
            return null;
        }

        //进入帖子
        @JavascriptInterface
        public void toCommunity(String id) {
            // Returns the post id with type "tz" and result code 100 to whatever started the host
            // activity, then closes that activity.
            Intent i = new Intent();
            i.putExtra("id", id);
            i.putExtra("type", "tz");
            instance.setResult(100, i);
            instance.finish();
        }

        //搜索-游戏
        @JavascriptInterface
        public void toSearch() {
            instance.startActivity(new Intent(instance, SearchGameActivity.class));
        }
    }


}
