/*
 * Fills the item_video layout's image and title from each map's titlepic and title keys through
 * QuickAdapter, with square corners.
 */
package com.dortatec.adapter;

import android.content.Context;

import com.dortatec.R;

import java.util.List;
import java.util.Map;

/**
 * Specials (topics) cards for a list or a grid: the "titlepic" image with the "title" under it.
 */
public class ZhuanTiAdapter extends QuickAdapter {

    public ZhuanTiAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data, R.layout.item_video, new String[] { "titlepic", "title" },
                new int[] { R.id.titlepic, R.id.title });
    }
}
