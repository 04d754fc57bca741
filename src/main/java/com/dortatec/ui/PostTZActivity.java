/*
 * Hosts a web page for writing a post in a WebView and links it to native code in both directions.
 * Page script calls the Dortatec bridge to close the screen, to return a result with a url, or to
 * show or hide a picture panel. Tapping the panel's icon opens the gallery; onActivityResult
 * resolves the chosen image to a file path, saves it as a PNG at PIC_PATH and calls upLoadPic,
 * which posts that file with the access token. On an upload answer with status 1, setImageUrl
 * passes the returned address into the page's GetPic function. Navigation to the login page is
 * diverted to LoginActivity, and certificate errors cancel the load.
 */
package com.dortatec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.socialize.utils.Log;
import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.bean.UploadPicBean;
import com.dortatec.callback.LoadingCallback;
import com.dortatec.http.UpLoad;
import com.dortatec.utils.L;
import com.dortatec.utils.New;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.WKProgress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The JavaScript warning is suppressed because the page loaded here depends on script and calls
 * back through the dortatec bridge.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PostTZActivity extends Activity implements View.OnClickListener {
    /**
     * Both paths are built once, when the class is loaded, from the clock at that moment, so every
     * pick in the process overwrites the same PIC_PATH file.
     */
    public static final String PIC_TEMP_PATH = App.getPictureDirectory() + File.separator + System.currentTimeMillis() + ".png", PIC_PATH = App.getPictureDirectory() + File.separator + System.currentTimeMillis() + ".png";
    private String url;
    private WebView wb_content;
    private ImageView iv_get_pic;
    private Uri imageUri = Uri.fromFile(new File(PIC_TEMP_PATH));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_post_tz);
        StatusBarCompat.compat(this);
        url = getIntent().getStringExtra("url");
        Log.e("url", url);
        initView();
    }

    @SuppressLint("InlinedApi")
    private void initView() {
        wb_content = (WebView) findViewById(R.id.wb_content);
        // rl_pic must be found here, before the page loads, because the bridge's show and hide
        // methods change it.
        rl_pic = (RelativeLayout) findViewById(R.id.rl_pic);
        wb_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A matching address is never loaded in the WebView: LoginActivity opens with
                // request code 200 and extra f=web, and returning true tells the WebView not to
                // follow it. Returning false lets every other address load normally.
                if (url.contains("https://app.example/mhdmx/log.html")) {
                    Intent intent = new Intent();
                    intent.putExtra("f", "web");
                    intent.setClass(PostTZActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                    return true;
                } else {
                    return false;
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {

                // On any certificate error the load is aborted rather than continued.
                handler.cancel();

            }
        });
        // Progress is ignored and alerts take the default handling.
        wb_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }


            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);

            }

        });
        WebSettings settings = wb_content.getSettings();
        settings.setJavaScriptEnabled(true);
        // Page script reaches the Dortatec methods as window.dortatec.*; renaming either the class
        // methods or this name breaks those calls.
        wb_content.addJavascriptInterface(new Dortatec(), "dortatec");
        // With no cache, each load fetches the page again from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The compatibility mode lets the WebView load some plain-http content inside an https
            // page; older versions take no such setting.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        iv_get_pic = (ImageView) findViewById(R.id.iv_get_pic);
        iv_get_pic.setOnClickListener(this);

        // The page is loaded last, after the clients and the bridge are in place, so its first
        // script already sees window.dortatec.
        wb_content.loadUrl(url);
    }

    /**
     * Bridge methods run on a thread owned by the WebView, not the UI thread, so the two layout
     * methods post their view changes through runOnUiThread.
     */
    public class Dortatec {

        @JavascriptInterface
        public void finishPost() {
            finish();
        }

        @JavascriptInterface
        public void finishPostSeccuss(String url) {
            T.toast("发帖成功！");
            Intent intent = new Intent();
            intent.putExtra("url", url);
            // Result code 100 hands the url passed in by the page to the caller under the "url"
            // extra before the screen closes.
            setResult(100, intent);
            finish();
        }

        @JavascriptInterface
        public void showPicLayout() {
            //上传图片
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl_pic.setVisibility(View.VISIBLE);
                    // Clickability follows visibility, so the hidden icon cannot start a gallery
                    // pick.
                    iv_get_pic.setClickable(true);
                }
            });
        }

        @JavascriptInterface
        public void hidePicLayout() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl_pic.setVisibility(View.GONE);
                    iv_get_pic.setClickable(false);
                }
            });
        }
    }

    private RelativeLayout rl_pic;

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.iv_get_pic:
                // The pick result comes back to onActivityResult under GALLERY_RESULT_CODE.
                intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GALLERY_RESULT_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * Must stay distinct from the login request code 200 so the two results can be told apart.
     */
    private final int GALLERY_RESULT_CODE = 4;
    private String img_url;

    //选择图片返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //回调成功
        if (requestCode == GALLERY_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            String path = "";
            if (data.getData().getPath().contains("/external")) {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);

            } else {
                path = data.getData().getPath();
            }

            try {
                // The bitmap is decoded from the resolved file rather than from the original
                // content address.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(path)));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 75, baos);
                baos.size();
                // The save must finish before upLoadPic, which only sends the file if PIC_PATH
                // exists at that point.
                PictureUtils.saveBitmap(bitmap, PIC_PATH);
                upLoadPic();
            } catch (Exception e) {
                // Failures in decoding, saving or starting the upload are only logged; the user
                // sees nothing.
                L.e(e.toString());
            }
        }

    }

    /**
     * Sends PIC_PATH with the access token; if the file is missing, null is passed as the file.
     * The progress dialog shown by onProgress is dismissed only in the two response callbacks,
     * since onDismissProgress is empty.
     */
    private void upLoadPic() {
        Map<String, String> map = New.map();
        map.put("access_token", T.getToken(this, ""));
        File file = PIC_PATH != null && new File(PIC_PATH).exists() ? new File(PIC_PATH) : null;
        //添加图片
        new UpLoad().setLoading(new LoadingCallback() {
            @Override
            public void onProgress() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        WKProgress.getInstance().show(PostTZActivity.this);
                    }
                });
            }

            @Override
            public void onDismissProgress() {

            }
        }).upLoadPic(map, file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        WKProgress.getInstance().dismiss();
                        T.toast("上传图片失败，请重试！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response resp) throws IOException {
                // The body can be read only once, so it is taken as one string and then parsed.
                String json_value = resp.body().string();
                final UploadPicBean bean = New.parse(json_value, UploadPicBean.class);
                // Status 1 hands the image to the page; any other answer, JSON or not, is a
                // failure. Either way the progress dialog goes.
                if (bean != null && bean.status == 1) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            WKProgress.getInstance().dismiss();
                            setImageUrl(bean.getData().getUrl());
                            T.toast("添加图片成功！");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            WKProgress.getInstance().dismiss();
                            T.toast("上传图片失败，请重试！");
                        }
                    });
                }
            }
        });
    }

    /**
     * Called on the UI thread from the upload callback, which the WebView requires for loadUrl.
     */
    public void setImageUrl(String img_url) {
        //返回图片地址，转义后放入 JS 字符串
        String safeUrl = img_url == null ? null : img_url.replace("\\", "\\\\").replace("'", "\\'");
        wb_content.loadUrl("javascript:GetPic('" + safeUrl + "')");
    }

}
