/*
 * Shows a banner and three strategy sections (latest, recommended, hot) as rows of an outer list
 * inside a pull-to-refresh scroll view. initView builds one inner adapter per section, then the
 * outer row data that hold those adapters and their click handlers, then the outer adapter. Each
 * onResume starts a chain of requests: banner, latest news, recommended, then hot. The success
 * handler of each request calls response with the next stage number, which fills that section's
 * list and starts the next request. Pulling in either direction loads nothing and only ends the
 * refresh after 0.5 s.
 */
package com.dortatec.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortatec.R;
import com.dortatec.adapter.BannerAdapter;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.NewsBean;
import com.dortatec.bean.StrategyBean;
import com.dortatec.callback.Test;
import com.dortatec.callback.WKCallback;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.ui.StrategyNumActivity;
import com.dortatec.utils.Jump;
import com.dortatec.utils.New;
import com.dortatec.view.ImageCycleView;
import com.dortatec.view.pull.IScrollView;
import com.dortatec.view.pull.PullToRefreshBase;
import com.dortatec.view.pull.PullToRefreshScrollView;
import com.zhy.http.okhttp.utils.L;

import java.util.List;
import java.util.Map;

public class CopyOfMsgFourFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<IScrollView>{
    public String bannerJson=null;
	private ImageCycleView banner;
	private PullToRefreshScrollView scv;
	private ListView lv;

	public int pageIndex =0;

	/**
	 * Rows for the latest, recommended and hot sections. response clears and refills these lists
	 * in place, so the adapters built over them in initView show new rows without being recreated.
	 */
	private List<Map<String, Object>> groupData = null;
	private List<Map<String, Object>> groupData2 = null;
	private List<Map<String, Object>> groupData3 = null;

	/**
	 * One outer row per section, in the order latest, recommended, hot, so a row's index matches
	 * the parentPos that jump receives.
	 */
	private List<Map<String, Object>> data0 = null;
	private QuickAdapter adapter0;
	private QuickAdapter adapter;
	private QuickAdapter adapter2;
	private QuickAdapter adapter3;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_commonlv);
        initView();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the whole request chain is repeated each time the fragment
        // comes back into view.
        loadData();
    }

    public void initData() {
        data0 = New.list();
        initParentData("最新攻略",adapter,0,"");
        initParentData("推荐攻略",adapter2,1,"gl_tuijian");
        initParentData("热门攻略",adapter3,2,"gl_remen");
    }

    /**
     * The map keys here match the from-keys of adapter0 in initView. The adapter argument is
     * stored as it is at call time, so it must already be constructed.
     */
    private void initParentData(final String item_name, final QuickAdapter adapter, final int parentPos, final String type) {
        Map<String, Object> map = New.map();
        map.put("item_name", item_name);
        map.put("adapter", adapter);
        map.put("more", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Section 0 has an empty type and opens the news list instead of a prefecture
                // list.
                if (parentPos != 0) {
                    Jump.prefectureNum(getActivity(), type, item_name);
                } else {
                    Jump.newsNum(getActivity(), null, item_name);
                }
            }
        });
        map.put("itemclick", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int childpos, long id) {
                jump(parentPos, childpos);
            }
        });
        data0.add(map);
    }

	private View foot;

    private void initView() {
        groupData = New.list();
        groupData2 = New.list();
        groupData3 = New.list();

        findViewById(R.id.v_actionbar).setVisibility(View.GONE);
        banner = (ImageCycleView) findViewById(R.id.banner);
        lv = (ListView) findViewById(R.id.lv);
        lv.setDividerHeight(24);
        lv.setFocusable(false);
        // 广告位

        banner.requestFocus();
        banner.setFocusable(true);
        banner.setFocusableInTouchMode(true);

        scv = (PullToRefreshScrollView) findViewById(R.id.scv);
        scv.setMode(PullToRefreshBase.Mode.BOTH);
        scv.setOnRefreshListener(this);

        // Inflated without a parent and hidden; it is shown only after the hot-strategy request
        // succeeds.
        foot = LayoutInflater.from(getActivity()).inflate(R.layout.layout_view_nomore, null);
        lv.addFooterView(foot);
        foot.setVisibility(View.GONE);

        adapter = new QuickAdapter(getActivity(), groupData, R.layout.item_msg_three, new String[]{"titlepic", "title", "onclick", "created_at"}, new int[]{R.id.titlepic, R.id.title, R.id.onclick, R.id.created_at});
        adapter2 = new QuickAdapter(getActivity(), groupData2, R.layout.item_msg_recommend_strategy, new String[]{"title", "titlepic", "content"}, new int[]{R.id.title, R.id.titlepic, R.id.content}, true);
        adapter3 = new QuickAdapter(getActivity(), groupData3, R.layout.item_msg_recommend_strategy, new String[]{"title", "titlepic", "content"}, new int[]{R.id.title, R.id.titlepic, R.id.content}, true);
        // Must come after the three adapters above: initParentData stores each adapter field's
        // current value, so calling it earlier would put null into the rows.
        initData();
        // Both "adapter" and "itemclick" target R.id.lv, the inner list in each outer row, which
        // gets the section adapter and its row-tap listener.
        adapter0 = new QuickAdapter(getActivity(), data0, R.layout.item_common_listview, new String[]{"item_name", "adapter", "more", "itemclick"}, new int[]{R.id.item_name, R.id.lv, R.id.more, R.id.lv});
        lv.setAdapter(adapter0);
    }


    /**
     * pos is the section and childpos the tapped row within it. For example, tapping the third
     * recommended row gives pos 1 and childpos 2, which reads client_id and title from
     * groupData2.get(2) and opens StrategyNumActivity with that title plus "攻略". Section 0 uses
     * the "id" key and opens the news detail instead.
     */
    private void jump(int pos, int childpos) {
        String id = null;
        String title = "";
        if (pos == 0) {
            id = String.valueOf(groupData.get(childpos).get("id"));
            Jump.newsInfo(getActivity(), id, "攻略详情");
        } else {
            if (pos == 1) {
                // String.valueOf turns a missing key into the text "null" instead of throwing.
                id = String.valueOf(groupData2.get(childpos).get("client_id"));
                title = String.valueOf(groupData2.get(childpos).get("title"));
            } else if (pos == 2) {
                id = String.valueOf(groupData3.get(childpos).get("client_id"));
                title = String.valueOf(groupData3.get(childpos).get("title"));
            }
            Intent i = new Intent();
            i.putExtra("client_id", id);
            i.putExtra("title", title + "攻略");
            i.setClass(getActivity(), StrategyNumActivity.class);
            startActivity(i);
        }
    }

	private void loadData() {
		pageIndex = 1;
		new WKHttp().get("https://games.example/api/banner")
				.addParams("place", "news")
				.ok(new ZWKCallback() {
					@Override
					public void onSuccess(String json, int code,
							String requestMessage) {
						response(0, json);
					}
					
					@Override
					public void onFail(String content, String requestMessage) {
					}
				});
	}
	
    /**
     * pos is a stage number, not a list position. Stages 0 to 2 each start the next request from
     * its success handler, so they run strictly in the order 0, 1, 2, 3, and a request that does
     * not succeed ends the chain there.
     */
    public void response(int pos, String json) {
        switch (pos) {
            case 0:
                //广告位1
                new BannerAdapter("strategy").setBanner(getActivity(), json, banner);
                // Fetches the first page of strategy news, five items.
                new WKHttp().get("https://games.example/api/news").addParams("type", "strategy").addParams("page", "1").addParams("items", "5").ok(new WKCallback() {
                    @Override
                    public void onSuccess(String json, int code, String requestMessage) {
                        response(1, json);
                    }
                });
                break;
            case 1:
                NewsBean new_Bean = New.parse(json, NewsBean.class);
                List<NewsBean.Data.NewsList> news_list = new_Bean.data.data;
                // Cleared before refilling so that repeated resumes replace the rows instead of
                // appending duplicates.
                groupData.clear();
                for (NewsBean.Data.NewsList l : news_list) {
                    Map<String, Object> map = New.map();
                    map.put("id", l.id);
                    map.put("title", l.title);
                    map.put("titlepic", l.titlepic);
                    map.put("onclick", String.valueOf(l.onclick));
                    map.put("created_at", getTime(String.valueOf(l.created_at)));
                    groupData.add(map);
                }
                adapter.notifyDataSetChanged();
                // The outer adapter is also notified so that the row holding this inner list is
                // bound again.
                adapter0.notifyDataSetChanged();
                new WKHttp().get("https://games.example/api/news/prefecture").addParams("type", "gl_tuijian").ok(new WKCallback() {
                    @Override
                    public void onSuccess(String json, int code, String requestMessage) {
                        L.e("攻略json=" + json);
                        L.e("攻略requestMessage=" + requestMessage);
                        response(2, json);
                    }
                });
                break;
            case 2:
                // 推荐游戏攻略
                refreshStrategy(json, groupData2, adapter2);
                new WKHttp().get("https://games.example/api/news/prefecture").addParams("type", "gl_remen").ok(new WKCallback() {//热门游戏攻略
                    @Override
                    public void onSuccess(String json, int code, String requestMessage) {
                        response(3, json);
                        // Runs after response(3) has bound the hot section, so the footer appears
                        // below the last section.
                        foot.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case 3:// 热门游戏攻略
                refreshStrategy(json, groupData3, adapter3);
                break;
        }
    }
	
	/**
	 * Refills the given list in place from the parsed strategy data, then notifies adapter0 so the
	 * outer rows are bound again.
	 */
	public void refreshStrategy(String json,List<Map<String, Object>> groupData2,QuickAdapter adapter2) {
		StrategyBean bean = New.parse(json, StrategyBean.class);
		List<StrategyBean.Data.StrategyList> list = bean.data.data;
		groupData2.clear();
		for (StrategyBean.Data.StrategyList l : list) {
			Map<String, Object> map = New.map();
			map.put("title", l.title);
			map.put("client_id", l.client_id);
			map.put("titlepic", l.titlepic);
			map.put("content", l.content);
			groupData2.add(map);
		}
		adapter0.notifyDataSetChanged();
	}
	
	public String getTime(String s){
		// Keeps the text before the first space. For example, "abc def" gives "abc", and a string
		// with no space is returned whole.
		return s.split(" ")[0];
	}
	
	
    /**
     * With Mode.BOTH set in initView, both pull directions reach these handlers. Neither one
     * reloads data; each only ends the refresh 0.5 s later.
     */
    @Override
	public void onPullDownToRefresh(PullToRefreshBase<IScrollView> refreshView) {
		//不做操作，0.5秒后结束刷新
		Test.pull(scv);
	}
    
    @Override
	public void onPullUpToRefresh(PullToRefreshBase<IScrollView> refreshView) {
    	Test.pull(scv);
	}
}
