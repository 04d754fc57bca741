/*
 * Reacts to system package-added and package-removed broadcasts. For this app's own package, an
 * install deletes its installer file. For any other package, it scans the stored DownloadBean
 * records for one whose package name matches the intent data. On install, that record is marked
 * installed and, when "deletePackage" is on, its file is deleted and the record is dropped. On
 * uninstall, the record and its file are removed.
 */
package com.dortatec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dortatec.bean.DownloadBean;
import com.dortatec.utils.DatabaseHelper;
import com.dortatec.utils.L;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;

import java.io.File;
import java.util.List;

/**
 * 安装应用接收器
 */
public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String pn = intent.getDataString();
		// The data string has the form "package:<name>". This app's own package is handled
		// separately: after install, its installer file at T.getDortaTecPath() is deleted.
		if (pn != null && pn.equals("package:com.dortatec")) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				L.i("安装xmwhome,完成后删除安装包!");
				File file = new File(T.getDortaTecPath());
				if (file.exists()) {
					file.delete();
					L.e("删除");
				}
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				L.i("卸载xmwhome！");
			}
		} else {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				// 接收到安装应用消息类型
				L.e("接收到程序安装消息:" + intent.getAction());
				// Each stored download is compared with "package:" plus its package name, and the
				// break stops at the first match.
				List<DownloadBean> models = DatabaseHelper.findAll(DownloadBean.class);
				for (DownloadBean model : models) {
					pn = intent.getDataString();
					if (pn != null && pn.equals("package:" + model.getPackageName())) {
						// 状态设置成已安装
						model.setState(DownloadBean.STATE_INSTALLED);
						DatabaseHelper.saveOrUpdate(model);
						// "deletePackage" defaults to true here. When it is on, refresh deletes
						// the record just saved, so the STATE_INSTALLED record is kept only when
						// the option is off.
						if (SPUtil.getBoolean("deletePackage", true)) {
							if (!TextUtils.isEmpty(model.getPath())) {
								File file = new File(model.getPath());
								if (file.exists()) {
									file.delete();
									L.e("删除");
								}
							}
							refresh(model);
						}
						break;
					}
				}

			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				L.e("接收到程序卸载消息:" + intent.getAction());
				// Uninstall removes the record and its file whatever "deletePackage" is set to.
				List<DownloadBean> models = DatabaseHelper.findAll(DownloadBean.class);
				for (DownloadBean model : models) {
					pn = intent.getDataString();
					if (pn != null && pn.equals("package:" + model.getPackageName())) {
						DatabaseHelper.delete(model);
						if (!TextUtils.isEmpty(model.getPath())) {
							File file = new File(model.getPath());
							if (file.exists()) {
								file.delete();
								L.e("删除");
							}
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Removes the record from the database and does nothing else.
	 */
	public void refresh(DownloadBean model) {
		DatabaseHelper.delete(model);
	}

	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" URI. Without this scheme the filter would not
		// match them.
		filter.addDataScheme("package");
		return filter;
	}
}
