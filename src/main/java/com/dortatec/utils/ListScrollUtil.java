/*
 * Sets a ListView's height to the sum of its measured rows, dividers and padding, so it can sit
 * fully expanded inside another scrolling view.
 */
package com.dortatec.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListScrollUtil {

    /**
     * Makes the list as high as all its rows and dividers, for a ListView inside a scrolling
     * view.
     */
    public static void setListViewHeightBasedOnChildren(ListView lv) {
        // Call this again whenever the adapter's data changes; without an adapter the height is
        // left alone.
        ListAdapter adapter = lv.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before the first layout the width is 0, so rows are measured without a width limit;
        // after it, rows wrap at the list's width and report their real height.
        int width = View.MeasureSpec.makeMeasureSpec(lv.getWidth(),
                lv.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, lv);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        // Dividers sit only between rows: three rows of 100 px, a 2 px divider and padding of 10
        // top and bottom give 300 + 4 + 20 = 324.
        params.height = total + lv.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + lv.getPaddingTop() + lv.getPaddingBottom();
        lv.setLayoutParams(params);
    }
}
