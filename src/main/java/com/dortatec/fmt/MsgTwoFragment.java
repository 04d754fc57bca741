/*
 * Shows a banner and two titled grid sections of video news, fed by three requests to the portal
 * API. Each section is a map in data0 that carries its title, its own inner QuickAdapter, a "more"
 * click handler and an item click handler, and adapter0 binds those maps onto item_common_gridview
 * rows of the ListView. loadData fills the banner and refills groupData (previews, two items) and
 * groupData2 (strategies, six items) through refreshList. refreshList then notifies adapter0 and
 * ends the pull-to-refresh. Pulling in either direction reruns loadData from page 1.
 */
package com.dortatec.fmt;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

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

/**
 * 游戏视频
 */
public class MsgTwoFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    private ImageCycleView banner;
    private ListView lv;
    public int count = 0;
    public String bannerJson = null;
    public int pageIndex = 0;
    private PullToRefreshScrollView scv;
    /**
     * Rows of the preview section. The list is given to adapter at creation and later cleared and
     * refilled in place by refreshList rather than reassigned.
     */
    private List<Map<String, Object>> groupData = null;
    private List<Map<String, Object>> groupData2 = null;
    /**
     * One map per section, in display order: previews first, then strategies, as initData adds
     * them.
     */
    private List<Map<String, Object>> data0 = null;
    private QuickAdapter adapter,adapter0,adapter2;


    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commonlv);
        initView();
        loadData();
    }

    public void onResume() {
        super.onResume();
    }

    public void initData() {
        data0 = New.list();
        // The order of these two calls sets the row order in the ListView.
        initParent("游戏预览",adapter,"video_preview");
        initParent("游戏攻略",adapter2,"video_strategy");
    }

    /**
     * Builds one section map whose keys match the from-array of adapter0 (item_name, adapter,
     * itemclick, more) and appends it to data0, which must already exist.
     */
    public void initParent(final String item_name,QuickAdapter adapter, final String type) {
        Map<String, Object> map = New.map();
        map.put("item_name", item_name);
        map.put("adapter", adapter);
        map.put("more", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button opens the full list for this section's type, titled with the
                // section name.
                Jump.VideoNum(getActivity(), type, item_name);
            }
        });

        map.put("itemclick", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int childpos, long itemId) {
                String id = "";
                // The type captured for this section picks which row list the clicked position
                // indexes: "video_preview" in any case reads groupData, anything else reads
                // groupData2. A tap at position 1 in the strategy grid opens the id of
                // groupData2's second row.
                if (type.equalsIgnoreCase("video_preview"))
                    id = String.valueOf(groupData.get(childpos).get("id"));
                else
                    id = String.valueOf(groupData2.get(childpos).get("id"));
                Jump.newsInfo(getActivity(), id, "视频详情", true,"video");
            }
        });

        data0.add(map);
    }

    private void initView() {
        groupData = New.list();
        groupData2 = New.list();
        findViewById(R.id.v_actionbar).setVisibility(View.GONE);

        banner = (ImageCycleView) findViewById(R.id.banner);
        RelativeLayout rl_banner = (RelativeLayout) findViewById(R.id.rl_banner);
        // The height is 42% of the screen width using integer division: 1080
        // px wide gives 1080*42/100 = 453 px.
        rl_banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, App.screenWidth_px * 42 / 100));
        lv = (ListView) findViewById(R.id.lv);

        banner.setFocusable(true);
        lv.setFocusable(false);

        scv = (PullToRefreshScrollView) findViewById(R.id.scv);
        scv.setOnRefreshListener(this);
        adapter = new QuickAdapter(getActivity(), groupData, R.layout.item_video, new String[]{"titlepic", "title"},
                new int[]{R.id.titlepic, R.id.title});
        adapter2 = new QuickAdapter(getActivity(), groupData2, R.layout.item_video, new String[]{"titlepic", "title"},
                new int[]{R.id.titlepic, R.id.title});

        // Runs after both inner adapters exist, since each section map stores the adapter field's
        // value at call time; it also runs before adapter0 is built, because adapter0 is given
        // data0, which initData creates.
        initData();
        // The adapter and itemclick keys both target R.id.gv, so each grid gets its row adapter
        // and its click listener from the same section map.
        adapter0 = new QuickAdapter(getActivity(), data0, R.layout.item_common_gridview,
                new String[]{"item_name", "adapter", "itemclick", "more"},
                new int[]{R.id.item_name, R.id.gv, R.id.gv, R.id.more});
        lv.setAdapter(adapter0);
    }

    private void loadData() {
        pageIndex = 1;

        // The banner callback does not end the refresh; each of the two news callbacks does,
        // through refreshList.
        new WKHttp()
                .get("https://portal.example/api/banner")
                .addParams("place", "news")
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String json, int code, String message) {
                        // BannerAdapter, given "video", takes the raw JSON and fills the banner
                        // view.
                        new BannerAdapter("video").setBanner(getActivity(), json, banner);
                    }
                });

        new WKHttp()
                .get("https://portal.example/api/news")
                .addParams("type", "video_preview")
                .addParams("page", "1")
                .addParams("items", "2")
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String json, int code, String message) {
                        refreshList(json, groupData);
                    }
                });
        new WKHttp()
                .get("https://portal.example/api/news")
                .addParams("type", "video_strategy")
                .addParams("page", "1")
                .addParams("items", "6")
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String json, int code, String message) {
                        refreshList(json, groupData2);
                    }
                });
    }

    /**
     * The parameter shadows the field of the same name, so this fills whichever list the caller
     * passes. Clearing first makes a reload replace rows rather than append. Each row keeps id for
     * the click handler, title and titlepic for item_video, onclick as text, and created_at cut by
     * getTime.
     */
    public void refreshList(String json, List<Map<String, Object>> groupData) {
        NewsBean new_Bean = New.parse(json, NewsBean.class);
        List<NewsBean.Data.NewsList> list = new_Bean.data.data;
        groupData.clear();
        for (NewsBean.Data.NewsList l : list) {
            Map<String, Object> map = New.map();
            map.put("id", l.id);
            map.put("title", l.title);
            map.put("titlepic", l.titlepic);
            map.put("onclick", String.valueOf(l.onclick));
            map.put("created_at", getTime(l.created_at));
            groupData.add(map);
        }
        adapter0.notifyDataSetChanged();
        // The data is in: the pull that asked for it stops.
        onRefreshComplete();
    }


    /**
     * Returns the text before the first space: "a b c" gives "a", and a value with no space comes
     * back whole.
     */
    public String getTime(String s) {
        return s.split(" ")[0];
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Both pull directions reload the first page; nothing here pages forward.
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        loadData();
    }

    /**
     * Ends both pull states, because the same reload serves a pull down and a pull up.
     */
    public void onRefreshComplete() {
        scv.onPullDownRefreshComplete();
        scv.onPullUpRefreshComplete();
    }

}
