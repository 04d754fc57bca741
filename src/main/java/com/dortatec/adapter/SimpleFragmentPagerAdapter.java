/*
 * Pages a fixed list of fragments, using the list position as the page index and each fragment's
 * getTitle as the page title.
 */
package com.dortatec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dortatec.fmt.BaseFragment;

import java.util.List;

/**
 * One page per fragment, titled with the fragment's own title.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so
     * replacing entries here does not swap pages already created.
     */
    private final List<BaseFragment> fragments;

    public SimpleFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
