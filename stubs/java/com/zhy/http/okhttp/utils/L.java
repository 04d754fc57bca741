/*
 * Stand-in for okhttputils' log helper L (not served by any registry): writes to logcat under
 * the tag "OkHttpUtils".
 */
package com.zhy.http.okhttp.utils;

import android.util.Log;

public class L {

    private static final String TAG = "OkHttpUtils";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
