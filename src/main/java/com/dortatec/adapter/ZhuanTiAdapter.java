package com.dortatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatec.utils.ViewHelper;

import java.util.List;
import java.util.Map;

/**
 * Specials (topics) cards for a list or a grid: the "titlepic" image with the "title" under it.
 */
public class ZhuanTiAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Map<String, Object>> mData;

    public ZhuanTiAdapter(Context context, List<Map<String, Object>> data) {
        mContext = context;
        mData = data;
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
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            LinearLayout card = new LinearLayout(mContext);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            holder = new ViewHolder();
            holder.titlepic = new ImageView(mContext);
            holder.titlepic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            card.addView(holder.titlepic, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (110 * density)));
            holder.title = new TextView(mContext);
            holder.title.setTextColor(0xff333333);
            holder.title.setSingleLine(true);
            int pad = (int) (6 * density);
            holder.title.setPadding(pad, pad, pad, pad);
            card.addView(holder.title, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view = card;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, Object> item = mData.get(position);
        ViewHelper.setViewValue(mContext, holder.titlepic, item.get("titlepic"));
        ViewHelper.setViewValue(mContext, holder.title, item.get("title"));
        return view;
    }

    static class ViewHolder {
        ImageView titlepic;
        TextView title;
    }
}
