/*
 * Shows the games the user follows in a pull-to-refresh list, fetching ten items per page from the
 * follow endpoint with the "my" flag set. loadData keeps two pieces of state between requests:
 * page and canLoadMore. onRefreshComplete passes canLoadMore to the pull view, so scroll loading
 * turns off once the last page has arrived. A pull-down or a resume reloads from page 1 and
 * replaces the rows, while a pull-up appends the next page. Tapping a row opens the game screen,
 * and tv_more opens the wider list.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.SqMyLikeBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQMyFollowActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout layout_null;
	private ListView mListView;
	private PullToRefreshListView plv;
	/**
	 * Rows keyed game_id, gamepic, onetext and title; the adapter holds this same list, so every
	 * change must be followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> groupData;
	private TextView tv_more;
	private QuickAdapter adapter;
	/**
	 * Number of the last page requested; it stays 0 until the first load, which sets it to 1.
	 */
	private int page = 0;
	/**
	 * Cleared when the server reports the current page as the last; read by both loadData and
	 * onRefreshComplete.
	 */
	private boolean canLoadMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sq_mylick);
		StatusBarCompat.compat(this);
		setTitle("我的关注");
		setLeft(R.drawable.back);
		initView();
	}

	/**
	 * Pull-up (isLoadMore) appends the next page, and steps back if that page does not come;
	 * anything else restarts at page 1. Every path,
	 * including the early return, ends in onRefreshComplete so the pull view leaves its refreshing
	 * state.
	 */
	private void loadData(final boolean isLoadMore) {
		if (isLoadMore) {
			if (!canLoadMore) {
				onRefreshComplete();
				return;
			}

			// The page is advanced before the request so the URL carries the new value; on failure
			// it is stepped back. For example, page 2 becomes 3, and a failed response returns it
			// to 2 so the next pull-up asks for 3 again.
			page++;
		} else {
			page = 1;
		}

		new WKHttp().get("https://home.example/api/getfollow").addParams("my", "1").addParams("items", 10).addParams("page", page)
				.ok(new ZWKCallback() {

					@Override
					public void onSuccess(String content, int code, String requestMessage) {
						SqMyLikeBean bean = New.parse(content, SqMyLikeBean.class);
						if (bean.status == 1) {
							layout_null.setVisibility(View.GONE);
							// Only a refresh clears the old rows, so page 1 replaces them while
							// later pages append.
							if (!isLoadMore) {
								groupData.clear();
							}

							int current = bean.getData().getPagination().getCurrent();
							int total = bean.getData().getPagination().getTotal();
							// With current 3 and total 3 the list is complete and pull-up stops;
							// with current 2 and total 5 it stays on.
							if (current >= total) {
								canLoadMore = false;
							} else {
								canLoadMore = true;
							}

							// Each game becomes a map whose keys match the from-array given to
							// QuickAdapter in initView; game_id is stored for the click handler
							// and is not displayed.
							for (SqMyLikeBean.Data.GameData info : bean.getData().getData()) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("game_id", info.getGame_id());
								map.put("gamepic", info.getTitlepic());
								map.put("onetext", info.getOnetext());
								map.put("title", info.getTitle());
								groupData.add(map);
							}
							adapter.notifyDataSetChanged();
						} else {
							if (isLoadMore) {
								page--;
							}
							layout_null.setVisibility(View.VISIBLE);
						}

						onRefreshComplete();
					}

					@Override
					public void onFail(String content, String requestMessage) {
						if (isLoadMore) {
							page--;
						}
						layout_null.setVisibility(View.VISIBLE);
						onRefreshComplete();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every time the activity resumes it reloads from page 1, resetting page and replacing the
		// list.
		loadData(false);
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	private void initView() {
		groupData = New.list();
		plv = (PullToRefreshListView) findViewById(R.id.plv);
		mListView = plv.getRefreshableView();
		adapter = new QuickAdapter(this, groupData, R.layout.item_lv_sq_game, new String[] { "gamepic", "title", "onetext" }, new int[] { R.id.titlepic,
				R.id.title, R.id.content });
		mListView.setAdapter(adapter);
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}

		});

		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_more.setOnClickListener(this);
		layout_null = (LinearLayout) findViewById(R.id.null_layout);
		plv.doPullRefreshing(true, 500);
		mListView.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_more:
			startActivity(new Intent(this, MoreSqActivity.class));
			break;
		}
	}

	public void onRefreshComplete() {
		// 设置更新状态，这个方法不能忽略，否则UI不会回到初始状态
		plv.setScrollLoadEnabled(canLoadMore);
		plv.onPullDownRefreshComplete();
		plv.onPullUpRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		T.Statistics("community_detail", "enter", "in_followed_in");
		Intent i = new Intent(this, SqGameActivity.class);
		// The row's title goes out as the "name" extra and its game_id as "id", taken from
		// groupData at the clicked position.
		i.putExtra("name", groupData.get(position).get("title"));
		i.putExtra("id", groupData.get(position).get("game_id"));
		startActivity(i);
	}

}
