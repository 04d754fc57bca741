/*
 * Shows a paged list of posts for one game community, given by the "id" and "name" extras, and
 * lets the user follow the game, like posts, open a post or open the write page. requestList
 * fetches pages of ten and flattens each post into a string map in groupData, which the
 * QuickAdapter renders, with setViewValue drawing the views it claims itself. The follow state
 * `on` is shared: the follow button flips it before sending, and each list response overwrites it
 * with the server's value and restyles the button. page, canLoadMore and canReflash drive the
 * pull-to-refresh widget through onRefreshComplete, which every request path calls when it ends.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.utils.Log;
import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.BaseBean;
import com.dortatec.bean.SqGameTZBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.utils.FileHelper;
import com.dortatec.utils.New;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class SqGameActivity extends BaseActivity implements View.OnClickListener, QuickAdapter.ViewBinder, AdapterView.OnItemClickListener {

    private TextView v_title;
    private String name;
    private String id;
    /**
     * 1-based number of the last requested page; reset to 1 on refresh, raised on load-more and
     * lowered again if that load gets a status other than 1.
     */
    private int page = 1;
    private PullToRefreshListView plv;
    /**
     * Cleared by a short page or a failed request; while false, a load-more only ends the spinner
     * and sends nothing.
     */
    private boolean canLoadMore = true;
    /**
     * Only set here, so pull-down refresh always stays enabled.
     */
    private boolean canReflash = true;
    private ImageView iv_write;
    private ListView mListView;
    /**
     * One map per post, in list order, so a list position is also an index here; holds the adapter
     * keys plus "tid" and "uid".
     */
    private List<Map<String, String>> groupData;
    private QuickAdapter adapter;
    /**
     * Post ids liked while logged out, refilled from local storage by getZanHistory.
     */
    private ArrayList<String> data_history = null;
    /**
     * Follow state, "0" for not following and otherwise following; sent to the follow endpoint and
     * replaced by the server's value on each list load.
     */
    private String on = "0";
    private TextView tv_left;
    private TextView v_right;
    private LinearLayout layout_null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sq_game);
        StatusBarCompat.compat(this);
        name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        groupData = New.list();
        data_history = new ArrayList<>();
        // Keys pair with view ids by index, so "on" feeds the like icon R.id.iv_zan; setViewValue
        // returns true for the views it draws itself.
        adapter = new QuickAdapter(this, groupData, R.layout.item_lv_tz, new String[]{"intrpic", "name", "time", "see_num", "pl_num", "title", "content", "zan_num", "iv_1", "iv_2", "iv_3", "on"}, new int[]{R.id.intrpic, R.id.tv_name, R.id.tv_time, R.id.tv_see_num, R.id.tv_pl_num, R.id.tv_title, R.id.tv_content, R.id.tv_zan_num, R.id.iv_tz_1, R.id.iv_tz_2, R.id.iv_tz_3, R.id.iv_zan});
        layout_null = (LinearLayout) findViewById(R.id.null_layout);
        adapter.setViewBinder(this);
        v_title = (TextView) findViewById(R.id.v_title);
        v_title.setText(name);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        v_right = (TextView) findViewById(R.id.v_right);
        v_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (T.isLogin(SqGameActivity.this)) {
                    // The value is flipped before the request so the request carries the wanted
                    // new state, e.g. "0" becomes "1" to follow; the success toast is also picked
                    // from the flipped value.
                    if (on.equals("0")) {
                        on = "1";
                    } else {
                        on = "0";
                    }
                    new WKHttp().get("https://community.example/api/follow").
                            addParams("game_id", id).addParams("on", on).ok(new ZWKCallback() {
                        @Override
                        public void onSuccess(String content, int code, String requestMessage) {
                            BaseBean bean = New.parse(content, BaseBean.class);
                            if (bean.status == 1) {
                                if (on.equals("1")) {
                                    T.toast("添加关注成功");
                                } else {
                                    T.toast("取消关注成功");
                                }

                                // Reloads page 1 so the button is restyled from the server's
                                // follow value.
                                requestList(false);

                            } else {
                                T.toast(bean.info);
                            }
                        }

                        @Override
                        public void onFail(String content, String requestMessage) {
                            Log.e("TAG on onFail", content);
                        }
                    });
                } else {
                    Intent i = new Intent(SqGameActivity.this, LoginActivity.class);
                    // Request code 66 is matched in onActivityResult to reload after login.
                    startActivityForResult(i, 66);
                }
            }
        });
        plv = (PullToRefreshListView) findViewById(R.id.plv);
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestList(true);
            }
        });
        iv_write = (ImageView) findViewById(R.id.iv_write);
        iv_write.setOnClickListener(this);
        mListView = plv.getRefreshableView();
        mListView.setOnItemClickListener(this);
        mListView.setDivider(new ColorDrawable(0xffececec));
        mListView.setDividerHeight(T.px2dip(48));
        mListView.setAdapter(adapter);
        // The list's only initial load; onCreate never calls requestList directly.
        plv.doPullRefreshing(true, 500);
    }

    /**
     * A refresh (false) resets to page 1 and re-enables load-more; a load-more (true) advances the
     * page unless a short or failed page turned it off. Example: after two full pages of 10, a
     * load-more asks for page 3 with items=10.
     */
    private void requestList(final boolean isLoadMore) {
        if (isLoadMore) {
            if (!canLoadMore) {
                onRefreshComplete();
                return;
            }
            page++;
        } else {
            page = 1;
            canLoadMore = true;
        }
        new WKHttp().get("https://community.example/api/postget").addParams("client_id", id).addParams("items", 10).addParams("page", page).ok(new ZWKCallback() {
            @Override
            public void onSuccess(String content, int code, String requestMessage) {
                SqGameTZBean bean = New.parse(content, SqGameTZBean.class);
                layout_null.setVisibility(View.GONE);
                if (bean.status == 1) {
                    if (!isLoadMore) {
                        // Rows are cleared only after a status-1 reply, so a failed refresh keeps
                        // the old rows.
                        groupData.clear();
                    }
                } else {
                    // Any other status adds nothing; a load-more asks for the same page again.
                    if (isLoadMore) {
                        page--;
                    }
                    onRefreshComplete();
                    return;
                }
                // A page shorter than 10 counts as the last one; e.g. 7 items turns load-more off,
                // while a full 10 leaves it on even if the next page is empty.
                if (bean.getData().getData().size() < 10) {
                    canLoadMore = false;
                }
                on = bean.getData().getClient().getOn();
                if (bean.getData().getClient().getOn().equals("0")) {
                    v_right.setText("关注");
                    v_right.setTextColor(getResources().getColor(R.color.common_text_black));
                    v_right.setBackground(getResources().getDrawable(R.drawable.corner_yellow));
                } else {
                    v_right.setText("已关注");
                    v_right.setTextColor(getResources().getColor(R.color.white));
                    v_right.setBackground(getResources().getDrawable(R.drawable.corner_sq_gray));
                }
                // The "tid" and "uid" keys are not shown by the adapter; they feed the like
                // request and the item click.
                for (SqGameTZBean.Data.TZBean info : bean.getData().getData()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("intrpic", info.getAvatar());
                    // An empty nickname falls back to the user id.
                    if (TextUtils.isEmpty(info.getNickname())) {
                        map.put("name", info.getUser_id());
                    } else {
                        map.put("name", info.getNickname());
                    }
                    map.put("time", info.getAdd_date());
                    map.put("see_num", info.getShow_num());
                    map.put("pl_num", "评论 " + info.getComment_num());
                    map.put("title", info.getTitle());
                    map.put("tid", info.getTid());
                    map.put("uid", info.getUser_id());
                    // Image tags are stripped because images are shown through the separate iv_1
                    // to iv_3 slots.
                    map.put("content", regxpForImgTag(info.getContent()));
                    map.put("on", info.getOn());
                    map.put("zan_num", info.getFabulous_num());
                    // Slots fill in order and only the first missing slot gets "", later keys stay
                    // absent; e.g. one image gives iv_1 and iv_2 = "" with no iv_3. setViewValue
                    // treats absent and empty alike through TextUtils.isEmpty.
                    if (info.getImages() != null && info.getImages().size() >= 1) {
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
                    } else {
                        map.put("iv_1", "");
                    }
                    // Rows are appended, so load-more pages build up after earlier ones.
                    groupData.add(map);
                }
                adapter.notifyDataSetChanged();
                onRefreshComplete();
            }

            @Override
            public void onFail(String content, String requestMessage) {
                Log.e("content:", requestMessage);
                // The failure path parses requestMessage to recover the follow state; when parsing
                // gives null, the current value is kept.
                SqGameTZBean sqGameTZBean = New.parse(requestMessage, SqGameTZBean.class);

                on = sqGameTZBean != null ? sqGameTZBean.getData().getClient().getOn() : on;
                if (on.equals("0")) {
                    v_right.setText("关注");
                    v_right.setTextColor(getResources().getColor(R.color.common_text_black));
                    v_right.setBackground(getResources().getDrawable(R.drawable.corner_yellow));
                } else {
                    v_right.setText("已关注");
                    v_right.setTextColor(getResources().getColor(R.color.white));
                    v_right.setBackground(getResources().getDrawable(R.drawable.corner_sq_gray));
                }


                // Load-more stays off until the next pull-down, which turns it on again.
                canLoadMore = false;
                onRefreshComplete();
                // The empty-state layout shown here is hidden again by the next successful reply.
                layout_null.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_write:
                if (T.isLogin(this)) {
                    String url = "https://community.example/" + App.sqKey + "/posted.html?gameid=" + id + "&platform=android" + "&android=1&access_token=" + T.getToken("");
                    Intent i = new Intent(SqGameActivity.this, PostTZActivity.class);
                    i.putExtra("url", url);
                    startActivityForResult(i, 400);
                } else {
                    startActivityForResult(new Intent(SqGameActivity.this, LoginActivity.class), 100);
                }

                break;
        }
    }

    /**
     * Applies the current flags to the widget and ends both pull directions, since the caller does
     * not record which pull started the request.
     */
    public void onRefreshComplete() {
        plv.setScrollLoadEnabled(canLoadMore);
        plv.setPullRefreshEnabled(canReflash);
        plv.onPullDownRefreshComplete();
        plv.onPullUpRefreshComplete();
    }

    /**
     * Removes each "<img" tag that has whitespace and at least one character before ">", e.g.
     * "a<img src=x>b" becomes "ab"; a bare "<img>" stays. String.replace removes every copy of the
     * matched text at once, while the matcher keeps scanning the original string.
     */
    public String regxpForImgTag(String result) {
        String regxpForImgTag = "<img\\s[^>]+>";

        Pattern pattern = Pattern.compile(regxpForImgTag);

        Matcher matcher = pattern.matcher(result);

        while (matcher.find()) {
            String temp = matcher.group();

            result = result.replace(temp, "");
        }

        return result;
    }

    @Override
    public boolean setViewValue(View parent, View view, Object data, final int position) {
        boolean handled = false;
        if (view.getId() == R.id.tv_content) {
            handled = true;
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            // Content is rendered as HTML after requestList stripped its image tags.
            tv_content.setText(Html.fromHtml(groupData.get(position).get("content")));
        } else if (view.getId() == R.id.iv_tz_1) {
            handled = true;
            ImageView iv_1 = (ImageView) view.findViewById(R.id.iv_tz_1);
            // An empty or absent URL hides the slot, so recycled rows do not keep an earlier
            // post's image.
            if (!TextUtils.isEmpty(groupData.get(position).get("iv_1"))) {
                iv_1.setVisibility(View.VISIBLE);
                PictureUtils.setImgByUrl(groupData.get(position).get("iv_1"), iv_1, 0);
            } else {
                iv_1.setVisibility(View.GONE);
            }

        } else if (view.getId() == R.id.iv_tz_2) {
            handled = true;
            ImageView iv_2 = (ImageView) view.findViewById(R.id.iv_tz_2);
            if (!TextUtils.isEmpty(groupData.get(position).get("iv_2"))) {
                iv_2.setVisibility(View.VISIBLE);
                PictureUtils.setImgByUrl(groupData.get(position).get("iv_2"), iv_2, 1);
            } else {
                iv_2.setVisibility(View.GONE);
            }

        } else if (view.getId() == R.id.iv_tz_3) {
            handled = true;
            ImageView iv_3 = (ImageView) view.findViewById(R.id.iv_tz_3);
            if (!TextUtils.isEmpty(groupData.get(position).get("iv_3"))) {
                iv_3.setVisibility(View.VISIBLE);
                PictureUtils.setImgByUrl(groupData.get(position).get("iv_3"), iv_3, 2);
            } else {
                iv_3.setVisibility(View.GONE);
            }

        } else if (view.getId() == R.id.intrpic) {
            handled = true;
            ImageView intrpic = (ImageView) view.findViewById(R.id.intrpic);
            // An empty avatar URL shows the default head image.
            if (TextUtils.isEmpty(groupData.get(position).get("intrpic"))) {
                intrpic.setImageResource(R.drawable.nav_default_head);
            } else {
                PictureUtils.setImgByUrl(groupData.get(position).get("intrpic"), intrpic, position % 5);
            }
        } else if (view.getId() == R.id.iv_zan) {
            handled = true;
            final ImageView iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
            // Any "on" other than "0" shows liked; with "0", a logged-in user sees not liked,
            // while a logged-out user is checked against the local like history.
            if (groupData.get(position).get("on").equals("0")) {
                if (!T.isLogin(this)) {
                    getZanHistory();
                    if (data_history.contains(groupData.get(position).get("tid"))) {
                        iv_zan.setImageResource(R.drawable.ic_sq_zan_sl);
                    } else {
                        iv_zan.setImageResource(R.drawable.ic_sq_zan_nomal);
                    }
                } else {
                    iv_zan.setImageResource(R.drawable.ic_sq_zan_nomal);
                }

            } else {
                iv_zan.setImageResource(R.drawable.ic_sq_zan_sl);
            }

        } else if (view.getId() == R.id.tv_zan_num) {
            handled = true;
            final TextView tv_zan_num = (TextView) view.findViewById(R.id.tv_zan_num);
            // The like icon is found through the shared parent LinearLayout so a successful click
            // can update both views together.
            final ImageView iv_zan = (ImageView) ((LinearLayout) view.getParent()).findViewById(R.id.iv_zan);

            if (groupData.get(position).get("on").equals("0")) {
                if (T.isLogin(this)) {
                    tv_zan_num.setTextColor(getResources().getColor(R.color.common_slow_black));
                    tv_zan_num.setText("赞 " + groupData.get(position).get("zan_num"));
                } else {
                    getZanHistory();
                    if (data_history.contains(groupData.get(position).get("tid"))) {
                        tv_zan_num.setTextColor(getResources().getColor(R.color.sq_zan_sl));
                        tv_zan_num.setText("已赞");
                    } else {
                        tv_zan_num.setTextColor(getResources().getColor(R.color.common_slow_black));
                        tv_zan_num.setText("赞 " + groupData.get(position).get("zan_num"));
                    }
                }
            } else {
                tv_zan_num.setTextColor(getResources().getColor(R.color.sq_zan_sl));
                tv_zan_num.setText("已赞");
            }
            // The listener is set on every bind so it captures this row's position and views.
            tv_zan_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shown text decides, so a row already marked liked sends no second
                    // request.
                    if ("已赞".equals(tv_zan_num.getText())) {
                        T.toast("您已经赞过了，不能重复赞!");
                    } else {
                        new WKHttp().get("https://community.example/api/fabulous").addParams("tid", groupData.get(position).get("tid")).addParams("type", "0").addParams("title", groupData.get(position).get("title")).addParams("father_userid", groupData.get(position).get("uid")).ok(new ZWKCallback() {
                            @Override
                            public void onSuccess(String content, int code, String requestMessage) {
                                BaseBean bean = New.parse(content, BaseBean.class);
                                if (bean.status == 1) {
                                    T.toast("已点赞");
                                    tv_zan_num.setTextColor(getResources().getColor(R.color.sq_zan_sl));
                                    tv_zan_num.setText("已赞");
                                    iv_zan.setImageResource(R.drawable.ic_sq_zan_sl);
                                    // Storing "1" keeps the row liked when the view is bound
                                    // again; a logged-out like also goes to local history, which
                                    // getZanHistory reads.
                                    groupData.get(position).put("on", "1");
                                    if (!T.isLogin(SqGameActivity.this)) {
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
        }
        return handled;
    }

    /**
     * Refills data_history from the stored JSON array, taking each element's "tid"; a null array
     * leaves the list unchanged, and an exception stops the loop with only the ids read so far.
     */
    private void getZanHistory() {
        JSONArray arr = FileHelper.getSQZANHistory();
        if (arr != null) {
            try {
                data_history.clear();
                for (int i = 0; i < arr.length(); i++) {
                    String tid = arr.getJSONObject(i).optString("tid");
                    data_history.add(tid);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login from the write button or the post detail (100) or from the follow button (66)
        // reloads when it returns 66.
        if ((requestCode == 100 || requestCode == 66) && resultCode == 66) {
            requestList(false);
        }
        // Returning from the write page with result 100 reloads the list from page 1.
        if (requestCode == 400 && resultCode == 100) {
            requestList(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records a statistics event before opening the post.
        T.Statistics("post", "enter", "in_community_home");
        Intent i = new Intent(SqGameActivity.this, SqWebViewActivity.class);
        i.putExtra("type", "tz");
        i.putExtra("id", groupData.get(position).get("tid"));
        // Request code 100 shares the reload-after-login rule in onActivityResult.
        startActivityForResult(i, 100);
    }
}
