/*
 * Lists gift-pack cards from the card endpoint in pages of 10, filtered by the intent's type (1
 * hot, 2 new, 3 by client_id, anything else unfiltered). groupData is the single list of row maps
 * shared by the adapter, the row-click handler and both loaders. A pull-down reloads page 1 and
 * replaces the rows, while a pull-up appends the next page. The adapter's callback asks
 * refreshCardList to re-fetch one row by its index and swap the result in place. Tapping a row
 * opens that card's detail screen.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.socialize.utils.Log;
import com.dortatec.R;
import com.dortatec.adapter.GiftListAdapter;
import com.dortatec.bean.CardBean;
import com.dortatec.callback.SimpleCallback;
import com.dortatec.callback.WKCallback;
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

/**
 * @ClassName: 礼包列表界面
 * 
 */
public class CardNumActivity extends BaseActivity {

	private PullToRefreshListView	plv;
	private ListView				mList;
	private CardNumActivity			instance;
	public String					bannerJson	= null;
	private List<Map<String, Object>>	groupData	= null;
	private GiftListAdapter			adapter;
	/**
	 * page is the last page requested, stepped back when a load-more fails. canLoadMore is cleared
	 * once the server reports current at or past total.
	 */
	private int						page		= 1;
	private boolean					canLoadMore	= true;
	/** 0是礼包列表，1是热门礼包2最新礼包3按游戏筛选的礼包 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_plv);
		instance = this;
		StatusBarCompat.compat(instance);
		initData();
		initView();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		T.Statistics("02", "enter", "in_libao_column");
		startActivity(new Intent(instance, SearchGameActivity.class));
	}

	private void initData() {
		// type defaults to 0 when the extra is absent; a type outside 0 to 3 leaves the title
		// unset and adds no filter to requests.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			setTitle("礼包列表");
		}else if(type == 1){
			setTitle("热门礼包");
		}else if(type == 2){
			setTitle("最新礼包");
		}else if (type == 3) {
			setTitle(getIntent().getStringExtra("name"));
		}

		setLeft(R.drawable.back);
		setRight(R.drawable.nav_dasousuo);
	}

	private void initView() {
		// The list is created before the adapter and listeners, so all of them share this one
		// instance.
		groupData = New.list();
		plv = (PullToRefreshListView) findViewById(R.id.plv);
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
		plv.setScrollLoadEnabled(true);
		mList = plv.getRefreshableView();
		mList.setDivider(null);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (groupData.size() == 0)
					return;
				// Positions at or past the data size are ignored and do not open a detail screen.
				if (position < groupData.size()) {
					T.Statistics("07", "enter", "in_clunmn_detail");
					// Concatenating with "" turns any stored card_id into a String; a null id
					// would become the text "null".
					String card_id = "" + groupData.get(position).get("card_id");
					Jump.cardDetail(CardNumActivity.this, card_id);
				}
			}
		});
		adapter = new GiftListAdapter(instance, groupData, new SimpleCallback() {
			@Override
			public void onCall(Object o) {
				// The adapter reports the row index as an Integer.
				int refreshPos = (Integer) o;
				refreshCardList(refreshPos);
			}
		});
		mList.setAdapter(adapter);
		plv.doPullRefreshing(true, 500);
	}

	private void refreshCardList(final int refreshPos) {
		Map<Object, Object> map = New.map();
		// With one item per page, the page number is the 1-based row number: index 4 requests page
		// 5, which holds the fifth card as long as the server order has not changed.
		map.put("page", refreshPos + 1);
		map.put("items", 1);
		if (type  == 1) {
			map.put("type", "hot");
		}else if(type == 2){
			map.put("type", "new");
		}else if(type == 3){
			map.put("client_id", getIntent().getStringExtra("client_id"));
		}
		new WKHttp().get("https://api.gamebox.example/api/card").addParams("map", map).ok(new WKCallback() {
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				CardBean cb = New.parse(json, CardBean.class);
				List<CardBean.Data.CardList> cardList = cb.data.data;
				for (CardBean.Data.CardList l : cardList) {
					Map<String, Object> map = New.map();
					map.put("title", l.title);
					map.put("titlepic", l.titlepic);
					map.put("pb", l.remain);
					map.put("remain", l.remain);
					map.put("renum", l.remain);
					map.put("cardtext", l.cardtext);
					map.put("card_id", l.card_id);
					map.put("total",l.total);
					map.put("code", l.code);
					map.put("reper", T.getPersent(l.total + "", l.remain + ""));
					// -100 marks an append; any other value replaces the row at that index by
					// removing it and inserting the new map at the same spot.
					if (refreshPos != -100) {
						System.out.println("groupDatasize=" + groupData.size() + "refreshPos="
								+ refreshPos);
						groupData.remove(refreshPos);
						groupData.add(refreshPos, map);
					} else {
						groupData.add(map);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

	private void loadData(final boolean isLoadMore) {
		// When a pull-up arrives with canLoadMore cleared, it only ends the refresh indicator and
		// sends no request.
		if (isLoadMore) {
			if (!canLoadMore) {
				onRefreshComplete();
				return;
			} else {
				page++;
			}
		} else {
			page = 1;
		}
		Map<Object, Object> map = New.map();
		map.put("page", page);
		map.put("items", 10);
		if (type  == 1) {
			map.put("type", "hot");
		}else if(type == 2){
			map.put("type", "new");
		}else if(type == 3){
			map.put("client_id", getIntent().getStringExtra("client_id"));
		}
		new WKHttp().get("https://api.gamebox.example/api/card").addParams("map", map).ok(new ZWKCallback() {
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				CardBean cb = New.parse(json, CardBean.class);
				List<CardBean.Data.CardList> cardList = cb.data.data;
				int current = cb.data.pagination.current;
				int total = cb.data.pagination.total;
				Log.e("current:", current+"");
				Log.e("total:", total+"");
				Log.e("canLoadMore:", canLoadMore+"");
				// For example, current 2 of total 5 keeps load-more enabled, while current 5 of
				// total 5 disables it.
				if (current >= total) {
					canLoadMore = false;
				} else {
					canLoadMore = true;
				}
				// Old rows are cleared only inside the success path, so a failed pull-down keeps
				// the list it already had.
				if (!isLoadMore) {
					groupData.clear();
				}
				for (CardBean.Data.CardList l : cardList) {
					Map<String, Object> map = New.map();
					map.put("title", l.title);
					map.put("titlepic", l.titlepic);
					map.put("pb", l.remain);
					map.put("remain", l.remain);
					map.put("renum", l.remain);
					map.put("cardtext", l.cardtext);
					map.put("card_id", l.card_id);
					map.put("total",l.total);
					map.put("code", l.code);
					map.put("reper", T.getPersent(l.total + "", l.remain + ""));
					groupData.add(map);
				}
				// Runs after the rows are rebuilt, so the empty view reflects the new data.
				showNull();
				adapter.notifyDataSetChanged();
				onRefreshComplete();
			}

			@Override
			public void onFail(String content, String requestMessage) {
				// A failed load-more steps the page back, so the next pull-up asks for it again.
				if (isLoadMore) {
					page--;
				}
				showNull();
				onRefreshComplete();
			}
		});
	}

	/**
	 * When the list is empty, shows the empty layout and makes a tap on it reload page 1; the
	 * listener is attached again each time the list is found empty.
	 */
	public void showNull() {
		if (groupData.size() == 0) {
			findViewById(R.id.null_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.null_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					T.toast("正在刷新..");
					loadData(false);
				}
			});
		} else {
			findViewById(R.id.null_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Ends both pull directions, because the callers do not track which one started the load.
	 */
	public void onRefreshComplete() {
		plv.onPullDownRefreshComplete();
		plv.onPullUpRefreshComplete();
	}

}
