/*
 * Ends a pull-to-refresh gesture half a second after it starts. There is one overload each for the
 * scroll, list and grid pull views, and each posts a delayed task that calls onRefreshComplete on
 * the view it was given.
 */
package com.dortatec.callback;

import android.os.Handler;

import com.dortatec.view.pull.PullToRefreshGridView;
import com.dortatec.view.pull.PullToRefreshListView;
import com.dortatec.view.pull.PullToRefreshScrollView;

public class Test {
    public static void pull(final PullToRefreshScrollView scv){
        // A Handler built with no arguments uses the calling thread's Looper, so these methods
        // need a thread that has one, and the delayed call then runs on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scv.onRefreshComplete();
            }
        },500);
    }

    public static void pull(final PullToRefreshListView scv){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scv.onRefreshComplete();
            }
        },500);
    }

    public static void pull(final PullToRefreshGridView scv){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scv.onRefreshComplete();
            }
        },500);
    }
}
