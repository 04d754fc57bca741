/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver (no registry serves the SDK, and the
 * push server is outside this project). There is no push server here: a push is delivered on
 * this machine by sending the broadcast ACTION_RECEIVE_MESSAGE to the app's package, e.g.
 *   adb shell am broadcast -a com.xiaomi.mipush.RECEIVE_MESSAGE -p com.dortatec \
 *       --es messageType notification --es title T --es description D --es content C
 * (a subclass must be declared in the manifest with an intent-filter for that action).
 * Extras: messageType (TYPE_*; "notification" when absent), content, title, description, topic,
 * alias, messageId; for TYPE_COMMAND: command, commandArguments (string array list),
 * resultCode (long, 0 = worked), reason. MiPushClient sends TYPE_COMMAND broadcasts itself for
 * register, set-alias and accept-time.
 * onReceive hands each broadcast to one callback: "notification" -> onNotificationMessageArrived,
 * "notification_clicked" -> onNotificationMessageClicked, "pass_through" ->
 * onReceivePassThroughMessage, "command" -> onCommandResult (and first onReceiveRegisterResult
 * for "register"). Notifications arriving outside the time set with MiPushClient.setAcceptTime
 * are dropped.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    public static final String EXTRA_MESSAGE_TYPE = "messageType";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_COMMAND_ARGUMENTS = "commandArguments";
    public static final String EXTRA_RESULT_CODE = "resultCode";
    public static final String EXTRA_REASON = "reason";

    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String TYPE_PASS_THROUGH = "pass_through";
    public static final String TYPE_COMMAND = "command";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        if (TYPE_COMMAND.equals(type)) {
            MiPushCommandMessage message = new MiPushCommandMessage(
                    intent.getStringExtra(EXTRA_COMMAND),
                    intent.getStringArrayListExtra(EXTRA_COMMAND_ARGUMENTS),
                    intent.getLongExtra(EXTRA_RESULT_CODE, 0L),
                    intent.getStringExtra(EXTRA_REASON));
            if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
            return;
        }
        MiPushMessage message = new MiPushMessage(intent);
        if (TYPE_NOTIFICATION_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, message);
        } else if (TYPE_PASS_THROUGH.equals(type)) {
            onReceivePassThroughMessage(context, message);
        } else if (MiPushClient.isInAcceptTime(context)) {
            onNotificationMessageArrived(context, message);
        } else {
            Logger.log("outside the accept time, dropped: " + message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
