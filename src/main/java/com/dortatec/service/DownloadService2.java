/*
 * Runs APK downloads from an IntentService. The static download, stop and update helpers queue
 * intents that carry a flag, a serialized DownloadBean and an optional tag, and onHandleIntent
 * handles them one at a time on a worker thread. A new task starts an xUtils HttpHandler that is
 * stored in the static tasks map by download link. InnerDownloadListener turns HTTP callbacks into
 * bean updates posted to mHandler, where UpdateDownLoadState saves them, broadcasts them and
 * retires finished tasks. downloadAll, stopAll and allNotRunning act on the whole map.
 */
package com.dortatec.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dortatec.App;
import com.dortatec.bean.DownloadBean;
import com.dortatec.http.Downloader;
import com.dortatec.utils.DatabaseHelper;
import com.dortatec.utils.L;
import com.dortatec.utils.T;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadService2 extends IntentService {

	/**
	 * States set on DownloadBean by the listener; allNotRunning treats STATE_START and
	 * STATE_LOADING as running.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_START = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_STOP = 3;
	public static final int STATE_SUCCESS = 4;
	public static final int STATE_FAILED = 5;

	/**
	 * Values of the KEY_FLAG extra; a missing flag reads as 0 and means a new download.
	 */
	public static final int FLAG_NEW_TASK = 0;
	public static final int FLAG_STOP_TASK = 1;
	public static final int FLAG_UPDATE_TASK = -5;

	public static final String KEY_FLAG = "flag";
	public static final String KEY_MODEL = "model";
	public static final String KEY_TAG = "tag";

	public static final String TAG = "DownloadService";

	/**
	 * onFailure compares the failure message to this text before checking the file on disk.
	 */
	public static String EXCEPTION_DOWNLOADED_COMPLETELY = "maybe the file has downloaded completely";

	/**
	 * Holds a bean with the handler of its transfer. Equality and hash follow the bean, and
	 * wrappers whose bean is null never compare equal.
	 */
	public static class ModelWrapper {
		DownloadBean model;
		HttpHandler<File> handler;

		@Override
		public boolean equals(Object o) {
			if (o instanceof ModelWrapper) {
				ModelWrapper wrapper = (ModelWrapper) o;

				if (this.model != null && wrapper.model != null) {
					return this.model.equals(wrapper.model);
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			if (this.model == null) {
				return super.hashCode();
			} else {
				return this.model.hashCode();
			}
		}
	}

	/**
	 * Running and unfinished downloads keyed by the untrimmed link, shared across instances; only
	 * a successful download removes its entry.
	 */
	private static Map<String, ModelWrapper> tasks = Collections
			.synchronizedMap(new HashMap<String, ModelWrapper>());

	private Binder mBinder = new DownloadServiceBinder();

	public class DownloadServiceBinder extends Binder {

		public DownloadService2 getService() {
			return DownloadService2.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private Downloader mDownloader = new Downloader();

	/**
	 * IntentService takes a name for its worker thread, given here as TAG.
	 */
	public DownloadService2() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Failed extra reads are logged and leave the defaults, flag 0 and a null model, and a
		// null model skips the switch.
		int flag = 0;

		try {
			flag = intent.getIntExtra(KEY_FLAG, 0);
		} catch (Exception e) {
			L.e(e.toString());
		}

		DownloadBean model = null;
		Serializable tag = null;
		try {
			tag = intent.getSerializableExtra(KEY_TAG);
			model = (DownloadBean) intent.getSerializableExtra(KEY_MODEL);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		// flag 0:开始下载 1：停止下载 -5：更新状态
		if (model != null) {
			switch (flag) {
			case FLAG_NEW_TASK:
				L.e("开始" + model.getTitle() + "下载");
				// Stops any earlier transfer on the same link before addTask overwrites its entry,
				// so the two never write one file at once.
				stopTask(model.getDownlink());
				addTask(model);

				break;
			case FLAG_STOP_TASK:
				L.e("停止" + model.getTitle() + "下载");
				// Only the handler is stopped; the bean reaches STATE_STOP and is broadcast
				// through the listener's onStopped, so a link with no task broadcasts nothing.
				stopTask(model.getDownlink());
				break;
			case FLAG_UPDATE_TASK:
				try {
					// Looks the stored bean up by game id and rebroadcasts it; a missing row or a
					// database error yields no broadcast.
					DownloadBean dbModel = App.getInstance().getDatabase()
							.findFirst(Selector.from(DownloadBean.class).where("mgameid", "=", Integer.valueOf(model.getMgameid())));
					if (dbModel != null) {
						UpdateDownLoadState(dbModel);
					}
				} catch (DbException e) {
				}
				break;
			}
		}
	}

	/**
	 * Overloads without a tag send null under KEY_TAG.
	 */
	public static void download(Context context, DownloadBean model) {
		download(context, model, null);
	}

	/**
	 * Only queues the intent; the download starts when onHandleIntent reaches it.
	 */
	public static void download(Context context, DownloadBean model, Serializable tag) {
		Intent intent = new Intent(context, DownloadService2.class);
		Bundle bd = new Bundle();
		bd.putInt(KEY_FLAG, FLAG_NEW_TASK);
		bd.putSerializable(KEY_MODEL, model);
		bd.putSerializable(KEY_TAG, tag);
		intent.putExtras(bd);
		context.startService(intent);
	}

	public static void stop(Context context, DownloadBean model) {
		stop(context, model, null);
	}

	public static void stop(Context context, DownloadBean model, Serializable tag) {
		Intent intent = new Intent(context, DownloadService2.class);
		Bundle bd = new Bundle();
		bd.putInt(KEY_FLAG, FLAG_STOP_TASK);
		bd.putSerializable(KEY_MODEL, model);
		bd.putSerializable(KEY_TAG, tag);
		intent.putExtras(bd);
		context.startService(intent);
	}

	public static void update(Activity context, DownloadBean model) {
		update(context, model, null);
	}

	/**
	 * A null activity or bean returns early without sending an intent.
	 */
	public static void update(Activity context, DownloadBean model, Serializable tag) {
		if (context == null || model == null)
			return;
		Intent intent = new Intent(context, DownloadService2.class);
		Bundle bd = new Bundle();
		bd.putInt(KEY_FLAG, FLAG_UPDATE_TASK);
		bd.putSerializable(KEY_MODEL, model);
		bd.putSerializable(KEY_TAG, tag);
		intent.putExtras(bd);
		context.startService(intent);
	}

	/**
	 * getName drops any directory part of the title: "a/b" becomes "b.apk", and "Game" becomes the
	 * APK directory plus "/Game.apk".
	 */
	private static String apkPath(DownloadBean model) {
		String name = new File(model.getTitle() + ".apk").getName();
		return App.getApkDirectory() + File.separator + name;
	}

	/**
	 * The handler goes into tasks so stopTask and stopAll can cancel it later; the bean shared
	 * with the listener also gets the target path.
	 */
	public void addTask(DownloadBean model) {
		L.e("添加下载");
		HttpHandler<File> handler = mDownloader.download(model.getDownlink()
				.trim(), apkPath(model), true, new InnerDownloadListener(
				model));
		ModelWrapper wrapper = new ModelWrapper();
		wrapper.handler = handler;
		wrapper.model = model;

		tasks.put(model.getDownlink(), wrapper);
		model.setPath(apkPath(model));
	}

	/**
	 * Leaves the bean's state alone; onStopped sets STATE_STOP once the handler stops. An unknown
	 * link does nothing.
	 */
	public void stopTask(String url) {
		L.e("stoptask");
		ModelWrapper wrapper = tasks.get(url);
		if (wrapper != null && wrapper.handler != null) {
			wrapper.handler.stop();
		}
	}

	/**
	 * One per download: changes its bean on each xUtils callback and, except in onStart, posts the
	 * bean to mHandler.
	 */
	private class InnerDownloadListener extends RequestCallBack<File> {

		private DownloadBean model;
		private Message message;

		public InnerDownloadListener(DownloadBean model) {
			this.model = model;
		}

		@Override
		public void onStart() {
			super.onStart();
			model.setState(STATE_START);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			// The float addend forces float division, so 256 of 1024 bytes gives 0.25.
			float progress = (current + 0.0f) / total;
			model.setProgress(progress);
			model.setState(STATE_LOADING);
			String size = Formatter.formatFileSize(App.getInstance(), total);
			model.setSize(size);

			// The key "model" equals KEY_MODEL, the key handleMessage reads.
			message = new Message();
			message.what = 1;
			Bundle bd = new Bundle();
			bd.putSerializable("model", model);
			message.setData(bd);
			mHandler.sendMessage(message);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			model.setState(STATE_SUCCESS);
			// Takes the path from the response, reads the package name from that file and starts
			// the install.
			model.setPath(responseInfo.result.getPath());
			model.setPackageName(
					T.getApplicationPackageName(DownloadService2.this, model.getPath()));
			T.install(getApplicationContext(), model.getPath());

			message = new Message();
			message.what = 1;
			Bundle bd = new Bundle();
			bd.putSerializable("model", model);
			message.setData(bd);
			mHandler.sendMessage(message);
			System.gc();
		}

		@Override
		public void onStopped() {
			super.onStopped();
			L.e("service:http连接stop");
			model.setState(STATE_STOP);

			message = new Message();
			message.what = 1;
			Bundle bd = new Bundle();
			bd.putSerializable("model", model);
			message.setData(bd);
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			model.setState(STATE_FAILED);
			model.setMessage(msg);
			String path = apkPath(model);

			// For this message an intact APK at apkPath is reported as success with progress 1; a
			// damaged one is deleted and requested again, and a missing file leaves the bean
			// failed.
			if (EXCEPTION_DOWNLOADED_COMPLETELY.equals(msg)) {
				File file = new File(path);

				if (file.exists()) {
					if (T.checkApkIntegrity(DownloadService2.this, path)) {
						model.setState(STATE_SUCCESS);
						model.setPath(path);
						model.setProgress(1f);
						model.setPackageName(T.getApplicationPackageName(DownloadService2.this, path));
					} else {
						file.delete();
						download(DownloadService2.this, model);
					}
				}
			} else {
				// Other failures delete whatever partial file sits at apkPath.
				File file = new File(path);
				file.delete();
			}
			// This toast appears after every failure branch, before the update is posted.
			T.toast("下载出错,换个游戏再试试吧！");
			message = new Message();
			message.what = 1;
			Bundle bd = new Bundle();
			bd.putSerializable("model", model);
			message.setData(bd);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Saves the bean, broadcasts it with action "dortatec.download" under KEY_MODEL, and forgets
	 * the task only once it succeeds.
	 */
	public void UpdateDownLoadState(DownloadBean model) {
		DatabaseHelper.saveOrUpdate(model);
		Intent intent = new Intent("dortatec.download");
		Bundle bd = new Bundle();
		bd.putSerializable(KEY_MODEL, model);
		intent.putExtras(bd);
		DownloadService2.this.sendBroadcast(intent);
		L.e("发送广播：" + model.getTitle());
		if (STATE_SUCCESS == model.getState()) {
			tasks.remove(model.getDownlink());
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				DownloadBean model = (DownloadBean) msg.getData().get(KEY_MODEL);
				UpdateDownLoadState(model);
				break;
			}
		};
	};

	/**
	 * Queues a new-task intent for each tracked bean; each one later stops and replaces its own
	 * entry.
	 */
	public static void downloadAll(Context context) {
		if (!tasks.isEmpty()) {
			for (ModelWrapper wrapper : tasks.values()) {
				download(context, wrapper.model);
			}
		}
	}

	/**
	 * Stops every handler; each bean's state changes later through onStopped.
	 */
	public static void stopAll() {
		if (!tasks.isEmpty()) {
			for (ModelWrapper wrapper : tasks.values()) {
				if (wrapper.handler != null) {
					wrapper.handler.stop();
				}
			}
		}
	}

	/**
	 * Returns true unless some bean is in STATE_START or STATE_LOADING, so an empty map gives
	 * true; wrappers without a bean are skipped.
	 */
	public static boolean allNotRunning() {
		boolean is = true;
		for (ModelWrapper wrapper : tasks.values()) {
			if (wrapper.model == null) {
				continue;
			}
			int state = wrapper.model.getState();
			if (state == STATE_LOADING || state == STATE_START) {
				is = false;
				break;
			}
		}
		return is;
	}
}
