/*
 * Adapter for a Gallery that shows one image per entry in arrayImages. Each getView call builds a
 * new ImageView rather than reusing convertView and fills it through ViewHelper.setViewValue. The
 * image is scaled to fit inside the view without cropping; it is as wide as its content and as
 * tall as the Gallery.
 */
package com.dortatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dortatec.utils.ViewHelper;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private List<String> arrayImages = null;
    private Context mContext;
    /**
     * Stored from the constructor argument w; no shown method reads it.
     */
    private int width;

    public GalleryAdapter(Context mContext, List<String> arrayImages, int w) {
        this.mContext = mContext;
        this.arrayImages = arrayImages;
        this.width = w;
    }

    @Override
    public int getCount() {
        return arrayImages.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call allocates a new ImageView.
        ImageView imageView = new ImageView(mContext);
        ViewHelper.setViewValue(mContext, imageView, arrayImages.get(position));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }
}
