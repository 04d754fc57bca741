/*
 * Forwards every onScrollChanged to one listener after the ScrollView has handled it.
 */
package com.dortatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dortatec.callback.ScrollViewListener;

/**
 * ScrollView that reports every scroll position change to one {@link ScrollViewListener}.
 */
public class IScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public IScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; null stops the reports.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first, so the view's own scroll handling finishes before the listener hears
        // the change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
