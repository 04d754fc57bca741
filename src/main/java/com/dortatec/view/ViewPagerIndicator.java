/*
 * Keeps a horizontal row of equal-width text tabs in step with a ViewPager. setTabItemTitles
 * rebuilds the tabs and setViewPager links the pager, and either may come first, because both end
 * in highlight, which colours the tab whose index matches the page. Taps on a tab move the pager,
 * and page or adapter changes reported by the pager recolour the tabs.
 */
package com.dortatec.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of tab labels for a ViewPager: tapping a label shows its page, and the label of the shown
 * page is highlighted. The labels come from setTabItemTitles, so the pager's adapter may be set or
 * replaced at any time.
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int COLOR_NORMAL = 0xff666666;
    private static final int COLOR_SELECTED = 0xff1e90ff;

    /**
     * Null until setViewPager is called; until then a tab tap only recolours the tabs.
     */
    private ViewPager mViewPager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(titles.get(i));
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                    highlight(index);
                }
            });
            // Width 0 with weight 1 splits the row equally, so three tabs on a 300 px row get 100
            // px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // With no pager linked yet, the first tab is marked.
        highlight(mViewPager == null ? 0 : mViewPager.getCurrentItem());
    }

    public void setViewPager(ViewPager viewPager, int pos) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        // A new adapter starts again at its first page.
        viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                highlight(pager.getCurrentItem());
            }
        });
        // The pager moves to pos and that tab is marked at once, without waiting for the page
        // callback.
        viewPager.setCurrentItem(pos);
        highlight(pos);
    }

    /**
     * A position with no tab, such as -1 or one past the last, leaves every tab in the normal
     * colour. Every child must be a TextView.
     */
    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
