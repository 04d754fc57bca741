/*
 * Turns connectivity broadcasts into two hooks. After checking the action, it asks
 * ConnectivityManager for the active network and calls onNetConnect if one is connected, otherwise
 * onNetCancel; both do nothing unless overridden.
 */
package com.dortatec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Register with IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION) and override onNetConnect
 * and onNetCancel: each change of the connectivity calls one of them.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network counts as disconnected and leads to onNetCancel.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			onNetConnect();
		} else {
			onNetCancel();
		}
	}

	/** A network is connected. */
	public void onNetConnect() {
	}

	/** No network is connected. */
	public void onNetCancel() {
	}
}
