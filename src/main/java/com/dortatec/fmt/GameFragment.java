/*
 * Base fragment for the game-manager tabs: it inflates an expandable list without group arrows or
 * dividers. It gives subclasses access to that list and a helper that turns a DownloadBean into
 * the row map their adapters read. Subclasses must call super.onViewCreated before setAdapter or
 * getExpandableListView, because elv_list is only looked up there.
 */
package com.dortatec.fmt;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dortatec.R;
import com.dortatec.bean.DownloadBean;
import com.dortatec.ui.MyGameActivity;
import com.dortatec.utils.New;
import com.dortatec.utils.T;

import java.util.Map;

public class GameFragment extends BaseFragment {
	private ExpandableListView elv_list;

	MyGameActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is a MyGameActivity.
		mActivity = (MyGameActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fmt_game_manager_exlist, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		elv_list = (ExpandableListView) find(R.id.elv_list);
		elv_list.setGroupIndicator(new StateListDrawable());// 去箭头
		elv_list.setDivider(null);// 去线
	}

	

	public ExpandableListView getExpandableListView() {
		return elv_list;
	}

	public void setAdapter(ExpandableListAdapter adapter) {
		elv_list.setAdapter(adapter);
	}

	public Map<String, Object> createMapByModel(DownloadBean model,
			Map<String, Object> map) {
		// Passing an existing map updates it in place; null creates a new one.
		if (map == null) {
			map = New.map();
		}
		map.put("Title", model.getTitle());
		map.put("Titlepic", model.getTitlepic());
		map.put("Size", model.getSize());
		map.put("Downtotal", model.getDowntotal()+"人下载");
		map.put("progress", T.roundProgress(model.getProgress()));
		map.put("model", model);
		map.put("tv_tips", DownloadBean.stateToString(model.getState()));
		map.put("down_state", model.getState());
		// Holds the same rounded progress as the progress key, with a percent sign appended for
		// the text view.
		map.put("tv_progress", T.roundProgress(model.getProgress())+"%");
		return map;
	}

}
