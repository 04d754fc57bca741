/*
 * Stand-in for the Umeng share SDK's Weibo callback activity (no registry serves the SDK, and
 * Weibo is an outside server): a plain Activity that logs the intent it was started with and
 * closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WBShareCallBack", "callback: " + getIntent());
        finish();
    }
}
