/*
 * Sets up a WebView to load a page with JavaScript, zoom and an optional cache, and routes its
 * touches through a GestureDetector that reacts to images. A long press on an image asks whether
 * to save it and then downloads it to the camera folder; a double tap opens it in an image dialog.
 * LoadUrl builds the detector before it installs the touch listener that feeds it. The gesture
 * handlers store the touched image's url in clickImgUrl, which saveImg2Camera then downloads.
 */
package com.dortatec.utils.img;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dortatec.R;
import com.dortatec.utils.DialogHelper;
import com.dortatec.utils.PathUtil;
import com.dortatec.utils.T;
import com.dortatec.utils.ViewHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class WebImgUtils {
    /**
     * Built by setGesture; the touch listener from OnImgLongClick forwards every event to it, so
     * setGesture must run first.
     */
    private GestureDetector detector;
    /**
     * Url of the last long-pressed or double-tapped image; saveImg2Camera reads it.
     */
    private String clickImgUrl = null;

    /**
     * hasCache chooses between the default cache mode and no caching; all settings are applied
     * before loadUrl so that the first request already uses them.
     */
    public void LoadUrl(final Activity ctx, final WebView mWebView, String url, boolean hasCache) {
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load each link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });

        setGesture(ctx, mWebView);
        OnImgLongClick(ctx, mWebView);
        WebSettings settings = mWebView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Android 5.0, mixed content is blocked by default; compatibility mode lets an
            // HTTPS page still load some HTTP resources such as images.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setNeedInitialFocus(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadsImagesAutomatically(true);
        if (hasCache) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓存
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        }

        mWebView.loadUrl(url);
    }

    private void setGesture(final Activity act, final WebView mWebView) {
        detector = new GestureDetector(act, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // The hit test describes the element under the last touch, so this is the image
                // being pressed.
                WebView.HitTestResult result = mWebView.getHitTestResult();
                if (result == null) {
                    return;
                }
                int type = result.getType();
                // Only plain images and images inside links react; for both, getExtra holds the
                // image url.
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 获取图片的路径
                    clickImgUrl = result.getExtra();
                    System.out.println("clickImgUrl=" + clickImgUrl);
                    final DialogHelper.ThreeButtonDialog d = new DialogHelper.ThreeButtonDialog(act, "系统提示", "保存", "下次再说");
                    d.setMessage("保存图片到相册？");
                    d.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(View v, int position) {
                            // Only the button at position 0 starts the download; any button closes
                            // the dialog.
                            if (position == 0) {
                                saveImg2Camera();
                            }
                            d.dismiss();
                        }
                    });
                    d.show();
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                WebView.HitTestResult result = mWebView.getHitTestResult();
                if (result == null) {
                    // Returning true consumes the double tap even when nothing was hit.
                    return true;
                }
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 获取图片的路径
                    clickImgUrl = result.getExtra();
                    if (TextUtils.isEmpty(clickImgUrl)) {
                        // An image with no url returns false, so the detector does not report this
                        // double tap as handled.
                        return false;
                    }
                    // The dialog's iv view is looked up first, and after show it is filled from
                    // the url through ViewHelper.
                    DialogHelper.ImageDialog d = new DialogHelper.ImageDialog(act, clickImgUrl);
                    ImageView iv = (ImageView) d.findViewById(R.id.iv);
                    d.show();
                    ViewHelper.setViewValue(act, iv, clickImgUrl);
                }
                return true;
            }
        });
    }

    // 设置图片的长按事件
    public void OnImgLongClick(final Activity act, final WebView mWebView) {
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector reports an event as handled, returning true keeps the WebView
                // from processing it; otherwise the WebView scrolls and zooms as usual.
                return detector.onTouchEvent(event);
            }
        });
    }

    /**
     * Downloads clickImgUrl asynchronously into PathUtil.camarePath, naming the file with the
     * current time in milliseconds plus .jpg so that repeated saves get distinct names; the
     * outcome is reported only through toasts.
     */
    public void saveImg2Camera() {
        System.out.println("保存新闻图片到相册");
        OkHttpUtils//
                .get()//
                .url(clickImgUrl)//
                .build()//
                .execute(new FileCallBack(PathUtil.camarePath, System.currentTimeMillis() + ".jpg") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        T.toast("保存失败");
                        System.out.println("错误码:" + id);
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        System.out.println(file.getAbsolutePath());
                        T.toast_long("成功保存到相册!");
                    }
                });
    }
}
