/*
 * Lists unfinished downloads stored by DatabaseHelper as expandable groups, each with a single
 * child row holding a delete action. refreshModels rebuilds groupData and childData from the
 * database and tells the adapter to redraw. The group binder picks each button's label and click
 * action from its bean's state. Progress broadcasts with the action dortatec.download arrive
 * through a receiver registered in onAttach and go, together with groupData and the adapter, to
 * DownLoadUtil. Click handlers store only a group index and read the bean from groupData at click
 * time, so they act on whatever the list holds after the latest refresh.
 */
package com.dortatec.fmt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.QuickExpandableListAdapter;
import com.dortatec.adapter.QuickExpandableListAdapter.ChildViewBinder;
import com.dortatec.adapter.QuickExpandableListAdapter.GroupViewBinder;
import com.dortatec.bean.DownloadBean;
import com.dortatec.download.DownLoadUtil;
import com.dortatec.receiver.PackageReceiver;
import com.dortatec.service.DownloadService;
import com.dortatec.utils.DatabaseHelper;
import com.dortatec.utils.DialogHelper;
import com.dortatec.utils.DialogHelper.ThreeButtonDialog;
import com.dortatec.utils.DialogHelper.ThreeButtonDialog.OnButtonClickListener;
import com.dortatec.utils.L;
import com.dortatec.utils.New;
import com.dortatec.utils.T;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DownloadFragment extends GameFragment implements
		GroupViewBinder {

	public BroadcastReceiver receiver;
	private DownLoadUtil downloadUtil;

	private List<Map<String, Object>> groupData;
	private List<List<Map<String, Object>>> childData;
	private List<DownloadBean> mModels;
	private QuickExpandableListAdapter mAdapter;
	private LinearLayout null_layout;
	private TextView null_text;

	/**
	 * When PackageReceiver reports a bean, its database row is removed and the list rebuilt, so
	 * that game drops out of this screen.
	 */
	public PackageReceiver pckReceiver = new PackageReceiver() {

		@Override
		public void refresh(DownloadBean model) {
			super.refresh(model);
			DatabaseHelper.delete(model);
			refreshModels();
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		groupData = New.list();
		childData = New.list();
		mModels = New.list();
		null_layout = (LinearLayout) find(R.id.null_layout);
		null_text = (TextView) find(R.id.null_text);
		null_text.setText("暂时没有正在下载的游戏！");
		// Keys and view ids pair up by index, e.g. Title with tv_name and down with v_download; in
		// the child row, delete pairs with tv_delete.
		mAdapter = new QuickExpandableListAdapter(getActivity(), groupData,
				R.layout.item_elis_downlod_group, new String[] { "Title",
						"Titlepic", "Size", "Downtotal", "progress",
						"down", "tv_progress" }, new int[] {
						R.id.tv_name, R.id.iv_icon, R.id.tv_size,
						R.id.tv_count, R.id.progressbar, R.id.v_download,
						R.id.tv_progress }, childData,
				R.layout.item_elis_downlod_child, new String[] { "delete" },
				new int[] { R.id.tv_delete });
		mAdapter.setGroupViewBinder(this);
		mAdapter.setChildViewBinder(new ChildViewBinder() {

			@Override
			public boolean setViewValue(final View view, Object data,
					final int parentPosition, int childPosition) {
				boolean rs = false;
				if (view.getId() == R.id.tv_delete) {
					rs = true;
					view.setOnClickListener(new OnClickListener() {

						// Kept per listener so a repeat tap can dismiss the earlier dialog before
						// a new one is built.
						DialogHelper.ThreeButtonDialog dialog;

						@Override
						public void onClick(View v) {
							if (dialog != null
									&& DialogHelper.getDialog()
											.isShowing()) {
								dialog.dismiss();
							}

							@SuppressWarnings("unchecked")
							DownloadBean model = (DownloadBean) groupData
									.get(parentPosition).get("model");
							// A running download cannot be deleted; the user is asked to pause it
							// first, and no dialog opens.
							if (model.getState() == DownloadBean.STATE_LOADING) {
								T.toast("请先暂停任务后再进行删除操作!");
								return;
							}
							dialog = new ThreeButtonDialog(getActivity(),
									"删除", "确定", "取消");
							dialog.setMessage("这将彻底删除文件!").show();
							dialog.setOnButtonClickListener(new OnButtonClickListener() {

								@Override
								public void onClick(View v, int position) {

									// Position 0 is handled as confirmation; any other button only
									// closes the dialog.
									if (position == 0) {
										@SuppressWarnings("unchecked")
										DownloadBean model = (DownloadBean) groupData
												.get(parentPosition)
												.get("model");
										
										// The task is stopped before its file is removed. The
										// toast appears only when a path was set and the file
										// existed, but the database row is deleted in every case.
										DownloadService.stop(getActivity(), model);

											if (!TextUtils.isEmpty(model.getPath())) {
												File file = new File(
														model.getPath());
												if (file.exists()) {
													file.delete();
													T.toast("删除成功");
												}
											}

											DatabaseHelper.delete(model);
											refreshModels();
											dialog.dismiss();
											// refreshModels has rebuilt the list, so this index
											// may now belong to another download; collapsing it
											// closes the delete row that was open.
											getExpandableListView()
													.collapseGroup(
															parentPosition);
										

									} else {
										dialog.dismiss();
									}
								}
							});

						}
					});
				}
				return rs;
			}
		});

		setAdapter(mAdapter);

		refreshModels();

	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		// Created in onAttach, before the view exists, and cleared in onDetach together with the
		// receiver, so both last for the same span.
		downloadUtil = new DownLoadUtil(getActivity());

		IntentFilter filter = new IntentFilter();
		filter.addAction("dortatec.download");
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Only intents that carry extras are forwarded; the model is read from the
				// serialized model extra.
				if ("dortatec.download".equals(intent.getAction())) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						DownloadBean receiverModel = (DownloadBean) (bundle
								.getSerializable("model"));
						downloadUtil.onDownload(receiverModel, groupData,
								mAdapter);
					}
				}
			}
		};
		getActivity().registerReceiver(receiver, filter);
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		downloadUtil = null;
	}

	private void refreshModels() {

		// The same list objects were handed to the adapter when it was built, so they are cleared
		// in place rather than replaced.
		mModels.clear();
		groupData.clear();
		childData.clear();
		List<DownloadBean> tmpModels = DatabaseHelper
				.findAll(DownloadBean.class);

		Map<String, Object> map;
		for (DownloadBean model : tmpModels) {
			
			// Installed beans are skipped. For example, three rows with one STATE_INSTALLED give
			// two groups, and the loop below then adds two child lists, each holding one map with
			// an empty delete value.
			if (model.getState() != DownloadBean.STATE_INSTALLED) {
				mModels.add(model);
				map = createMapByModel(model, null);
				groupData.add(map);
			}
		}

		List<Map<String, Object>> mapList;

		for (int i = 0; i < groupData.size(); i++) {

			mapList = New.list();
			map = New.map();
			map.put("delete", "");
			mapList.add(map);
			childData.add(mapList);
		}

		if (mAdapter != null) {
			L.e("刷新列表");
			mAdapter.notifyDataSetChanged();
		}
		
		// The empty-state layout shows only when no unfinished download is left.
		if (groupData.isEmpty()) {
			null_layout.setVisibility(View.VISIBLE);
		}else {
			null_layout.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean setViewValue(View view, Object data,
			int position) {
		boolean rs = false;
		if (view.getId() == R.id.v_download) {
			rs = true;
			DownloadBean model = (DownloadBean) groupData
					.get(position).get("model");
			L.e("model:" + model + "\n状态:" + model.getState());

			// Loading offers a pause action, and failed and stopped both restart through
			// DownloadService.download. A finished download offers installation; any other state
			// leaves the view as it was.
			switch (model.getState()) {
			case DownloadBean.STATE_LOADING:
				((TextView)view).setText("暂停");
				view.setOnClickListener(new StopClick(view, position));
				break;
			case DownloadBean.STATE_FAILED:
				((TextView)view).setText("重下");
				view.setOnClickListener(new DownloadClick(view, position));
				break;
			case DownloadBean.STATE_STOP:
				((TextView)view).setText("继续");
				view.setOnClickListener(new DownloadClick(view, position));
				break;
			case DownloadBean.STATE_SUCCESS:
				((TextView)view).setText("安装");
				
				view.setOnClickListener(new InstallClick(view, position));
				break;
			default:
				break;

			}

		}
		
		
		return rs;
	}

	public class DownloadClick implements OnClickListener {
		public int pos;
		public View view_this;

		public DownloadClick(View view, int position) {
			this.pos = position;
			this.view_this = view;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			DownloadBean model = (DownloadBean) groupData
					.get(pos).get("model");
			DownloadService.download(getActivity(), model);
		}
	}

	public class StopClick implements OnClickListener {
		public int pos;
		public View view_this;

		public StopClick(View view, int position) {
			this.pos = position;
			this.view_this = view;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {

			DownloadBean model = (DownloadBean) groupData
					.get(pos).get("model");
			DownloadService.stop(getActivity(), model);
		}
	}
	public class InstallClick implements OnClickListener {
		public int pos;
		public View view_this;

		public InstallClick(View view, int position) {
			this.pos = position;
			this.view_this = view;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {

			DownloadBean model = (DownloadBean) groupData
					.get(pos).get("model");
			T.install(getActivity(), model.getPath());
		}
	}
}
