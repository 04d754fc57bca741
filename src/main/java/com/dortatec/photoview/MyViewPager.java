/*
 * Wraps the pager's intercept step in a catch, so a touch event that makes it throw is simply not
 * intercepted.
 */
package com.dortatec.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable image pages. A pinch that ends with one finger can leave the pager's
 * drag tracking with a pointer index that no longer exists; that event is dropped instead of
 * crashing.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the event with the child page, so its zoom handling still
            // receives the gesture.
            return false;
        }
    }
}
