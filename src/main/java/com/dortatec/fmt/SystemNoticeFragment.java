/*
 * Shows the push notices saved in local history as a list. The view is only inflated at creation
 * and is filled when the fragment becomes visible: setUserVisibleHint calls initView, which builds
 * a new list and adapter and reads the history through FileHelper. Each history entry becomes a
 * map holding a title, a yyyy-MM-dd date, a description and a type. The type defaults to
 * TYPE_PUBLIC and is replaced, along with a client_id, from the entry's nested content JSON.
 * MyAdapter draws these maps through a ViewHolder, and an empty-state layout is shown when no rows
 * load.
 */
package com.dortatec.fmt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.utils.FileHelper;
import com.dortatec.utils.New;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemNoticeFragment extends BaseFragment {

	private View view;
	private List<Map<String, String>> groupData;
	private MyAdapter adapter;
	private LinearLayout layout_null;
	private ListView lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fmt_sys_notice, null, false);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This runs on every switch to visible, so the list and adapter are rebuilt and the
		// history is read again each time.
		if (isVisibleToUser) {
			initView();
		}
	}

	private void initView() {
		groupData = New.list();
		layout_null = (LinearLayout) view.findViewById(R.id.null_layout);
		lv = (ListView) view.findViewById(R.id.lv);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		loadData();
	}

	/**
	 * These are the type codes stored under each row's "type" key; TYPE_PUBLIC is used when an
	 * entry has no content.
	 */
	public final String TYPE_PUBLIC = "0";
	public final String TYPE_GAME = "1";
	public final String TYPE_WEB = "2";
	public final String TYPE_CARD = "3";
	public final String TYPE_NEWS = "4";

	private void loadData() {
		JSONArray arr = FileHelper.getHistory(App.push_history);
		// A missing or empty history shows the empty layout and leaves the list as it was.
		if (arr == null || arr.length() == 0) {
			System.out.println(arr + "");
			layout_null.setVisibility(View.VISIBLE);
			return;
		}
		System.out.println(arr.toString());
		groupData.clear();
		// The catch sits outside the loop, so one bad entry, such as a non-numeric time or invalid
		// content JSON, stops parsing and keeps only the rows added before it.
		try {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jo = arr.getJSONObject(i);
				String title = jo.optString("title");
				String description = jo.optString("description");
				String time = jo.optString("time");
				String content = jo.optString("content");
				// time holds epoch milliseconds as text; Long.valueOf throws on anything else, and
				// that is caught below.
				String t = T.millisecondToTime(Long.valueOf(time), "yyyy-MM-dd");
				Map<String, String> map = New.map();
				map.put("title", title);
				map.put("time", t);
				map.put("description", description);
				map.put("type", TYPE_PUBLIC);
				// content is itself a JSON string, so an entry whose content is {"type":"1"} gets
				// the TYPE_GAME code instead of the default.
				if (!TextUtils.isEmpty(content)) {
					JSONObject c = new JSONObject(content);
					String type = c.optString("type");
					String client_id = c.optString("client_id");
					map.put("client_id", client_id);
					map.put("type", type);
				}
				groupData.add(map);
			}
		} catch (Exception e) {
			System.out.println("推送json格式错误");
		}
		// The list can still be empty here if the first entry failed to parse.
		if(groupData.size()<=0){
			layout_null.setVisibility(View.VISIBLE);
		}else{
			layout_null.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groupData.size();
		}

		@Override
		public Object getItem(int position) {
			return groupData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only new rows are inflated and looked up; recycled rows get their cached views back
			// from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_lv_system_notice, null);
				holder.iv_avar = convertView.findViewById(R.id.iv_avar);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_use_time = (TextView) convertView
						.findViewById(R.id.tv_use_time);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// The avatar is hidden on every row, so notices show text only.
			holder.iv_avar.setVisibility(View.GONE);
			holder.tv_title.setText(groupData.get(position).get("title"));
			holder.tv_time.setText(groupData.get(position).get("time"));
			holder.tv_content.setText(groupData.get(position).get("description"));
			holder.tv_use_time.setText(groupData.get(position).get("usetime"));
			return convertView;
		}

		class ViewHolder {
			private View iv_avar;
			private TextView tv_title;
			private TextView tv_time;
			private TextView tv_content;
			private TextView tv_use_time;
		}

	}
}
