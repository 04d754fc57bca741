/*
 * Shows a paged, pull-to-refresh game list for "new", "hot" or a genre name, passed as the title
 * extra. title drives the page title, the request filter and the analytics tags. loadData tracks
 * page and canLoadMore, and onRefreshComplete turns scroll loading off when no pages remain. A
 * result code of 100 from the detail screen is passed back to the caller before this screen
 * finishes.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.GameTypeListBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.zhy.http.okhttp.utils.L;

import java.util.List;
import java.util.Map;

/**
 * 最新上架，热门推荐   分类游戏列表（共用）
 */
public class GameTypeListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Starts at 0, but the first loadData(false) sets it to 1 before any request is made.
     */
    private int page;
    private boolean canLoadMore = true;
    /**
     * title is expected to be non-null: equals is called on it in onCreate, onRightClick, the
     * click handler and loadData.
     */
    private String title;//最新上架，热门推荐 和分类游戏共用这个界面，这里当分类来使用
    private GameTypeListBean gameTypeListBean;
    private PullToRefreshListView plv;
    private ListView mlist;
    private QuickAdapter adapter;
    private List<Map<String, Object>> groupData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_game_type_list);
        title = getIntent().getStringExtra("title");
        StatusBarCompat.compat(this);
        //设置标题
        if (title.equals("new")) {
            setTitle("本周新游");
        } else if (title.equals("hot")) {
            setTitle("热门推荐");
        } else {
            setTitle(title);
        }
        setLeft(R.drawable.back);
        setRight(R.drawable.nav_dasousuo);
        initView();
        loadData(false);
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After the screen resumes, a pull-up requests page + 1 again even if the last page was
        // reached; that response then sets the flag afresh.
        canLoadMore = true;
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        if (title.equals("new")) {
            T.Statistics("seach", "enter", "in_weekly");
        } else if (title.equals("hot")) {
            T.Statistics("seach", "enter", "in_hot");
        } else {
            T.Statistics("seach", "enter", "in_classification_detail");
        }
        Intent i = new Intent();
        i.setClass(this, SearchGameActivity.class);
        startActivity(i);
    }

    private void initView() {
        groupData = New.list();
        plv = (PullToRefreshListView) findViewById(R.id.plv);
        plv.setFocusable(false);
        mlist = plv.getRefreshableView();
        plv.setOnRefreshListener(this);
        // The "gener" key spelling must match the key written in loadData.
        adapter = new QuickAdapter(this, groupData, R.layout.item_lv_special_game, new String[]{"titlepic", "title", "size", "gener"},//
                new int[]{R.id.iv_icon, R.id.tv_name, R.id.tv_size, R.id.tv_gener});
        mlist.setAdapter(adapter);
        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (title.equals("new")) {
                    T.Statistics("game_detail", "enter", "in_weekly_detail");
                } else if (title.equals("hot")) {
                    T.Statistics("game_detail", "enter", "in_hot_detail");
                } else {
                    T.Statistics("game_detail", "enter", "in_classification_detail");
                }
                Intent i = new Intent(GameTypeListActivity.this, GameDetailActivity.class);
                i.putExtra("client_id", (String) groupData.get(position).get("id"));
                startActivityForResult(i, 100);
            }
        });
    }

    private void loadData(final boolean isLoadMore) {
        // Example: with page 2 loaded, a pull-up requests page 3, while a pull-down requests page
        // 1.
        if (isLoadMore) {
            if (!canLoadMore) {
                onRefreshComplete();
                return;
            }
            this.page++;
        } else {
            this.page = 1;
        }
        Map<Object, Object> map = New.map();
        // "new" and "hot" are sent as the type; any other title is sent as the genre.
        if (title.equals("new") || title.equals("hot")) {
            map.put("type", title);
        } else {
            map.put("genre", title);
        }
        map.put("page", page);
        map.put("items", 10);
        new WKHttp().get("https://api.example/api/clients")//
                .addParams("map", map)//
                .ok(new WKCallback() {

                    @Override
                    public void onSuccess(String json, int code, String requestMessage) {
                        GameTypeListBean tmpBean = New.parse(json, GameTypeListBean.class);
                        // Rows are cleared only on success, so a failed refresh keeps the old
                        // list.
                        if (!isLoadMore) {
                            groupData.clear();
                        }
                        List<GameTypeListBean.Data.GameList> list = tmpBean.getData().getData();
                        int current = tmpBean.getData().getPagination().current;
                        int total = tmpBean.getData().getPagination().total;
                        // Example: current 3, total 3 turns loading off; current 1, total 3 keeps
                        // it on.
                        if (current >= total) {
                            canLoadMore = false;
                        } else {
                            canLoadMore = true;
                        }
                        // Runs before the new rows are added, so the scroll-load switch and the
                        // toast use the canLoadMore value just set.
                        onRefreshComplete();
                        Map<String, Object> map;
                        for (final GameTypeListBean.Data.GameList l : list) {
                            map = New.map();
                            map.put("title", l.getTitle());
                            map.put("titlepic", l.getTitlepic());
                            map.put("size", l.getSize());
                            map.put("gener", l.getGenre());
                            map.put("id", l.getId());
                            groupData.add(map);
                        }
                        adapter.notifyDataSetChanged();
                        // Called only after a successful load, once the adapter has the new rows.
                        showNull();
                    }

                    @Override
                    public void onFail(String content, String requestMessage) {
                        // A failure leaves the list and the empty layout as they were. A failed
                        // load-more steps the page back, so the next pull-up asks for it again.
                        L.e("content : " + content);
                        if (isLoadMore) {
                            page--;
                        }
                        onRefreshComplete();
                    }

                });
    }

    /**
     * 显示是否空布局
     */
    public void showNull() {
        // Shows the empty layout when no rows remain; tapping it reloads from page 1.
        if (groupData.isEmpty()) {
            findViewById(R.id.null_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.null_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(false);
                }
            });
        } else {
            findViewById(R.id.null_layout).setVisibility(View.GONE);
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

    public void onRefreshComplete() {
        // Turns pull-up loading off once no pages remain. The toast then repeats on every
        // completion, including a pull-down refresh of a list that has only one page.
        plv.setScrollLoadEnabled(canLoadMore);
        if (!canLoadMore) {
            T.toast("没有更多了");
        }
        plv.onPullDownRefreshComplete();
        plv.onPullUpRefreshComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Setting result 100 here lets GameTypeActivity close in turn when it started this screen.
        if (requestCode == 100 && resultCode == 100) {
            setResult(100);
            finish();
        }
    }
}
