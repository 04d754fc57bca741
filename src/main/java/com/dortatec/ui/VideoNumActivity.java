/*
 * Lists video news in a pull-to-refresh grid, ten items per page. The first load and pull-down
 * call loadData(false), which resets to page 1 and replaces the list; pull-up calls
 * loadData(true), which asks for the next page and appends it. groupData is shared with the
 * adapter, so each load edits it in place and then calls notifyDataSetChanged. canLoadMore, set
 * from each response's pagination, gates further pages.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.NewsBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshGridView;
import com.dortatec.utils.Jump;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

public class VideoNumActivity  extends BaseActivity implements PullToRefreshBase.OnRefreshListener<GridView>{

    private PullToRefreshGridView pgv;
	private GridView mGridView;
	private VideoNumActivity instance;
	/**
	 * Zero until the first load. loadData sets it to 1 for a fresh load and adds one for each
	 * further page.
	 */
	private int pageIndex = 0;
    private List<Map<String, Object>> groupData = null;
	private QuickAdapter adapter;
	private boolean canLoadMore = true;

    @Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layout_pgv);
		instance = this;
    	StatusBarCompat.compat(instance);
        initData();
        initView();
		loadData(false);
    }

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed ();
	}
	/**
     * 设置标题
     */
    private void initData() {
    	String act_title = getIntent().getStringExtra("title");
    	if(TextUtils.isEmpty(act_title)){
    		act_title ="视频攻略";
    	}
    	setTitle(act_title);
    	setLeft(R.drawable.back);
    }
    
	/**
	 * 设置View
	 */
    private void initView() {
		groupData = New.list();
		pgv = (PullToRefreshGridView)findViewById(R.id.pgv);
		pgv.setOnRefreshListener(this);
		mGridView = pgv.getRefreshableView();
		// Each row is a map. The adapter binds "titlepic" and "title" to the matching views, and
		// the "id" entry is read only by the click handler below.
		adapter = new QuickAdapter(instance, groupData,
				R.layout.item_video, new String[] { "titlepic","title" }, new int[] {
				R.id.titlepic, R.id.title });
		mGridView.setAdapter(adapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String cid = String.valueOf(groupData.get(position).get("id"));
					Jump.newsInfo(instance, cid, "视频详情",false,"video");
				}
			});
    }
    
    /**
     * 加载网络数据
     */
	private void loadData(final boolean isLoadMore) {
		if (isLoadMore) {
			// Once the last response reported its current page at or past the total, pull-up only
			// ends the refresh animation and sends no request.
			if(!canLoadMore){
				System.out.println("没有更多了");
				onRefreshComplete();
				return;
			}else{
				// Incremented before the request, so after page 1 has loaded the next pull asks
				// for page 2.
				pageIndex++;
			}
		} else {
			pageIndex = 1;
		}
		Map<Object, Object> map= New.map();
		// The category comes from the intent's "type" extra and is sent unchanged with every page.
		map.put("type", getIntent().getStringExtra("type"));
		map.put("page",pageIndex);
		map.put("items",10);
		new WKHttp().get("https://app.example/api/news").addParams("map", map).ok(new ZWKCallback() {
            @Override
            public void onSuccess(String json, int code, String requestMessage) {
				NewsBean cb = New.parse(json, NewsBean.class);
				List<NewsBean.Data.NewsList> newsList= cb.data.data;
				int current=cb.data.pagination.current;
				int total=cb.data.pagination.total;
				// Example: current 2 of total 3 keeps canLoadMore true, while current 3 of 3 sets
				// it false.
				if(current>=total){
					canLoadMore=false;
				}else{
					canLoadMore=true;
				}
				// A fresh load clears the old rows only once a response arrives, so a failed
				// refresh keeps the previous list.
				if(!isLoadMore){
					groupData.clear();
				}
				for(NewsBean.Data.NewsList l:newsList){
					Map<String, Object> map=New.map();
					map.put("id", l.id);
					map.put("title", l.title);
					map.put("titlepic", l.titlepic);
					map.put("created_at", l.created_at);
					map.put("onclick", l.onclick);
					groupData.add(map);
				}
				// The retry handler passed to showNull reloads from page 1.
				showNull(groupData, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						T.toast("正在刷新..");
						loadData(false);
					}
				});
				adapter.notifyDataSetChanged();
				onRefreshComplete();
		   }
			@Override
			public void onFail(String content, String requestMessage) {
				showNull(groupData, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						T.toast("正在刷新..");
						loadData(false);
					}
				});
				onRefreshComplete();
			}
		});

	}
    
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		loadData(false);
	}
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		loadData(true);
	}
    /**
     * Both directions are closed because the loader does not track which gesture started it.
     */
    public void onRefreshComplete() {
    	pgv.onPullDownRefreshComplete();
    	pgv.onPullUpRefreshComplete();
    }
    
}
