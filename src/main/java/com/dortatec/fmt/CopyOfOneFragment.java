/*
 * Builds a game home page inside a pull-to-refresh scroll view: a top banner, shortcut tiles, and
 * a list of three sections (recommended, new, hot), each row holding its own nested game list and
 * an optional ad image. onAttach registers a download broadcast receiver and onDetach removes it.
 * onCreateView builds the three backing lists and their adapters, and every onResume or pull
 * reloads the page. A reload fetches the banner first, then the three game lists, and separately
 * three ads. Section order is fixed: index 0, 1 and 2 of data0 are used by jump, refreshAd and the
 * per-section listeners.
 */
package com.dortatec.fmt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.adapter.BannerAdapter;
import com.dortatec.adapter.DownListAdapter;
import com.dortatec.adapter.PageAdapter;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.AdBean;
import com.dortatec.bean.ClientsBean;
import com.dortatec.bean.DownloadBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.download.DownLoadUtil;
import com.dortatec.http.WKHttp;
import com.dortatec.service.DownloadService;
import com.dortatec.ui.GameDetailActivity;
import com.dortatec.ui.GameNumActivity;
import com.dortatec.ui.GameTypeActivity;
import com.dortatec.ui.MyGameActivity;
import com.dortatec.ui.SpecialsActivity;
import com.dortatec.utils.Jump;
import com.dortatec.utils.L;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.view.ImageCycleView;
import com.dortatec.view.pull.IScrollView;
import com.dortatec.view.pull.PullToRefreshBase;
import com.dortatec.view.pull.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CopyOfOneFragment extends Fragment implements View.OnClickListener{
	/**
	 * Shared download helper, created in onAttach and cleared in onDetach; the receiver uses it to
	 * push progress into all three game lists.
	 */
	private View view;
	private ListView lv;
	private ImageCycleView banner;
	private DownLoadUtil downloadUtil;
	/**
	 * Registered on the host activity in onAttach and unregistered in onDetach, so its lifetime
	 * follows attachment rather than the view.
	 */
	public BroadcastReceiver receiver;
	private com.dortatec.adapter.DownListAdapter adapter2;
	private com.dortatec.adapter.DownListAdapter adapter3;
	private DownListAdapter adapter;
	/**
	 * Outer adapter over data0; each of its rows binds one section map, including that section's
	 * DownListAdapter.
	 */
	private QuickAdapter adapter0;

	private FrameLayout vp_center;
	private RelativeLayout rl_center01;
	private RelativeLayout rl_center02;
	private RelativeLayout rl_center03;
	private RelativeLayout rl_center04;
	private RelativeLayout rl_center05;
	private PullToRefreshScrollView scv;
	/**
	 * One map per section, indexed 0 recommend, 1 new, 2 hot; refreshAd writes the ad keys into
	 * these maps by that index.
	 */
	private List<Map<String, Object>> data0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.act_commonlv, container, false);
		StatusBarCompat.compat(getActivity(), view);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		L.e("获取焦点onAttach");
		downloadUtil = new DownLoadUtil(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction("dortatec.download");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("dortatec.download".equals(intent.getAction())) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						DownloadBean receiverModel = (DownloadBean) bundle
								.getSerializable("model");
						// The same update goes to all three lists, since one game can appear in
						// more than one section.
						downloadUtil.onDownload(receiverModel,groupData,adapter);
						downloadUtil.onDownload(receiverModel, groupData2, adapter2);
						downloadUtil.onDownload(receiverModel, groupData3, adapter3);

					}
				}
			}
		};
		getActivity().registerReceiver(receiver, filter);
		L.e("注册广播");
	}


	@Override
	public void onResume() {
		super.onResume();
		L.e("获取焦点onResume");
		// Runs on every return to the fragment, so all lists and ads are fetched again each time
		// it resumes.
		loadData();
	}
	public void update(final List<Map<String, Object>> groupData) {
		for (int i = 0; i < groupData.size(); i++) {
					DownloadService.update(getActivity(),
							(DownloadBean) groupData.get(i).get("model"));
				}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		L.e("移除广播");
		if (receiver != null) {
			// The null check and reset keep a second onDetach from unregistering twice, which
			// would throw.
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		downloadUtil = null;
	}


	/**
	 * Each list is created once in initView and later cleared and refilled in place by
	 * refreshList, so its DownListAdapter keeps the same backing object.
	 */
	private List<Map<String, Object>> groupData = null;
	private List<Map<String, Object>> groupData2 = null;
	private List<Map<String, Object>> groupData3 = null;

	public String bannerJson = null;
	public int pageIndex = 0;
	
	public void initData() {
		// data0 must exist before initView builds adapter0 from it, so initData has to run first.
		data0=New.list();
		
		initParentData(adapter, "推荐游戏", "recommend", 0);
		initParentData(adapter2, "最新游戏", "new", 1);
		initParentData(adapter3, "热门游戏", "hot", 2);
	}

	/**
	 * The adapter parameter shadows the field of the same name; the map stores whichever adapter
	 * the caller passes.
	 */
	private void initParentData(DownListAdapter adapter, final String item_name, final String listType,
			final int parentPos) {
		Map<String, Object> map=New.map();
		map.put("item_name", item_name);

		map.put("adapter", adapter);
		map.put("ll_nomoreclick", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				T.setOnc(getActivity(), GameTypeActivity.class);

			}
		});
		map.put("ll_ad","zwk_showview");
		// Only the last section (position 2) shows the bottom "no more" strip, whose click opens
		// the game type screen.
		if(parentPos==2){
			map.put("ll_nomore","zwk_showview");
		}else{
			map.put("ll_nomore","zwk_hideview");
		}
		// The "more" button opens the full list for this section, passing its listType and title;
		// type is always 0 here.
		map.put("more",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("type", 0);
				i.putExtra("listType", listType);
				i.putExtra("title", item_name);
				i.setClass(getActivity(), GameNumActivity.class);
				startActivity(i);
			}
		});
		map.put("itemclick", new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int childpos, long id) {
				T.Statistics("06", "enter","in_game_clunmn");
				// parentPos is captured per section, so jump can tell which of the three lists the
				// tapped child belongs to.
				jump(parentPos, childpos);
			}
		});
		data0.add(map);
	}

	private void initView(View v) {
		groupData = New.list();
		groupData2 = New.list();
		groupData3 = New.list();
		PageAdapter.getInstance().setSearch(getActivity(), v,"in_game");
		banner=(ImageCycleView) v.findViewById(R.id.banner);
		RelativeLayout rl_banner=(RelativeLayout)v.findViewById(R.id.rl_banner);
		// Banner height is 42% of screen width with integer division, for example 1080 px wide
		// gives 1080 * 42 / 100 = 453 px.
		rl_banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, App.screenWidth_px * 42 / 100));
		lv=(ListView) v.findViewById(R.id.lv);
		scv=(PullToRefreshScrollView)v.findViewById(R.id.scv);
		v.findViewById(R.id.v_banner_div).setVisibility(View.GONE);

		// Keeping the nested ListView unfocusable and giving focus to the banner stops the scroll
		// view from scrolling to the list on its own when the page opens.
		lv.setFocusable(false);
		banner.requestFocus();
		banner.setFocusable(true);
		banner.setFocusableInTouchMode(true);
		// Mode BOTH lets a pull from either end trigger the same full reload.
		scv.setMode(PullToRefreshBase.Mode.BOTH);
		scv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<IScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<IScrollView> refreshView) {
				loadData();
			}
		});
		adapter = new DownListAdapter(getActivity(), groupData);
		adapter2 = new DownListAdapter(getActivity(), groupData2);
		adapter3 = new DownListAdapter(getActivity(), groupData3);
		adapter.setUmengTag("jingpin");
		adapter2.setUmengTag("newgame");
		adapter3.setUmengTag("hotgame");
		
		
		initData();
		
		// Keys and view ids pair by position: "adapter" and "itemclick" both bind to R.id.lv, "ad"
		// and "ad_click" both bind to R.id.ad, and "ll_nomore" and "ll_nomoreclick" both bind to
		// the same strip.
		adapter0 = new QuickAdapter(getActivity(), data0,
				R.layout.item_common_listview,
				new String[]{"item_name","adapter","ad","ll_ad","ad_click","more","itemclick","ll_nomore","ll_nomoreclick"},
				new int[]{R.id.item_name,R.id.lv,R.id.ad,R.id.ll_ad,R.id.ad,R.id.more,R.id.lv,R.id.ll_nomore_onefmt,R.id.ll_nomore_onefmt});
		lv.setAdapter(adapter0);
		
		//快捷入口
		initCenter(v);
	}

	public void jump(int pid,int childid) {
		L.i("点击列表pid="+pid+",cid="+childid);
		Intent i=new Intent();
		String client_id="";
		String itemname="";
		// An unknown pid leaves client_id empty, but the detail screen is still opened with it.
		switch (pid) {
		case 0:
			itemname="jingpin";
			client_id=String.valueOf(groupData.get(childid).get("client_id"));
				break;
	
		case 1:
			itemname="newgame";
			client_id=String.valueOf(groupData2.get(childid).get("client_id"));
			break;
			
		case 2:
			itemname="hotgame";
			client_id=String.valueOf(groupData3.get(childid).get("client_id"));
			break;

		default:
			break;
		}
		// The statistics label is the section tag plus a 1-based position, for example pid 1 and
		// child 0 give "newgame_tab1".
		T.Statistics("03","click", itemname+"_tab"+(childid+1));
		
		i.putExtra("client_id", client_id);
		i.setClass(getActivity(), GameDetailActivity.class);
		startActivity(i);
	}
	/**
	 * 快捷入口
	 * 
	 * @param v 根布局
	 */
	private void initCenter(View v) {
		vp_center = (FrameLayout)v.findViewById(R.id.vp_center);
		// Clearing the frame first stops a repeated initCenter from stacking a second copy of the
		// shortcut layout.
		vp_center.removeAllViews();
		View child=LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_center, null);
		vp_center.addView(child);
		// These lookups go through the root v, which works because the inflated child was just
		// added into that hierarchy.
		rl_center01=(RelativeLayout)v.findViewById(R.id.rl_center01);
		rl_center02=(RelativeLayout)v.findViewById(R.id.rl_center02);
		rl_center03=(RelativeLayout)v.findViewById(R.id.rl_center03);
		rl_center04=(RelativeLayout)v.findViewById(R.id.rl_center04);
		rl_center05=(RelativeLayout)v.findViewById(R.id.rl_center05);
		rl_center01.setOnClickListener(this);
		rl_center02.setOnClickListener(this);
		rl_center03.setOnClickListener(this);
		rl_center04.setOnClickListener(this);
		rl_center05.setOnClickListener(this);

		// The fifth shortcut tile is hidden unless App.Agent equals this exact value.
		if(!App.Agent.equals("1001")){
			rl_center05.setVisibility(View.GONE);
		}
	
	}
	private void loadData() {
		new WKHttp().get("https://api.gamehub.example/api/banner")
		.addParams("place", "clients")
		.ok(new WKCallback() {

			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				new BannerAdapter("game").setBanner(getActivity(), json, banner);
				
				// The three list requests start only after the banner request succeeds, so a
				// failed banner call leaves the lists unrefreshed.
				reqGameList("recommend", new WKCallback() {
					
					@Override
					public void onSuccess(String json, int code,
							String requestMessage) {
						if(!TextUtils.isEmpty(json)){
							// refreshList returns the same list it was given, so this assignment
							// keeps the adapter's backing list intact.
							groupData=refreshList(json, groupData, adapter);
							for (int i = 0; i < groupData.size(); i++) {
								Object model=groupData.get(i).get("model");
								if(model!=null){
									try {
										// Each row's download model is synced with DownloadService
										// so its row can show current download state; here and in
										// the hot list, errors from the cast or the update are
										// swallowed per row.
										DownloadService.update(getActivity(), (DownloadBean) model);
									} catch (Exception e) {
									}
								}
							}
						}
					}
				});

				reqGameList("new", new WKCallback() {
					
					@Override
					public void onSuccess(String json, int code,
							String requestMessage) {
						if(!TextUtils.isEmpty(json)){
							groupData2=refreshList(json, groupData2, adapter2);
							for (int i = 0; i < groupData2.size(); i++) {
								Object model=groupData2.get(i).get("model");
								if(model!=null){
									DownloadService.update(getActivity(), (DownloadBean) model);
								}
							}
						}
					}
				});
				reqGameList("hot", new WKCallback() {
					
					@Override
					public void onSuccess(String json, int code,
							String requestMessage) {
						L.e(requestMessage);
						if(!TextUtils.isEmpty(json)){
							groupData3=refreshList(json, groupData3, adapter3);
							for (int i = 0; i < groupData3.size(); i++) {
								Object model=groupData3.get(i).get("model");
								if(model!=null){
									try {
										DownloadBean bean=(DownloadBean) model;
										DownloadService.update(getActivity(), bean);
									} catch (Exception e) {
									}
								}
							}
						}
						
						// Only the hot-list callback ends the pull indicator, and only when that
						// request succeeds.
						scv.onRefreshComplete();
					}
				});
			}
		});
		
		// Ads load in parallel with the banner chain; each tag is the data0 section index its
		// result is written into.
		reqAd(0, "clients_top");
		reqAd(1, "clients_con");
		reqAd(2, "clients_bot");
	}
	public void reqAd(final int tag,String place) {
		new WKHttp().get("https://api.gamehub.example/api/ad")
		.addParams("place", place)
		.ok(new WKCallback() {
			
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				refreshAd(json,tag);
			}
		});
	}
	public void reqGameList(String type, WKCallback call) {
		Map<Object, Object> map=New.map();
		map.put("type", type);
		// Only the first page of five games is requested for each section.
		map.put("page", 1);
		map.put("items", 5);
		
		new WKHttp().get("https://api.gamehub.example/api/clients")
		.addParams("map", map)
		.ok(call);
	}

	public void refreshAd(String json,final int pos) {
		AdBean bean = New.parse(json,AdBean.class);
		final List<AdBean.Data.AdList> adlist = bean.data.ad;
		// An empty ad list returns early, leaving any ad already shown in that section in place.
		if (adlist.isEmpty()) {
			return;
		}

		Map<String, Object> map = data0.get(pos);
		if (map.containsKey("ad")) {
			map.remove("ad");
		}
		// Only the first ad is used, both for the image and for the click target.
		map.put("ad", adlist.get(0).titlepic);

		if (map.containsKey("ad_click")) {
			map.remove("ad_click");
		}
		map.put("ad_click", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String client_id = String.valueOf(adlist.get(0).client_id);
				// Ads with an empty or "0" client_id are not clickable.
				if(TextUtils.isEmpty(client_id)||client_id.equals("0")){
					return;
				}
				Jump.game(getActivity(), client_id);
				HashMap<String, String> map = new HashMap<String, String>();
				// Statistics use a 1-based section number, for example pos 2 gives "game_middle3".
				map.put("click", "game_middle" + (pos + 1));
				MobclickAgent.onEvent(getActivity(), "banner", map);

			}
		});

		// Notifies the outer adapter so the section row rebinds with the new ad image and
		// listener.
		adapter0.notifyDataSetChanged();
	}

	public List<Map<String, Object>> refreshList(String json,List<Map<String, Object>> groupData, DownListAdapter adapter) {
		ClientsBean bean = New.parse(json,ClientsBean.class);
		List<ClientsBean.Data.ClientsList> list = bean.data.data;
		groupData.clear();
		
		for(ClientsBean.Data.ClientsList l:list){
			Map<String, Object> map=New.map();
			map.put("title", l.title);
			map.put("packagename", l.packagename);
			map.put("versioncode", l.versioncode);
			map.put("client_id", l.id);
			map.put("titlepic", l.titlepic);
			// The row subtitle joins size, genre and the download count after T.TraslateNumber,
			// separated by " | ".
			map.put("msg", l.size+"  |  "+l.genre+"  |  "+T.TraslateNumber(l.downtotal)+"下载");
			map.put("content", l.content);
			map.put("hasCard", l.card);

			// The DownloadBean stored under "model" is what the broadcast receiver and
			// DownloadService use to track this game's download.
			DownloadBean model=DownloadBean.create(l.title, l.titlepic, l.size, l.downtotal+"", l.downlink, l.id);
			map.put("model", model);
			groupData.add(map);
		}
		adapter.notifyDataSetChanged();
		return groupData;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_center01:
		    T.setOnc(getActivity(), GameTypeActivity.class);
				
			break;
		case R.id.rl_center02:
			T.setOnc(getActivity(), SpecialsActivity.class);
			
			break;
		case R.id.rl_center05:
			String chargeurl = "http://web.gamehub.example/app/chongzhi2.html";
			Jump.web(getActivity(), chargeurl, "充值", 2);
			break;
		case R.id.rl_center03:
			Intent intent = new Intent();
			// Opens the partner page in whatever app handles ACTION_VIEW for the link.
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://www.partner.example");
			intent.setData(content_url);
			startActivity(intent);
			break;
		case R.id.rl_center04:
			T.Statistics("13", "enter","in_game");
			T.setOnc(getActivity(), MyGameActivity.class);
			break;

		default:
			break;
		}
	}
}
