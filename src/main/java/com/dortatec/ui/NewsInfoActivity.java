/*
 * Shows one news article: it reads the article id, title, type and a show-related flag from the
 * launching intent, fetches the article from the news info endpoint and then fills the header,
 * game card, web body and related list from the parsed bean. onCreate must run initData before
 * initView and loadData, because both read the intent fields it sets. refreshUI runs only from the
 * request's success callback and stores the game client; sharing and opening the game both depend
 * on that stored client. A scroll listener shows a back-to-top button once the page has scrolled
 * past one screen height.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.NewsInfoBean;
import com.dortatec.callback.ScrollViewListener;
import com.dortatec.callback.WKBitmapCallback;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshScrollView;
import com.dortatec.utils.Jump;
import com.dortatec.utils.L;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.UmengUtil;
import com.dortatec.utils.ViewHelper;
import com.dortatec.utils.img.WebImgUtils;
import com.dortatec.view.IScrollView;

import java.util.List;
import java.util.Map;

public class NewsInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView gotop;
	private String newsTitle;
	private TextView news_title;
	private TextView created_at;
	private TextView onclick;
	/**
	 * Parsed response; null until the request succeeds, and read again later by the share action.
	 */
	NewsInfoBean new_Bean;
	/**
	 * Row maps for the related list, keyed by "id", "title", "titlepic", "onclick" and
	 * "created_at"; the adapter binds four of these keys to views, while "id" is used only on item
	 * click.
	 */
	private List<Map<String, Object>> groupData = null;
	private PullToRefreshScrollView scv;
	private QuickAdapter adapter;
	private ListView lv;
	/**
	 * Read from the intent; when false, refreshUI leaves the related list empty.
	 */
	private boolean isShowAbout = true;
	private WebView webview;
	private ImageView game_logo;
	private TextView game_name;
	private TextView other_info;
	private TextView tv_foot;
	private String act_title;
	private String act_id;
	private String type = null;
	private NewsInfoActivity instance;
	private String client_id = null;
	private LinearLayout ll_game;
	/**
	 * Set in refreshUI; the share action does nothing while it is still null.
	 */
	private NewsInfoBean.Data.GameClient client;
	private UmengUtil umengUtil;
	/**
	 * Screen height from T.screensize, used as the scroll threshold for the back-to-top button.
	 */
	private int screenHight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newsinfo);
		instance = this;
		umengUtil = new UmengUtil();
		StatusBarCompat.compat(instance);
		initData();
		initView();
		loadData();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		// Before the response arrives, client is null, so the share button has no effect.
		if (client != null) {
			// client.title is used as an image address; the share starts only after this bitmap
			// callback returns, and it reuses the link and title from new_Bean.
			ViewHelper.getBitmap(client.title, new WKBitmapCallback() {
				@Override
				public void onCall(Bitmap bmp) {
					// 分享
					String gameName = client.name;
					String link = new_Bean.data.data.share_url;
					String title = new_Bean.data.data.title;
					umengUtil.setShareParams(instance, link, gameName, title, bmp).Share(instance);
					T.Statistics("14", "click", "in_news_detail");
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the share helper can finish flows it started through other
		// activities.
		umengUtil.onActivityResult(instance,requestCode, resultCode, data);
	}
	private void initData() {
		act_title = getIntent().getStringExtra("title");
		act_id = getIntent().getStringExtra("id");
		isShowAbout = getIntent().getBooleanExtra("isShowAbout", true);
		type = getIntent().getStringExtra("type");
		// A missing or empty title falls back to a fixed heading.
		if (TextUtils.isEmpty(act_title)) {
			act_title = "新闻详情";
		}
		setTitle(act_title);
		setLeft(R.drawable.back);
		setRight(R.drawable.nav_fenxiang);
	}

	private void initView() {
		scv = (PullToRefreshScrollView) findViewById(R.id.scv);
		gotop = (ImageView) findViewById(R.id.gotop);
		groupData = New.list();
		// The key array and id array are matched by index, so the "titlepic" value is bound to
		// R.id.titlepic, and so on.
		adapter = new QuickAdapter(this, groupData, R.layout.item_msg_one, new String[] { "titlepic", "title", "created_at", "onclick" },
				new int[] { R.id.titlepic, R.id.title, R.id.created_at, R.id.onclick });
		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The "id" value is stored as an Object, and concatenating it with "" turns it
				// into text; the new page keeps this title and type and passes false for the
				// related-list flag.
				String newid = groupData.get(position).get("id") + "";
				Jump.newsInfo(instance, newid, act_title, false,type);
			}
		});
		findViewById(R.id.ll_about).setVisibility(View.VISIBLE);
		ll_game = (LinearLayout) findViewById(R.id.ll_game);
		ll_game.setOnClickListener(this);
		news_title = (TextView) findViewById(R.id.news_title);
		news_title.getPaint().setFakeBoldText(true);
		created_at = (TextView) findViewById(R.id.created_at);
		onclick = (TextView) findViewById(R.id.onclick);
		webview = (WebView) findViewById(R.id.webview);

		game_logo = (ImageView) findViewById(R.id.game_titlepic);
		game_name = (TextView) findViewById(R.id.game_title);
		other_info = (TextView) findViewById(R.id.game_content);
		tv_foot = (TextView) findViewById(R.id.tv_foot);
		tv_foot.setVisibility(View.GONE);

		screenHight = T.screensize(instance).get("h");
		// 滑动监听
		IScrollView isv = (IScrollView) scv.getRefreshableView();
		isv.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(IScrollView scrollView, int x, int y, int oldx, int oldy) {
				// For example, with a screen height of 1920, y = 2000 shows the button and y =
				// 1000 hides it.
				if (y > screenHight) {
					gotop.setVisibility(View.VISIBLE);
				} else {
					gotop.setVisibility(View.GONE);
				}
			}
		});
		gotop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scv.getRefreshableView().smoothScrollTo(0, 0);
			}
		});

	}

	private void loadData() {
		WKHttp p = new WKHttp().get("https://api.example/api/news/info").addParams("news_id", act_id).addParams("items", 5);
		// A type that is null, or the text "null" in any letter case, is left out of the request.
		if (type != null && !type.equalsIgnoreCase("null")) {
			p.addParams("type", type);
		}
		p.ok(new WKCallback() {
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				new_Bean = New.parse(json, NewsInfoBean.class);
				refreshUI();
			}
		});
	}

	private void refreshUI() {
		client = new_Bean.data.client;
		// An empty image address hides the game info block, but the fields below are still filled.
		if (TextUtils.isEmpty(client.title)) {
			findViewById(R.id.rl_the_gameinfo).setVisibility(View.GONE);
		}
		L.w("图片地址为===" + client.title);
		// Concatenation turns the id into text; a null id would become the text "null".
		client_id =  client.client_id+"";
		ViewHelper.setViewValue(instance, game_logo, client.title, 28);
		game_name.setText(client.name);
		other_info.setText(client.genre + " | " + client.onclick);

		NewsInfoBean.Data.WebData data = new_Bean.data.data;
		newsTitle = data.title;
		news_title.setText(data.title);
		created_at.setText(data.created_at);
		onclick.setText(data.onclick);
		String actUrl = "http" + data.webView;
		L.e("网页地址：");
		L.e(actUrl);
		new WebImgUtils().LoadUrl(instance, webview, actUrl, true);

		if (isShowAbout) {
			List<NewsInfoBean.Data.Correlation> datas = new_Bean.data.correlation;
			// The old rows are cleared before refilling, so a repeat response replaces the list
			// rather than adding to it.
			groupData.clear();
			for (NewsInfoBean.Data.Correlation s : datas) {
				Map<String, Object> item = New.map();
				item.put("id", s.id);
				item.put("title", s.title);
				item.put("titlepic", s.titlepic);
				item.put("onclick", String.valueOf(s.onclick));
				item.put("created_at", getTime(String.valueOf(s.created_at)));
				groupData.add(item);
			}
			adapter.notifyDataSetChanged();
		}
		// The footer is hidden in initView and shown only after the content has been filled.
		tv_foot.setVisibility(View.VISIBLE);

	}

	private String getTime(String time) {
		// Returns the text before the first space, so "day time" gives "day"; a value without a
		// space is returned whole.
		return time.split(" ")[0];
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击 游戏标签 跳转到游戏详情
		case R.id.ll_game:
			T.Statistics("06", "enter", "in_information_detail");
			Jump.game(instance, client_id);
			break;
		default:
			break;
		}
	}
	
	
}
