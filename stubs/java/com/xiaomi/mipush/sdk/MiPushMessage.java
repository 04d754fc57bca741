/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage (no registry serves the SDK): one pushed
 * message, read from the extras of the broadcast PushMessageReceiver gets (see there).
 */
package com.xiaomi.mipush.sdk;

import android.content.Intent;

/**
 * messageId is read and printed by toString but has no getter, unlike the SDK's MiPushMessage,
 * which offers getMessageId().
 */
public class MiPushMessage {

    private final String messageId;
    private final String content;
    private final String title;
    private final String description;
    private final String topic;
    private final String alias;

    MiPushMessage(Intent intent) {
        messageId = intent.getStringExtra(PushMessageReceiver.EXTRA_MESSAGE_ID);
        content = intent.getStringExtra(PushMessageReceiver.EXTRA_CONTENT);
        title = intent.getStringExtra(PushMessageReceiver.EXTRA_TITLE);
        description = intent.getStringExtra(PushMessageReceiver.EXTRA_DESCRIPTION);
        topic = intent.getStringExtra(PushMessageReceiver.EXTRA_TOPIC);
        alias = intent.getStringExtra(PushMessageReceiver.EXTRA_ALIAS);
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", title=" + title + ", description="
                + description + ", content=" + content + ", topic=" + topic + ", alias=" + alias + "}";
    }
}
