/*
 * Gives the base a plain ListView, so end checks use its adapter row count and canScrollList; set
 * its adapter through getRefreshableView.
 */
package com.dortatec.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. No header row is added, so list positions index the data
 * directly.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }
}
