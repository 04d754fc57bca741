/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (no registry serves the SDK, and the push
 * server is outside this project). registerPush makes a registration id on this device and keeps
 * it, with the alias and accept time, in the SharedPreferences file "mipush". Each command's
 * result goes to the app's PushMessageReceiver as a broadcast (see PushMessageReceiver, which
 * also tells how to deliver a push on this machine).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Keeps the registration id, alias and accept window in one SharedPreferences file, and answers
 * each command at once with a broadcast to the app's own package, built by sendCommandResult.
 * isInAcceptTime reads the stored window, in minutes since midnight, for PushMessageReceiver.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    private static final String PREFS = "mipush";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = prefs(context);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            sendCommandResult(context, COMMAND_REGISTER, null, 1, "app id or app key is empty");
            return;
        }
        String regId = sp.getString("regId", null);
        if (regId == null || !appId.equals(sp.getString("appId", null))) {
            // The real SDK gets its registration id from Xiaomi's push server. This stub makes a
            // random 32-character hex one locally and keeps it until registerPush is called with a
            // different appId.
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("appId", appId).putString("appKey", appKey)
                    .putString("regId", regId).apply();
        }
        Logger.log("registered " + context.getPackageName() + ", regId " + regId);
        sendCommandResult(context, COMMAND_REGISTER, regId, 0, null);
    }

    /** The registration id, or null before registerPush. */
    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static void setAlias(Context context, String alias, String category) {
        prefs(context).edit().putString("alias", alias).apply();
        boolean registered = getRegId(context) != null;
        sendCommandResult(context, COMMAND_SET_ALIAS, alias, registered ? 0 : 1,
                registered ? null : "not registered");
    }

    /** Pushes arrive only from startHour:startMin to endHour:endMin (local time, both included). */
    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour,
                                     int endMin, String category) {
        int start = startHour * 60 + startMin;
        int end = endHour * 60 + endMin;
        prefs(context).edit().putInt("acceptStart", start).putInt("acceptEnd", end).apply();
        sendCommandResult(context, COMMAND_SET_ACCEPT_TIME, null, 0, null,
                String.format(Locale.US, "%02d:%02d", startHour, startMin),
                String.format(Locale.US, "%02d:%02d", endHour, endMin));
    }

    static boolean isInAcceptTime(Context context) {
        SharedPreferences sp = prefs(context);
        int start = sp.getInt("acceptStart", 0);
        int end = sp.getInt("acceptEnd", 24 * 60 - 1);
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return start <= end ? minute >= start && minute <= end : minute >= start || minute <= end;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void sendCommandResult(Context context, String command, String argument,
                                          long resultCode, String reason, String... moreArguments) {
        ArrayList<String> arguments = new ArrayList<String>();
        if (argument != null) {
            arguments.add(argument);
        }
        arguments.addAll(Arrays.asList(moreArguments));
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, PushMessageReceiver.TYPE_COMMAND)
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, command)
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS, arguments)
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, resultCode);
        if (reason != null) {
            intent.putExtra(PushMessageReceiver.EXTRA_REASON, reason);
        }
        Logger.log(command + " -> " + resultCode + " " + arguments);
        context.sendBroadcast(intent);
    }
}
