/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (no registry serves the SDK, and its
 * server is outside this project): page visits and events are accepted and written to logcat
 * under the tag "MobclickAgent"; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + name(context) + " (channel " + AnalyticsConfig.getChannel() + ")");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + name(context));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes + " from " + name(context));
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
