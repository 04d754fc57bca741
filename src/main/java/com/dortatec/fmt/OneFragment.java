/*
 * Shows a paged list of recommended games from the clients endpoint: a pull-down reloads page one
 * and a pull-up appends the next page. loadData builds each request from the page and canLoadMore
 * fields. Its callback fills groupData, which MyAdapter renders, and onRefreshComplete then
 * matches the pull view to canLoadMore. A connectivity receiver is registered in onResume and
 * removed in onPause, and a reconnect after a reported loss starts a fresh pull-down refresh.
 */
package com.dortatec.fmt;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.bean.ClientsBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.receiver.NetBroadcastReceiver;
import com.dortatec.ui.MainActivity;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.utils.Jump;
import com.dortatec.utils.New;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.view.RoundedImageView;

import java.util.List;
import java.util.Map;

public class OneFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	private View view;
	private PullToRefreshListView lv;
	private MyAdapter adapter;
	private ListView mList;
	/**
	 * One map per game, with keys title, titlepic, intrpic, intrname, content, gamepic and id. A
	 * refresh replaces the rows and a load-more appends to them.
	 */
	private List<Map<String, String>> groupData;
	public int pageIndex = 0;
	private LinearLayout layout_null;

	/**
	 * Last page requested. A pull-down sets it to 1, and each pull-up that is allowed to load
	 * increments it.
	 */
	private int page;
	/**
	 * Becomes false once the server reports the current page at or past the total. It then stops
	 * pull-up requests and turns off scroll loading.
	 */
	private boolean canLoadMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_plv, container, false);

		StatusBarCompat.compat(getActivity(), view);
		initView(view);
		loadData(false);
		return view;
	}

	private void initView(View v) {
		// groupData is created before the adapter that reads it is attached.
		groupData = New.list();
		layout_null = (LinearLayout) v.findViewById(R.id.null_layout);

		((TextView) v.findViewById(R.id.v_title)).setText("精品推荐");
		v.findViewById(R.id.v_right).setBackgroundResource(R.drawable.nav_dasousuo);
		v.findViewById(R.id.v_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A statistics event is recorded before the search screen opens.
				T.Statistics("game_detail", "enter", "in_recommended");
				Intent i = new Intent();
				i.setClass(getActivity(), SearchGameActivity.class);
				startActivity(i);

			}
		});


		lv = (PullToRefreshListView) v.findViewById(R.id.plv);
		lv.setScrollLoadEnabled(true);
		lv.setOnRefreshListener(this);
		mList = lv.getRefreshableView();

		mList.setDivider(new ColorDrawable(0xffECECEC));
		mList.setDividerHeight(T.px2dip(36));
		adapter = new MyAdapter();
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// The game screen receives the id value of the clicked row.
				Jump.game(getActivity(), groupData.get(position).get("id"));
			}
		});

		// Starts a pull-down refresh on the pull view, so the list opens in its refreshing state.
		lv.doPullRefreshing(true, 500);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen clears the no-more-pages state, so a later pull-up sends a request
		// instead of stopping at once.
		canLoadMore = true;
		// Pairs with the registration in onResume. Both calls go through MainActivity's static
		// instance.
		MainActivity.instance.unregisterReceiver(netReceiver);
	}

	/**
	 * isLoadMore chooses between appending the next page and reloading page 1. The result arrives
	 * later in the callback, which updates groupData, canLoadMore and the pull view.
	 */
	private void loadData(final boolean isLoadMore) {
		if (isLoadMore) {
			// With no more pages, the pull view is released without a network request, and page
			// stays unchanged.
			if (!canLoadMore) {
				onRefreshComplete();

				return;
			} else {
				page++;
			}
		} else {
			// A refresh always restarts at page 1, however far the list had been scrolled.
			page = 1;
		}

		Map<Object, Object> map = New.map();
		map.put("type", "recommend");
		map.put("page", page);
		// Ten items per page are requested, sent inside one map parameter together with type and
		// page.
		map.put("items", 10);
		new WKHttp().get("https://api.example/api/clients")
				.addParams("map", map)
				.ok(new ZWKCallback() {
					@Override
					public void onSuccess(String json, int code,
										  String requestMessage) {
						ClientsBean bean = New.parse(json, ClientsBean.class);

						List<ClientsBean.Data.ClientsList> list = bean.data.data;
						// Clearing only on refresh is what makes load-more append: after pages 1
						// and 2, groupData holds up to 20 rows.
						if (!isLoadMore) {
							groupData.clear();
						}
						int current = bean.data.pagination.current;
						int total = bean.data.pagination.total;
						// Example: current 3 with total 3 sets canLoadMore to false, so the next
						// pull-up is answered locally. Current 2 of 3 keeps it true.
						if (current >= total) {
							canLoadMore = false;
						} else {
							canLoadMore = true;
						}
						// This runs before the rows are added, but it only touches the pull view.
						// The list itself changes at notifyDataSetChanged below.
						onRefreshComplete();
						for (ClientsBean.Data.ClientsList l : list) {
							Map<String, String> map = New.map();
							map.put("title", l.getTitle());
							map.put("titlepic", l.getTitlepic());
							map.put("intrpic", l.getIntrpic());
							map.put("intrname", l.getIntrname());
							map.put("content", l.getOnetext());
							map.put("gamepic", l.getGamepic());
							map.put("id", l.getId());
							groupData.add(map);
						}

						adapter.notifyDataSetChanged();
						showNull();
					}

					@Override
					public void onFail(String content, String requestMessage) {
						// A failed load-more steps the page back, so the next pull-up asks for it again.
						if (isLoadMore) {
							page--;
						}
						// Failures also release the pull view, so it does not stay in the
						// refreshing state.
						onRefreshComplete();
						showNull();
					}
				});
	}

	/**
	 * With no rows, the empty layout is shown and made clickable to reload page 1. Otherwise it is
	 * hidden.
	 */
	public void showNull() {
		if (groupData.isEmpty()) {
			view.findViewById(R.id.null_layout)
					.setVisibility(View.VISIBLE);
			view.findViewById(R.id.null_layout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadData(false);
						}
					});
		} else {
			view.findViewById(R.id.null_layout).setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true);
	}

	public void onRefreshComplete() {
		// Scroll loading follows canLoadMore. The no-more toast appears on every call while it is
		// false, including the early return in loadData.
		lv.setScrollLoadEnabled(canLoadMore);
		if (!canLoadMore) {
			T.toast("没有更多了");
		}
		// Both completion calls are made, so whichever direction was active ends without this code
		// tracking which one it was.
		lv.onPullDownRefreshComplete();
		lv.onPullUpRefreshComplete();

	}

	private class MyAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up only when a new row is inflated. Recycled rows read them
			// back from the ViewHolder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_plv_tuijian, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.intrname = (TextView) convertView
						.findViewById(R.id.intrname);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.titlepic = (RoundedImageView) convertView
						.findViewById(R.id.titlepic);
				holder.gamepic = (ImageView) convertView
						.findViewById(R.id.gamepic);
				holder.intrpic = (RoundedImageView) convertView
						.findViewById(R.id.intrpic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(groupData.get(position).get("title"));
			holder.intrname.setText(groupData.get(position).get("intrname"));
			holder.content.setText(groupData.get(position).get("content"));
			// Each image view's tag is set to the row's URL. Its image is set to a placeholder
			// from App.zw_colors chosen by position % 5 (position 7 uses index 2) before the
			// remote image is requested.
			holder.titlepic.setTag(groupData.get(position).get("titlepic"));
			holder.titlepic.setImageResource(App.zw_colors[position % 5]);

			holder.intrpic.setTag(groupData.get(position).get("intrpic"));
			holder.intrpic.setImageResource(App.zw_colors[position % 5]);

			holder.gamepic.setTag(groupData.get(position).get("gamepic"));
			holder.gamepic.setImageResource(App.zw_colors[position % 5]);


			// titlepic and intrpic load through PictureUtils with the same position % 5 index.
			// gamepic loads through Universal Image Loader with the shared options from T.
			if (holder.titlepic.getTag().equals(
					groupData.get(position).get("titlepic"))) {

				PictureUtils.setImgByUrl(groupData.get(position).get("titlepic"),
						holder.titlepic, position % 5);
			}

			if (holder.intrpic.getTag().equals(
					groupData.get(position).get("intrpic"))) {

				PictureUtils.setImgByUrl(groupData.get(position).get("intrpic"),
						holder.intrpic, position % 5);
			}

			if (holder.gamepic.getTag().equals(
					groupData.get(position).get("gamepic"))) {
				ImageLoader.getInstance().displayImage(groupData.get(position).get(
						"gamepic"),holder.gamepic, T.getDisplayImageOptions());
			}

			return convertView;
		}

		class ViewHolder {
			private TextView title, intrname;
			private TextView content;
			private RoundedImageView titlepic, intrpic;
			private ImageView gamepic;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);

		// Makes MainActivity's static footer visible each time this screen resumes.
		MainActivity.rl_foot.setVisibility(View.VISIBLE);

		MainActivity.instance.registerReceiver(netReceiver, filter);

	}

	/**
	 * Starts true, so a connect broadcast with no earlier loss does nothing.
	 */
	private boolean hasNet = true;
	private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver() {
		@Override
		public void onNetConnect() {

			// Only the first connect after a reported loss hides the empty layout and refreshes.
			// Further connect broadcasts are ignored until onNetCancel clears hasNet again.
			if (!hasNet) {
				hasNet = true;
				layout_null.setVisibility(View.GONE);
				lv.doPullRefreshing(true, 500);
			}
		}

		@Override
		public void onNetCancel() {
			// A lost connection only toasts and records the state; the list is kept.
			T.toast("网络状态不佳");
			hasNet = false;
		}
	};

}
