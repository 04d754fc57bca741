package com.dortatec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortatec.bean.DownloadBean;

/**
 * 下载状态变化接收
 */
public class DownLoadReceiver extends BroadcastReceiver {

	DownLoadReceiverCallback call;

	public interface DownLoadReceiverCallback {
		void onCall(DownloadBean model, int tag);
	}

	public DownLoadReceiver(DownLoadReceiverCallback call) {
		this.call = call;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the "dortatec.download" action is handled. The "model" extra is read as a
		// Serializable value, and "tag" as an int, 0 when the sender (DownloadService) leaves it out.
		if ("dortatec.download".equals(intent.getAction())) {
			Bundle bd = intent.getExtras();
			if (bd != null) {
				DownloadBean	receiverModel = (DownloadBean) bd.getSerializable("model");
				int	tag = bd.getInt("tag");
				call.onCall(receiverModel,tag);
			}

		}
	}
}
