/*
 * Shows one special topic: the header (cover image, round avatar, name and title) comes straight
 * from intent extras, and the topic's games are fetched by special_id into groupData, which
 * MyAdapter renders as rows. Tapping a row or its download button opens GameDetailActivity with
 * request code 200. A result of 100 from there is passed up with setResult(100), and this screen
 * finishes. The share button first loads the cover bitmap, then hands the URL, texts and bitmap to
 * UmengUtil. A connectivity receiver lives only between onResume and onPause, and it reloads the
 * list when the network returns after a loss.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.bean.SpecialGameBean;
import com.dortatec.callback.WKBitmapCallback;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.receiver.NetBroadcastReceiver;
import com.dortatec.utils.New;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.UmengUtil;
import com.dortatec.utils.ViewHelper;
import com.dortatec.view.MyListView;
import com.dortatec.view.XCRoundImageView;

import java.util.List;
import java.util.Map;

public class SpecialDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private MyListView lv;
    /**
     * One map per game, keyed "title", "titlepic", "size", "gener" and "id"; MyAdapter reads these
     * same keys, so renaming one side breaks the rows.
     */
    private List<Map<String, Object>> groupData;
    private MyAdapter adapter;
    private String special_id;
    private ImageView title_pic;
    private XCRoundImageView intrpic;
    private TextView content;
    /**
     * These extras are whatever the caller put in the intent; getStringExtra yields null for any
     * that were not supplied.
     */
    private String intrname;
    private String intrimg;
    private String titlepic;
    private TextView tv_intrname;
    private String title;
    private LinearLayout layout_null, ll_tip;
    private TextView tv_tip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_special_detail);
        StatusBarCompat.compat(this);
        setTitle("专题详情");
        // The share callback passes this reference to UmengUtil, so it must be set before the
        // share button can be used.
        instance = SpecialDetailActivity.this;
        umengUtil = new UmengUtil();
        special_id = getIntent().getStringExtra("special_id");
        intrname = getIntent().getStringExtra("intrname");
        intrimg = getIntent().getStringExtra("intrimg");
        titlepic = getIntent().getStringExtra("titlepic");
        title = getIntent().getStringExtra("title");
        T.Statistics("subject_detail", "record", title);
        setLeft(R.drawable.back);
        setRight(R.drawable.nav_fenxiang);
        // initView must run before loadData, because the response callback writes to ll_tip, lv,
        // groupData and adapter.
        initView();
        loadData();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    /**
     * special_id is appended at share time, so an id of "42" yields a URL ending in
     * "&special_id=42".
     */
    private String shareUrl = "https://games.example/sharegame/zt.html?items=10" +
            "&page=1&agent_id=1001&platform=android&android=1&special_id=";

    private UmengUtil umengUtil;
    private SpecialDetailActivity instance;

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // Without a cover URL, no bitmap can be fetched and the share button does nothing.
        if (titlepic != null) {
            ViewHelper.getBitmap(titlepic, new WKBitmapCallback() {
                @Override
                public void onCall(Bitmap bmp) {
                    String url = shareUrl + special_id;
                    // The local title shadows the field: des holds the topic title and the share
                    // title is des plus a fixed suffix, so "RPG" becomes "RPG" followed by that
                    // suffix.
                    String des = title;
                    String title = des + "游戏大合集";
                    umengUtil.setShareParams(instance, url, des, title, bmp).Share(instance);
                    T.Statistics("share", "click", "in_subject_detail");
                }
            });
        }
    }

    private void loadData() {
        WKHttp wk = new WKHttp();
        wk.get("https://games.example/api/clients").addParams("special_id", special_id)
                .ok(new ZWKCallback() {

                    @Override
                    public void onSuccess(String content, int code, String requestMessage) {
                        SpecialGameBean gameBean = New.parse(content, SpecialGameBean.class);
                        // Only status 1 counts as success; any other status falls to the else
                        // branch, which shows the server's info text.
                        if (gameBean.status == 1) {
                            ll_tip.setVisibility(View.GONE);
                            // Clearing before refilling keeps a reload triggered by the network
                            // receiver from duplicating rows.
                            groupData.clear();
                            List<SpecialGameBean.Data.SpecialGameInfo> list = gameBean.data.getData();
                            // With no games, the list is hidden and the tip explains why; the
                            // early return skips notifyDataSetChanged.
                            if (list == null || list.size() <= 0) {
                                lv.setVisibility(View.GONE);
                                ll_tip.setVisibility(View.VISIBLE);
                                tv_tip.setText("该专题下还没有游戏");
                                return;
                            }
                            for (SpecialGameBean.Data.SpecialGameInfo l : list) {
                                Map<String, Object> map = New.map();
                                map.put("title", l.getTitle());
                                map.put("titlepic", l.getTitlepic());
                                map.put("size", l.getSize());
                                map.put("gener", l.getGenre());
                                map.put("id", l.getId());
                                groupData.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            ll_tip.setVisibility(View.VISIBLE);
                            tv_tip.setText(gameBean.info);
                        }
                        return;
                    }

                    @Override
                    public void onFail(String content, String requestMessage) {
                        // Only the tip area is shown here; tv_tip keeps whatever text it had.
                        ll_tip.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * This starts as true, so a connect broadcast triggers no reload until onNetCancel has first
     * set it to false.
     */
    private boolean hasNet = true;
    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver() {
        @Override
        public void onNetConnect() {
            if (!hasNet) {
                hasNet = true;
                // On reconnect, the empty layout is hidden and the list is fetched again.
                layout_null.setVisibility(View.GONE);
                loadData();
            }
        }

        @Override
        public void onNetCancel() {
            T.toast("网络状态不佳");
            hasNet = false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // 注册网络状态监听广播
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with unregisterReceiver in onPause, so the receiver only listens while the screen
        // is in the foreground.
        registerReceiver(netReceiver, filter);
    }

    private void initView() {
        layout_null = (LinearLayout) findViewById(R.id.null_layout);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        groupData = New.list();
        title_pic = (ImageView) findViewById(R.id.title_pic);
        intrpic = (XCRoundImageView) findViewById(R.id.intrpic);
        tv_intrname = (TextView) findViewById(R.id.intrname);
        content = (TextView) findViewById(R.id.content);
        PictureUtils.setImgByUrl(titlepic, title_pic, -1);
        PictureUtils.setImgByUrl(intrimg, intrpic, -1);
        tv_intrname.setText(intrname);
        content.setText(title);

        lv = (MyListView) findViewById(R.id.lv);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        // Row taps go to this activity's onItemClick, which opens the same detail screen as the
        // download button.
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, GameDetailActivity.class);
        i.putExtra("client_id", (String) groupData.get(position).get("id"));
        // Request code 200 is the one onActivityResult checks before passing result 100 up.
        startActivityForResult(i, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UMShareAPI first, so the share flow gets its callback
        // whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Result 100 cascades: this screen returns 100 to its own caller and closes, and
        // SpecialsActivity does the same on request 100.
        if (requestCode == 200 && resultCode == 100) {
            setResult(100);
            finish();
        }
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groupData.size();
        }

        @Override
        public Object getItem(int position) {
            return groupData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; the game id lives in the map under "id".
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Views are inflated only when none is recycled; the holder is stored in the tag, so
            // later binds skip findViewById.
            if (null == convertView) {
                convertView = View.inflate(SpecialDetailActivity.this, R.layout.item_lv_special_game, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                holder.tv_gener = (TextView) convertView.findViewById(R.id.tv_gener);
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tv_download = (TextView) convertView.findViewById(R.id.tv_download);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText((String) groupData.get(position).get("title"));
            holder.tv_size.setText((String) groupData.get(position).get("size"));
            holder.tv_gener.setText((String) groupData.get(position).get("gener"));
            // A new listener is set on every bind, so a recycled row captures its current
            // position, not the one it was first built for.
            holder.tv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(SpecialDetailActivity.this, GameDetailActivity.class);
                    i.putExtra("client_id", (String) groupData.get(position).get("id"));
                    startActivityForResult(i, 200);
                }
            });
            // A placeholder colour from App.zw_colors is set first, cycling by position % 5
            // (position 7 uses index 2), and the URL image then replaces it.
            holder.iv_icon.setImageResource(App.zw_colors[position % 5]);
            PictureUtils.setImgByUrl((String) groupData.get(position).get("titlepic"), holder.iv_icon, -1);

            return convertView;
        }

        private class ViewHolder {
            private TextView tv_name;
            private TextView tv_size;
            private TextView tv_gener;
            private ImageView iv_icon;
            private TextView tv_download;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume; the two calls must stay paired across the
        // lifecycle.
        unregisterReceiver(netReceiver);
    }

}
