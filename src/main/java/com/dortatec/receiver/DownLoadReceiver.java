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
		// Only the "dortatec.download" action is handled. The "model" and "tag" extras are read as
		// Serializable values.
		if ("dortatec.download".equals(intent.getAction())) {
			Bundle bd = intent.getExtras();
			if (bd != null) {
				DownloadBean	receiverModel = (DownloadBean) bd.getSerializable("model");
				// Casting to Integer and unboxing requires every sender to include "tag"; a
				// missing value throws here.
				int	tag = (Integer) bd.getSerializable("tag");
				call.onCall(receiverModel,tag);
			}

		}
	}
}
