/*
 * Shows one page-by-page list of news items for the "type" extra, with 10 items requested per
 * page. Pulling down reloads page 1 and replaces the list; pulling up asks for the next page and
 * appends it until the pagination says no pages are left, then the footer shows an end message.
 * Tapping a row opens it through Jump.newsNum with its client_id and title. After every answer,
 * showNull from BaseActivity decides on the empty view and offers a retry.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.StrategyBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.utils.Jump;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

public class PrefectureNumActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	private PrefectureNumActivity instance;
	private ListView mList;
	private PullToRefreshListView plv;
	private View footer;
	public int count = 0;
	public String bannerJson = null;
	/**
	 * Pages start at 1; a fresh load resets the index to 1 and each allowed pull-up adds one
	 * before the request.
	 */
	public int pageIndex = 0;
	private List<Map<String, Object>> groupData = null;
	private QuickAdapter adapter;
	/**
	 * Reset after each successful answer from the pagination; while false, pull-up sends no
	 * request.
	 */
	private boolean canLoadMore = true;
	private TextView tv_foot;
	private String act_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_plv);
		instance = this;
		StatusBarCompat.compat(instance);
		initData();
		initView();
		loadData(false);
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	private void initData() {
		act_title = getIntent().getStringExtra("title");
		// Without a "title" extra the default title is used.
		setTitle(TextUtils.isEmpty(act_title) ? "游戏专区" : act_title);
		setLeft(R.drawable.back);
	}

	private void initView() {
		groupData = New.list();
		plv = (PullToRefreshListView) findViewById(R.id.plv);
		plv.setOnRefreshListener(this);
		footer = LayoutInflater.from(instance).inflate(R.layout.pull_foot, null);
		tv_foot = (TextView) footer.findViewById(R.id.tv_foot);
		tv_foot.setVisibility(View.GONE);
		mList = plv.getRefreshableView();
		// The footer is added before setAdapter, which older Android versions require.
		mList.addFooterView(footer);
		adapter = new QuickAdapter(instance, groupData,
				R.layout.item_msg_recommend_strategy, new String[] { "title",
						"titlepic", "content" }, new int[] { R.id.title,
						R.id.titlepic, R.id.content }, true);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits at position groupData.size(), so with 10 items a tap at
				// position 10 is ignored.
				if (groupData.size() != 0 && position < groupData.size()) {
					String client_id = String.valueOf(groupData.get(position)
							.get("client_id"));
					String title = String.valueOf(groupData.get(position).get(
							"title"));
					Jump.newsNum(instance, client_id, title);
				}
			}
		});
	}

	private void loadData(final boolean isLoadMore) {
		if (isLoadMore) {
			// At the end of the list a pull-up only hides the footer and stops the refresh
			// animation.
			if (canLoadMore == false) {
				footer.setVisibility(View.GONE);
				onRefreshComplete();
				return;
			}
			pageIndex++;
		} else {
			pageIndex = 1;
		}
		Map<Object, Object> map = New.map();
		map.put("type", getIntent().getStringExtra("type"));
		map.put("page", pageIndex);
		map.put("items", 10);
		new WKHttp()
				.get("https://app.example/api/news/prefecture")
				.addParams("map", map)
				.ok(new ZWKCallback() {

					@Override
					public void onSuccess(String json, int code,
							String requestMessage) {
						footer.setVisibility(View.GONE);
						StrategyBean bean = New
								.parse(json, StrategyBean.class);
						List<StrategyBean.Data.StrategyList> data = bean.data.data;
						int current = bean.data.pagination.current;
						int total = bean.data.pagination.total;
						// For example, current 2 and total 3 keeps pull-up active, while current 3
						// and total 3 disables it and shows the end text.
						if (current < total) {
							canLoadMore = true;
						} else {
							canLoadMore = false;
							footer.setVisibility(View.VISIBLE);
							tv_foot.setText("没有更多了~");
							tv_foot.setVisibility(View.VISIBLE);
						}
						// The list is cleared only on a fresh load, and only once the answer
						// arrives, so the old rows stay visible during the request.
						if (!isLoadMore) {
							groupData.clear();
						}
						for (StrategyBean.Data.StrategyList datas : data) {
							Map<String, Object> map = New.map();
							map.put("title", datas.title);
							map.put("client_id", datas.client_id);
							map.put("titlepic", datas.titlepic);
							map.put("content", datas.content);
							groupData.add(map);
						}
						// showNull runs after groupData is filled, so it sees the new size.
						showNull();
						adapter.notifyDataSetChanged();
						onRefreshComplete();
					}

					@Override
					public void onFail(String content, String requestMessage) {
						footer.setVisibility(View.GONE);
						onRefreshComplete();
						showNull();
					}
				});
	}

	/**
	 * The empty-state click reloads from page 1 with a toast.
	 */
	public void showNull() {
		showNull(groupData, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				T.toast("正在刷新..");
				loadData(false);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		loadData(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true);
	}

	/**
	 * Both ends are reset because either a pull-down or a pull-up may have started the request.
	 */
	public void onRefreshComplete() {
		plv.onPullDownRefreshComplete();
		plv.onPullUpRefreshComplete();
	}

}
