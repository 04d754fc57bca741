/*
 * Builds the category screen. One request fetches the genre list, and each genre then gets a row
 * and its own request for up to 10 games. A genre row is added to ll_content only when its game
 * request succeeds with a non-empty list, so a genre without games shows no row. The "more" link
 * opens GameTypeListActivity with the genre name, and a game cell opens GameDetailActivity. Both
 * are started with request code 100, and a result code of 100 closes this screen.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.GameTypeBean;
import com.dortatec.bean.GameTypeListBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

/** 
 * 游戏分类
 */
public class GameTypeActivity extends BaseActivity {
	/**
	 * Made visible when the genre request returns a status other than 1 or an empty list.
	 */
	private LinearLayout layout_null;
	private LinearLayout ll_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_game_type);
		StatusBarCompat.compat(this);
		setTitle("分类");
		setLeft(R.drawable.back);
		setRight(R.drawable.nav_dasousuo);
		initView();
		requestType();
	}

	/**
	 * 请求游戏分类
	 */
	private void requestType() {
		new WKHttp().//
			get("https://api.example/api/category/genres")//
			.ok(new WKCallback() {
				@Override
				public void onSuccess(String json, int code,
						String requestMessage) {
					System.out.println("json"+json);
					GameTypeBean bean = New.parse(json,
							GameTypeBean.class);
					if (bean.status == 1) {
						if (bean.getData() != null&&bean.getData().size()>0) {
							layout_null.setVisibility(View.GONE);
							for (final GameTypeBean.GemaTypeList l : bean.getData()) {
							// Inflated without a parent; the row stays detached until requestGame
							// succeeds for it.
							LinearLayout item=	(LinearLayout) LayoutInflater.from(GameTypeActivity.this).inflate(R.layout.item_game_type_comment, null);
								TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
								TextView tv_new_more = (TextView) item.findViewById(R.id.tv_new_more);
								tv_name.setText(l.getName());
								tv_new_more.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent=new Intent(GameTypeActivity.this,GameTypeListActivity.class);
										// GameTypeListActivity treats any title other than "new"
										// or "hot" as a genre filter.
										intent.putExtra("title",l.getName());
										startActivityForResult(intent,100);
									}
								});
								requestGame(item,l.getName());
							}
						}else{layout_null.setVisibility(View.VISIBLE);}
					}else{layout_null.setVisibility(View.VISIBLE);}
				}
			});
	}
	/**
	 * 请求该分类下的游戏
	 */
 
	private void requestGame(final LinearLayout view,String name) {
		new WKHttp()//
		.get("https://api.example/api/clients")//
		.addParams("genre", name)//
		.addParams("items", 10)//
		.ok(new WKCallback() {

			@Override
			public void onSuccess(String json, int code,
					String requestMessage) {
				System.out.println("json2 :"+json);
				GameTypeListBean bean = New.parse(json,
						GameTypeListBean.class);
				final List<Map<String, Object>> groupData=New.list();
				// Both early returns leave the row detached, so it never appears.
				if (bean.status == 1) {
					if (bean.getData().getData() != null&&bean.getData().getData().size()>0) {
						Map<String,Object> m;
						for (final GameTypeListBean.Data.GameList l : bean.getData().getData()) {
							m=New.map();
							m.put("titlepic",l.getTitlepic());
							m.put("title",l.getTitle());
							m.put("genre",l.getGenre());
							m.put("id", l.getId());
							groupData.add(m);
						}
					}else{
						return;
					}
				}else{return;}
				GridView gv_content=(GridView) view.findViewById(R.id.gv_content);
				// The key array and the view id array are parallel: titlepic, title and genre map
				// to their views by index.
				QuickAdapter adapter=new QuickAdapter(GameTypeActivity.this,
						groupData,R.layout.item_gv_faxian_game, new String[]{"titlepic","title","genre"}, new int[]{R.id.titlepic,R.id.title,R.id.genre});
				gv_content.setAdapter(adapter);
				gv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i=new Intent(GameTypeActivity.this,GameDetailActivity.class);
						i.putExtra("client_id",(String) groupData.get(position).get("id"));
						startActivityForResult(i, 100);
						T.Statistics("game_detail", "enter", "in_classification");
					}
				});
				// The grid is sized before the row is attached.
				setGridView(groupData.size(),gv_content);
				ll_content.addView(view);
			}
		});
	}
	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}
	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		T.Statistics("seach", "enter", "in_classification");
		startActivity(new Intent(this,SearchGameActivity.class));
	}

	private void initView() {
		layout_null = (LinearLayout) findViewById(R.id.null_layout);
		ll_content=(LinearLayout) findViewById(R.id.ll_content);
	}
	/**
	 * Lays all games out as a single horizontal row with as many columns as there are games.
	 * Example: 5 games at density 2.0 give a width of 5*(100+4)*2 = 1040 px, with each column 200
	 * px wide.
	 */
	public void setGridView(int size,GridView gv) {  
	    // 每个列的宽
	    int columnWidth = 100; 
	    DisplayMetrics dm = new DisplayMetrics();   
	    getWindowManager().getDefaultDisplay().getMetrics(dm);     
	    float density = dm.density;// 屏幕密度（0.75 / 1.0 / 1.5）
	    
	    //计算grivview宽度
	    int gridviewWidth = (int) (size* (columnWidth + 4) * density);  
	    int itemWidth = (int) (columnWidth * density);  
	    //设置grivviw 高度  宽度
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(gridviewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    gv.setLayoutParams(layoutParams);  
	    gv.setColumnWidth(itemWidth);  
	    gv.setHorizontalSpacing(3);
	    gv.setNumColumns(size);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GameTypeListActivity returns 100 when its detail screen returns 100, so the close passes
		// back through to this screen.
		if(requestCode==100&&resultCode==100){
			finish();
		}
	}
}
