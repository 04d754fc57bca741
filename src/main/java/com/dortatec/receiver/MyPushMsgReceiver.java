/*
 * Receives callbacks from the Xiaomi push SDK and keeps the latest values in fields. Pass-through,
 * clicked and arrived messages each store the content and either the topic or the alias. An
 * arrived notification also records a statistic, vibrates for 1000 ms, appends an unread entry to
 * the push history and broadcasts "dortatec.push". Command and registration results update the
 * registration id, alias, topic or accept-time window, but only when the result code is 0.
 */
package com.dortatec.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.dortatec.App;
import com.dortatec.utils.FileHelper;
import com.dortatec.utils.L;
import com.dortatec.utils.New;
import com.dortatec.utils.T;
import com.dortatec.utils.VibratorUtil;

import java.util.List;
import java.util.Map;

/**
 * 小米推送接受器
 */
public class MyPushMsgReceiver extends PushMessageReceiver {
	private String mRegId;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private String mMessage;
	private String mAlias;
	private String mTopic;
	private String mStartTime;
	private String mEndTime;
	

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		mMessage = message.getContent();
		// The topic takes precedence over the alias, and when both are empty neither field
		// changes.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		// A click statistic is recorded before the message fields are read.
		T.Statistics("16", "click", "");
		mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		L.v("onNotificationMessageArrived,message=" + message.toString());
		T.Statistics("16", "receiver", "");
		// The phone vibrates for 1000 ms for each notification that arrives.
		VibratorUtil.Vibrate(App.getInstance(), 1000L);
		mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		// Each arrived notification is added to the push history keyed by "time". isRead "0" marks
		// it unread, and the "dortatec.push" broadcast that follows lets listeners reload it.
		Map<String, String> m = New.map();
		m.put("description", message.getDescription());
		m.put("content", message.getContent());
		m.put("time", System.currentTimeMillis() + "");
		m.put("title", message.getTitle());
		m.put("isRead", "0");
		FileHelper.putHistory(App.push_history, m, "time");
		context.sendBroadcast(new Intent("dortatec.push"));
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Each argument is null when the SDK supplies fewer arguments. For example, accept-time
		// with two arguments sets the start from the first and the end from the second.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			// Only a result code of 0 updates a field. Any other code keeps the previous value.
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			// unset-alias also stores its argument, so mAlias holds the alias named by the last
			// successful set or unset command.
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}

		L.v("onCommandResult");
		L.v("message=" + message.toString());
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		// Only the "register" command is handled here, in the same way as the matching branch of
		// onCommandResult.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		}

		L.w("onReceiveRegisterResult");
		L.w("message=" + message.toString());
	}
}
