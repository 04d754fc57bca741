/*
 * Shows the list_zan.html web page in a WebView that is built only once its pager page is visible,
 * and routes the links the page opens. onCreateView and setUserVisibleHint both call initView.
 * Each covers the case the other cannot: the page being shown before its view exists, or the view
 * existing before the page is shown. The WebViewClient sends outside links to other apps, toggles
 * MainActivity's footer for the root page and hands log.html to the login flow. JsObject is the
 * "dortatec" bridge that the page script calls.
 */
package com.dortatec.fmt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.UmengUtil;

@SuppressLint("SetJavaScriptEnabled")
public class ZanFragment extends BaseFragment {

    private View v;
    private WebView webView;
    private WebSettings webSettings;
    private Activity instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fmt_z, null, false);
        instance = getActivity();
        StatusBarCompat.compat(instance);
        // The pager may have shown this page before its view was made.
        if (getUserVisibleHint()) {
            initView();
        }
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible and a view exists, initView runs again, so the
        // WebView is reconfigured and the page reloaded.
        if (isVisibleToUser && v != null) {
            initView();
        }
    }

    private void initView() {
        String url = "https://app.example/" + App.sqKey + "/list_zan.html?platform=android&access_token=" + T.getToken(null);
        webView = (WebView) v.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean over = false;

                // Links outside the app host are opened with ACTION_VIEW. Returning true even when
                // no app can handle them keeps the WebView from loading them itself.
                if (!isAppPage(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // The root page is matched either exactly or with a query string after the
                // trailing slash. On it the footer is shown and tab rb03 is checked; on every
                // other app page the footer is hidden.
                if (url.contains("https://app.example/" + App.sqKey + "/?") || url.equals("https://app.example/" + App.sqKey + "/")) {
                    MainActivity.rl_foot.setVisibility(View.VISIBLE);
                    MainActivity.instance.rg.check(R.id.rb03);
                } else {
                    MainActivity.rl_foot.setVisibility(View.GONE);
                }

                if (url.contains("https://app.example/" + App.sqKey + "/log.html")) {
                    // Returning true stops the WebView from loading log.html, and the login screen
                    // is opened instead. The footer has already been hidden above for this
                    // address.
                    over = true;
                    T.toLoginFromWeb(getActivity());
                }

                return over;
            }

        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.addJavascriptInterface(new JsObject(getActivity()), "dortatec");

        webView.loadUrl(url);
    }

    private static boolean isAppPage(String url) {
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && "app.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * The page script calls these methods on a WebView background thread, so fenxiang posts its
     * toast to the UI thread.
     */
    public class JsObject {
        public Activity instance;
        public int mKeyboardHeight = 0;
        public UmengUtil umengUtil = new UmengUtil();
        public String url;

        public JsObject(Activity activity) {
            instance = activity;
        }

        /**
         * 获取token
         */
        @JavascriptInterface
        public String getToken() {
            return T.getToken(null);
        }

        /**
         * 退出登录，然后跳到登录界面，重新登录
         */
        @JavascriptInterface
        public void Login() {
            T.toLogout();
            T.toLogin(instance);
        }

        /**
         * 获取平台标志： android
         */
        @JavascriptInterface
        public String getPlatfrom() {
            return "android";
        }

        @JavascriptInterface
        /**
         * 获取代理id
         */
        public String getAgent_id() {
            return App.Agent;
        }

        /**
         * 获取用户手机号
         */
        @JavascriptInterface
        public String getPhone() {
            return SPUtil.getString("username", "");
        }

        /**
         * 分享
         */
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

        /**
         * 分享
         */
        @JavascriptInterface
        public void fenxiang(final String url, final String content) {
            instance.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });
            // The url parameter shadows the field, so the shared link comes from the page.
            umengUtil.setShareParams(instance, url, content, null).Share(instance);
        }

        /**
         * 分享
         */
        @JavascriptInterface
        public void fenxiang(String title, String content, String url) {
            umengUtil.setShareParams(instance, url, title, content, null).Share(instance);
        }


        /**
         * 获取键盘高度百分比
         */
        @JavascriptInterface
        public float getKeyboardPercent() {
            // Cast to float so the ratio is not truncated to 0 by integer division.
            return ((float) mKeyboardHeight + T.dip2px(10)) / App.screenHeigh_px;

        }

        /**
         * 获得输入框内容
         */
        @JavascriptInterface
        public String getInputContent() {
            System.out.println("getInputContent");
            return null;
        }

        @JavascriptInterface
        public void toCommunity(String id) {
            Intent i = new Intent();
            i.putExtra("id", id);
            i.putExtra("type", "tz");
            // Result code 100, with the id and type "tz", is delivered to the activity that
            // started the host for a result. The host is then finished, and this fragment does
            // nothing further.
            instance.setResult(100, i);
            instance.finish();
        }

        @JavascriptInterface
        public void toSearch(){
            instance.startActivity(new Intent(instance, SearchGameActivity.class));
        }

    }

}
