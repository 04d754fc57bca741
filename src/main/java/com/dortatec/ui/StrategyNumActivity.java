/*
 * Shows a paged list of strategy news items from the portal API in a pull-to-refresh list, and
 * opens NewsInfoActivity for a tapped item. Pull-down reloads page 1 and replaces the rows;
 * pull-up requests the next page and appends its rows, until the server's pagination reports the
 * last page. Each response is flattened into maps in groupData, which QuickAdapter binds to the
 * row views by key, and an empty list shows a placeholder the user can tap to retry.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.NewsBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

public class StrategyNumActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
	

	public String bannerJson=null;
	
	/**
	 * The page last requested, counted from 1. A refresh sets it to 1, and each load-more
	 * increments it before the request.
	 */
	public int pageIndex=0;
	private PullToRefreshListView plv;
	private View footer;
	private ListView mList;
	private QuickAdapter adapter;
	private List<Map<String,Object>> groupData=null;

	private StrategyNumActivity instance;
	/**
	 * Set to false once a response reports current >= total; after that, a load-more only hides
	 * the footer and ends the pull.
	 */
	private boolean canLoadMore = true;
	/**
	 * Optional filter taken from the intent; it is sent only when non-empty.
	 */
	private String client_id;
	private String act_title;

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layout_plv);
		instance=this;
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
		client_id = getIntent().getStringExtra("client_id");
		setTitle(TextUtils.isEmpty(act_title)?"游戏攻略":act_title);
		setLeft(R.drawable.back);
	}

	@SuppressWarnings({ "unchecked"})
	private void initView() {
		groupData = New.list();
		plv = (PullToRefreshListView) findViewById(R.id.plv);
		plv.setOnRefreshListener(StrategyNumActivity.this);
		footer = LayoutInflater.from(instance).inflate(R.layout.pull_foot, null);
		mList = plv.getRefreshableView();
		mList.addFooterView(footer);
		// Keys are matched to view ids by position: titlepic, title, created_at and onclick in
		// each groupData map fill the matching ids in item_msg_three.
		adapter = new QuickAdapter(this, groupData,R.layout.item_msg_three, new String[] { "titlepic", "title", "created_at", "onclick" }, new int[] { R.id.titlepic, R.id.title, R.id.created_at, R.id.onclick});
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions at or beyond groupData.size() belong to the footer row, which has no
				// item behind it.
				if(groupData.size()!=0){
					if(position<groupData.size()){
						jump(String.valueOf(groupData.get(position).get("id")));
					}
				}
			}
		});
	}

	private void loadData(final boolean isLoadMore){
		if (isLoadMore) {
			if (!canLoadMore) {
				footer.setVisibility(View.GONE);
				onRefreshComplete();
				return;
			}
			// E.g. with pages 1 and 2 already loaded, pageIndex becomes 3.
			pageIndex++;
		} else {
			pageIndex = 1;
		}

		Map<Object, Object> map = New.map();
		if (!TextUtils.isEmpty(client_id)) {
			map.put("client_id",client_id);
		}
		map.put("type","strategy");
		map.put("page", pageIndex);
		// Ten items per page.
		map.put("items", 10);
		new WKHttp()
		.get("https://portal.example/api/news")
		.addParams("map", map)
		.ok(new ZWKCallback() {
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				footer.setVisibility(View.GONE);

				NewsBean cb = New.parse(json, NewsBean.class);
				List<NewsBean.Data.NewsList> newsList = cb.data.data;

				// 获取是否还有数据
				int current = cb.data.pagination.current;
				int total = cb.data.pagination.total;
				// E.g. current 2 with total 5 keeps load-more enabled, while current 5 with total
				// 5 turns it off.
				if (current >= total) {
					canLoadMore = false;
				} else {
					canLoadMore = true;
				}

				// A refresh replaces the rows, and a load-more appends to them.
				if (!isLoadMore) {
					groupData.clear();
				}

				for (NewsBean.Data.NewsList l : newsList) {
					Map<String, Object> map = New.map();
					map.put("id", l.id);
					map.put("title", l.title);
					map.put("titlepic",  l.titlepic);
					map.put("created_at", l.created_at);
					map.put("onclick", l.onclick);
					groupData.add(map);
				}

				showNull();
				adapter.notifyDataSetChanged();
				// Success and failure both end the pull and update the empty placeholder.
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
	 * Shows the null_layout placeholder when there are no rows, and a tap on it reloads page 1;
	 * the listener is set again each time the list is empty.
	 */
	public void showNull(){
		if(groupData.size()==0){
			findViewById(R.id.null_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.null_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					T.toast("正在刷新..");
					loadData(false);
				}
			});
		}else{
			findViewById(R.id.null_layout).setVisibility(View.GONE);
		}
	}
	/**
	 * Opens the detail screen for one news id with a fixed title, isShowAbout set to false and the
	 * literal string "null" as the type.
	 */
	public void jump(String news_id) {
		Intent i = new Intent();
		i.putExtra("title", "攻略详情");
		i.putExtra("id", news_id);
		i.putExtra("isShowAbout", false);
		i.putExtra("type", "null");
		i.setClass(StrategyNumActivity.this, NewsInfoActivity.class);
		startActivity(i);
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
	 * Ends both pull directions, because it is called after either kind of load.
	 */
	public void onRefreshComplete(){
		plv.onPullDownRefreshComplete();
		plv.onPullUpRefreshComplete();
	}

	
}
