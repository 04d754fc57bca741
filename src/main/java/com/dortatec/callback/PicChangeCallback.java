/*
 * Single-method callback that receives the current page index when finished.
 */
package com.dortatec.callback;

/** 图片切换的回调 */
public interface PicChangeCallback {
	void onFinished(int currentPage);
}
