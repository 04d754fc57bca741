/*
 * Lists gift cards in a pull-to-refresh list, ten per page. loadData requests a page, then
 * rebuilds or extends groupData from the response; the server's pagination current and total
 * decide whether pull-up stays allowed. Each row holds its code together with a click listener
 * that copies the code to the clipboard, and tapping a row opens the card detail by card_id. After
 * every response, showNull and onRefreshComplete update the empty view and the refresh state.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.utils.Log;
import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.MyCardBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.utils.Jump;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.WKProgress;

import java.util.List;
import java.util.Map;

/**
 * 我的礼包列表
 */
public class MyGiftActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

	private ListView mListView;
	public int pageIndex = 0;
	private QuickAdapter adapter;
	private List<Map<String, Object>> groupData = null;
	private PullToRefreshListView plv;
	/**
	 * Set from the pagination after each success; loadData and onRefreshComplete read it to gate
	 * pull-up.
	 */
	private boolean canLoadMore = true;
	private MyGiftActivity instance;

	private int page = 1;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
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

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		Log.e("tag", "搜索");
	}

	private void initData() {
		setTitle("我的礼包");
		setLeft(R.drawable.back);
	}

	private void initView() {
		groupData = New.list();
		plv = (PullToRefreshListView) findViewById(R.id.plv);
		plv.setOnRefreshListener(this);
		plv.setScrollLoadEnabled(true);
		plv.setBackgroundColor(getResColor(R.color.cut_line_gray_new));
		adapter = new QuickAdapter(this, groupData, R.layout.item_plv_my_collect,
				new String[]{"titlepic", "title", "time", "num", "copy"},
				new int[]{R.id.titlepic, R.id.title, R.id.time, R.id.num, R.id.copy});
		mListView = plv.getRefreshableView();
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps when the list is empty and at position equal to the size, one past
				// the last data row.
				if (groupData.size() == 0) return;
				if (groupData.size() == position) return;
				Jump.cardDetail(instance, groupData.get(position).get("card_id") + "");
			}
		});
	}

	/**
	 * 加载数据
	 *
	 * @param isLoadMore 是否加载更多
	 */
	private void loadData(final boolean isLoadMore) {
		if (isLoadMore) {
			if (!canLoadMore) {
				onRefreshComplete();
				return;
			}
			// page is raised before the request; onFail steps it back.
			page++;
		} else {
			page = 1;
		}
		Map<String, Object> map = New.map();
		map.put("page", page);
		map.put("items", 10);
		WKProgress.getInstance().show(instance);
		new WKHttp().get("https://app.example/api/card/latest").addParams("map", map).ok(new ZWKCallback() {
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				MyCardBean cb = New.parse(json, MyCardBean.class);
				List<MyCardBean.Data.MyCardList> cardList = cb.data.data;
				int current = cb.data.pagination.current;
				int total = cb.data.pagination.total;

				// Pull-up stays on only while current is below total: current 2 of total 3 keeps
				// it on, and 3 of 3 turns it off.
				if (current >= total) {
					canLoadMore = false;
				} else {
					canLoadMore = true;
				}

				// A refresh clears the list only after the new data has arrived.
				if (!isLoadMore) groupData.clear();

				for (MyCardBean.Data.MyCardList l : cardList) {
					Map<String, Object> map = New.map();
					map.put("titlepic", l.titlepic);
					map.put("card_id", l.card_id);
					map.put("title", l.title);
					map.put("time", l.starttime + "至" + l.endtime);
					// cdKey is final, so each row's copy listener keeps its own code.
					final String cdKey = l.code;
					map.put("num", cdKey);
					// The listener itself is stored as the value under copy, the key paired with
					// R.id.copy.
					map.put("copy", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							T.copyToClipboard(instance, cdKey);
						}
					});
					groupData.add(map);
				}
				showNull();
				adapter.notifyDataSetChanged();
				onRefreshComplete();
				WKProgress.getInstance().dismiss();
			}

			@Override
			public void onFail(String content, String requestMessage) {
				// A failed load-more steps the page back, so the next pull-up asks for it again.
				if (isLoadMore) {
					page--;
				}
				T.toast(content);
				onRefreshComplete();
				showNull();
				WKProgress.getInstance().dismiss();
			}
		});
	}

	/**
	 * After both success and failure: if groupData is empty, shows the empty layout and makes a
	 * tap on it start a fresh page-1 load; otherwise hides it.
	 */
	public void showNull() {
		View null_layout = findViewById(R.id.null_layout);
		TextView null_text = (TextView) findViewById(R.id.null_text);
		null_text.setText("空空如也~");
		if (groupData.size() == 0) {
			null_layout.setVisibility(View.VISIBLE);
			null_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData(false);
				}
			});
		} else {
			null_layout.setVisibility(View.GONE);
		}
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
	 * 刷新完毕
	 */
	public void onRefreshComplete() {
		// Once canLoadMore is false, the no-more toast appears after every response, including a
		// refresh that returns the last page.
		plv.setPullLoadEnabled(canLoadMore);
		if (!canLoadMore)
			T.toast("没有更多了");
		plv.onPullDownRefreshComplete();
		plv.onPullUpRefreshComplete();
	}
}
