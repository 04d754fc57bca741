package com.dortatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortatec.R;
import com.dortatec.utils.ViewHelper;

import java.util.List;
import java.util.Map;

/**
 * Grid cells from the given item layout: "titlepic" into R.id.titlepic, "title" into R.id.title
 * and "num" into R.id.num.
 */
public class GridAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Map<String, Object>> mData;
    private final int mResource;

    public GridAdapter(Context context, List<Map<String, Object>> data, int resource) {
        mContext = context;
        mData = data;
        mResource = resource;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mResource, parent, false);
        Map<String, Object> item = mData.get(position);
        ViewHelper.setViewValue(mContext, view.findViewById(R.id.titlepic), item.get("titlepic"));
        ViewHelper.setViewValue(mContext, view.findViewById(R.id.title), item.get("title"));
        ViewHelper.setViewValue(mContext, view.findViewById(R.id.num), item.get("num"));
        return view;
    }
}
