/*
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig (no registry serves the SDK, and its
 * server is outside this project): keeps the channel name and logs it.
 */
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

    private static String channel;

    public static void setChannel(String channel) {
        AnalyticsConfig.channel = channel;
        Log.d("AnalyticsConfig", "channel: " + channel);
    }

    static String getChannel() {
        return channel;
    }
}
