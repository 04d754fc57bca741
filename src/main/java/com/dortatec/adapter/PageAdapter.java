/*
 * Wires the search bar (R.id.ll_search) in an activity or in a given view so that a tap logs a
 * statistics event tagged with umTag and opens SearchGameActivity. A single shared instance is
 * created on first use.
 */
package com.dortatec.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dortatec.R;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.utils.T;

public class PageAdapter {
	public static PageAdapter instance;

	/**
	 * Creates the instance on the first call and returns the same one afterward.
	 */
	public static PageAdapter getInstance() {
		if (instance == null)
			instance = new PageAdapter();
		return instance;
	}

	public void setSearch(final Activity ctx, final String umTag) {
		setSearch(ctx, null, umTag);
	}

	/**
	 * A null fmtView means the bar is looked up in the activity's own layout; otherwise it is
	 * looked up inside fmtView. If it is not found, v is null and setOnClickListener throws.
	 */
	public void setSearch(final Activity ctx, View fmtView, final String umTag) {

		View v;
		if (fmtView == null)
			v = ctx.findViewById(R.id.ll_search);
		else
			v = fmtView.findViewById(R.id.ll_search);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击搜索....
				T.Statistics("02", "enter", umTag);
				Intent i = new Intent();
				i.setClass(ctx, SearchGameActivity.class);
				ctx.startActivity(i);
			}
		});

	}
}
