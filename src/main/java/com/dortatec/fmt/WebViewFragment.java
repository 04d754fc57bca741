/*
 * Hosts a search results web page in a WebView and exposes a JavaScript bridge named "dortatec"
 * that the page calls for login state, sharing and navigation. onCreateView reads the current
 * keyword from SearchGameActivity.instance, so that activity must already exist. initView then
 * builds the page address, attaches XMWInterface and loads the page. onResume loads the same
 * address again whenever the fragment returns to the foreground. The bridge shares the page
 * address through its url field, which givePic hands back to the page.
 */
package com.dortatec.fmt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.callback.WKBitmapCallback;
import com.dortatec.ui.MainActivity;
import com.dortatec.ui.PostTZActivity;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.ui.SqWebViewActivity;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;
import com.dortatec.utils.UmengUtil;
import com.dortatec.utils.ViewHelper;

public class WebViewFragment extends BaseFragment {

    private View v;
    private String url;
    private WebView webView;
    private WebSettings webSettings;
    private XMWInterface xmw;
    private String keyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fmt_webview, null, false);
        keyword = SearchGameActivity.instance.getKeyword();
        initView();
        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // The keyword goes through Uri.encode so reserved characters cannot break the query; a
        // keyword of "a&b" becomes "a%26b" rather than starting a new parameter.
        url = "https://app.example/" + App.sqKey + "/search.html?platform=android&access_token=" + T.getToken(null) + "&keyword=" + Uri.encode(keyword);
        webView = (WebView) v.findViewById(R.id.webView);
        xmw = new XMWInterface(getActivity());
        xmw.url = url;
        webSettings = webView.getSettings();
        // The bridge is added before loadUrl, because a WebView only exposes injected objects to
        // pages loaded after the call.
        webView.addJavascriptInterface(xmw, "dortatec");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against a resume before initView has set url.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public class XMWInterface {
        public int mKeyboardHeight = 0;
        public Activity instance;
        public Bitmap bitmap;
        public UmengUtil umengUtil = new UmengUtil();
        public String url;

        public XMWInterface(Activity act) {
            instance = act;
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
            // The url parameter here shadows the url field, so the shared link is the one the page
            // passes in.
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
         * 分享
         */
        @JavascriptInterface
        public void fenxiang(String title, String content, String url, String pic_url) {
            // Only loads the picture at pic_url and stores it in bitmap when the callback fires;
            // the call returns before the image arrives.
            ViewHelper.getBitmap(pic_url, new WKBitmapCallback() {
                @Override
                public void onCall(Bitmap bmp) {
                    bitmap = bmp;
                }
            });
        }


        /**
         * 获取键盘高度百分比
         */
        @JavascriptInterface
        public float getKeyboardPercent() {
            // The float cast makes the division floating-point; with integer division, any
            // keyboard shorter than the screen would give 0. For example, a 600-pixel keyboard
            // plus an added 30 on a 1920-pixel screen gives about 0.33.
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
            Intent i = new Intent(instance, SqWebViewActivity.class);
            i.putExtra("id", id);
            i.putExtra("type", "tz");
            // Uses the fragment's own startActivity, so the fragment must still be attached when
            // the page calls this.
            startActivity(i);
        }

        @JavascriptInterface
        public void toSearch() {
            instance.startActivity(new Intent(instance, SearchGameActivity.class));
        }

        @JavascriptInterface
        public void toSelectPic() {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Started from MainActivity.instance with request code 4, so the picked image is
            // delivered to MainActivity's onActivityResult, not to this fragment.
            MainActivity.instance.startActivityForResult(intent, 4);
        }

        @JavascriptInterface
        public String givePic() {
            // Returns the url field, which initView set to the page address.
            if (url != null) {
                return url;
            }
            return null;
        }

        @JavascriptInterface
        public void showPicLayout() {
        }

        @JavascriptInterface
        public void closePicLayout() {
        }

        @JavascriptInterface
        public void goToPost(String url) {
            Intent i = new Intent(instance, PostTZActivity.class);
            i.putExtra("url", url);
            // Request code 400 routes PostTZActivity's result to the host activity's
            // onActivityResult.
            instance.startActivityForResult(i, 400);
        }


    }
}
