/*
 * Lists the user's collected forum posts ten at a time from the collpost API, with a pull down
 * that reloads from page 1 and scroll loading for the next page. requestList keeps page,
 * canLoadMore and groupData in step. A fresh load resets them, a load-more moves page forward and
 * appends, and a short or failed page turns scroll loading off. Each post becomes a string map
 * that the QuickAdapter binds to item_lv_tz_collect, and setViewValue takes over the HTML content,
 * the three image slots and the avatar. A tap opens the post by its tid in SqWebViewActivity.
 */
package com.dortatec.fmt;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.MyCollectTZBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.ui.SqWebViewActivity;
import com.dortatec.utils.New;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 我的收藏
 */
public class MyCollectFragmentTz extends BaseFragment implements QuickAdapter.ViewBinder, AdapterView.OnItemClickListener {

    private View v;
    private PullToRefreshListView plv;
    private ListView mListView;
    private QuickAdapter adapter;
    /**
     * Row maps read by the adapter, setViewValue and onItemClick. All three index them by list
     * position, so the list is only cleared or appended to.
     */
    private List<Map<String, String>> groupData;
    private String id, name;
    private LinearLayout layout_null;
    /**
     * The page last asked for, counted from 1.
     */
    private int page = 1;
    /**
     * Set false once a page comes back short or a request fails, and true again by a fresh load.
     * onRefreshComplete then turns scroll loading off or on to match.
     */
    private boolean canLoadMore = true;
    private boolean canReflash = true;
    private ArrayList<String> data_history = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fmt_mycollect_tz, null, false);
        initView();
        return v;
    }

    private void initView() {
        groupData = New.list();
        data_history = new ArrayList<>();
        // The from-keys pair with the view ids by index, so "iv_1" binds to iv_tz_1, "content" to
        // tv_content, and so on.
        adapter = new QuickAdapter(getActivity(), groupData, R.layout.item_lv_tz_collect,
                new String[]{"intrpic", "name", "time", "see_num", "pl_num", "title",
                        "content", "iv_1", "iv_2", "iv_3"},
                new int[]{R.id.intrpic, R.id.tv_name, R.id.tv_time, R.id.tv_see_num,
                        R.id.tv_pl_num, R.id.tv_title, R.id.tv_content, R.id.iv_tz_1,
                        R.id.iv_tz_2, R.id.iv_tz_3});
        layout_null = (LinearLayout) v.findViewById(R.id.null_layout);
        adapter.setViewBinder(this);
        plv = (PullToRefreshListView) v.findViewById(R.id.plv);
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull down reloads from page 1; a pull up asks for the next page.
                requestList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestList(true);
            }
        });
        mListView = plv.getRefreshableView();
        mListView.setOnItemClickListener(this);
        mListView.setDivider(new ColorDrawable(0xffECECEC));
        mListView.setDividerHeight(T.px2dip(48));
        mListView.setAdapter(adapter);
        plv.doPullRefreshing(true, 500);
    }

    /**
     * Binds five views itself (content, the three image slots and the avatar) and returns true for
     * them. It returns false for the rest: name, time, counts and title. Values come from
     * groupData by position, not from the data argument.
     */
    @Override
    public boolean setViewValue(View parent, View view, Object data, int position) {
        boolean flag = false;
        if (view.getId() == R.id.tv_content) {
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            // Content is HTML that regxpForImgTag has already stripped of img tags, so only its
            // text and markup show here.
            tv_content.setText(Html.fromHtml(groupData.get(position).get("content")));
            flag = true;
        } else if (view.getId() == R.id.iv_tz_1) {
            ImageView iv_1 = (ImageView) view.findViewById(R.id.iv_tz_1);
            // A missing key counts as empty, since get returns null and TextUtils.isEmpty(null) is
            // true. A slot with no URL is therefore hidden.
            if (!(TextUtils.isEmpty(groupData.get(position).get("iv_1")))) {
                iv_1.setVisibility(View.VISIBLE);
                PictureUtils.setImgByUrl(groupData.get(position).get("iv_1"), iv_1, 0);
            } else {
                iv_1.setVisibility(View.GONE);
            }
            flag = true;
        } else if (view.getId() == R.id.iv_tz_2) {
            ImageView iv_2 = (ImageView) view.findViewById(R.id.iv_tz_2);
            if (!TextUtils.isEmpty(groupData.get(position).get("iv_2"))) {
                iv_2.setVisibility(View.VISIBLE);
                PictureUtils.setImgByUrl(groupData.get(position).get("iv_2"), iv_2, 1);
            } else {
                iv_2.setVisibility(View.GONE);
            }
            flag = true;
        } else if (view.getId() == R.id.iv_tz_3) {
            ImageView iv_3 = (ImageView) view.findViewById(R.id.iv_tz_3);
            if (!TextUtils.isEmpty(groupData.get(position).get("iv_3"))) {
                iv_3.setVisibility(View.VISIBLE);
                PictureUtils.setImgByUrl(groupData.get(position).get("iv_3"), iv_3, 2);
            } else {
                iv_3.setVisibility(View.GONE);
            }
            flag = true;
        } else if (view.getId() == R.id.intrpic) {
            ImageView intrpic = (ImageView) view.findViewById(R.id.intrpic);
            if (TextUtils.isEmpty(groupData.get(position).get("intrpic"))) {
                // With no avatar URL, the default head image is shown.
                intrpic.setImageResource(R.drawable.nav_default_head);
            } else {
                // position % 5 cycles from 0 to 4 with the row: row 7 passes 2.
                PictureUtils.setImgByUrl(groupData.get(position).get("intrpic"), intrpic, position % 5);
            }
            flag = true;
        }
        return flag;
    }

    /**
     * 收藏帖子列表
     */
    private void requestList(final boolean isLoadMore) {
        // Example: after a fresh load page is 1, and two load-mores ask for pages 2 and 3. A pull
        // down sets page back to 1 and lets load-more resume.
        if (isLoadMore) {
            // Once load-more is off, a pull up only ends the spinner and sends no request.
            if (!canLoadMore) {
                onRefreshComplete();
                return;
            }
            page++;
        } else {
            page = 1;
            canLoadMore = true;
        }

        new WKHttp().get("https://portal.example/api/collpost")
                .addParams("items", 10)
                .addParams("page", page)
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String content, int code, String requestMessage) {
                        MyCollectTZBean bean = New.parse(content, MyCollectTZBean.class);
                        // The list is cleared only for a fresh load with status 1. A load-more
                        // always appends. Any other status adds nothing.
                        if (bean.status == 1) {
                            if (!isLoadMore)
                                groupData.clear();
                            layout_null.setVisibility(View.GONE);
                        } else {
                            // Undoes the earlier page++, so the next load-more asks for the same
                            // page again.
                            if (isLoadMore)
                                page--;
                            onRefreshComplete();
                            return;
                        }

                        // Fewer than 10 rows marks the last page: 9 rows sets canLoadMore false,
                        // and onRefreshComplete then turns scroll loading off. Exactly 10 leaves
                        // it on, and an empty page on the next request turns it off.
                        if (bean.getData().getData().size() < 10)
                            canLoadMore = false;
                        for (MyCollectTZBean.Data.SqCollectTZInfo info : bean.getData().getData()) {
                            Map<String, String> map = new HashMap<>();
                            //头像
                            map.put("intrpic", info.getAvatar());
                            //昵称
                            if (TextUtils.isEmpty(info.getNickname())) {
                                // When the nickname is null or empty, the user id is shown as the
                                // name.
                                map.put("name", info.getUser_id());
                            } else {
                                map.put("name", info.getNickname());
                            }
                            //发表时间
                            map.put("time", info.getT_add_date());
                            //浏览量
                            map.put("see_num", info.getShow_num());
                            //评论量
                            map.put("pl_num", "评论 " + info.getComment_num());
                            //标题
                            map.put("title", info.getTitle());
                            //帖子号
                            map.put("tid", info.getTid());
                            //用户号
                            map.put("uid", info.getUser_id());
                            //内容
                            map.put("content", regxpForImgTag(info.getContent()));
                            //赞数量
                            map.put("zan_num", info.getFabulous_num());

                            //帖子图片
                            if (info.getImages() == null || info.getImages().size() < 1) {
                                // With no images, only iv_1 is stored, as empty, and iv_2 and iv_3
                                // stay absent, so setViewValue hides all three. One image stores
                                // iv_2 as empty, two store iv_3 as empty, and images past the
                                // third are dropped.
                                map.put("iv_1", "");
                            } else {
                                map.put("iv_1", info.getImages().get(0));
                                if (info.getImages().size() >= 2) {
                                    map.put("iv_2", info.getImages().get(1));
                                    if (info.getImages().size() >= 3) {
                                        map.put("iv_3", info.getImages().get(2));
                                    } else {
                                        map.put("iv_3", "");
                                    }
                                } else {
                                    map.put("iv_2", "");
                                }
                            }
                            groupData.add(map);
                        }
                        // Notified once after the whole page is added; the refresh then ends with
                        // the updated canLoadMore.
                        adapter.notifyDataSetChanged();
                        onRefreshComplete();
                    }

                    @Override
                    public void onFail(String content, String requestMessage) {
                        // A failure turns off load-more until the next pull-to-refresh and shows
                        // the empty layout.
                        canLoadMore = false;
                        onRefreshComplete();
                        layout_null.setVisibility(View.VISIBLE);
                    }
                });
    }

    public void onRefreshComplete() {
        // The flags are applied before both pull states end, so a short page turns scroll loading
        // off just as the spinner stops.
        plv.setScrollLoadEnabled(canLoadMore);
        plv.setPullRefreshEnabled(canReflash);
        plv.onPullDownRefreshComplete();
        plv.onPullUpRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getActivity(), SqWebViewActivity.class);
        // position indexes groupData directly, and the row's tid is sent as the "id" extra.
        i.putExtra("id", groupData.get(position).get("tid"));
        i.putExtra("type", "tz");
        startActivity(i);
    }

    /**
     * @param result 替换<img.........>
     */
    public String regxpForImgTag(String result) {
        // Removes every img tag, meaning "<img" followed by whitespace and then a run of non-">"
        // characters up to ">". Example: "a<img src=x>b" gives "ab". A bare "<img>" has no
        // whitespace and stays. Null or empty input gives an empty string.
        if (!TextUtils.isEmpty(result)) {
            String regxpForImgTag = "<img\\s[^>]+>";
            java.util.regex.Pattern pattern = Pattern.compile(regxpForImgTag);
            Matcher matcher = pattern.matcher(result);
            while (matcher.find()) {
                String temp = matcher.group();
                // Each found tag text is removed everywhere in result, while the matcher keeps
                // scanning the original string. When an identical tag is found again, it is
                // already gone and replace changes nothing.
                result = result.replace(temp, "");
            }
            return result;
        } else {
            return "";
        }
    }

}
