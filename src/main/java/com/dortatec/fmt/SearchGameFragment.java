/*
 * Searches games by the keyword held by SearchGameActivity and lists the matches through a
 * QuickAdapter. Clicking a row opens the game's detail screen for a result. If that screen returns
 * result code 100 for request 100, the hosting activity finishes.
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
import com.dortatec.bean.GameTypeListBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.ui.GameDetailActivity;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.utils.New;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

public class SearchGameFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private View view;
    private ListView lv;
    private QuickAdapter adapter;
    private List<Map<String, Object>> groupData;
    private LinearLayout layout_null;
    private String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fmt_search_game, container, false);
        // The keyword is read once, when the view is created, from the activity's static instance.
        // A later change of keyword does not affect this fragment's request.
        key = SearchGameActivity.instance.getKeyword();
        return view;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupData = New.list();
        layout_null = (LinearLayout) view.findViewById(R.id.null_layout);

        lv = (ListView) view.findViewById(R.id.lv);
        // The key and id arrays pair by index, so titlepic fills iv_icon, title fills tv_name,
        // size fills tv_size and gener fills tv_gener.
        adapter = new QuickAdapter(getActivity(), groupData,
                R.layout.item_lv_special_game, new String[]{"titlepic", "title",
                "size", "gener"}, new int[]{R.id.iv_icon, R.id.tv_name,
                R.id.tv_size, R.id.tv_gener});


        // The request completes later, so the adapter is attached before any result arrives. The
        // callback fills groupData and then calls notifyDataSetChanged.
        loadData();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(SearchGameFragment.this);

    }

    private void loadData() {
        new WKHttp().get("https://api.example/api/clients")
                .addParams("name", key)
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String json, int code, String requestMessage) {
                        GameTypeListBean tmpBean = New.parse(json, GameTypeListBean.class);
                        // Each success replaces the whole list. Each row also stores id and
                        // downlink, which are not among the four bound keys; id is read back on
                        // click.
                        groupData.clear();

                        List<GameTypeListBean.Data.GameList> list = tmpBean.getData().getData();
                        for (GameTypeListBean.Data.GameList l : list) {
                            Map<String, Object> map = New.map();
                            map.put("title", l.getTitle());
                            map.put("titlepic", l.getTitlepic());
                            map.put("size", l.getSize());
                            map.put("gener", l.getGenre());
                            map.put("id", l.getId());
                            map.put("downlink", l.getDownlink());
                            groupData.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String content, String requestMessage) {
                        super.onFail(content, requestMessage);
                        // A failed search toasts the server message and shows the empty-state
                        // layout.
                        T.toast(content);
                        layout_null.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i=new Intent(getActivity(), GameDetailActivity.class);
        i.putExtra("client_id",(String) groupData.get(position).get("id"));
        // Request code 100 ties this launch to the check in onActivityResult.
        startActivityForResult(i, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 100 for request 100 closes the search activity. Any other result leaves the
        // results list showing.
        if(requestCode==100 && resultCode==100){
            getActivity().finish();
        }
    }
}
