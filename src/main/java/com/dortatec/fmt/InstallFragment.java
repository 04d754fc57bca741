/*
 * Lists the games found on the device as expandable groups, each with one child row that offers
 * start and uninstall buttons. Each onResume asks AppInfoUtils for the game list. Its callback
 * stores the result in list_appinfo and calls refreshModels, which rebuilds groupData and
 * childData and redraws. The child buttons read their group's packagename at click time.
 */
package com.dortatec.fmt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.QuickExpandableListAdapter;
import com.dortatec.adapter.QuickExpandableListAdapter.ChildViewBinder;
import com.dortatec.bean.AppInfo;
import com.dortatec.utils.AppInfoUtils;
import com.dortatec.utils.L;
import com.dortatec.utils.New;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

public class InstallFragment extends GameFragment {

	public List<Map<String, Object>> groupData;
	private List<List<Map<String, Object>>> childData;
	private QuickExpandableListAdapter mAdapter;
	private List<AppInfo> list_appinfo;
	public Handler h;
	public boolean isCreate = false;

	/**
	 * A Handler built without arguments uses the looper of the thread that creates it; since
	 * onViewCreated creates it on the main thread, refreshModels runs there when a message with
	 * what 0 arrives.
	 */
	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if (msg.what==0) {
					refreshModels();
				}
				
			}
		};
	}

	@Override
	public void onResume() {
		// The scan runs again on every resume, so games installed or removed while the screen was
		// away appear when it returns.
		super.onResume();
		
			L.i("开始查找游戏");
			
			
			AppInfoUtils.getInstance().findGameMsg(getActivity(), new AppInfoUtils.getXmwAppCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onCall(Object result) {
					list_appinfo = (List<AppInfo>) result;
					refreshModels();
					L.i("查找游戏结束!");
				}
			});
	}
	
	private LinearLayout null_layout;
	private TextView null_text;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		h = createHandler();
		groupData = New.list();
		childData = New.list();
		list_appinfo = New.list();
		null_layout = (LinearLayout) find(R.id.null_layout);
		null_text = (TextView) find(R.id.null_text);
		null_text.setText("暂时没有已下载的游戏！");
		mAdapter = new QuickExpandableListAdapter(getActivity(), groupData,
				R.layout.item_elis_installed_group, new String[] { "Title",
						"Titlepic", "Size", "Version" }, new int[] {
						R.id.tv_name, R.id.iv_icon, R.id.tv_size,
						R.id.tv_count }, childData,
				R.layout.item_elis_installed_child, new String[] { "start",
						"uninstall" }, new int[] { R.id.tv_start,
						R.id.tv_uninstall });
		mAdapter.setChildViewBinder(new ChildViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					final int parentPosition, int childPosition) {
				boolean rs = false;
				if (view.getId() == R.id.tv_start) {
					rs = true;
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							L.e("packagename:"+groupData.get(
									parentPosition)
									.get("packagename"));
							
							// String.valueOf turns a missing packagename into the text null rather
							// than throwing.
							T.openApplication(getActivity(), String.valueOf(groupData.get(
									parentPosition)
									.get("packagename")));
						}
					});
				} else if (view.getId() == R.id.tv_uninstall) {
					rs = true;
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							T.uninstall(getActivity(), String.valueOf(groupData.get(
									parentPosition)
									.get("packagename")));
						}
					});
				} 
				return rs;
			}
		});

		setAdapter(mAdapter);
	}

	/**
	 * Needs onViewCreated to have run, since it uses groupData, childData and null_layout; in the
	 * fragment lifecycle, onResume comes after onViewCreated.
	 */
	public void refreshModels() {
		
		groupData.clear();
		childData.clear();
		Map<String, Object> map;
		
	 
		for (AppInfo a : list_appinfo) {
			map = New.map();
			// An app with an empty name is listed under its package name.
			map.put("Title", TextUtils.isEmpty(a.appName)?a.packageName:a.appName);
			map.put("Titlepic", a.appIcon);
			map.put("Size", a.size);
			map.put("Version", "版本" + a.versionName);
			map.put("packagename", a.packageName);
			groupData.add(map);
		}

		List<Map<String, Object>> mapList;
		for (int i = 0, len = groupData.size(); i < len; i++) {
			// Each group gets one empty child map; the start and uninstall views are set up by the
			// child binder, not from map values.
			mapList = New.list();
			map = New.map();
			mapList.add(map);
			childData.add(mapList);
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (groupData.isEmpty()) {
			null_layout.setVisibility(View.VISIBLE);
		}else {
			null_layout.setVisibility(View.GONE);
		}
	}
}
