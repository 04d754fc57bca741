/*
 * Stand-in for the Umeng share SDK's WeChat callback activity (no registry serves the SDK, and
 * WeChat is an outside server): a plain Activity that logs the intent it was started with and
 * closes.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WXCallback", "callback: " + getIntent());
        finish();
    }
}
