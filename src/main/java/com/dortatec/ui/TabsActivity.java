/*
 * Base for screens with a top tab strip over swipeable fragment pages. onCreate is final: it
 * clears the fragment list, lets the subclass's init() add pages through addTab, then builds the
 * pager adapter over that list and binds the TabView to the pager.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortatec.R;
import com.dortatec.adapter.SimpleFragmentPagerAdapter;
import com.dortatec.fmt.BaseFragment;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.view.TabView;

import java.util.List;

/**
 * Header Tabs 带顶部 Tab 的导航
 */
public abstract class TabsActivity extends BaseActivity {

    private TabView mTab;
    private ViewPager mViewPager;
    /**
     * Filled by addTab during init(), before onCreate builds the adapter from it.
     */
    private List<BaseFragment> fragments = New.list();

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabs_act);
        StatusBarCompat.compat(this);
        this.mTab = (TabView) findViewById(R.id.tabs);
        findViewById(R.id.v_actionbar).setVisibility(View.VISIBLE);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        fragments.clear();
        init(savedInstanceState);
        // Keeps up to three pages on each side of the current one alive, with a 10 px gap between
        // pages.
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.setPageMargin(10);

        mViewPager.setAdapter(new SimpleFragmentPagerAdapter(getSupportFragmentManager(), fragments));

        mTab.setViewPager(mViewPager);
    }

    public void hideTabs() {
        mTab.setVisibility(View.GONE);
    }

    public TabView getTab() {
        return mTab;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public abstract void init(Bundle savedInstanceState);

    /**
     * Call this from init(), so the page is already in the list when onCreate builds the adapter
     * and tabs.
     */
    public void addTab(CharSequence title, BaseFragment fragment) {
        fragment.setTitle(title);
        fragments.add(fragment);
    }
    public void removetab() {
        fragments.clear();
    }
}
