/*
 * Builds a tab strip over a ViewPager holding three content fragments, each titled through addTab
 * before the adapter is created. onCreateView clears the fragments list, refills it through init,
 * hands it to the pager adapter and then binds the TabView to the pager.
 */
package com.dortatec.fmt;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortatec.R;
import com.dortatec.adapter.SimpleFragmentPagerAdapter;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.view.TabView;

import java.util.List;

public class ThreeFragment extends Fragment {

	private MsgOneFragment msgOneFragment;
	private MsgThreeFragment msgThreeFragment;
	private MsgFourFragment msgFourFragment;

	private TabView mTab;
	private ViewPager mViewPager;
	private List<BaseFragment> fragments = New.list();

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.layout_tabs, container, false);
		
		StatusBarCompat.compat(getActivity(), v, 70);
		
		mTab = (TabView) v.findViewById(R.id.tabs);
		mViewPager = (ViewPager) v.findViewById(R.id.view_pager);

		// The list field outlives the view, so without clearing it a recreated view would append a
		// second set of three fragments.
		fragments.clear();
		init(savedInstanceState);
		
		// A limit of 3 keeps all three pages alive while switching tabs instead of recreating
		// them.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPageMargin(10);
		mViewPager.setAdapter(new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments));
		mTab.setRadioButtonColor(R.drawable.slt_textcolor_black_slowblack);	
		mTab.setTabsColor(R.color.theme_color);
		mTab.setTabsShorter(80F);
		mTab.setViewPager(mViewPager);
		
		return v;
	}

	public void init(Bundle savedInstanceState) {
		msgOneFragment = new MsgOneFragment();
		msgThreeFragment = new MsgThreeFragment();
		msgFourFragment = new MsgFourFragment();
		addTab("新闻", msgOneFragment);
		addTab("评测", msgThreeFragment);
		addTab("攻略", msgFourFragment);
	}

	public void hideTabs() {
		// Only the tab strip is hidden; the pager itself still swipes between pages.
		mTab.setVisibility(View.GONE);
	}

	public TabView getTab() {
		return mTab;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void addTab(CharSequence title, BaseFragment fragment) {
		fragment.setTitle(title);
		fragments.add(fragment);
	}

	public void removetab() {
		fragments.clear();
	}

}
