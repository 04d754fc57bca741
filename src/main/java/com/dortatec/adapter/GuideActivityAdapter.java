/*
 * Pages a fixed list of prepared views. Each page's key object is the view itself, which is added
 * to the pager when the page is created and removed when it is destroyed.
 */
package com.dortatec.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Guide pages: one given view per page.
 */
public class GuideActivityAdapter extends PagerAdapter {

    /**
     * The list is kept by reference, not copied, so the caller's changes show only after
     * notifyDataSetChanged.
     */
    private final List<View> views;

    public GuideActivityAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity is enough here because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = views.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view must leave the container before the pager can add it again, because addView
        // fails on a view that still has a parent.
        container.removeView((View) object);
    }
}
