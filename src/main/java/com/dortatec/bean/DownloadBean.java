/*
 * Download record for one game: display info, link, progress, state and saved path, with an @Id
 * key for the xUtils database. create fills the display fields for a new record, and synchronize
 * copies the changing fields from another record.
 */
package com.dortatec.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class DownloadBean implements Serializable {

	private static final long serialVersionUID = -3789709707832924208L;

	/**
	 * State codes from 0 to 6; stateToString gives each its label, and a new record starts at 0
	 * (STATE_NORMAL) with progress 0.
	 */
	public static final int STATE_NORMAL = 0;// 普通
	public static final int STATE_START = 1;// 开始
	public static final int STATE_LOADING = 2;// 正在下载
	public static final int STATE_STOP = 3;// 暂停
	public static final int STATE_SUCCESS = 4;// 安装
	public static final int STATE_FAILED = 5;// 下载失败
	public static final int STATE_INSTALLED = 6;// 已安装

	@Id
	private int id;
	private int mgameid;
	/** 游戏名字 */
	private String title;
	/** 图标 */
	private String titlepic;
	/** 游戏大小 */
	private String size;
	/** 下载量 */
	private String downtotal;
	/** 下载链接 */
	private String downlink;
	/** 进度 */
	private float progress = 0;
	/** 状态 */
	private int state = 0;
	/** 保存的路径 */
	private String path;
	private String message;
	private String packageName;

	/**
	 * Builds a fresh record in STATE_NORMAL; id, path, message and packageName stay unset.
	 */
	public static DownloadBean create(String title, String titlepic,
			String size, String downtotal, String downlink, int mgameid) {
		DownloadBean model = new DownloadBean();
		model.title = title;
		model.titlepic = titlepic;
		model.size = size;
		model.downtotal = downtotal;
		model.downlink = downlink;
		model.mgameid = mgameid;
		return model;
	}

	/**
	 * Copies only state, progress, titlepic and path from model; title, link, size, ids and
	 * packageName keep their own values.
	 */
	public void synchronize(DownloadBean model) {
		this.state = model.state;
		this.progress = model.progress;
		this.titlepic = model.titlepic;
		this.path = model.path;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Maps a state code to its button text; for example, 2 gives "正在下载" and 4 gives "安装".
	 */
	public static String stateToString(int state) {
		String msg = null;
		switch (state) {
		case STATE_NORMAL:
			msg = "下载";
			break;
		case STATE_START:
			msg = "开始";
			break;
		case STATE_LOADING:
			msg = "正在下载";
			break;
		case STATE_STOP:
			msg = "暂停";
			break;
		case STATE_SUCCESS:
			msg = "安装";
			break;
		case STATE_FAILED:
			msg = "下载失败";
			break;
		case STATE_INSTALLED:
			msg = "已安装";
			break;
		}
		// Any code outside 0 to 6 reaches here with msg still null.
		return msg;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMgameid() {
		return mgameid;
	}

	public void setMgameid(int mgameid) {
		this.mgameid = mgameid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitlepic() {
		return titlepic;
	}

	public void setTitlepic(String titlepic) {
		this.titlepic = titlepic;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDowntotal() {
		return downtotal;
	}

	public void setDowntotal(String downtotal) {
		this.downtotal = downtotal;
	}

	public String getDownlink() {
		return downlink;
	}

	public void setDownlink(String downlink) {
		this.downlink = downlink;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// The text is labelled DownloadModel and leaves out mgameid and message.
		return "DownloadModel [id=" + id + ", title=" + title + ", titlepic="
				+ titlepic + ", size=" + size + ", downtotal=" + downtotal
				+ ", downlink=" + downlink + ", progress=" + progress
				+ ", state=" + state + ", path=" + path + ", packageName="
				+ packageName + "]";
	}

}
