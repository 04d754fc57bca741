/*
 * Setters for a loading view's text and look: the labels for the pull, release and refreshing
 * states, a last-updated label, the text typeface and the loading drawable.
 */
package com.dortatec.pulltoreflashview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	public void setPullLabel(CharSequence pullLabel);
	public void setRefreshingLabel(CharSequence refreshingLabel);
	public void setReleaseLabel(CharSequence releaseLabel);
	public void setTextTypeface(Typeface tf);
	/*
	 * * 设置结束刷新时显示的时间
	 * 
	 * @param lastUpdatedLabel
	 *            更新标签
	 */
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

	void setLoadingDrawable(Drawable imageDrawable);
}
