/*
 * Shows a paged, pull-to-refresh list of events fetched from the events API, and each row opens
 * its link in a web page titled for event details. onCreate builds the list and starts a
 * first-page load. Pulling down reloads from page 1 and pulling up requests the next page.
 * loadData and its callback share the page counter, the canLoadMore flag and the groupData list.
 * The adapter renders groupData directly, so the list is changed in place and followed by
 * notifyDataSetChanged.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.ZhuanTiAdapter;
import com.dortatec.bean.EventsBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.utils.Jump;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

public class ActiveNumActivity extends BaseActivity {

	private ActiveNumActivity instance;
	private PullToRefreshListView plv;
	private ListView lv;
	private List<Map<String, Object>> groupData = null;
	private ZhuanTiAdapter adapter;
	/**
	 * Cleared when the server reports the last page, and checked on pull-up so no request is sent
	 * past it.
	 */
	private boolean canLoadMore = true;
	private int page = 1;
	private TextView ttvv_nomore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_plv);
		instance = this;
		StatusBarCompat.compat(instance);
		setTitle("活动");
		setLeft(R.drawable.back);
		initView();
		loadData(false);
	}

	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	private void initView() {
		groupData = New.list();
		ttvv_nomore = (TextView) findViewById(R.id.ttvv_nomore);
		plv = (PullToRefreshListView) findViewById(R.id.plv);
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}

		});
		lv = plv.getRefreshableView();
		lv.setVerticalScrollBarEnabled(false);
		lv.setFastScrollEnabled(false);
		lv.setScrollBarSize(0);
		lv.setDivider(null);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the "url" key that loadData fills from each event's data field;
				// concatenating "" turns a missing value into the text "null" instead of throwing.
				String url = groupData.get(position).get("url") + "";
				Jump.web(instance, url, "活动详情");
			}
		});
		adapter = new ZhuanTiAdapter(instance, groupData);
		lv.setAdapter(adapter);
	}

	/**
	 * isLoadMore true appends the next page and false replaces everything with page 1. Example:
	 * after pages 1 and 2 are shown, a pull-up asks for page 3 with 10 items; a pull-down resets
	 * page to 1 and clears the list once the reply arrives.
	 */
	private void loadData(final boolean isLoadMore) {
		if (isLoadMore) {
			if (!canLoadMore) {
				// With no more pages, pull-up loading is switched off and the pending spinner
				// stopped, and page is left unchanged.
				plv.setScrollLoadEnabled(false);
				onRefreshComplete();
				return;
			}
			page++;
		} else {
			page = 1;
		}
		Map<Object, Object> map = New.map();
		map.put("page", page);
		map.put("items", 10);
		new WKHttp().get("https://app.example/api/events").addParams("map", map).ok(new WKCallback() {
			@Override
			public void onSuccess(String json, int code, String requestMessage) {

				ttvv_nomore.setVisibility(View.GONE);
				// Turns pull-up loading back on in case an earlier end-of-list check disabled it.
				plv.setScrollLoadEnabled(true);

				EventsBean bean = New.parse(json, EventsBean.class);
				List<EventsBean.Data.EventsList> list = bean.data.data;
				int current = bean.data.pagination.current;
				int total = bean.data.pagination.total;
				// Example: current 3 of total 3 shows the no-more footer and blocks further
				// pull-ups; current 2 of 3 keeps them enabled.
				if (current >= total) {
					ttvv_nomore.setVisibility(View.VISIBLE);
					canLoadMore = false;
				} else {
					canLoadMore = true;
				}
				// Clearing only after a successful reply keeps the old rows visible while a
				// refresh is in flight or when it fails.
				if (!isLoadMore) {
					groupData.clear();
				}
				for (EventsBean.Data.EventsList l : list) {
					Map<String, Object> map = New.map();
					map.put("title", l.title);
					map.put("titlepic", l.titlepic);
					map.put("url", l.data);
					groupData.add(map);
				}
				adapter.notifyDataSetChanged();
				// An empty result shows the empty layout, and tapping that layout reloads page 1.
				showNull(groupData, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						T.toast("正在刷新..");
						loadData(false);
					}
				});
				onRefreshComplete();
			}

			@Override
			public void onFail(String content, String requestMessage) {
				super.onFail(content, requestMessage);
				// A failed load-more steps the page back, so the next pull-up asks for it again.
				if (isLoadMore) {
					page--;
				}
				onRefreshComplete();
			}
		});
	}

	/**
	 * Ends both pull directions because the load may have come from either one.
	 */
	public void onRefreshComplete() {
		plv.onPullDownRefreshComplete();
		plv.onPullUpRefreshComplete();
	}
}
