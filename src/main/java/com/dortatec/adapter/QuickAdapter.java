/*
 * Binds each map in a list to a row of one layout, pairing from keys with to ids by index. getView
 * reuses a recycled row, finds each target view and offers its value first to the optional
 * ViewBinder. It then falls back to ViewHelper, using the corner radius fixed at construction.
 */
package com.dortatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortatec.utils.ViewHelper;

import java.util.List;
import java.util.Map;

/**
 * Binds a list of maps to rows of one layout: the value under from[i] goes to the view with id
 * to[i]. A ViewBinder may bind a view itself; when it returns false (or there is none) the value
 * is bound by {@link ViewHelper#setViewValue}: text, image URL, click listener, adapter and so
 * on.
 */
public class QuickAdapter extends BaseAdapter {

    /**
     * The binder is set or replaced through setViewBinder and takes effect on the next getView.
     */
    public interface ViewBinder {
        /**
         * @param parent the row view
         * @param view the row's view with id to[i]
         * @param data the row's value under from[i]
         * @param position the row index
         * @return true when the view has been bound
         */
        boolean setViewValue(View parent, View view, Object data, int position);
    }

    private final Context mContext;
    private final List<? extends Map<String, ?>> mData;
    private final int mResource;
    /**
     * This array is paired with mTo by index, so it must be at least as long as mTo.
     */
    private final String[] mFrom;
    private final int[] mTo;
    private final int mCornerRadius;
    private ViewBinder mViewBinder;

    public QuickAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
            String[] from, int[] to) {
        this(context, data, resource, from, to, false, false);
    }

    public QuickAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
            String[] from, int[] to, boolean roundCorner) {
        this(context, data, resource, from, to, roundCorner, false);
    }

    /**
     * @param roundCorner images are shown with ViewHelper's 28 px rounded corners
     * @param stillGif with rounded corners, GIF images are shown without animation (ViewHelper's
     *            radius 29)
     */
    public QuickAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
            String[] from, int[] to, boolean roundCorner, boolean stillGif) {
        mContext = context;
        mData = data;
        mResource = resource;
        mFrom = from;
        mTo = to;
        // Example: roundCorner true with stillGif false gives 28, while stillGif is ignored when
        // roundCorner is false, giving 0.
        mCornerRadius = !roundCorner ? 0 : (stillGif ? 29 : 28);
    }

    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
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
        // attachToRoot is false because the list adds the row itself; the parent still supplies
        // the layout params.
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mResource, parent, false);
        Map<String, ?> item = mData.get(position);
        for (int i = 0; i < mTo.length; i++) {
            View v = row.findViewById(mTo[i]);
            // Skipping absent ids lets one key set serve layouts that hold only some of the
            // targets.
            if (v == null) {
                continue;
            }
            // A missing key gives null, which still goes to the binder and to ViewHelper.
            Object value = item.get(mFrom[i]);
            // A binder that returns true must bind the view fully, since a recycled row otherwise
            // keeps its previous value.
            if (mViewBinder == null || !mViewBinder.setViewValue(row, v, value, position)) {
                ViewHelper.setViewValue(mContext, v, value, mCornerRadius);
            }
        }
        return row;
    }
}
