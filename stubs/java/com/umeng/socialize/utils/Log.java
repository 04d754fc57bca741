/*
 * Stand-in for the Umeng share SDK's log helper (no registry serves the SDK): writes to
 * logcat through android.util.Log.
 */
package com.umeng.socialize.utils;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
