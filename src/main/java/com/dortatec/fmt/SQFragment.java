/*
 * Runs the community home screen: a banner carousel, a horizontal strip of followed communities
 * ending in a "more" tile, and a paged list of posts, all inside one pull-to-refresh scroll view.
 * onCreateView builds the views and both QuickAdapters, which draw from the shared lists
 * hotGroupData and groupData that the network callbacks clear and refill. onResume registers the
 * user and network receivers and starts loading: the first resume does a full reload (banner,
 * follow list with a new baseline in oldBean, posts from page 1), and later resumes only re-check
 * the follow list against oldBean. Pull-down repeats the full reload; pull-up fetches the next
 * post page, guarded by page and canLoadMore. Likes are drawn and sent from setViewValue, with a
 * locally stored tid history for logged-out users, and returning from a post page with result 99
 * re-fetches that post's counters.
 */
package com.dortatec.fmt;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.BaseBean;
import com.dortatec.bean.SQBannerBean;
import com.dortatec.bean.SQGZBean;
import com.dortatec.bean.SQTZListBean;
import com.dortatec.bean.SqTZDetailBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshScrollView;
import com.dortatec.receiver.GlobalReceiver;
import com.dortatec.receiver.NetBroadcastReceiver;
import com.dortatec.ui.MainActivity;
import com.dortatec.ui.MoreSqActivity;
import com.dortatec.ui.SQMyFollowActivity;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.ui.SqGameActivity;
import com.dortatec.ui.SqWebViewActivity;
import com.dortatec.utils.FileHelper;
import com.dortatec.utils.ListScrollUtil;
import com.dortatec.utils.New;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.view.ImageCycleView;
import com.dortatec.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * The fragment is its own listener for post-row taps, post-row binding, taps on tv_more and the
 * empty placeholder, and both pull directions of the scroll view.
 */
public class SQFragment extends Fragment implements AdapterView.OnItemClickListener, QuickAdapter.ViewBinder,View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ScrollView> {
    private View v;
    private PullToRefreshScrollView mPullScrollView;//上下滑动控件
    /**
     * Set from the pagination of each successful post page; while false, pull-up ends at once
     * without a request.
     */
    private boolean canLoadMore=true;
    private ListView mListView;
    private QuickAdapter adapter;
    private List<Map<String,String>> hotGroupData;
    private List<Map<String,String>> groupData;
    /**
     * Number of the last post page requested; requestTZList(false) resets it to 1 and each
     * load-more raises it by one.
     */
    private int page=1;
    private LinearLayout ll_new;
    private GridView gv;
    private QuickAdapter hotAdpater;
    private ImageCycleView imageCycleView;
    private LinearLayout rl_banner;
    private View cView1;
    private LinearLayout fmt_add;
    private TextView tv_more;

    private LinearLayout layout_null;
    private List<String> imgUrls;//Banner链接
    private List<String> nameList;//Banner标题
    private List<String> urlList;//Banner的点击链接
    /**
     * tids this device has liked while logged out, refilled from FileHelper by getZanHistory.
     */
    private ArrayList<String> data_history=null;
    /**
     * Lets the first onResume run the full reload and every later onResume run the follow-only
     * check.
     */
    private boolean isFirst=true;
    /**
     * Cleared on disconnect and set again on reconnect, so the placeholder is hidden only on the
     * first connect after a drop, not on every connectivity broadcast.
     */
    private boolean hasNet=true;
    /**
     * Follow response used as the baseline for the follow-only check in requestHot; null until the
     * first successful full reload.
     */
    private SQGZBean oldBean;
    /**
     * A change of user leads to a full reload, since the follow list and like state belong to the
     * user.
     */
    private GlobalReceiver receiver=new GlobalReceiver(){
        @Override
        public void onUserChanged() {
            super.onUserChanged();
            requestBanner(false);
        }

    };
    private NetBroadcastReceiver netReceiver=new NetBroadcastReceiver(){
        @Override
        public void onNetConnect() {
            if(!hasNet){
                //说明之前网络断了
                layout_null.setVisibility(View.GONE);
                hasNet=true;
            }
        }

        @Override
        public void onNetCancel() {
            T.toast("网络状态不佳");
            hasNet=false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fmt_sq, container, false);
        StatusBarCompat.compat(getActivity(), v);
        initTitle();
        init();
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // Both receivers are registered here on every resume and removed in onPause, so they
        // receive broadcasts only while the fragment is in front; the two calls must stay paired.
        MainActivity.instance.registerReceiver(receiver,GlobalReceiver.getIntentFilter());
        MainActivity.instance.registerReceiver(netReceiver,filter);
        //第一次默认执行
        if(isFirst){
            isFirst=false;
            requestBanner(false);
        }else{
            requestBanner(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.instance.unregisterReceiver(receiver);
        MainActivity.instance.unregisterReceiver(netReceiver);
    }

    private void initTitle() {
        TextView tv_title = ((TextView) v.findViewById(R.id.v_title));
        tv_title.setText("社区");
        v.findViewById(R.id.v_right).setBackgroundResource(R.drawable.nav_dasousuo);
        v.findViewById(R.id.v_right).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                T.Statistics("game_detail", "enter", "in_recommended");
                Intent i=new Intent();
                i.setClass(getActivity(), SearchGameActivity.class);
                startActivity(i);
            }
        });
    }

    private void init() {
        hotGroupData= New.list();

        groupData=New.list();
        imgUrls=New.list();
        nameList=New.list();
        urlList=New.list();
        data_history=new ArrayList<>();

        // Keys and view ids pair up by position, so "on" binds to iv_zan and "zan_num" to
        // tv_zan_num; both arrays must be changed together.
        adapter = new QuickAdapter(getActivity(), groupData, R.layout.item_lv_tz,
                new String[] { "intrpic","name","time","see_num","pl_num","title","content","zan_num","iv_1","iv_2","iv_3","on" }, new int[] { R.id.intrpic ,R.id.tv_name,R.id.tv_time,R.id.tv_see_num,R.id.tv_pl_num,
                R.id.tv_title,R.id.tv_content,R.id.tv_zan_num,R.id.iv_tz_1,R.id.iv_tz_2,R.id.iv_tz_3,R.id.iv_zan});
        adapter.setViewBinder(this);

        hotAdpater=new QuickAdapter(getActivity(),hotGroupData , R.layout.item_gv_sq_game, new String[]{"gamepic", "title"}, new int[]{R.id.titlepic, R.id.title});
        hotAdpater.setViewBinder(new QuickAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View parent, View view,
                                        Object data, int position) {
                boolean handled=false;
                if (view.getId()==R.id.titlepic){
                    RoundedImageView iv=(RoundedImageView)view.findViewById(R.id.titlepic);
                    // requestHot always appends a sentinel entry last, so the last position is the
                    // "more" tile and gets a local drawable instead of a picture URL.
                    if(hotGroupData.size()==(position+1)){
                        iv.setImageResource(R.drawable.sq_ic_gz_more);
                    }else{
                        PictureUtils.setImgByUrl(hotGroupData.get(position).get("gamepic"), iv,position%5);
                    }
                    handled=true;
                }
                return handled;
            }
        });

        layout_null=(LinearLayout)v.findViewById(R.id.null_layout);
        layout_null.setOnClickListener(this);

        fmt_add=(LinearLayout)v.findViewById(R.id.fmt_sq_add);
        fmt_add.setVisibility(View.GONE);
        cView1=v.findViewById(R.id.cut_view1);
        ll_new=(LinearLayout)v.findViewById(R.id.ll_new);
        rl_banner =(LinearLayout)v.findViewById(R.id.rl_banner);
        // Banner height is 42% of the screen width, e.g. 1080 px wide gives 1080*42/100 = 453 px.
        rl_banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, App.screenWidth_px*42/100));
        imageCycleView=(ImageCycleView)v.findViewById(R.id.banner);
        tv_more=(TextView)v.findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);

        mListView =(ListView)v.findViewById(R.id.mListView);

        gv =(GridView)v.findViewById(R.id.gv);
        gv.setFastScrollEnabled(false);
        // A transparent selector so tapped grid cells show no highlight.
        gv.setSelector(new ColorDrawable(0));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same last-position test as the binder: the sentinel tile opens MoreSqActivity
                // and every other tile opens that community by its game_id.
                if(hotGroupData.size()==(position+1)){
                    Intent i=new Intent(getActivity(), MoreSqActivity.class);
                    startActivity(i);
                }else{
                    T.Statistics("community_detail", "enter","in_followed_out");
                    Intent in=new Intent(getActivity(), SqGameActivity.class);
                    in.putExtra("name",hotGroupData.get(position).get("title"));
                    in.putExtra("id",hotGroupData.get(position).get("game_id"));
                    startActivity(in);
                }
            }

        });
        gv.setAdapter(hotAdpater);

        mPullScrollView = (PullToRefreshScrollView)v.findViewById(R.id.plv);
        // Both directions are enabled: pull-down calls onPullDownToRefresh (full reload) and
        // pull-up calls onPullUpToRefresh (next page).
        mPullScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullScrollView.setOnRefreshListener(this);

        mListView.setOnItemClickListener(this);
        mListView.setDivider(new ColorDrawable(0xffececec));
        mListView.setDividerHeight(T.px2dip(48));
        mListView.setAdapter(adapter);

    }

    /**
     * When followsOnly is true, only the follow list is refreshed against oldBean, and the
     * post list is not reloaded. When false, the banner is fetched, the follow baseline is reset,
     * and the post list is reloaded from page 1.
     */
    private void requestBanner(final boolean followsOnly) {
        if(followsOnly){
            requestHot(false);
        }else {
            // The banner request is sent without waiting; requestHot(true) below goes out right
            // after it, so the two responses may arrive in either order.
            new WKHttp().get("https://community.example/api/unity_banner").ok(new ZWKCallback() {
                @Override
                public void onSuccess(String content, int code, String requestMessage) {
                    SQBannerBean bean = New.parse(content, SQBannerBean.class);
                    // The three banner lists are cleared and refilled in step, so the same index
                    // gives a banner's picture, title and target URL; onImageClick uses the
                    // clicked position as that index.
                    if (bean.status == 1) {
                        fmt_add.setVisibility(View.VISIBLE);
                        cView1.setVisibility(View.VISIBLE);
                        rl_banner.setVisibility(View.VISIBLE);
                        imgUrls.clear();
                        nameList.clear();
                        urlList.clear();
                        for (SQBannerBean.Data info : bean.getData()) {
                            imgUrls.add(info.getTitlepic());
                            nameList.add(info.getTitle());
                            urlList.add(info.getTitleurl());
                        }

                        imageCycleView.setImageResources(imgUrls, nameList, new ImageCycleView.ImageCycleViewListener() {
                            @Override
                            public void onImageClick(int position, View imageView) {
                                Intent i=new Intent(getActivity(), SqWebViewActivity.class);
                                i.putExtra("type", "banner");
                                i.putExtra("url", urlList.get(position));
                                Log.e("tag",urlList.get(position));
                                startActivity(i);
                            }
                        });

                    } else {
                        // On a failed status or request only the banner and its divider are
                        // hidden; the follow strip and post list are unaffected.
                        cView1.setVisibility(View.GONE);
                        rl_banner.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail(String content, String requestMessage) {
                    cView1.setVisibility(View.GONE);
                    rl_banner.setVisibility(View.GONE);
                }
            });
            requestHot(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        T.Statistics("post", "enter", "in_community_home");
        Intent i =new Intent(getActivity(),SqWebViewActivity.class);
        i.putExtra("type","tz");
        i.putExtra("id",groupData.get(position).get("tid"));
        // Request code 100 is matched in onActivityResult to update this post's counters when the
        // post page returns.
        startActivityForResult(i, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The post page closes with 99 and its tid: that post's counters are fetched again.
        if (requestCode == 100 && resultCode == 99 && data != null) {
            requestTZ(data.getStringExtra("id"));
        }
    }



    //更新关注数据
    private void requestHot(final boolean fullReload) {
        // Always asks for the first 10 followed communities; the strip has no paging of its own.
        new WKHttp().get("https://community.example/api/getfollow").addParams("page","1").addParams("items","10").ok(new ZWKCallback(){
            @Override
            public void onSuccess(String content, int code, String requestMessage) {
                SQGZBean bean = New.parse(content, SQGZBean.class);
                // A full reload always records this response as the baseline for
                // later comparisons, then still rebuilds the grid below.
                if(fullReload){
                    oldBean=bean;
                }else {
                    if (oldBean != null) {
                        // 关注列表未变化时不刷新
                        if (oldBean.getData().getData().size() == bean.getData().getData().size()) {
                            List<String> oldGameId = new ArrayList<>();
                            List<String> newGameId = new ArrayList<>();
                            for (int i = 0; i < bean.getData().getData().size(); i++) {
                                oldGameId.add(oldBean.getData().getData().get(i).getGame_id());
                                newGameId.add(bean.getData().getData().get(i).getGame_id());
                            }

                            if (oldGameId.containsAll(newGameId)) {
                                return;
                            }
                        }
                        oldBean = bean;
                    }

                }


                    // With status 1 the grid is rebuilt from scratch: followed communities in
                    // server order, then the sentinel tile.
                    if (bean.status == 1) {
                        fmt_add.setVisibility(View.VISIBLE);
                        ll_new.setVisibility(View.VISIBLE);
                        hotGroupData.clear();
                        Map<String, String> mapInf = null;
                        for (SQGZBean.Data.GameBean info : bean.getData().getData()) {
                            mapInf = new HashMap<String, String>();
                            mapInf.put("game_id", info.getGame_id());
                            mapInf.put("gamepic", info.getTitlepic());
                            mapInf.put("title", info.getTitle());
                            hotGroupData.add(mapInf);
                        }
                        // The sentinel uses "-1" for game_id and gamepic; the binder and click
                        // handler find it by position, not by these values.
                        mapInf = new HashMap<String, String>();
                        mapInf.put("game_id", "-1");
                        mapInf.put("gamepic", "-1");
                        mapInf.put("title", "更多社区");
                        hotGroupData.add(mapInf);
                        hotAdpater.notifyDataSetChanged();
                        // The grid width is recomputed from the entry count, sentinel included, so
                        // all tiles sit in one scrollable row.
                        setGridView(hotGroupData.size(), gv);
                    } else {
                        ll_new.setVisibility(View.GONE);
                    }
            }

            @Override
            public void onFail(String content, String requestMessage) {
                ll_new.setVisibility(View.GONE);
            }
        });

        // Only a full reload also reloads the post list, starting again at page 1.
        if(fullReload){
            requestTZList(false);
        }

    }

    private void requestTZList(final boolean isLoadMore){
        // A load-more with nothing left still calls onRefreshComplete so the pull-up indicator is
        // released.
        if (isLoadMore) {
            if (!canLoadMore) {
                onRefreshComplete();
                return;
            }
            // The page advances before the request is sent, and goes back if that page does not
            // come. A refresh resets it to 1.
            page++;
        } else {
            page = 1;
        }
        // With page 3 loaded, a pull-up requests page 4; if that call fails or returns a bad
        // status, page drops back to 3 and the next pull-up asks for page 4 again.
        new WKHttp().get("https://community.example/api/postget").addParams("page",page).addParams("items","10").ok(new ZWKCallback(){
            @Override
            public void onSuccess(String content, int code, String requestMessage) {

                SQTZListBean bean = New.parse(content, SQTZListBean.class);
                if (bean.status == 1) {

                    // A refresh replaces the list; a load-more appends the new rows after the
                    // existing ones.
                    if (!isLoadMore) {
                        groupData.clear();
                    }
                    // E.g. current 2 of total 5 keeps pull-up working; current 5 of total 5 stops
                    // it.
                    canLoadMore = bean.getData().getPagination().current < bean.getData().getPagination().total;
                    Map<String, String> mapInf = null;
                    for (SQTZListBean.Data.TZBean info : bean.getData().getData()) {
                        mapInf = new HashMap<String, String>();
                        mapInf.put("intrpic", info.getAvatar());
                        // Posts from users without a nickname show the user id as the name.
                        if(TextUtils.isEmpty(info.getNickname())){
                            mapInf.put("name", info.getUser_id());
                        }else {
                            mapInf.put("name", info.getNickname());
                        }
                        mapInf.put("time", info.getAdd_date());
                        mapInf.put("see_num", info.getShow_num());
                        mapInf.put("pl_num", "评论 "+info.getComment_num());
                        mapInf.put("title", info.getTitle());
                        mapInf.put("tid", info.getTid());
                        mapInf.put("uid", info.getUser_id());
                        // Inline img tags are stripped from the post body before it is stored,
                        // leaving only text for the row's preview.
                        mapInf.put("content", regxpForImgTag(info.getContent()));
                        mapInf.put("on",info.getOn());
                        mapInf.put("zan_num", info.getFabulous_num());
                        // Only the first three images are kept: 2 images set iv_1 and iv_2 and
                        // iv_3 = ""; 1 image sets iv_1 and iv_2 = "" with no iv_3; none sets iv_1
                        // = "". Missing keys read as null, which TextUtils.isEmpty treats as
                        // empty, so those image views are hidden.
                        if(info.getImages()==null||info.getImages().size()<1){
                            mapInf.put("iv_1","");
                        }else{
                            mapInf.put("iv_1",info.getImages().get(0));
                            if(info.getImages().size()>=2){
                                mapInf.put("iv_2",info.getImages().get(1));
                                if(info.getImages().size()>=3){
                                    mapInf.put("iv_3", info.getImages().get(2));
                                }else{
                                    mapInf.put("iv_3", "");
                                }
                            }else{
                                mapInf.put("iv_2","");
                            }
                        }
                        groupData.add(mapInf);
                    }
                    adapter.notifyDataSetChanged();
                    ListScrollUtil.setListViewHeightBasedOnChildren(mListView);
                } else if (isLoadMore) {
                    page--;
                }

                // Called after every response so the pull indicator is released and the empty
                // placeholder is re-evaluated.
                onRefreshComplete();
            }
            @Override
            public void onFail(String content, String requestMessage) {
                if (isLoadMore) {
                    page--;
                }
                onRefreshComplete();
                T.toast("获取数据失败");
            }
        });
    }

    //下拉刷新结束后回调
    public void onRefreshComplete() {
        // The placeholder shows only when banner, follow strip and post list are all empty;
        // tapping it runs a full reload through onClick.
        if(imgUrls.size()>0||hotGroupData.size()>0||groupData.size()>0){
            layout_null.setVisibility(View.GONE);
        }else{
            layout_null.setVisibility(View.VISIBLE);
        }
        // The toast appears on every completion while canLoadMore is false, including pull-down
        // refreshes.
        if (!canLoadMore) {
            T.toast("没有更多了");
        }
        mPullScrollView.onRefreshComplete();
    }

    /**
     * 根据数据的大小，设置控件的大小,grid的宽度为单个数据item宽度*数据个数
     * @param size 单行数据item的总量
     * @param gridView 控件
     */
    public void setGridView(int size, GridView gridView) {
        // Each tile is 80 dp plus 2 dp of room; e.g. 5 entries at density 2 give a grid width of
        // 5*82*2 = 820 px, a column width of 160 px and 5 columns, so the tiles stay in one row.
        int w = 80;
        DisplayMetrics dm = new DisplayMetrics();//获取当前屏幕参数对象
        // Returns without resizing when the fragment is no longer attached, since a late network
        // callback can arrive after that.
        if(getActivity() == null || getActivity().getWindowManager() == null){
            return;
        }
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;//屏幕像素比例
        int gridviewWidth = (int) (size * (w + 2) * density);//取得将要设定的gridview总宽度
        int itemWidth = (int) (w * density);//item的宽度。
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);//记得加上额外的像素
        gridView.setLayoutParams(params);//设置GridView的参数
        gridView.setColumnWidth(itemWidth);//设置控件的Columwidth
        gridView.setHorizontalSpacing(3);//设置控件的item水平间距
        gridView.setNumColumns(size);//设置控件的列数
        gridView.setFastScrollEnabled(false);
    }

    @Override
    public boolean setViewValue(final View parent, View view, Object data,
                                final int position) {
        boolean handled = false;
        // The return value reports whether this method bound the view itself; each branch below
        // sets it to true for its own view id.
        if (view.getId()==R.id.tv_content){
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_content.setText(Html.fromHtml(groupData.get(position).get("content")));
            handled=true;
        }
        else if (view.getId()==R.id.iv_tz_1){
            ImageView iv_1 = (ImageView) view.findViewById(R.id.iv_tz_1);
            // Each of the three image slots is shown only when its URL is non-empty, so one-image
            // posts hide the second and third views.
            if(!TextUtils.isEmpty(groupData.get(position).get("iv_1"))){
                iv_1.setVisibility(View.VISIBLE);
                PictureUtils.setImgByUrl(groupData.get(position).get("iv_1"), iv_1,0);
            }else{
                iv_1.setVisibility(View.GONE);
            }
            handled=true;
        }
        else if (view.getId()==R.id.iv_tz_2){
            ImageView iv_2 = (ImageView) view.findViewById(R.id.iv_tz_2);
            if(!TextUtils.isEmpty(groupData.get(position).get("iv_2"))){
                iv_2.setVisibility(View.VISIBLE);
                PictureUtils.setImgByUrl(groupData.get(position).get("iv_2"), iv_2,1);
            }else{
                iv_2.setVisibility(View.GONE);
            }
            handled=true;
        }
        else if (view.getId()==R.id.iv_tz_3){
            ImageView iv_3 = (ImageView) view.findViewById(R.id.iv_tz_3);
            if(!TextUtils.isEmpty(groupData.get(position).get("iv_3"))){
                iv_3.setVisibility(View.VISIBLE);
                PictureUtils.setImgByUrl(groupData.get(position).get("iv_3"), iv_3,2);
            }else{
                iv_3.setVisibility(View.GONE);
            }
            handled=true;
        }
        else if (view.getId()==R.id.intrpic) {
            ImageView intrpic = (ImageView) view.findViewById(R.id.intrpic);
            // Posts with no avatar URL get the default head drawable.
            if(TextUtils.isEmpty(groupData.get(position).get("intrpic"))){
                intrpic.setImageResource(R.drawable.nav_default_head);
            }else{
                PictureUtils.setImgByUrl(groupData.get(position).get("intrpic"), intrpic,position%5);
            }
            handled = true;

        }

        else if (view.getId()==R.id.iv_zan){
            ImageView iv_zan= (ImageView) view.findViewById(R.id.iv_zan);
            // "on" other than "0" means the server reports this post as liked; with "0", a
            // logged-out user's local history decides, and a logged-in user is shown as not liked.
            if(groupData.get(position).get("on").equals("0")){
                if(!T.isLogin(getActivity())){
                    // The history file is reread on each bind of a like view while logged out, so
                    // likes stored by other screens are picked up.
                    getZanHistory();
                    if(data_history.contains(groupData.get(position).get("tid"))){
                        iv_zan.setImageResource(R.drawable.ic_sq_zan_sl);
                    }else{
                        iv_zan.setImageResource(R.drawable.ic_sq_zan_nomal);
                    }
                }else{
                    iv_zan.setImageResource(R.drawable.ic_sq_zan_nomal);
                }
            }else{
                iv_zan.setImageResource(R.drawable.ic_sq_zan_sl);
            }
            handled=true;
        }
        else if (view.getId()==R.id.tv_zan_num){
            final TextView tv_zan_num= (TextView) view.findViewById(R.id.tv_zan_num);
            // iv_zan is found through tv_zan_num's parent, so both views must share the same
            // LinearLayout in item_lv_tz for the tap handler to update the icon.
            final ImageView iv_zan= (ImageView) ((LinearLayout)view.getParent()).findViewById(R.id.iv_zan);

            if(groupData.get(position).get("on").equals("0")){
                if(!T.isLogin(getActivity())){
                    getZanHistory();
                    if(data_history.contains(groupData.get(position).get("tid"))){
                        tv_zan_num.setTextColor(getResources().getColor(R.color.sq_zan_sl));
                        tv_zan_num.setText("已赞");
                    }else{
                        tv_zan_num.setTextColor(getResources().getColor(R.color.common_slow_black));
                        tv_zan_num.setText("赞 "+groupData.get(position).get("zan_num"));
                    }
                }else{
                    tv_zan_num.setTextColor(getResources().getColor(R.color.common_slow_black));
                    tv_zan_num.setText("赞 "+groupData.get(position).get("zan_num"));
                }
            }else{
                tv_zan_num.setTextColor(getResources().getColor(R.color.sq_zan_sl));
                tv_zan_num.setText("已赞");
            }


            // A new listener is set on every bind because rows are reused; it captures this bind's
            // position and views.
            tv_zan_num.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The displayed text serves as the liked state, so a row already showing "已赞"
                    // never sends a second like.
                    if("已赞".equals(tv_zan_num.getText())){
                        T.toast("您已经赞过了，不能重复赞!");
                    }else {
                        // The like is sent with the post's tid, title and author uid, with type
                        // fixed to "0".
                        new WKHttp().get("https://community.example/api/fabulous")
                                .addParams("tid",groupData.get(position).get("tid"))
                                .addParams("type","0")
                                .addParams("title",groupData.get(position).get("title"))
                                .addParams("father_userid",groupData.get(position).get("uid"))
                                .ok(new ZWKCallback() {
                                    @Override
                                    public void onSuccess(String content, int code, String requestMessage) {
                                        BaseBean bean = New.parse(content, BaseBean.class);
                                        if (bean.status == 1) {
                                            T.toast("已点赞");
                                            tv_zan_num.setTextColor(getResources().getColor(R.color.sq_zan_sl));
                                            tv_zan_num.setText("已赞");
                                            iv_zan.setImageResource(R.drawable.ic_sq_zan_sl);
                                            // The row data is updated as well as the views, so a
                                            // later rebind shows the post as liked without a
                                            // reload.
                                            groupData.get(position).put("on", "1");
                                            if (!T.isLogin(getActivity())) {
                                                // Logged-out likes are also recorded by tid in local
                                                // storage, since for them the server's "on" value is
                                                // not used above.
                                                FileHelper.putSQZANHistory(groupData.get(position).get("tid"));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFail(String content, String requestMessage) {
                                        T.toast(content);
                                    }
                                });
                    }
                }

            });
            handled=true;
        }
        return handled;
    }

    /**
     * Rebuilds data_history from the stored JSON array, reading each element's "tid"; with no
     * stored array the previous list is kept, and a parse error leaves only the entries read
     * before it.
     */
    private void getZanHistory(){
        JSONArray arr=FileHelper.getSQZANHistory();
        if(arr!=null){
            try{
                data_history.clear();
                for(int i=0;i<arr.length();i++){
                    String tid=arr.getJSONObject(i).optString("tid");
                    data_history.add(tid);
                }
            }catch(Exception e){

            }
        }
    }

    @Override
    public void onClick(View v) {
        // tv_more opens the user's follow list only when logged in and otherwise sends the user to
        // login.
        switch (v.getId()){
            case R.id.tv_more:
                if(T.isLogin(getActivity())){
                    startActivity(new Intent(getActivity(),SQMyFollowActivity.class));
                }else{
                    T.toLogin(getActivity());
                }
            break;
            case R.id.null_layout:
                requestBanner(false);
                break;
        }
    }

    /**
     * Removes every img tag that has at least one attribute, e.g. "a<img src=x>b" becomes "ab"; a
     * bare "<img>" is left as is. The input must not be null.
     */
    public String regxpForImgTag(String result) {
        String regxpForImgTag="<img\\s[^>]+>";
        Pattern pattern = Pattern.compile(regxpForImgTag);
        Matcher matcher = pattern.matcher(result);
        // Each match is removed with String.replace, which also clears any later identical copies
        // of the same tag.
        while(matcher.find()){
            String temp = matcher.group();
            result=result.replace(temp, "");
        }
        return result;
    }

    /**
     * Fetches one post by tid and copies its like state, view count, comment count and like count
     * into every matching row of groupData; rows not in the list are left alone.
     */
    public void requestTZ(String tid) {
        new WKHttp().get("https://community.example/api/postinfo").addParams("page","1").addParams("items","1").addParams("tid",tid).ok(new ZWKCallback(){
            @Override
            public void onSuccess(String content, int code, String requestMessage) {
                Log.e("content",content);
                SqTZDetailBean bean = New.parse(content, SqTZDetailBean.class);
                if (bean.status == 1) {
                    // The adapter is notified after each matching row, so the list redraws with
                    // the new counters.
                    for(int i = 0;i<groupData.size();i++){
                        if(groupData.get(i).get("tid").equals(bean.getData().getTid())){
                            groupData.get(i).put("on",bean.getData().getOn());
                            groupData.get(i).put("see_num",bean.getData().getShow_num());
                            groupData.get(i).put("pl_num","评论 "+bean.getData().getComment_num());
                            groupData.get(i).put("zan_num", bean.getData().getFabulous_num());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFail(String content, String requestMessage) {
                Log.e("onfial",content);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-down does the same full reload as the first resume: banner, follow baseline and
        // post page 1.
        requestBanner(false);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-up only appends the next post page; the banner and follow strip are not
        // re-requested.
        requestTZList(true);
    }



}
