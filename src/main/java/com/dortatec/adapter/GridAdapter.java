/*
 * Turns a list of maps into grid cells by handing three fixed keys and their view ids to
 * QuickAdapter.
 */
package com.dortatec.adapter;

import android.content.Context;

import com.dortatec.R;

import java.util.List;
import java.util.Map;

/**
 * Grid cells from the given item layout: "titlepic" into R.id.titlepic, "title" into R.id.title
 * and "num" into R.id.num.
 */
public class GridAdapter extends QuickAdapter {

    /**
     * The corner radius stays 0, and a layout that lacks one of the ids just leaves that key
     * unbound.
     */
    public GridAdapter(Context context, List<Map<String, Object>> data, int resource) {
        super(context, data, resource, new String[] { "titlepic", "title", "num" },
                new int[] { R.id.titlepic, R.id.title, R.id.num });
    }
}
