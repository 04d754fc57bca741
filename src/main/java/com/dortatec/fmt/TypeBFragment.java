/*
 * Shows a pull-to-refresh list of character categories fetched from the server, and opens
 * GameNumActivity for the tapped category. onCreateView builds the list and starts the first load,
 * and both pull directions call loadData again. Each response is turned into one map per category
 * in groupData. QuickAdapter reads these maps through the key-to-view arrays set up in initView,
 * so the map keys written in loadData must match the adapter keys.
 */
package com.dortatec.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.TypeBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.ui.GameNumActivity;
import com.dortatec.utils.New;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

public class TypeBFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    public int pageIndex = 0;

    private PullToRefreshListView lv;
    private ListView mList;
    private QuickAdapter adapter;
    private List<Map<String, Object>> groupData = null;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fmt_typeb);
        initView();
        loadData();

    }

    private void initView() {
        groupData = New.list();
        lv = (PullToRefreshListView) findViewById(R.id.lv);
        lv.setOnRefreshListener(this);
        mList = lv.getRefreshableView();
        // The two arrays pair up by position: "titlepic" fills R.id.titlepic, "title" fills
        // R.id.name, "num" fills R.id.num and "youxi" fills R.id.youxi. Map entries without a
        // pair, such as "letter", are not displayed but are read by the click handler.
        adapter = new QuickAdapter(getActivity(), groupData, R.layout.item_lv_typeb, new String[]{"titlepic", "title", "num", "youxi"},
                new int[]{R.id.titlepic, R.id.name, R.id.num, R.id.youxi}, true, true);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T.Statistics("06", "enter", "in_tezheng_detail");
                Intent i = new Intent();
                i.putExtra("type", 2);
                // The click position is one ahead of the groupData index, so the code subtracts 1;
                // tapping the first category gives position 1 and reads index 0.
                i.putExtra("character", String.valueOf(groupData.get(position - 1).get("letter")));
                i.putExtra("title", String.valueOf(groupData.get(position - 1).get("title")));
                i.setClass(getActivity(), GameNumActivity.class);
                startActivity(i);
            }
        });

    }

    /**
     * 字符分类
     */
    private void loadData() {
        new WKHttp().get("https://app.example/api/category/characters").ok(new WKCallback() {
            @Override
            public void onSuccess(String pageStr, int code, String message) {
                TypeBean typeBean = New.parse(pageStr, TypeBean.class);
                List<TypeBean.TypeList> list = typeBean.data;
                // Clearing before the loop makes every refresh replace the rows instead of
                // appending duplicates of them.
                groupData.clear();
                for (TypeBean.TypeList l : list) {
                    Map<String, Object> map = New.map();
                    map.put("titlepic", l.titlepic);
                    map.put("id", l.id);
                    map.put("title", l.name);
                    // A total of 12 is shown as "12款".
                    map.put("num", l.total + "款");
                    map.put("youxi", l.youxi);
                    map.put("letter", l.letter);
                    groupData.add(map);
                }
                adapter.notifyDataSetChanged();
                lv.onRefreshComplete();
            }

            @Override
            public void onFail(String content, String string) {
                super.onFail(content, string);
                // On failure groupData keeps its previous rows, and only the refresh indicator is
                // stopped.
                lv.onRefreshComplete();
            }
        });
    }


    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        loadData();
    }

    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        loadData();
    }
}
