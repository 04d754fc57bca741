/*
 * Shows the current user's feedback entries as a paged list. Each resume and each pull-down
 * reloads page 1, and each pull-up appends the next page. Server results are flattened into maps
 * in groupData, which the adapter binds by key to the row views, while a view binder turns the
 * state value into a label and a background. loadData and the refresh callbacks share pageIndex
 * and canLoadMore: each successful response resets canLoadMore from the returned pagination, and
 * onRefreshComplete uses it to turn scroll loading on or off. An empty list shows a placeholder
 * whose button, like the right title button, leads to FeedbackAddActivity.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.FeedbackBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>{

    private ListView mList;
    private PullToRefreshListView plv;
    private FeedbackActivity instance;
    private QuickAdapter adapter;
    /**
     * Created once in initView and handed to the adapter, so later loads clear and refill this
     * same list in place rather than reassigning the field.
     */
    private List<Map<String, Object>> groupData = null;
    private boolean canLoadMore = true;
    /**
     * items is the page size sent with every request; pageIndex starts at 1 and goes back to 1 on
     * every load that is not a load-more.
     */
    private int items = 10, pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plv_feedback);
        instance = this;
        StatusBarCompat.compat(instance);
        setTitle("意见反馈");
        setLeft(R.drawable.nav_houtui);
        setRight(R.drawable.nav_bianji);
        initView();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs after onCreate and again on every return to this screen, so a list changed
        // elsewhere, for example after adding feedback, is fetched again from page 1.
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
        T.setOnc(instance,FeedbackAddActivity.class);
    }

    private void initView() {
        groupData = New.list();
        plv = (PullToRefreshListView) findViewById(R.id.plv);
        plv.setPullLoadEnabled(true);
        plv.setOnRefreshListener(this);
        mList = plv.getRefreshableView();
        mList.setFocusable(false);
        // Only message, time and state are bound to row views; the id and title0 keys stay in each
        // map without being shown.
        adapter = new QuickAdapter(instance,
                groupData, R.layout.item_feedbacklist,
                new String[] {"message", "time", "state"},
                new int[] { R.id.title, R.id.time, R.id.state });
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes groupData directly, and the id is turned into a String by
                // concatenation before it goes to T.setOnc with FeedbackInfoActivity.
                String item = groupData.get(position).get("id") + "";
                T.setOnc(item,instance,FeedbackInfoActivity.class);
            }
        });
    }

    public void refreshViewBind(){
        adapter.setViewBinder(new QuickAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View parent, View view, Object data, int position) {
                // Only the state view is handled here: returning true skips the adapter's default
                // binding for it, and returning false leaves every other view to that binding.
                if (view.getId() == R.id.state) {
                    TextView t = (TextView) view;
                    String state = groupData.get(position).get("state") + "";
                    // The comparison ignores case, so "submit" and "SUBMIT" both get the gray
                    // label, while any other value gets the red one.
                    if(state.equalsIgnoreCase("submit")){
                        t.setText("已解决");
                        t.setBackgroundResource(R.drawable.corner_gray);
                    }else{
                        t.setText("待解决");
                        t.setBackgroundResource(R.drawable.corner_red);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void loadData(boolean isLoadMore) {
        if(isLoadMore) {
            // A load-more with no further page returns before pageIndex changes, so no request is
            // sent. For example, if page 2 is shown and a next page exists, page 3 is requested.
            if (!canLoadMore) return;
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        String uuid = T.getUUID();
        Map<String, Object> map = New.map();
        map.put("page", pageIndex);
        map.put("items", items);
        // The device parameter is only added when T.getUUID gave a non-empty value.
        if(!TextUtils.isEmpty(uuid))map.put("device", uuid);
        new WKHttp().get("https://home.example/api/feedbacks").addParams("map", map).ok(new ZWKCallback() {
            @Override
            public void onSuccess(String json, int status, String msg) {
                FeedbackBean feedbackbean = New.parse(json, FeedbackBean.class);
                List<FeedbackBean.Data.FeedbackList> data = feedbackbean.data.data;
                int currentPage = feedbackbean.data.pagination.current;
                int totalPage = feedbackbean.data.pagination.total;
                // For example, current 3 of total 3 stops further paging, while current 2 of total
                // 3 allows it.
                if(currentPage >= totalPage){
                    canLoadMore = false;
                }else{
                    canLoadMore = true;
                }
                // Called after canLoadMore is set, so scroll loading is enabled to match the page
                // just received.
                onRefreshComplete();
                // A refresh replaces the rows; a load-more keeps them and appends the new page
                // below.
                if(!isLoadMore) groupData.clear();
                for(FeedbackBean.Data.FeedbackList bean : data){
                    Map<String, Object> map = New.map();
                    map.put("id",bean.id);
                    map.put("title0",bean.title);
                    map.put("message", bean.message);
                    map.put("state", bean.status);
                    // Only the text before the first space of updated_at is kept, so a value of
                    // the form "day time" shows just "day".
                    map.put("time", bean.updated_at.split(" ")[0]);
                    groupData.add(map);
                }
                showNull();
                adapter.notifyDataSetChanged();
                refreshViewBind();
            }

            @Override
            public void onFail(String json, String msg) {
                // On failure the rows already shown are kept, and the placeholder only appears if
                // there were none.
                onRefreshComplete();
                showNull();
            }
        });
    }

    public void showNull(){
        if(groupData.isEmpty()){
            findViewById(R.id.layout_feedback_null).setVisibility(View.VISIBLE);
            // The click listener is set again each time the list turns out empty; setting it again
            // just replaces the previous one.
            findViewById(R.id.tv_feedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    T.setOnc(instance,FeedbackAddActivity.class);
                }
            });
        }else{
            findViewById(R.id.layout_feedback_null).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    /**
     * Pull-up loads the next page while there is one; otherwise it just closes the footer.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (canLoadMore) loadData(true); else onRefreshComplete();
    }

    /**
     * Both the pull-down and pull-up indicators are closed whichever one started the load, and
     * scroll loading follows the current canLoadMore.
     */
    public void onRefreshComplete() {
        plv.setScrollLoadEnabled(canLoadMore);
        plv.onPullDownRefreshComplete();
        plv.onPullUpRefreshComplete();
    }

}
