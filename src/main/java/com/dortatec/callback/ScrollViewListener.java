/*
 * Receives an IScrollView with its new and previous x and y scroll offsets.
 */
package com.dortatec.callback;

import com.dortatec.view.IScrollView;

public interface ScrollViewListener  {
	public void onScrollChanged(IScrollView iScrollView, int x, int y, int oldx, int oldy);
}
