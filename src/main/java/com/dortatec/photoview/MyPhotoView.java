/*
 * Lets a zoomable page be created in code and fill itself. loadImage passes the URL and this view
 * to the shared ImageLoader.
 */
package com.dortatec.photoview;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

/**
 * Zoomable image page that can load its own picture from a URL.
 */
public class MyPhotoView extends PhotoView {

    public MyPhotoView(Context context) {
        super(context);
    }

    public void loadImage(String url) {
        ImageLoader.getInstance().displayImage(url, this);
    }
}
