/*
 * Shows the game categories in a pull-to-refresh grid. Each load fetches page 1 with 20 items,
 * replaces groupData in place, ends both pull states and updates the empty layout. Pulling down
 * and pulling up both repeat that same request. Tapping a category opens GameNumActivity with type
 * 1 and the category's letter and title.
 */
package com.dortatec.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.dortatec.R;
import com.dortatec.adapter.GridAdapter;
import com.dortatec.bean.TypeBean;
import com.dortatec.bean.TypeBean.TypeList;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.dortatec.pullrefresh.PullToRefreshGridView;
import com.dortatec.ui.GameNumActivity;
import com.dortatec.utils.New;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

public class TypeAFragment extends BaseFragment implements OnRefreshListener<GridView>{
	/**
	 * Not read or changed in this class; every load asks for page 1 no matter what this holds.
	 */
	public int pageIndex = 0;
	private PullToRefreshGridView gv;
	private GridView mGrid;
	private GridAdapter adapter;
	/** 列表数据 **/
	private List<Map<String, Object>> groupData = null;
	@Override
	protected void onCreateView(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.fmt_typea);
		initView();
		loadData();
	}
	private void initView() {
		groupData = New.list();
		gv = (PullToRefreshGridView) findViewById(R.id.gv);
		gv.setOnRefreshListener(this);
		// The inner GridView of the pull-to-refresh wrapper is the one that takes the adapter and
		// the item clicks.
		mGrid = gv.getRefreshableView();
		adapter= new GridAdapter(getActivity(), groupData,R.layout.item_gv_typea);
		mGrid.setAdapter(adapter);
		mGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(groupData.size()==0){
					return;
				}
				// Positions that are not inside groupData are ignored, so a tap never indexes past
				// the loaded categories.
				if(position<groupData.size()) {
					T.Statistics("06", "enter", "in_leixing_detail");
					Intent i =new Intent();
					i.putExtra("type", 1);
					// The letter value goes out as the genre extra; String.valueOf turns a missing
					// key into the text null instead of throwing.
					i.putExtra("genre", String.valueOf(groupData.get(position).get("letter")));
					i.putExtra("title",  String.valueOf(groupData.get(position).get("title")));
					i.setClass(getActivity(), GameNumActivity.class);
					startActivity(i);
				}
			}
		});
	}
	
	private void loadData() {
		
		new WKHttp()
				.get("https://games.example/api/category/genres")
				.addParams("page", "1")
				.addParams("items", "20")
				.ok(new ZWKCallback() {
					@Override
					public void onSuccess(String json, int code, String requestMessage) {
						// Both pull states are ended first, so the refresh indicator stops even if
						// parsing later fails.
						onRefreshComplete();
						TypeBean bean = New.parse(json, TypeBean.class);
						List<TypeList> list = bean.data;
						// Cleared in place because the adapter holds this list. A successful load
						// replaces the old categories; it never appends to them.
						groupData.clear();
						for(TypeList l : list)
						{
							Map<String, Object> map = New.map();
							map.put("titlepic", l.titlepic);
							map.put("title", l.name);
							// The count is joined to a fixed suffix, so a total of 12 becomes 12
							// followed by that suffix.
							map.put("num", l.total+"款游戏");
							map.put("id", l.id);
							map.put("letter", l.letter);
							groupData.add(map);
						}
						adapter.notifyDataSetChanged();
						showNull();
					}

					@Override
					public void onFail(String content, String requestMessage) {
						onRefreshComplete();
						showNull();
					}
				});
	}
	
	/**
	 * Called after each load. The empty layout appears only if no categories are loaded, and
	 * tapping it retries the request. Earlier data stays visible after a failed refresh.
	 */
	public void showNull()
	{
		View null_layout = findViewById(R.id.null_layout);
		if(groupData.size() == 0)
		{
			null_layout.setVisibility(View.VISIBLE);
			null_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			});
		}
		else
		{
			null_layout.setVisibility(View.GONE);
		}
	}
	/**
	 * A pull up reloads page 1 just as a pull down does; it does not fetch another page.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		loadData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		loadData();
	}
	/**
	 * Ends both pull directions, because a load can be started by either one or by the empty
	 * layout.
	 */
	public void onRefreshComplete()
	{
		gv.onPullDownRefreshComplete();
		gv.onPullUpRefreshComplete();
	}
}
