/*
 * Shows post search results for the keyword held by the search activity, in a pull-to-refresh
 * list. Pulling down reloads page 1 and pulling up asks the search endpoint for the next page of
 * 10. Each response item becomes a title/tid/content map, with img tags stripped from the content,
 * and is added to groupData, which the QuickAdapter renders with content shown as HTML. After
 * every request, onRefreshComplete copies the canLoadMore and canReflash flags that the responses
 * set onto the list widget. Tapping a row opens the web view activity with that row's tid and type
 * "tz".
 */
package com.dortatec.fmt;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.SqSearchTZBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.ui.SqWebViewActivity;
import com.dortatec.utils.New;
import com.dortatec.utils.T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchGameFragmentTZ extends BaseFragment implements AdapterView.OnItemClickListener {
	private QuickAdapter adapter;
	private ListView lv;
	private PullToRefreshListView ptr;
	private View view;
	private List<Map<String, String>> groupData;
	private String url = "client_id=CLIENT_ID&access_token=0&my=1&items=10&page=1&del=1";
	private int page = 1;
	private boolean canLoadMore = true;
	private boolean canReflash = true;
	private String key;
	private LinearLayout layout_null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fmt_typeb, container, false);
		// The keyword is read once here and reused for every page request this fragment makes.
		key = SearchGameActivity.instance.getKeyword();
		initViews();
		return view;
	}

	private void initViews() {
		groupData = New.list();
		ptr = (PullToRefreshListView) view.findViewById(R.id.lv);
		lv = ptr.getRefreshableView();
		adapter = new QuickAdapter(getActivity(), groupData,
				R.layout.item_search_tz, new String[] { "title", "content" },
				new int[] { R.id.tv_title, R.id.tv_content });
		layout_null = (LinearLayout) view.findViewById(R.id.null_layout);
		// Only tv_content is bound here, as parsed HTML; the returned flag reports whether this
		// binder handled the view, so the title is left to the adapter's own from/to binding.
		adapter.setViewBinder(new QuickAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View parent, View view, Object data,
					int position) {
				boolean flag = false;
				if (view.getId() == R.id.tv_content) {
					TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
					tv_content.setText(Html.fromHtml(groupData.get(position).get("content")));
					flag=true;
				}
				return flag;
			}
		});

		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestList(true);
			}
		});
		lv.setDivider(new ColorDrawable(0xffECECEC));
		lv.setDividerHeight(T.px2dip(36.0F));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// Starts the first load through the pull-down listener, so requestList(false) fetches page
		// 1.
		ptr.doPullRefreshing(false, 500L);
	}

	/**
	 * page counts pages already requested: a fresh load resets it to 1, and a load-more moves it
	 * up first, so after the first load a pull-up asks for page 2.
	 */
	private void requestList(final boolean isLoadMore) {
		if (isLoadMore) {
			// With no further pages, only the refresh indicator is closed and no request is sent.
			if (!canLoadMore) {
				onRefreshComplete();
				return;
			}
			page++;
		} else {
			page = 1;
		}
		new WKHttp().get("https://app.example/api/searchpost").addParams("name", key).addParams("items", 10)
				.addParams("page", page).ok(new ZWKCallback() {
					@Override
					public void onSuccess(String content, int code, String requestMessage) {
						layout_null.setVisibility(View.GONE);
						SqSearchTZBean bean = New.parse(content, SqSearchTZBean.class);
						// Only a fresh reload with status 1 replaces the list; a load-more appends
						// to the rows already shown.
						if (bean.status == 1 && !isLoadMore) {
							groupData.clear();
						}
						// A page shorter than the page size of 10 is taken as the last one, so 7
						// results on page 2 turn off pull-up loading.
						if (bean.getData().getData().size() < 10) {
							canLoadMore = false;
						}
						for (SqSearchTZBean.Data.SqTZBean info : bean.getData().getData()) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("title", info.getTitle());
							map.put("tid", info.getTid());
							map.put("content", regxpForImgTag(info.getContent()));
							groupData.add(map);
						}
						adapter.notifyDataSetChanged();
						onRefreshComplete();
					}

					@Override
					public void onFail(String content,String requestMessage) {
						// Any failure turns off both pull directions and shows the empty layout.
						canLoadMore = false;
						canReflash = false;
						onRefreshComplete();
						layout_null.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Called after every request outcome, so both indicators close whichever direction started it.
	 */
	public void onRefreshComplete() {
		ptr.setScrollLoadEnabled(canLoadMore);
		ptr.setPullRefreshEnabled(canReflash);
		ptr.onPullDownRefreshComplete();
		ptr.onPullUpRefreshComplete();
	}
	
	// Removes all <img> tags from the given HTML
	public String regxpForImgTag(String result){  
        String regxpForImgTag = "<img\\s[^>]+>";
        Pattern pattern = Pattern.compile(regxpForImgTag);  
        Matcher matcher = pattern.matcher(result);  
        // The matcher scans the original string while result is rewritten, and replace drops every
        // copy of the matched tag, so "a<img src=x>b" becomes "ab".
        while (matcher.find()) {  
            String temp = matcher.group();
            result = result.replace(temp,"");
        }  
        return result;  
    }  


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(getActivity(), SqWebViewActivity.class);
		// The row's tid, not its text, identifies the post for the web view.
		i.putExtra("id", groupData.get(position).get("tid"));
		i.putExtra("type", "tz");
		startActivity(i);
	}
}
