/*
 * Lists games that match the search keyword, with a follow button on each row whose look and
 * action depend on the row's on value. A ViewBinder styles that button and sets its click handler.
 * For a logged-in user, a click sends the opposite state to the follow endpoint; otherwise it
 * opens the login screen. A successful follow call reloads the whole list, so the shown on values
 * come from the server, and a row click opens SqGameActivity with the game's title and id.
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
import android.widget.TextView;

import com.umeng.socialize.utils.Log;
import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.BaseBean;
import com.dortatec.bean.GameTypeListBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.ui.SqGameActivity;
import com.dortatec.utils.New;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

public class SearchGameFragmentGZ extends BaseFragment implements AdapterView.OnItemClickListener {

    private View view;
    private ListView lv;
    /**
     * Value sent to the follow endpoint: 1 to follow, 0 to unfollow. One field serves every row
     * and is set just before each request.
     */
    private int on;
    private QuickAdapter adapter;
    private List<Map<String, Object>> groupData;
    private LinearLayout layout_null;
    private String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fmt_search_game, container, false);
        // The keyword is read once, when the view is created, from the activity's static instance.
        key = SearchGameActivity.instance.getKeyword();
        return view;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupData = New.list();
        layout_null = (LinearLayout) view.findViewById(R.id.null_layout);

        lv = (ListView) view.findViewById(R.id.lv);
        // onetext is bound to tv_size and on to tv_gz. The ViewBinder below handles tv_gz itself.
        adapter = new QuickAdapter(getActivity(), groupData,
                R.layout.item_lv_special_game_gz, new String[]{"titlepic", "title",
                "onetext", "on"}, new int[]{R.id.iv_icon, R.id.tv_name,
                R.id.tv_size, R.id.tv_gz});
        adapter.setViewBinder(new QuickAdapter.ViewBinder() {
                                  @Override
                                  public boolean setViewValue(View parent, View view, Object data,
                                                              final int position) {
                                      // Only the follow button is bound here, and it returns true;
                                      // every other view gets false.
                                      if (view.getId() == R.id.tv_gz) {
                                          // findViewById on a view whose own id matches returns
                                          // that view, so tv_gz is the bound view itself.
                                          final TextView tv_gz =
                                                  (TextView) view.findViewById(R.id.tv_gz); //按钮

                                          //初始判定
                                          if (groupData.get(position).get("on").equals("0")) {
                                              // An on value of "0" means not followed: the follow
                                              // label in black text on the yellow background.
                                              tv_gz.setText("关注");
                                              tv_gz.setTextColor(
                                                      getResources().getColor(R.color.common_text_black));
                                              tv_gz.setBackground(getResources().
                                                      getDrawable(R.drawable.corner_yellow));
                                          } else {
                                              // Any other on value, not just "1", is shown as
                                              // followed: white text on the grey background.
                                              tv_gz.setText("已关注");
                                              tv_gz.setTextColor(getResources().getColor(R.color.white)); //白色字体
                                              tv_gz.setBackground(getResources().
                                                      getDrawable(R.drawable.corner_sq_gray));
                                          }

                                          //点击事件
                                          tv_gz.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Without login no request is sent; LoginActivity
                                                  // starts for request 66 instead.
                                                  if (T.isLogin(getActivity())) {
                                                      // The state sent is the opposite of the row's
                                                      // current one: "0" gives on = 1, anything else gives
                                                      // on = 0.
                                                      if (groupData.get(position).get("on").equals("0")) {
                                                          on = 1;
                                                      } else {
                                                          on = 0;
                                                      }
                                                      new WKHttp().get("https://api.example/api/follow")
                                                              .addParams("game_id", groupData.get(position).get("id"))
                                                              .addParams("on", on)
                                                              .ok(new ZWKCallback() {
                                                                  @Override
                                                                  public void onSuccess(String content, int code, String requestMessage) {
                                                                      BaseBean bean = New.parse(content, BaseBean.class);
                                                                      if (bean.status == 1) {
                                                                          // groupData still holds the value from before the
                                                                          // click, because it is replaced only by loadData
                                                                          // below. Here "0" therefore means the game was just
                                                                          // followed.
                                                                          if (groupData.get(position).get("on").equals("0")) {
                                                                              T.toast("添加关注成功");
                                                                          } else {
                                                                              T.toast("取消关注成功");
                                                                          }

                                                                          // Reloading fetches fresh on values for every row,
                                                                          // and the binder restyles each button.
                                                                          loadData();
                                                                      } else {
                                                                          // A status other than 1 shows the server's info
                                                                          // message and leaves the list unchanged.
                                                                          T.toast(bean.info);
                                                                      }

                                                                  }

                                                                  @Override
                                                                  public void onFail(String content, String requestMessage) {
                                                                      // A failed follow request is only logged, and the
                                                                      // button keeps its old state.
                                                                      Log.e("TAG on onFail", content);
                                                                  }
                                                              });
                                                  } else {
                                                      Intent i = new Intent(getActivity(), LoginActivity.class);
                                                      startActivityForResult(i, 66);
                                                  }
                                              }
                                          });


                                          return true;
                                      }
                                      return false;
                                  }
                              }

        );


        // The adapter is attached after the request starts; rows appear when the callback calls
        // notifyDataSetChanged.
        loadData();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(SearchGameFragmentGZ.this);

    }

    private void loadData() {
        new WKHttp().get("https://api.example/api/clients")
                .addParams("name", key)
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String json, int code, String requestMessage) {
                        GameTypeListBean tmpBean = New.parse(json, GameTypeListBean.class);
                        // Every load, including the one after a follow change, replaces all rows.
                        groupData.clear();

                        List<GameTypeListBean.Data.GameList> list = tmpBean.getData().getData();
                        for (GameTypeListBean.Data.GameList l : list) {
                            Map<String, Object> map = New.map();
                            map.put("title", l.getTitle());
                            map.put("titlepic", l.getTitlepic());
                            map.put("onetext", l.getOnetext());
                            map.put("id", l.getId());
                            map.put("downlink", l.getDownlink());
                            // on is stored as returned. The binder and click handler compare it
                            // with "0".
                            map.put("on", l.getOn());
                            groupData.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String content, String requestMessage) {
                        super.onFail(content, requestMessage);
                        T.toast(content);
                        layout_null.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 100 for request 100 finishes the host. The login launch uses request 66,
        // which this check does not match, so returning from login leaves the screen open.
        if (requestCode == 100 && resultCode == 100) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getActivity(), SqGameActivity.class);

        // SqGameActivity receives the row's title as name and its id as id, and is started without
        // a request code.
        i.putExtra("name", (String) groupData.get(position).get("title"));
        i.putExtra("id", (String) groupData.get(position).get("id"));
        startActivity(i);
    }
}
