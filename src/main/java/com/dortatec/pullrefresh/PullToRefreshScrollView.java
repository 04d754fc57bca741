/*
 * Moves children declared in XML into the scroll view once inflation ends. The base constructor
 * has already added header, scroll view and footer, so inflated children come after them.
 */
package com.dortatec.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dortatec.view.IScrollView;

/**
 * Pull-to-refresh around an {@link IScrollView}. The children declared inside it in XML are moved
 * into the scroll view; more than one are stacked in a vertical column.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    /** Header, scroll view and footer come first; XML children follow them. */
    private static final int OWN_CHILDREN = 3;

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new IScrollView(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Whatever lies beyond the three own children was declared in XML.
        int extra = getChildCount() - OWN_CHILDREN;
        if (extra <= 0) {
            return;
        }
        ViewGroup target = getRefreshableView();
        // A ScrollView takes a single direct child, so two or more children are first wrapped in
        // one vertical column.
        if (extra > 1) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            target.addView(column, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            target = column;
        }
        // Each child is detached from this layout before being added to its new parent. Always
        // taking index 3 keeps XML order, because the next child slides into that slot.
        while (getChildCount() > OWN_CHILDREN) {
            View child = getChildAt(OWN_CHILDREN);
            removeViewAt(OWN_CHILDREN);
            target.addView(child);
        }
    }
}
