/*
 * Shows a paged list of communities, ten per request, in a pull-to-refresh list. Pull-down,
 * onResume and a successful follow reload page 1 and replace the rows; pull-up or scrolling to the
 * end fetches the next page and appends. groupData backs the adapter with one map per row, keyed
 * by the bound names plus game_id for clicks and follow requests. canLoadMore, taken from the last
 * page's pagination, decides whether more pages are fetched.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.BaseBean;
import com.dortatec.bean.SqClassItemBean;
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

/**
 * All communities: a row opens the community, its button follows or unfollows it.
 */
public class MoreSqActivity extends BaseActivity implements AdapterView.OnItemClickListener, QuickAdapter.ViewBinder {

	private View layout_null;
	private PullToRefreshListView plv;
	private List<Map<String, String>> groupData;
	private QuickAdapter adapter;
	/**
	 * Last page requested: 0 until the first load, then 1 after a refresh and one more per
	 * load-more.
	 */
	private int page = 0;
	/**
	 * Taken from the last successful page; false stops both pull-up requests and scroll loading.
	 */
	private boolean canLoadMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_sq);
		StatusBarCompat.compat(this);
		setTitle("更多社区");
		setLeft(R.drawable.back);
		groupData = New.list();
		layout_null = findViewById(R.id.null_layout);
		plv = (PullToRefreshListView) findViewById(R.id.plv);
		ListView listView = plv.getRefreshableView();
		adapter = new QuickAdapter(this, groupData, R.layout.item_more_sq, new String[] { "gamepic", "title", "onetext", "on" },
				new int[] { R.id.titlepic, R.id.title, R.id.content, R.id.tv_follow });
		adapter.setViewBinder(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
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
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every return to the screen, including the first start.
		loadData(false);
	}

	private void loadData(final boolean isLoadMore) {
		// With no next page, a load-more makes no request but still closes the labels, which would
		// otherwise stay busy.
		if (isLoadMore && !canLoadMore) {
			onRefreshComplete();
			return;
		}
		// Example: after pages 1 and 2, a pull-up asks for 3; a pull-down goes back to 1.
		page = isLoadMore ? page + 1 : 1;
		new WKHttp().get("https://api.example/api/clients").addParams("items", 10).addParams("page", page)
				.ok(new ZWKCallback() {
					@Override
					public void onSuccess(String content, int code, String requestMessage) {
						SqClassItemBean bean = New.parse(content, SqClassItemBean.class);
						if (bean.status == 1) {
							layout_null.setVisibility(View.GONE);
							if (!isLoadMore) {
								// Rows are cleared only after a successful refresh, so a failed
								// refresh keeps the old rows.
								groupData.clear();
							}
							// Example: current 2 of total 3 allows another load; 3 of 3 does not.
							canLoadMore = bean.getData().getPagination().getCurrent() < bean.getData().getPagination().getTotal();
							for (SqClassItemBean.Data.Infos info : bean.getData().getData()) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("game_id", info.getGame_id());
								map.put("gamepic", info.getTitlepic());
								map.put("title", info.getTitle());
								map.put("onetext", info.getOnetext());
								map.put("on", info.getOn());
								groupData.add(map);
							}
							adapter.notifyDataSetChanged();
						} else {
							// A status other than 1 shows the empty layout but leaves rows and
							// canLoadMore as they were.
							layout_null.setVisibility(View.VISIBLE);
						}
						// Reached on both success paths, so the header or footer always closes.
						onRefreshComplete();
					}

					@Override
					public void onFail(String content, String requestMessage) {
						// A failed load-more keeps the list visible; only a failed refresh shows
						// the empty layout.
						if (!isLoadMore) {
							layout_null.setVisibility(View.VISIBLE);
						}
						onRefreshComplete();
					}
				});
	}

	private void onRefreshComplete() {
		// Scroll loading follows canLoadMore, so reaching the end after the last page starts no
		// footer load. Both labels are closed, whichever one was open.
		plv.setScrollLoadEnabled(canLoadMore);
		plv.onPullDownRefreshComplete();
		plv.onPullUpRefreshComplete();
	}

	@Override
	public boolean setViewValue(View parent, View view, Object data, final int position) {
		if (view.getId() != R.id.tv_follow) {
			return false;
		}
		// Only "1" counts as followed; any other value, null included, shows the follow style.
		final boolean followed = "1".equals(data);
		((TextView) view).setText(followed ? "已关注" : "关注");
		((TextView) view).setTextColor(getResources().getColor(followed ? R.color.white : R.color.common_text_black));
		view.setBackgroundResource(followed ? R.drawable.corner_sq_gray : R.drawable.corner_yellow);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (T.isLogin(MoreSqActivity.this)) {
					// Sends the opposite of the bound state. game_id is read from groupData at
					// click time through the position captured when the row was bound.
					follow(groupData.get(position).get("game_id"), followed ? "0" : "1");
				} else {
					startActivity(new Intent(MoreSqActivity.this, LoginActivity.class));
				}
			}
		});
		return true;
	}

	/** on is the wanted state, as SqGameActivity sends it. */
	private void follow(String gameId, final String on) {
		new WKHttp().get("https://community.example/api/follow").addParams("game_id", gameId).addParams("on", on)
				.ok(new ZWKCallback() {
					@Override
					public void onSuccess(String content, int code, String requestMessage) {
						BaseBean bean = New.parse(content, BaseBean.class);
						if (bean.status == 1) {
							T.toast("1".equals(on) ? "添加关注成功" : "取消关注成功");
							// Reloads page 1 so the buttons show the server's state; rows beyond
							// the first page are dropped.
							loadData(false);
						} else {
							T.toast(bean.info);
						}
					}

					@Override
					public void onFail(String content, String requestMessage) {
						T.toast(content);
					}
				});
	}

	@Override
	public void onLeftClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, SqGameActivity.class);
		// Positions index groupData directly; the community page receives the row's title as name
		// and its game_id as id.
		i.putExtra("name", groupData.get(position).get("title"));
		i.putExtra("id", groupData.get(position).get("game_id"));
		startActivity(i);
	}
}
