/*
 * Stand-in for the Umeng share SDK's UMShareAPI (no registry serves the SDK, and the share
 * platforms are outside servers): one shared instance; results handed back from a platform's
 * activity are logged.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * This only logs, and only while Config.DEBUG is true; in the real SDK this call passes the
     * platform's result on so the share listener hears the outcome.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Config.DEBUG) {
            Log.d("UMShareAPI", "activity result " + requestCode + "/" + resultCode + " " + data);
        }
    }
}
