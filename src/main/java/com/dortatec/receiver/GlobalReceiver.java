/*
 * Handles three custom app broadcasts: a user change, an application install and an application
 * uninstall. The install and uninstall intents carry a DownloadBean in the "model" extra, which
 * onReceive passes to onApplicationChanged. Only the install case does any work: it may delete the
 * downloaded package file. getIntentFilter builds the matching filter for registration.
 */
package com.dortatec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dortatec.bean.DownloadBean;
import com.dortatec.utils.L;
import com.dortatec.utils.SPUtil;

import java.io.File;

/**
 * 全局广播接收器
 */
public class GlobalReceiver extends BroadcastReceiver {

	public static final String ACTION_ON_USER_CHANGED = "action:on user changed";

	public static final String ACTION_ON_APPLICATION_INSTALLED = "action:on application installed";
	/**
	 * The Action on application uninstalled.
	 */
	public static final String ACTION_ON_APPLICATION_UNINSTALLED = "action:on game uninstalled";


	public static final String TAG="GlobalReceiver";

	public SPUtil sp;


	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_ON_USER_CHANGED.equals(intent.getAction())) {
			onUserChanged();
		} else if (ACTION_ON_APPLICATION_INSTALLED.equals(intent.getAction())) {
			DownloadBean model = (DownloadBean) intent.getSerializableExtra("model");
			onApplicationChanged(context,model,true);
		} else if (ACTION_ON_APPLICATION_UNINSTALLED.equals(intent.getAction())) {
			DownloadBean model = (DownloadBean) intent.getSerializableExtra("model");
			onApplicationChanged(context,model,false);
		}
	}

	public void onUserChanged() {
	}
	/**
	 * 处理安装或卸载时逻辑
	 * @param model
	 * 	    下载bean
	 * @param isInstalled
	 * 	   是否是安装包
	 */
	public void onApplicationChanged(Context context,DownloadBean model,boolean isInstalled) {
		L.e("接收到安装或卸载消息:" + isInstalled + "," + model);
		// Uninstall events are only logged. On install, the file is removed only when
		// "deletePackage" is true (false if unset here) and the bean's path is non-empty and
		// exists on disk.
		if (isInstalled) {
			if (SPUtil.getBoolean("deletePackage", false)) {
				if (!TextUtils.isEmpty(model.getPath())) {
					File file = new File(model.getPath());
					if (file.exists()) {
						file.delete();
						L.e("删除");
					}
				}
			}
		}
	}

	/**
	 * The filter lists only the three custom action strings and no data scheme, so senders must
	 * use exactly these actions.
	 */
	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_ON_USER_CHANGED);
		filter.addAction(ACTION_ON_APPLICATION_INSTALLED);
		filter.addAction(ACTION_ON_APPLICATION_UNINSTALLED);
		return filter;
	}
}
