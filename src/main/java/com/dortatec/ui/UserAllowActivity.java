/*
 * Shows the user agreement on a titled screen with a back button, where the WebView loads the
 * address from the intent's url extra.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortatec.R;
import com.dortatec.utils.StatusBarCompat;

public class UserAllowActivity extends BaseActivity {
    private WebView wb;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.act_user_allow);
        StatusBarCompat.compat(this);
        setTitle("用户协议");
        setLeft(R.drawable.back);
        initView();

    }

    private void initView() {
        wb = (WebView) findViewById(R.id.wb);
        wb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wb.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onLeftClick(View v) {
        // The title bar's back button behaves like the system back key.
        super.onLeftClick(v);
        onBackPressed();
    }
}
