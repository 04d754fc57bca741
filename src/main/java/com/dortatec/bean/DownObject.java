/*
 * Pairs a DownloadBean with the ProgressBar and TextView that display it, so one object carries
 * both the data and its widgets.
 */
package com.dortatec.bean;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;

public class DownObject implements Serializable {
	private static final long serialVersionUID = 5299047787579149750L;
	public DownloadBean bean;
	public ProgressBar pb;
	public TextView download;
}
