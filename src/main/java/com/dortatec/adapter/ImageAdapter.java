/*
 * Shows one image per URL as list rows. Rows are plain ImageViews, reused when the list offers
 * one, and each row's URL is bound through ViewHelper. Full width together with adjusted bounds
 * lets each row's height follow its picture's aspect ratio.
 */
package com.dortatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dortatec.utils.ViewHelper;

import java.util.List;

/**
 * One image row per URL, each shown at the list's width.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mImageUrls;

    public ImageAdapter(Context context, List<String> imageUrls) {
        mContext = context;
        mImageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever returns ImageViews, so any recycled view
        // is one.
        ImageView iv = (ImageView) convertView;
        // Setup runs only for new views, since recycled ones already keep their scaling and layout
        // params.
        if (iv == null) {
            iv = new ImageView(mContext);
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The params must be AbsListView ones because the parent is a list; matching width
            // with wrapped height lets adjustViewBounds derive the height from the picture.
            iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        // Binding on every call replaces whatever image a recycled view still held.
        ViewHelper.setViewValue(mContext, iv, mImageUrls.get(position));
        return iv;
    }
}
