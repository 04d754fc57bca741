/*
 * Stand-in for the Xiaomi push SDK's Logger (no registry serves the SDK): holds the app's
 * LoggerInterface; without one, the push stand-in logs to logcat under the tag "MiPush".
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        if (newLogger != null) {
            newLogger.setTag("MiPush");
        }
    }

    static void log(String content) {
        LoggerInterface l = logger;
        if (l != null) {
            l.log(content);
        } else {
            Log.d("MiPush", content);
        }
    }
}
