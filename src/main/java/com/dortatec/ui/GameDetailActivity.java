/*
 * Shows one game's detail page, identified by the "client_id" intent extra. onCreate builds the
 * views and then loadData fetches the game info, which fills the header, parameter grid and
 * screenshots, and prepares a download model when the game is missing or outdated. A gift tab
 * pages card data into a pull-to-refresh list through getGiftData. Receivers registered in
 * onResume and released in onPause track network state and download progress. The action bar's
 * right buttons share the game or toggle it as a favourite, sending the user to login first when
 * no token is stored.
 */
package com.dortatec.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.GiftListAdapter;
import com.dortatec.adapter.HScrollViewAdapter;
import com.dortatec.bean.CardBean;
import com.dortatec.bean.DownloadBean;
import com.dortatec.bean.GameDetialBean;
import com.dortatec.callback.ScrollViewListener;
import com.dortatec.callback.SimpleCallback;
import com.dortatec.callback.WKBitmapCallback;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.download.DownLoadUtil;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.receiver.NetBroadcastReceiver;
import com.dortatec.service.DownloadService;
import com.dortatec.utils.New;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.T;
import com.dortatec.utils.UmengUtil;
import com.dortatec.utils.ViewHelper;
import com.dortatec.utils.WKProgress;
import com.dortatec.view.ExpandableTextView;
import com.dortatec.view.IScrollView;
import com.dortatec.view.RoundedImageView;

import java.util.List;
import java.util.Map;

public class GameDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_bg;
	private LinearLayout game_detail;
	private RoundedImageView intrpic;
	private LinearLayout ll_vp;
	private TextView tv_instal;
	private TextView name;
	private TextView oneword;
	private RelativeLayout strategy;
	private ExpandableTextView content;
	private GridView gv_game_params;
	private PullToRefreshListView prl;
	private IScrollView scv;
	private GiftListAdapter adapter;
	private ArrayAdapter<String> paramAdapter;
	private RelativeLayout gift;
	private RelativeLayout rl_game;
	private View v_gift;
	private View v_game_detail;
	private LinearLayout ll_gift;
	private TextView intrname;
	private LinearLayout layout_null;
	private TextView tv_others;
	private UmengUtil umengUtil;
	private DownLoadUtil downLoadUtil;
	public int pageIndex = 0;
	private ListView mlv;
	private List<Map<String, Object>> groupData;
	public DownloadBean thisModel;
	private GameDetailActivity instance;
	private GameDetialBean.Data data = null;
	private List<String> gameparams;
	private ImageView titlepic;
	private String client_id = "";
	private String gametitle = "";
	/**
	 * Blurred copy of the title picture, filled in asynchronously by ViewHelper.setBlur in
	 * loadData; the scroll listener uses it as the action bar background once it is non-null.
	 */
	public Drawable blur = null;
	/**
	 * Whether the game is currently a favourite; set from the server's "collection" field on load
	 * and flipped only after a collection request succeeds, and it chooses whether the favourite
	 * button adds or cancels.
	 */
	private boolean isPraise = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_game_detail);
		// instance must be assigned before DownLoadUtil and the init methods use it; initView must
		// run before loadData because loadData's success handler writes into the lists and
		// adapters initView creates.
		instance=this;
		downLoadUtil =new DownLoadUtil(instance);
		umengUtil=new UmengUtil();
		initData();
		initView();
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both receivers are registered here and unregistered in onPause, so the page only reacts
		// to download and connectivity broadcasts while it is in the foreground.
		IntentFilter filter = new IntentFilter();
		filter.addAction("dortatec.download");
		registerReceiver(receiver, filter);
		
		IntentFilter netfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, netfilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		
		unregisterReceiver(netReceiver);
	}
	
	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}
	
	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		// Sharing needs the loaded share_url, title and title picture, so the button does nothing
		// until loadData has succeeded.
		if(data != null){
			ViewHelper.getBitmap(data.titlepic, new WKBitmapCallback() {
				@Override
				public void onCall(Bitmap bmp) {
					String url=data.share_url;
					String name=data.title;
					umengUtil.setShareParams(instance, url, name, "game", bmp).Share(instance);
					T.Statistics("share", "click", "in_game_detail");
				}
			});
		}
	}
	
	@Override
	public void onRightBFClick(View v) {
		super.onRightBFClick(v);
		// With no stored token the login screen opens with request code 100; onActivityResult
		// reloads the page when it returns result 66, which refreshes the favourite state for the
		// new user.
		if (TextUtils.isEmpty(T.getToken(""))) {
			startActivityForResult(new Intent(this, LoginActivity.class), 100);
		}else{
			if(isPraise){
				CancelCollection();
			}else{
				AddCollection();
			}
		}
	}
	
	private void AddCollection(){
		// Same endpoint as CancelCollection; the "on" value picks the action, with 0 adding and 1
		// cancelling. The flag and icon change only in onSuccess, so a failed request leaves both
		// unchanged.
		new WKHttp()
				.get("https://api.example/api/collectionget")
				.addParams("type", "recommend")
				.addParams("game_id", data.id)
				.addParams("on", "0")
				.ok(new ZWKCallback() {
					@Override
					public void onSuccess(String content, int code, String requestMessage) {
						T.toast("收藏成功");
						isPraise = true;
						setRightBF(R.drawable.ic_praise_s);
					}

					@Override
					public void onFail(String content, String requestMessage) {
						T.toast("收藏失败：" + content);
					}
				});
	}
	
	private void CancelCollection(){
		new WKHttp()
				.get("https://api.example/api/collectionget")
				.addParams("type", "recommend")
				.addParams("game_id", data.id)
				.addParams("on", "1")
				.ok(new ZWKCallback() {
					@Override
					public void onSuccess(String content, int code, String requestMessage) {
						T.toast("取消收藏成功");
						isPraise = false;
						setRightBF(R.drawable.ic_praise_n);
					}

					@Override
					public void onFail(String content, String requestMessage) {
						T.toast("取消收藏失败：" + content);
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode==66) {
			loadData();
		}
		umengUtil.onActivityResult(instance, requestCode, resultCode, data);
	}
	
	private void initData() {
		client_id = getIntent().getStringExtra("client_id");
		findViewById(R.id.v_actionbar_divider).setVisibility(View.GONE);
		setLeft(R.drawable.nav_baihoutui);
		setRight(R.drawable.nav_baishare);
		setRightBF(R.drawable.ic_praise_n);
		LinearLayout v_actionbar = (LinearLayout) instance.findViewById(R.id.v_actionbar);
		// From KitKat on, the status bar is made translucent and the action bar transparent so the
		// header image shows beneath them; the margin view is made visible to hold the bar below
		// the status bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			v_actionbar.setBackgroundColor(Color.TRANSPARENT);
			findViewById(R.id.v_bar_margin).setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		gameparams = New.list();
		groupData = New.list();
		gift = (RelativeLayout) findViewById(R.id.gift);
		game_detail = (LinearLayout) findViewById(R.id.game_detail);
		v_gift = findViewById(R.id.v_gift);
		v_game_detail = findViewById(R.id.v_game_detail);
		ll_gift = (LinearLayout) findViewById(R.id.ll_gift);
		rl_game = (RelativeLayout) findViewById(R.id.rl_game);
		rl_game.setOnClickListener(this);
		prl = (PullToRefreshListView) findViewById(R.id.prl);
		layout_null = (LinearLayout) findViewById(R.id.null_layout);
		intrpic = (RoundedImageView) findViewById(R.id.intrpic);
		tv_instal = (TextView) findViewById(R.id.tv_instal);
		tv_instal.setOnClickListener(this);
		intrname = (TextView) findViewById(R.id.intrname);
		titlepic = (ImageView) findViewById(R.id.titlepic);
		tv_others = (TextView) findViewById(R.id.tv_others);
		tv_others.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		oneword = (TextView) findViewById(R.id.oneword);
		strategy = (RelativeLayout) findViewById(R.id.strategy);
		content = (ExpandableTextView) findViewById(R.id.content);
		gv_game_params = (GridView) findViewById(R.id.gv_game_params);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		// Declared final so the anonymous scroll listener below can capture it.
		final LinearLayout v_actionbar = (LinearLayout) findViewById(R.id.v_actionbar);
		scv = (IScrollView) findViewById(R.id.scv);
		scv.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(IScrollView scrollView, int x, int y, int oldx, int oldy) {
				// The bar stays transparent and untitled while the scroll offset is under 540; at
				// 600, for example, the game title is shown and the blurred image is used. If blur
				// has not arrived yet, the background is left as it was.
				if (y < 540) {
					setTitle("");
					v_actionbar.setBackgroundDrawable(new ColorDrawable(getResColor(R.color.transparent)));
				} else {
					setTitle(gametitle);
					if (blur != null) {
						v_actionbar.setBackgroundDrawable(blur);
						return;
					}
				}
			}
		});
		ll_vp = (LinearLayout) findViewById(R.id.ll_vp);
		prl.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getGiftData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getGiftData(true);
			}
		});
		// The list and the grid are bound to groupData and gameparams, which are later filled in
		// place, so the lists must never be replaced, only cleared and refilled, or the adapters
		// lose them.
		mlv = prl.getRefreshableView();
		mlv.setDivider(new ColorDrawable(0xffECECEC));
		mlv.setDividerHeight(1);
		adapter = new GiftListAdapter(instance, groupData, new SimpleCallback() {
			@Override
			public void onCall(Object o) {
			}
		});
		mlv.setAdapter(adapter);
		strategy.setOnClickListener(this);
		paramAdapter = new ArrayAdapter<String>(instance, R.layout.item_gv_game_params, R.id.tv, gameparams);
		gv_game_params.setAdapter(paramAdapter);
		gift.setOnClickListener(this);
	}

	private void loadData() {
		WKProgress.getInstance().show(instance);
		new WKHttp().get("https://api.example/api/clients/info")
				.addParams("client_id", client_id)
				.ok(new ZWKCallback() {
					@Override
					public void onSuccess(String json, int code,String requestMessage) {
						GameDetialBean bean = New.parse(json, GameDetialBean.class);
						data = bean.data;
						int local_vc = T.getAppVersionCode(instance,data.packagename);
						// A download model is built only when the package is not installed or the
						// server's version code is higher; for example, remote "12" against local
						// 10 creates one. Otherwise thisModel keeps its earlier value, which is
						// null on the first load, and the install button then reports that no link
						// exists.
						if (!T.IsAppInstall(instance,data.packagename) || Integer.parseInt(data.getVersioncode()) > local_vc) {
							thisModel = DownloadBean.create(data.title, data.titlepic, data.size,data.downtotal+ "", data.downlink, data.id);
							DownloadService.update(instance, thisModel);
						}

						if (!TextUtils.isEmpty(data.title)) {
							gametitle = data.title;
							getMyTitle().setTextColor(getResColor(R.color.white));
						}
						ViewHelper.setViewValue(instance, titlepic,data.titlepic);
						ViewHelper.setBlur(instance, iv_bg, data.titlepic,new SimpleCallback() {
							@Override
							public void onCall(Object o) {
								blur = (BitmapDrawable) o;
							}
						});

						ViewHelper.setViewValue(instance, name,data.title);
						T.Statistics("game_detail", "record", data.title);
						// The HTML content is reduced to plain text once and shown twice: as the
						// one-line summary and, with two leading spaces, in the expandable
						// description.
						String co = Html.fromHtml(data.content).toString();
						ViewHelper.setViewValue(instance, oneword, co);
						ViewHelper.setViewValue(instance, content, "  "+ co);
						intrname.setText(data.getIntrname());
						PictureUtils.setImgByUrl(data.getIntrpic(),intrpic,-1);
						// Cleared first so a reload does not append a second set of the six rows.
						gameparams.clear();
						gameparams.add("大小: " + data.size);
						gameparams.add("版本: " + data.versionname);
						gameparams.add("系统: " + data.platform);
						gameparams.add("类型: " + data.genre);
						gameparams.add("语言: 中文");
						gameparams.add("时间: " + data.date);
						paramAdapter.notifyDataSetChanged();
						if(data.collection.equals("1")){
							setRightBF(R.drawable.ic_praise_s);
							isPraise = true;
						}else{
							setRightBF(R.drawable.ic_praise_n);
							isPraise = false;
						}
						
						// Earlier screenshot views are removed so a reload starts from an empty
						// strip before the new adapter is built on it.
						ll_vp.removeAllViews();
						List<String> screenshot = data.screenshot;
						new HScrollViewAdapter(instance, ll_vp, screenshot);
						// Scrolling back to the top also returns the action bar to its
						// transparent, untitled state through the scroll listener.
						scv.smoothScrollTo(0, 0);
						WKProgress.getInstance().dismiss();
					}
					@Override
					public void onFail(String content, String requestMessage) {
						// The page cannot work without the game info, so a failed load closes it
						// after the toast.
						WKProgress.getInstance().dismiss();
						T.toast("加载游戏有误，请稍后再试");
						finish();
					}
				});
	}

	public String getTime(String s){
		// Returns the text before the first space, for example "abc def" gives "abc"; a string
		// with no space is returned whole.
		return s.split(" ")[0];
	}
	
	/**
	 * Starts true and is cleared on disconnect; onNetConnect acts only when it is false, so
	 * connectivity broadcasts while already online do not restart downloads or reload the page.
	 */
	private boolean hasNet = true;
	private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver() {
		@Override
		public void onNetConnect() {
			if (!hasNet) {
				hasNet = true;
				layout_null.setVisibility(View.GONE);
				DownloadService.startRuningAll(instance);
				loadData();
			}
		}

		@Override
		public void onNetCancel() {
			hasNet = false;
			T.toast("网络状态不佳");
			DownloadService.stopRuningAll();
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_game:
			// rl_game and gift act as two tabs: each shows its own content and underline and hides
			// the other's, and the install button is shown only on the detail tab.
			game_detail.setVisibility(View.VISIBLE);
			v_game_detail.setVisibility(View.VISIBLE);
			v_gift.setVisibility(View.GONE);
			ll_gift.setVisibility(View.GONE);
			tv_instal.setVisibility(View.VISIBLE);
			break;
		case R.id.gift:
			game_detail.setVisibility(View.GONE);
			v_game_detail.setVisibility(View.GONE);
			v_gift.setVisibility(View.VISIBLE);
			ll_gift.setVisibility(View.VISIBLE);
			tv_instal.setVisibility(View.GONE);
			// Entering the gift tab starts a refresh of the gift list, so its data is fetched when
			// the tab is opened rather than in onCreate.
			prl.doPullRefreshing(true, 500);
			break;
		case R.id.strategy:
			T.Statistics("community_detail", "enter", "in_game_detail");
			Intent i = new Intent(this, SqGameActivity.class);
			i.putExtra("name", data.title);
			i.putExtra("id", client_id);
			startActivity(i);
			break;
		case R.id.tv_others:
			Intent intent=new Intent(instance,CardNumActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.tv_instal:
			// While offline the install button closes the page instead of starting a download.
			if (!hasNet) {
				finish();
				return;
			}
			// thisModel is null when no download model was built during load, for example when the
			// installed version is current.
			if (thisModel == null || TextUtils.isEmpty(thisModel.getDownlink())) {
				T.toast("暂无下载链接，看看别的游戏吧");
				return;
			}
			T.Statistics("download", "click", "in_detail");
			downLoadUtil.start(thisModel, null);
			break;
		default:
			break;
		}
	}


	/**
	 * Set from the last page response: false once the current page has reached the total, which
	 * makes load-more calls return at once and disables pull-up.
	 */
	private boolean canLoadMore = true;
	public int page = 1;

	private void getGiftData(final boolean isLoadMore) {
		// Pull-up asks for the next page and pull-down resets to page 1. For example, after pages
		// 1 and 2, a pull-up requests page 3; a pull-down requests page 1 again and replaces the
		// rows on success.
		if (isLoadMore) {
			if (!canLoadMore) {
				onRefreshComplete();
				return;
			}
			page++;
		} else {
			page = 1;
		}
		new WKHttp()
		.get("https://api.example/api/card")
		.addParams("client_id", client_id)
		.addParams("page",page)
		.addParams("items","12")
		.ok(new ZWKCallback() {
			@Override
			public void onSuccess(String content, int code,String requestMessage) {
				CardBean bean = New.parse(content,CardBean.class);
				int current=bean.data.pagination.current;
				int total=bean.data.pagination.total;
				// The old rows are cleared only when a page-1 response succeeds, so a failed
				// refresh keeps the list that was already shown.
				if(!isLoadMore){
					groupData.clear();
				}
				// With current 3 and total 3 this is the last page, so further pull-ups are
				// blocked; current 2 of 3 keeps them allowed.
				if(current >= total){
					canLoadMore = false;
				}else{
					canLoadMore = true;
				}
				onRefreshComplete();
				// Each card becomes one map row; "reper" is derived from the card's total and
				// remaining counts by T.getPersent, and the remaining count is stored under three
				// keys.
				for(CardBean.Data.CardList l:bean.data.data){
					Map<String, Object> map = New.map();
					map.put("renum",l.remain);
					map.put("reper",T.getPersent(l.total+"",l.remain+""));
					map.put("code", l.code);
					map.put("card_id", l.card_id);
					map.put("titlepic", l.titlepic);
					map.put("title", l.title);
					map.put("cardtext", l.cardtext);
					map.put("pb", l.remain);
					map.put("remain", l.remain);
					map.put("total", l.total);
					groupData.add(map);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(String content, String requestMessage) {
				// The retry placeholder appears only when no gifts are shown. Tapping it reloads
				// from page 1. A failed load-more steps the page back, so the next pull-up asks for
				// it again.
				if(isLoadMore){
					page--;
				}
				onRefreshComplete();
				showNull();
			}
		});
	}

	public void onRefreshComplete() {
		// Called after every gift response and on a blocked load-more, so it re-enables or
		// disables pull-up from canLoadMore and ends both refresh directions, since callers do not
		// record which one was running.
		prl.setPullLoadEnabled(canLoadMore);
		if (!canLoadMore) {
			// Also shown after a page-1 response when that page is the only one.
			T.toast("没有更多了");
		}
		prl.onPullDownRefreshComplete();
		prl.onPullUpRefreshComplete();
	}

	public void showNull() {
		// The placeholder is shown only when the list holds no rows; its click listener is set
		// again each time, and tapping it repeats a page-1 request.
		if (groupData.isEmpty()) {
			findViewById(R.id.gift_null).setVisibility(View.VISIBLE);
			findViewById(R.id.gift_null).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getGiftData(false);
				}
			});
		} else {
			findViewById(R.id.gift_null).setVisibility(View.GONE);
		}
	}
	
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("dortatec.download".equals(intent.getAction())) {
				Bundle bundle = intent.getExtras();
				// Broadcasts without extras carry no model, so they are ignored.
				if (bundle == null) {
					return;
				}
				DownloadBean receiverModel = (DownloadBean) bundle.getSerializable("model");
				// Progress is applied to the install button only when a download model exists for
				// this page and the broadcast's game id matches it, so downloads of other games do
				// not change this button.
				if(thisModel != null){
					if(receiverModel.getMgameid() == thisModel.getMgameid()){
						downLoadUtil.updateDownloadState(receiverModel, tv_instal,null);
					}
				}
			}
		}
	};
}
