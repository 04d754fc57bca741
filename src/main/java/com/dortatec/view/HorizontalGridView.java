/*
 * Turns a GridView into a single row by making it exactly as wide as all its items and giving it
 * one column per item, then binds each map's iv value into an item_iv layout.
 */
package com.dortatec.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;

import java.util.List;
import java.util.Map;

public class HorizontalGridView {

    public HorizontalGridView(Context context, GridView gridView, List<Map<String, Object>> itemList) {


        // Fixed column width in pixels; with the 6 px spacing each item takes 426 px, so 3 items
        // give a 1278 px wide grid, and an empty list gives width 0 and no columns.
        int itemWidth = 420;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                itemList.size() * (itemWidth + 6), ViewGroup.LayoutParams.WRAP_CONTENT);

        gridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
        gridView.setColumnWidth(itemWidth); // 设置列表项宽
        gridView.setHorizontalSpacing(6); // 设置列表项水平间距
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(itemList.size()); // 设置列数量=列表集合数

        ListAdapter adapter = new QuickAdapter(context, itemList, R.layout.item_iv, new String[]{"iv"},
                new int[]{R.id.iv});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

            }
        });

    }
}
