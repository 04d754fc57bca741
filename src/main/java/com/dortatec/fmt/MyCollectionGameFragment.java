/*
 * Shows the user's collected games as a fixed list. One request to the collectiongame API, made
 * when the view is created, fills groupData. Both pull gestures are disabled, so there is no
 * reload or paging. A tap opens GameDetailActivity with the game's id and waits for its result. A
 * result code of 100 is passed up to the host activity, which then closes.
 */
package com.dortatec.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.CollectGameBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.ui.GameDetailActivity;
import com.dortatec.utils.New;

import java.util.List;
import java.util.Map;

/**
 * 个人收藏游戏
 */
public class MyCollectionGameFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private QuickAdapter adapter;
    private PullToRefreshListView lv;
    private View view;
    private ListView mlv;
    private List<Map<String, Object>> groupData;
    private LinearLayout layout_null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fmt_typeb, null);
        return view;
    }

    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        groupData = New.list();
        lv = ((PullToRefreshListView) v.findViewById(R.id.lv));
        layout_null = (LinearLayout) v.findViewById(R.id.null_layout);
        // With both pull gestures off, loadData is the only load this list gets.
        lv.setPullLoadEnabled(false);
        lv.setPullRefreshEnabled(false);
        mlv = lv.getRefreshableView();
        adapter = new QuickAdapter(getActivity(), groupData, R.layout.item_lv_special_game,
                new String[]{"titlepic", "title", "size", "gener"},
                new int[]{R.id.iv_icon, R.id.tv_name, R.id.tv_size, R.id.tv_gener});
        // The adapter is already built on groupData, so the callback only has to refill that list
        // and notify.
        loadData();
        mlv.setAdapter(adapter);
        mlv.setOnItemClickListener(this);
    }

    private void loadData() {
        new WKHttp()
                .get("https://portal.example/api/collectiongame")
                .addParams("type", "recommend")
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String content, int code, String requestMessage) {
                        CollectGameBean tmpBean = New.parse(content, CollectGameBean.class);
                        // Cleared first, so the list holds exactly the rows of this response.
                        groupData.clear();
                        for (CollectGameBean.Data l : tmpBean.getData()) {
                            Map<String, Object> map = New.map();
                            map.put("title", l.getTitle());
                            map.put("titlepic", l.getTitlepic());
                            map.put("size", l.getSize());
                            // The genre is stored under "gener", the key the adapter maps to
                            // tv_gener.
                            map.put("gener", l.getGenre());
                            map.put("id", l.getId());
                            groupData.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String content, String requestMessage) {
                        // On failure the empty layout is shown, and groupData is left as it was.
                        layout_null.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getActivity(), GameDetailActivity.class);
        // The stored id is cast to String for the client_id extra.
        i.putExtra("client_id", (String) groupData.get(position).get("id"));
        // Request code 200 ties the detail screen's answer to onActivityResult below.
        startActivityForResult(i, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 100 from this detail screen closes the host activity, passing 100 on to
        // whatever started it. Any other result leaves the list open.
        if (requestCode == 200 && resultCode == 100) {
            getActivity().setResult(100);
            getActivity().finish();
        }
    }
}
