/*
 * Builds the discovery screen: a banner, a row of new games, a row of hot games, a featured
 * special and a grid of more specials. The banner request and the list chain start together; the
 * list requests then run in a fixed order, each started from the previous callback: new games,
 * then hot games, then specials. Each response refills one of the lists the adapters hold, in
 * place, and then notifies that adapter. A network receiver is registered in onResume and removed
 * in onPause. A pull-to-refresh waits two seconds and then reruns the whole load.
 */
package com.dortatec.fmt;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.adapter.BannerAdapter;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.BannerBean;
import com.dortatec.bean.ClientsBean;
import com.dortatec.bean.ClientsBean.Data.ClientsList;
import com.dortatec.bean.SpecialsBean;
import com.dortatec.bean.SpecialsMoreBean;
import com.dortatec.bean.SpecialsMoreBean.Data.ZTList;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.receiver.NetBroadcastReceiver;
import com.dortatec.ui.GameDetailActivity;
import com.dortatec.ui.GameTypeActivity;
import com.dortatec.ui.GameTypeListActivity;
import com.dortatec.ui.MainActivity;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.ui.SpecialDetailActivity;
import com.dortatec.ui.SpecialsActivity;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.ViewHelper;
import com.dortatec.view.ImageCycleView;
import com.dortatec.view.MyGridView;
import com.dortatec.view.SwipeRefreshLayout;
import com.dortatec.view.SwipeRefreshLayout.OnRefreshListener;

import java.util.List;
import java.util.Map;

public class TwoFragment extends Fragment implements OnClickListener,OnRefreshListener{

	/**
	 * Root view inflated in onCreateView; every view lookup, including the later ones in the
	 * specials callback, goes through it.
	 */
	private View v;
	private ImageCycleView banner;
	private GridView gv_new;
	private GridView gv_hot;
	private TextView v_left;
	private TextView tv_new_more,tv_hot_more;
	private QuickAdapter adapter3;
	private QuickAdapter adapter2;
	private LinearLayout rl_tj_jj;
	private LinearLayout ll_hot;
	private LinearLayout ll_new;
	private LinearLayout ll_zt;
	private RelativeLayout rl_banner;
	/**
	 * Rows for the new-games grid. adapter2 holds this same list, so it must be refilled in place
	 * rather than replaced.
	 */
	private List<Map<String, Object>> groupData2;
	/**
	 * Rows for the hot-games grid, shared with adapter3 in the same way as groupData2.
	 */
	private List<Map<String, Object>> groupData3;
	private SwipeRefreshLayout mSwipeLayout;
	private TextView morezhuanti;
	private LinearLayout layout_null;
	private TextView mHint;
	private MyGridView mgv;
	/**
	 * Specials from the latest successful specials response; the rl_tj_jj click reads its first
	 * entry.
	 */
	private List<SpecialsBean.Data.SpecialsList> list;
	private List<Map<String, Object>> ztData;
	private QuickAdapter zhuantiAdapter;
	/**
	 * Starts true, so the first connect event does nothing; only a drop followed by a reconnect
	 * hides the empty layout.
	 */
	private boolean hasNet=true;
	private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver() {
		public void onNetConnect() {
			// Acts only on a change from no network to network, so repeated connect broadcasts do
			// not touch the layout.
			if(!hasNet){
				hasNet=true;
				layout_null.setVisibility(View.GONE);
			}
		};
		public void onNetCancel() {
			hasNet=false;
			T.toast("网络状态不佳");
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views must be inflated before initTitle and initView look them up, and loadData
		// needs both of those to have run.
		v = inflater.inflate(R.layout.fmt_faxian, container, false);
		StatusBarCompat.compat(getActivity(), v);
		initTitle();
		initView();
		loadData();
		return v;
	}

	/**
	 * Looks up the section containers that the load callbacks show and hide, and wires the title
	 * bar's two buttons to onClick.
	 */
	private void initTitle() {
		TextView v_title = (TextView) v.findViewById(R.id.v_title);
		v_left = (TextView) v.findViewById(R.id.v_left);
		TextView v_right = (TextView) v.findViewById(R.id.v_right);
		ll_zt = (LinearLayout) v.findViewById(R.id.ll_zt);
		ll_new = (LinearLayout) v.findViewById(R.id.ll_new);
		ll_hot = (LinearLayout) v.findViewById(R.id.ll_hot);
		rl_banner = (RelativeLayout) v.findViewById(R.id.rl_banner);
		rl_tj_jj = (LinearLayout) v.findViewById(R.id.rl_tj_jj);
		v_title.setText("发现");
		v_left.setBackgroundResource(R.drawable.ic_find_left);
		v_right.setBackgroundResource(R.drawable.nav_dasousuo);
		v_left.setOnClickListener(this);
		v_right.setOnClickListener(this);
		rl_tj_jj.setOnClickListener(this);
	}

 	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is only active while this
		// fragment is resumed.
		MainActivity.instance.unregisterReceiver(netReceiver);
	}
	private void initView() {
		ztData = New.list();
		groupData2= New.list();
		groupData3= New.list();
		mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		mHint= (TextView) v.findViewById(R.id.hint);
		layout_null = (LinearLayout) v.findViewById(R.id.null_layout);
		banner = (ImageCycleView) v.findViewById(R.id.banner);
		RelativeLayout rl_banner = (RelativeLayout) v.findViewById(R.id.rl_banner);
		// Banner height is 42% of the screen width, in integer maths; for example, 1080 px gives
		// 1080*42/100 = 453 px.
		LayoutParams params =new LayoutParams(LayoutParams.FILL_PARENT,App.screenWidth_px*42/100);
		rl_banner.setLayoutParams(params);
		gv_new = (GridView) v.findViewById(R.id.gv_new);
		gv_hot = (GridView) v.findViewById(R.id.gv_hot);
		mgv = (MyGridView) v.findViewById(R.id.mgv);
		// Both game grids use the same item layout and map the keys titlepic, title and genre that
		// refreshList writes.
		adapter2 =new QuickAdapter(getActivity(), groupData2, R.layout.item_gv_faxian_game, 
				new String[]{
				"titlepic","title","genre"
		}, new int[]{R.id.titlepic,R.id.title,R.id.genre});
		
		adapter3 =new QuickAdapter(getActivity(), groupData3, R.layout.item_gv_faxian_game, 
				new String[]{
				"titlepic","title","genre"
		}, new int[]{R.id.titlepic,R.id.title,R.id.genre});
		
		zhuantiAdapter=new QuickAdapter(getActivity(), ztData, R.layout.item_gv_act, 
				new String[]{
				"titlepic","title"
		}, new int[]{R.id.iv,R.id.tv});
		mgv.setAdapter(zhuantiAdapter);
		mgv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent =new Intent(getActivity(), SpecialDetailActivity.class);
				// Each row built by moreZhuanti carries the id, intrname, intrimg, titlepic and
				// title keys that are read here.
				intent.putExtra("special_id", (String)ztData.get(position).get("id"));
				intent.putExtra("intrname", (String)ztData.get(position).get("intrname"));
				intent.putExtra("intrimg", (String)ztData.get(position).get("intrimg"));
				intent.putExtra("titlepic", (String)ztData.get(position).get("titlepic"));
				intent.putExtra("title", (String)ztData.get(position).get("title"));
				startActivity(intent);
			}
		});

		gv_new.setAdapter(adapter2);
		gv_hot.setAdapter(adapter3);
		morezhuanti= (TextView) v.findViewById(R.id.morezhuanti);
		
		tv_new_more=(TextView) v.findViewById(R.id.tv_new_more);
		tv_hot_more=(TextView) v.findViewById(R.id.tv_hot_more);
		
		morezhuanti.setOnClickListener(this);
		tv_new_more.setOnClickListener(this);
		tv_hot_more.setOnClickListener(this);
		
		gv_new.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				T.Statistics("game_detail", "enter", "in_weekly");
				Intent i =new Intent(getActivity(), GameDetailActivity.class);
				// The position indexes groupData2 directly, because adapter2 shows that list in
				// the same order.
				i.putExtra("client_id",(String)groupData2.get(position).get("id"));
				startActivity(i);
			}
		});
		
		gv_hot.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				T.Statistics("game_detail", "enter", "in_hot");
				Intent i =new Intent(getActivity(), GameDetailActivity.class);
				i.putExtra("client_id",(String)groupData3.get(position).get("id"));
				startActivity(i);
			}
		});
		
		mSwipeLayout.setOnRefreshListener(this);
	}
	/**
	 * Sizes the grid as a single row that holds every item. numColumns equals size, and the width
	 * is set from the item count, so the grid is wider than the screen when there are many items.
	 */
	public void setGridView(int size, GridView gv) { 
		   DisplayMetrics    dm       = new DisplayMetrics();
		   if(getActivity() == null || getActivity().getWindowManager() == null) {
		       // no window manager, you can't set grid view
		       return;
		   }
		   getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm );
		   float             density  = dm.density;
		   // Each column takes 100 dp plus 4 dp of gap. For 10 items at density 2.0 that gives
		   // 10*104*2 = 2080 px of width and 200 px per item.
		   int               gridviewWidth = (int) ( size * (100 + 4) * density); 
		   int               itemWidth       = (int) ( 100 * density); 
		   
		   RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gridviewWidth , LayoutParams.WRAP_CONTENT);
		   gv.setLayoutParams(params); 
		   gv.setColumnWidth(itemWidth); 
		   gv.setHorizontalSpacing(3);
		   gv.setNumColumns(size); 
		 } 

	/**
	 * Sends the banner request and then starts the list chain at once, without waiting for the
	 * banner response, so the two load independently of each other.
	 */
	private void loadData() {
		new WKHttp()
		.get("https://games.example/api/banner")
		.addParams("place", "clients")
		.ok(new WKCallback() {
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				BannerBean bean = New.parse(json, BannerBean.class);
				// The banner section is shown only when the response has at least one entry;
				// otherwise, or on failure, it stays hidden.
				if(bean.data.banner != null && bean.data.banner.size() > 0){
					rl_banner.setVisibility(View.VISIBLE);
					new BannerAdapter("discovery").setBanner(getActivity(), json, banner);
				}else{
					rl_banner.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFail(String content, String requestMessage) {
				super.onFail(content, requestMessage);
				rl_banner.setVisibility(View.GONE);
			}
		});
		newGame();
	}

	/**
	 * 新游星报
	 */
	private void newGame() {
		reqGameList("new", new WKCallback() {
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				// reqGameList forwards only a non-empty body, so in practice this branch handles
				// every response that arrives here.
				if(!TextUtils.isEmpty(json)){
					ll_new.setVisibility(View.VISIBLE);
					groupData2 = refreshList("new", json, groupData2,adapter2);
					setGridView(groupData2.size(), gv_new);
				}else{
					ll_new.setVisibility(View.GONE);
				}
				// Hot games are requested only after the new-games response has been handled. If
				// that callback never fires, hotGame and zhuanti are not reached.
				hotGame();
			}
		});
	}

	private void hotGame() {
		reqGameList("hot", new WKCallback() {
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				if(!TextUtils.isEmpty(json)){
					groupData3 = refreshList("hot", json, groupData3, adapter3);
					setGridView(groupData3.size(), gv_hot);
				}
				// The specials request comes last, so its empty-state check can look at both game
				// lists once they have been filled.
				zhuanti();
			}
		});
	}
	
	private void zhuanti() {
		new WKHttp()
		.get("https://games.example/api/specials")
		.addParams("page", 1)
		.addParams("items", "4")
		.ok(new WKCallback() {
			@Override
			public void onFail(String content, String requestMessage) {
				super.onFail(content, requestMessage);
				ll_zt.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				SpecialsBean bean = New.parse(json, SpecialsBean.class);
				// The first special fills the featured card. The same JSON is then parsed again by
				// moreZhuanti to fill the grid of specials.
				if(bean.data.data.size()>0){
					list = bean.data.data;
					// These values are copied into finals so the click listener below keeps this
					// response's first special.
					final String id = list.get(0).id;
					final String titlepic = list.get(0).titlepic;
					final String intrpic = list.get(0).intrimg;
					final String intrname = list.get(0).intrname;
					final String content = list.get(0).intro;
					RelativeLayout rl_tj = (RelativeLayout) v.findViewById(R.id.rl_tj);
					rl_tj.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							T.Statistics("subject_detail", "enter", "in_discovery");
							Intent intent =new Intent(getActivity(), SpecialDetailActivity.class);
							intent.putExtra("special_id", id);
							intent.putExtra("intrname", intrname);
							intent.putExtra("intrimg", intrpic);
							intent.putExtra("titlepic", titlepic);
							intent.putExtra("title", content);
							startActivity(intent);
						}
					});
					
					ImageView iv = (ImageView) v.findViewById(R.id.title_pic);ViewHelper.setViewValue(getActivity(), iv, titlepic);
					ViewHelper.setViewValue(getActivity(), v.findViewById(R.id.intrpic), intrpic);
					ViewHelper.setViewValue(getActivity(), v.findViewById(R.id.intrname), intrname);
					ViewHelper.setViewValue(getActivity(), v.findViewById(R.id.content), content);
					moreZhuanti(json);
					ll_zt.setVisibility(View.VISIBLE);
				}else{
					ll_zt.setVisibility(View.GONE);
					// The empty layout appears only when there are no specials and both game lists
					// are empty too. ztData here still holds whatever the previous load left in
					// it.
					if(ztData.size()== 0  && groupData2.size()==0 && groupData3.size()==0){
						layout_null.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
		
		
		
		banner.requestFocus();
	}
	
	/**
	 * Rebuilds ztData from the specials JSON, in the keys the specials grid adapter and its item
	 * click expect.
	 */
	private void moreZhuanti(String json){
		if(!TextUtils.isEmpty(json)){
			SpecialsMoreBean bean=New.parse(json, SpecialsMoreBean.class);
			List<ZTList> list = bean.getData().getData();
			// The list is cleared rather than replaced because zhuantiAdapter keeps a reference to
			// this same list.
			ztData.clear();
			for(ZTList l : list){
				Map<String, Object> m = New.map();
				m.put("titlepic", l.getZtimg());
				m.put("title", l.getZtname());
				m.put("id", l.getZtid());
				m.put("intrimg", l.getIntrimg());
				m.put("intrname", l.getIntrname());
				ztData.add(m);
			}
			zhuantiAdapter.notifyDataSetChanged();
			
		}
	}

	/**
	 * 
	 * @param type new 新游星报;hot热玩必备
	 */
	public void reqGameList(final String type,final WKCallback call) {
		// The list type, page 1 and 10 items are sent together in one map under the single
		// parameter name map.
		Map<Object, Object> map=New.map();
		map.put("type", type);
		map.put("page", 1);
		map.put("items", 10);
		new WKHttp()
		.get("https://games.example/api/clients")
		.addParams("map",map)
		.ok(new WKCallback() {
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				// A body that is empty is dropped here, so the caller's onSuccess is not called
				// for it.
				if(!TextUtils.isEmpty(json)){
					call.onSuccess(json, code, requestMessage);
				}
			}
		});
	}
	/**
	 * 更新数据
	 * @param place new 新游星报;hot热玩必备
	 */
	public List<Map<String, Object>> refreshList(String place,String json,List<Map<String, Object>> groupData,QuickAdapter adapter)
	{
		ClientsBean bean = New.parse(json,ClientsBean.class);
		// The place value decides which section is shown or hidden. Any value other than new or
		// hot changes no visibility, but the list is still refilled.
		if(place.equals("new")){
			if(bean.data !=null && bean.data.data.size()>0){
				ll_new.setVisibility(View.VISIBLE);
			}else{
				ll_new.setVisibility(View.GONE);
			}
		}else if(place.equals("hot")){
			if(bean.data !=null && bean.data.data.size()>0){
				ll_hot.setVisibility(View.VISIBLE);
			}else{
				ll_hot.setVisibility(View.GONE);
			}
		}
		// When data is missing, an empty list is used, so the grid is cleared instead of keeping
		// the old rows.
		List<ClientsList> list =bean.data !=null ? bean.data.data : New.<ClientsList>list();
		groupData.clear();
		for(ClientsList l : list){
			Map<String, Object> map = New.map();
			map.put("title", l.title);
			map.put("titlepic", l.titlepic);
			map.put("genre", l.genre);
			map.put("id", l.getId());
			groupData.add(map);
		}
		adapter.notifyDataSetChanged();
		// Returns the same list object that was passed in, so the callers' assignments keep the
		// adapter and the field pointing at one list.
		return groupData;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_left:
			startActivity(new Intent(getActivity(),GameTypeActivity.class));
			break;
		case R.id.v_right:
			T.Statistics("seach", "enter", "in_discovery");
			startActivity(new Intent(getActivity(),SearchGameActivity.class));
			break;
		case R.id.morezhuanti:
			Intent i =new Intent(getActivity(), SpecialsActivity.class);
			startActivity(i);
			break;
		case R.id.tv_new_more:
			Intent intent1 =new Intent(getActivity(), GameTypeListActivity.class);
			intent1.putExtra("title", "new");
			startActivity(intent1);
			break;
		case R.id.tv_hot_more:
			Intent intent2 =new Intent(getActivity(), GameTypeListActivity.class);
			intent2.putExtra("title", "hot");
			startActivity(intent2);
			break;
		// Uses the first entry of the specials stored by zhuanti, the same special that the
		// featured card shows.
		case R.id.rl_tj_jj:
			T.Statistics("subject_detail", "enter", "in_discovery");
			Intent intent =new Intent(getActivity(), SpecialDetailActivity.class);
			intent.putExtra("special_id", list.get(0).id);
			intent.putExtra("intrname", list.get(0).intrname);
			intent.putExtra("intrimg", list.get(0).intrimg);
			intent.putExtra("titlepic", list.get(0).titlepic);
			intent.putExtra("title", list.get(0).intro);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		MainActivity.rl_foot.setVisibility(View.VISIBLE);
		// Registers on the host activity, and only while the fragment is resumed, for every
		// connectivity change.
		MainActivity.instance.registerReceiver(netReceiver, filter);
	}

	@Override
	public void onNormal() {
		mHint.setText("下拉刷新");
	}

	@Override
	public void onLoose() {
		mHint.setText("松开刷新");
	}

	@Override
	public void onRefresh() {
		mHint.setText("正在刷新，请等待");
		// After a fixed 2000 ms the refresh indicator is reset first, and only then is loadData
		// started again, so the new data arrives after the indicator has gone.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mSwipeLayout.setRefreshing(false);
				mSwipeLayout.stopRefresh();
				mHint.setText("下拉刷新");
				loadData();
			}
		},2000);
	}
}
