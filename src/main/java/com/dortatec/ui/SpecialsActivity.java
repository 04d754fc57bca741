/*
 * Shows a paged two-column grid of special topics. Pull-down reloads page 1 and replaces
 * groupData, while pull-up requests the next page and appends to it. Each response's pagination
 * current and total set canLoadMore, which onRefreshComplete uses to enable or disable pull-up.
 * Tapping a topic passes its fields as extras to SpecialDetailActivity with request code 100; when
 * result 100 comes back, this screen returns 100 too and finishes. An empty grid shows a
 * placeholder layout that reloads page 1 when tapped.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dortatec.R;
import com.dortatec.adapter.ZhuanTiAdapter;
import com.dortatec.bean.SpecialsBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshGridView;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

public class SpecialsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<GridView> {

    private PullToRefreshGridView gv;
    /**
     * The adapter receives this same list instance, so it must be created before the adapter is
     * built; keys are "intrname", "intrimg", "title", "titlepic" and "id".
     */
    private List<Map<String, Object>> groupData = null;
    private SpecialsActivity instance;
    private GridView mGrid;
    private ZhuanTiAdapter adapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_plv_special);
        instance = this;
        StatusBarCompat.compat(instance);
        setTitle("专题");
        setLeft(R.drawable.back);
        setRight(R.drawable.nav_dasousuo);
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen allows load-more again until the next response recomputes it.
        canLoadMore = true;
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        T.Statistics("seach", "enter", "in_subject");
        startActivity(new Intent(instance , SearchGameActivity.class));
    }

    private void initView() {
        groupData = New.list();
        gv = (PullToRefreshGridView) findViewById(R.id.pgv);
        gv.setOnRefreshListener(this);

        mGrid = gv.getRefreshableView();
        mGrid.setNumColumns(2);//设置列数
        gv.setDividerPadding(24);//边距
        adapter = new ZhuanTiAdapter(instance, groupData);
        mGrid.setAdapter(adapter);
        //设置间距
        mGrid.setHorizontalSpacing(10);
        mGrid.setVerticalSpacing(20);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps with no matching row in groupData, such as on an empty grid, are ignored.
                if (groupData.size() == 0|| position>=groupData.size() ){
                    return;
                }
                T.Statistics("subject_detail" ,"enter" ,"in_more");
                // The id goes through String.valueOf, so it works whatever type l.id has; the
                // other fields are cast to String directly.
                String special_id = String.valueOf(groupData.get(position).get("id"));
                Intent i = new Intent();
                i.putExtra("special_id", special_id);
                i.putExtra("intrname", (String) groupData.get(position).get("intrname"));
                i.putExtra("intrimg", (String) groupData.get(position).get("intrimg"));
                i.putExtra("titlepic", (String) groupData.get(position).get("titlepic"));
                i.putExtra("title", (String) groupData.get(position).get("title"));
                i.putExtra("type", 3);
                i.setClass(instance, SpecialDetailActivity.class);
                startActivityForResult(i, 100);
            }
        });
      gv.doPullRefreshing(true, 500L); //刷新数据

    }

    /**
     * This is the 1-based page number of the most recent request.
     */
    public int page = 1;
    private boolean canLoadMore = true;

    /**
     * For a load-more, the page number is bumped before the request; if no more pages exist, it
     * only ends the spinner. Example: after page 2, a pull-up requests page 3, and on failure
     * onFail steps back to 2.
     */
    private void loadData(final boolean isLoadMore) {
        if (isLoadMore) {
            if (canLoadMore) {
                page++;
            } else {
                onRefreshComplete();
                return;
            }
        } else {
            page = 1;
        }
        WKHttp wk = new WKHttp();

        // Each request asks for 12 topics per page.
        wk.get("https://games.example/api/specials").addParams("page", page).addParams("items", "12").ok(new WKCallback() {
            @Override
            public void onSuccess(String json, int code, String requestMessage) {
                SpecialsBean bean = New.parse(json, SpecialsBean.class);
                List<SpecialsBean.Data.SpecialsList> list = bean.data.data;
                int current = bean.data.pagination.current;
                int total = bean.data.pagination.total;
                // A refresh replaces the list, while a load-more appends to it.
                if (!isLoadMore)
                    groupData.clear();
                // With current 3 of total 3, or current past total, pull-up is disabled; with
                // current 2 of 3, it stays enabled.
                if (current >= total) {
                    canLoadMore = false;
                } else {
                    canLoadMore = true;
                }
                // canLoadMore is already updated at this point, so onRefreshComplete sets pull-up
                // from this response.
                onRefreshComplete();
                for (SpecialsBean.Data.SpecialsList l : list) {
                    Map<String, Object> map = New.map();
                    map.put("intrname", l.intrname);
                    map.put("intrimg", l.intrimg);
                    map.put("title", l.title);
                    map.put("titlepic", l.titlepic);
                    map.put("id", l.id);
                    groupData.add(map);
                }
                adapter.notifyDataSetChanged();
                // This runs after the rows are added, so the placeholder reflects the final list.
                showNull();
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
     * The placeholder's click handler refetches page 1 (a full refresh, not a load-more).
     */
    public void showNull() {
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
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        loadData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        loadData(true);
    }

    public void onRefreshComplete() {
        gv.setPullLoadEnabled(canLoadMore);
        // The toast also shows after a pull-down when every topic fits on one page.
        if (!canLoadMore){

            T.toast("没有更多了");
        }
        // Both directions are completed, whichever one started the load.
        gv.onPullDownRefreshComplete();
        gv.onPullUpRefreshComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 100) {
            setResult(100);
            finish();
        }
    }
}
