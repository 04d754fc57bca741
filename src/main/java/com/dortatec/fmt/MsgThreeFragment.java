/*
 * Shows a pull-to-refresh screen with an image banner above a list of rows of type "evaluation",
 * fetched ten per page. Creation sets up the views and requests the banner. Each resume and each
 * pull-down reload page 1 and replace the rows, and each pull-up requests the next page and
 * appends it. The page number, the more-pages flag and the row list are shared with the async
 * callbacks, which set the flag from the reply's pagination and roll the page number back on
 * failure. Tapping a row opens its detail by id.
 */
package com.dortatec.fmt;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.adapter.BannerAdapter;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.NewsBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshScrollView;
import com.dortatec.utils.Jump;
import com.dortatec.utils.New;
import com.dortatec.view.ImageCycleView;

import java.util.List;
import java.util.Map;

public class MsgThreeFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ScrollView>{
    public String bannerJson = null;
    /**
     * The page last asked for; a reload resets it to 1 and an accepted pull-up raises it by one.
     */
    public int pageIndex = 1; // 页码
    private QuickAdapter adapter;
    private PullToRefreshScrollView scv;
    private TextView tv_foot_nomore;
    /**
     * Backing list for the adapter, one map per row; kept as the same object so the adapter sees
     * each change after notifyDataSetChanged.
     */
    private List<Map<String, Object>> groupData = null;
    private ImageCycleView banner;
    private ListView lv;
    /**
     * Set from each reply: false once the current page reaches the total, which makes the next
     * pull-up show the footer instead of asking.
     */
    boolean canLoadMore = true;


    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_commonlv);
        // The banner request goes out after initView so its callback finds the banner view in
        // place.
        initView();
        loadBanner();
    }
    @Override
    public void onResume() {
        super.onResume();
        loadData(false);
    }

    private void initView() {
        groupData = New.list();
        findViewById(R.id.v_actionbar).setVisibility(View.GONE);
        tv_foot_nomore = (TextView) findViewById(R.id.tv_foot_nomore);
        banner = (ImageCycleView) findViewById(R.id.banner);
        RelativeLayout rl_banner = (RelativeLayout) findViewById(R.id.rl_banner);
        // The banner height is 42% of the screen width in pixels, rounded down by integer
        // division: a 1440 px wide screen gives 604 px.
        rl_banner.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,App.screenWidth_px*42/100));
        lv = (ListView) findViewById(R.id.lv);
        lv.setDividerHeight(24);
        banner.setFocusable(true);
        lv.setFocusable(false);
        scv = (PullToRefreshScrollView) findViewById(R.id.scv);
        scv.setOnRefreshListener(this);
        // The keys and view ids line up position by position, and each key matches one that
        // loadData puts into every row map.
        adapter = new QuickAdapter(getActivity(), groupData, R.layout.item_msg_three,
                new String[]{"titlepic","title","onclick","created_at" }, new int[] { R.id.titlepic,R.id.title,R.id.onclick,R.id.created_at});
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against positions past the last row, including every click while the list
                // is empty.
                if (groupData.size() == 0||position  >= groupData.size()){
                    return ;
                }else{
                    String newsId = String.valueOf(groupData.get(position).get("id"));
                    Jump.newsInfo(getActivity(), newsId, "评测详情",true,"null");
                }
            }
        });
    }

    private void loadBanner(){
        new WKHttp().get("https://portal.example/api/banner").addParams("place", "news").ok(new WKCallback() {
            @Override
            public void onSuccess(String json, int code, String requestMessage) {
                // The banner is requested with place news, and the reply is handed to a
                // BannerAdapter built with evaluation.
                new BannerAdapter("evaluation").setBanner(getActivity(), json, banner);
            }
        });
    }

    private void loadData(final boolean isLoadMore) {
        // Example: with one page listed this is 1; a pull-up asks for page 2, and if it fails
        // pageIndex returns to 1. When the list is empty it is 0, so a failed reload leaves the
        // next pull-up asking for page 1.
        final int shownPages = groupData.isEmpty() ? 0 : pageIndex; // 已列出的页数
        if (isLoadMore) { // 上拉加载更多
            if(!canLoadMore){
                tv_foot_nomore.setVisibility(View.VISIBLE);
                onRefreshComplete();
                return;
            }
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        // Cleared before every request that is sent, so the footer only shows after a pull-up that
        // was refused.
        tv_foot_nomore.setVisibility(View.GONE);
        Map<String, Object> map = New.map();
        // Asks for ten rows of type evaluation on the chosen page.
        map.put("type", "evaluation");map.put("page", pageIndex);map.put("items", "10");
        new WKHttp().get("https://portal.example/api/news").addParams("map", map).
                ok(new WKCallback() {

                    @Override
                    public void onSuccess(String json, int code, String requestMessage) {
                        NewsBean new_Bean = New.parse(json, NewsBean.class);
                        List<NewsBean.Data.NewsList> news_list =new_Bean.data.data;
                        int current =new_Bean.data.pagination.current;
                        int total =new_Bean.data.pagination.total;
                        // For instance, current 4 of total 4 stops paging, while 1 of 4 lets it
                        // continue. A reload sets it again, so paging can resume.
                        if(current>=total){
                            canLoadMore = false;
                        }else{
                            canLoadMore = true;
                        }
                        // Reloads replace the rows and pull-ups append them; the clear waits for
                        // the reply, so the old rows remain until then.
                        if(!isLoadMore){
                            groupData.clear();
                        }
                        for(NewsBean.Data.NewsList l:news_list){
                            Map<String, Object> map = New.map();
                            map.put("id",l.id);map.put("title",l.title);map.put("titlepic",l.titlepic);
                            // onclick is kept as text, and created_at is cut by getTime to what
                            // comes before its first space.
                            map.put("onclick",String.valueOf(l.onclick));map.put("created_at",getTime(String.valueOf(l.created_at)));
                            groupData.add(map);
                        }
                        adapter.notifyDataSetChanged();
                        onRefreshComplete();
                    }
                    @Override
                    public void onFail(String content, String requestMessage) {
                        super.onFail(content, requestMessage);
                        // Puts the page back to the pages still listed, so that the next pull-up asks
                        // for the page after them, whether a pull-up or a reload failed.
                        pageIndex = shownPages;
                        // The spinner is ended on failure too, otherwise it would keep spinning.
                        onRefreshComplete();
                    }
                });
    }

    /**
     * Returns the text up to the first space, or the whole string when it has no space.
     */
    public String getTime(String s){
        return s.split(" ")[0];
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        loadData(false); // 下拉刷新
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        loadData(true); // 上拉加载更多
    }


    /**
     * Ending both spinners covers either gesture, since loadData and its callbacks serve both
     * pull-down and pull-up.
     */
    public void onRefreshComplete() {
        scv.onPullDownRefreshComplete();
        scv.onPullUpRefreshComplete();
    }
}
