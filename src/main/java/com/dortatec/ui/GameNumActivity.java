/*
 * Shows a paged, pull-to-refresh list of games filtered by a criterion chosen through the starting
 * intent, and keeps each row's download state current. onCreate reads the title and type, builds
 * the list with its footer, and then asks for page 1. Pulling down reloads page 1, and pulling up
 * asks for the next page of 10 while canLoadMore holds. Each successful response rebuilds the row
 * maps in groupData, which the adapter, the item click handler and the broadcast receiver all
 * share. The receiver is registered only between onResume and onPause.
 */
package com.dortatec.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.DownListAdapter;
import com.dortatec.bean.ClientsBean;
import com.dortatec.bean.DownloadBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.download.DownLoadUtil;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.service.DownloadService;
import com.dortatec.utils.Jump;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

/**
 * 游戏栏目
 */
public class GameNumActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>{
	/**
	 * Holds this activity so anonymous listeners and callbacks can use it as a Context.
	 */
	private GameNumActivity instance;
	private PullToRefreshListView lv;
	private ListView mList;
	/**
	 * Selects which intent extra loadData sends as the filter: 0 listType, 1 genre, 2 character, 3
	 * special_id, 4 name. Any other value sends only the paging parameters.
	 */
	private int type=0;
	private String title=null;
	private DownListAdapter adapter;
	/**
	 * Row maps shared by the adapter, the click handler and the receiver; the "model" key of each
	 * row holds its DownloadBean.
	 */
	private List<Map<String,Object>> groupData=null;
	public BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("dortatec.download".equals(action)){
				Bundle bundle=intent.getExtras();
				if(bundle!=null){
					// Each download broadcast that carries a "model" extra is handed, with the
					// rows and the adapter, to downLoadUtil.
					DownloadBean receiverModel=(DownloadBean) bundle.getSerializable("model");
					downLoadUtil.onDownload(receiverModel, groupData, adapter);
				}
			}
			
		}
	};
	private TextView tv_foot;
	private View footer;
	/**
	 * Becomes false once a response reports current >= total; after that a pull-up only closes the
	 * refresh indicators.
	 */
	private boolean canLoadMore=true;
	/**
	 * 1-based page number, reset to 1 on every full reload.
	 */
	public int page=1;
	private DownLoadUtil downLoadUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_plv);
		instance=this;
		StatusBarCompat.compat(instance);
		initData();
		initView();
		loadData(false);
		// The receiver can use this field only after onResume registers it, and onResume runs
		// after onCreate, so the field is set by the time any broadcast arrives.
		downLoadUtil=new DownLoadUtil(instance);
	}

	
	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}
	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		T.Statistics("02", "enter", "in_game_column");
		T.setOnc(instance,SearchGameActivity.class);
	} 
	
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter=new IntentFilter();
		filter.addAction("dortatec.download");
		// Paired with the unregister in onPause, so broadcasts sent while the screen is paused are
		// not received.
		registerReceiver(receiver, filter);
	}
	@Override
	public void onPause() {
		super.onPause();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
	/**
	 * 传过来的数据
	 */
	private void initData() {
		// Without a "type" extra, the default 0 makes loadData filter by listType.
		type=getIntent().getIntExtra("type", 0);
		title=getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(title)){title="游戏列表";}
		/**
		 * 设置标题
		 */
		setTitle(title);
		setLeft(R.drawable.back);
		setRight(R.drawable.nav_dasousuo);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		groupData=New.list();
		lv = (PullToRefreshListView) findViewById(R.id.plv);
		findViewById(R.id.ll_parent).setBackgroundColor(getResColor(R.color.cut_line_gray_new));
		lv.setOnRefreshListener(this);
		mList = lv.getRefreshableView();
		mList.setFocusable(false);
		adapter = new DownListAdapter(instance,groupData);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer view sits after the data rows, so its position is >= groupData.size()
				// and the size check below ignores taps on it.
				if(groupData.size()==0){//判断是否为空
					return ;
				}
				if(position<groupData.size()){
					T.Statistics("06", "enter", "in_clunmn_detail");
					// The id is stored in whatever type l.id has; String.valueOf turns it into the
					// string that Jump.game takes.
					String client_id=String.valueOf(groupData.get(position).get("client_id"));
					Jump.game(instance, client_id);
				}
			}

		});
		/**
		 * 设置尾布局
		 */
		footer = LayoutInflater.from(instance).inflate( R.layout.pull_foot,null);
    	tv_foot=(TextView) footer.findViewById(R.id.tv_foot);
		lv.getRefreshableView().addFooterView(footer);
	}
	/**
	 * Builds the filter from type, moves the page, then requests it. Example: with page 3 loaded,
	 * a pull-up asks for page 4, while a pull-down asks for page 1 and replaces the rows once that
	 * succeeds.
	 */
	private void loadData(boolean isLoadMore) {
		Map<String, Object> map =New.map();
		if(type==0){
			String listType=getIntent().getStringExtra("listType");
			map.put("type", listType);
		}else if(type==1){
			String genre=getIntent().getStringExtra("genre");
			map.put("genre", genre);
		}else if(type==2){
			String character=getIntent().getStringExtra("character");
			map.put("character", character);
		}else if(type==3){
			String special_id=getIntent().getStringExtra("special_id");
			map.put("special_id", special_id);
		}else if(type==4){
			String name=getIntent().getStringExtra("name");
			map.put("name", name);
		}
		if(isLoadMore){
			// No further pages, so no request is made; only the indicators stop and the footer
			// hides.
			if(!canLoadMore){
				onRefreshComplete();
				footer.setVisibility(View.GONE);
				return;
			}
			this.page++;
		}else{
			this.page=1;
		}
			// Requests 10 items per page.
			map.put("page", this.page);
			map.put("items", 10);
		System.out.println("开始请求");
		new WKHttp()
        .get("https://api.example/api/clients") 
        .addParams("map",map)
        .ok(new ZWKCallback() {
			@Override
			public void onSuccess(String content, int code,
					String requestMessage) {
				// The footer is hidden by default and shown only on the last page, carrying the
				// "no more" text.
				footer.setVisibility(View.GONE);
				ClientsBean bean =New.parse(content, ClientsBean.class);
				List<ClientsBean.Data.ClientsList>	list=bean.data.data;
				int current=bean.data.pagination.current;
				int total=bean.data.pagination.total;
				// Example: current 2, total 5 keeps loading enabled; current 5, total 5 turns it
				// off.
				if (current >= total) {
					canLoadMore = false;
					footer.setVisibility(View.VISIBLE);
					tv_foot.setText("没有更多了~");
			    } else {
			    	tv_foot.setText("加载中..");
			        canLoadMore = true;
			    }
			    // Rows are cleared only after a refresh succeeds, so a failed refresh keeps the
			    // old list.
			    if (!isLoadMore) {
			        groupData.clear();
			    }
			    Map<String, Object> map;
			    for (ClientsBean.Data.ClientsList l : list) {
			        map = New.map();
			        map.put("title", l.title);
			        map.put("client_id", l.id);
			        map.put("titlepic", l.titlepic);
			        map.put("content", l.content);
			        map.put("packagename", l.packagename);
			        map.put("versioncode", l.versioncode);
			        // Builds the subtitle from size, genre and the formatted download count,
			        // separated by " | ".
			        map.put("msg", l.size + "  |  " + l.genre + "  |  " + T.TraslateNumber(l.downtotal) + "下载");
			        map.put("hasCard", l.card);
			        map.put("model", DownloadBean.create(l.title, l.titlepic, l.size, l.downtotal + "", l.downlink, l.id));
			        groupData.add(map);
			    }
			    adapter.notifyDataSetChanged();
			    onRefreshComplete();
				// Passes every row's DownloadBean to DownloadService.update, so rows from earlier
				// pages are covered as well as the new ones.
				for (int i = 0; i < groupData.size(); i++) {
					DownloadService.update(instance,(DownloadBean) groupData.get(i).get("model"));
				}
			}
			@Override
			public void onFail(String content, String requestMessage) {
				// A failed load-more steps the page back, so the next pull-up asks for it again.
				if(isLoadMore){
					page--;
				}
				footer.setVisibility(View.GONE);
				onRefreshComplete();
				// Passes the rows and the reload listener to showNull.
				showNull(groupData, nullOClick);
			}
		});
	}
	
	/**
	 * 点击空布局重新加载
	 */
	private View.OnClickListener nullOClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reloads from page 1.
			loadData(false);
		}
	};

	 @Override
	    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	        loadData(false);
	    }
	    @Override
	    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	        loadData(true);
	    }
	    /**
	     * Ends both the pull-down and the pull-up indicator, because either one may be the active
	     * one.
	     */
	    public void onRefreshComplete() {
			lv.onPullDownRefreshComplete();
			lv.onPullUpRefreshComplete();
		}

}
