/*
 * Shows the posts returned for the current user (the my=1 query) in a pull-to-refresh list, ten
 * per page, and lets the user select and delete them. A pull-down calls requestList(false), which
 * resets to page 1 and replaces groupData. A pull-up calls requestList(true), which moves to the
 * next page while canLoadMore holds. Each post becomes a string map, and setViewValue binds the
 * content, image, avatar and checkbox views from it. The right title button toggles isClear, an
 * edit mode in which clearTZ collects the checked tids; the delete label then sends one delete
 * request per tid in turn, using i as the cursor, and reloads page 1.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.BaseBean;
import com.dortatec.bean.MyCollectTZBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.utils.New;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyCardActivity extends BaseActivity implements AdapterView.OnItemClickListener, QuickAdapter.ViewBinder, View.OnClickListener {

	private ListView mListView;
	private QuickAdapter adapter;
	/**
	 * Rows for the adapter, one map per post; a row's index equals its list position, which
	 * setViewValue and onItemClick both rely on.
	 */
	private List<Map<String, String>> groupData;
	private PullToRefreshListView plv;
	/**
	 * Page number, starting at 1: reset to 1 on refresh, raised before a load-more request, and
	 * stepped back when a load-more gets a status other than 1.
	 */
	private int page = 1;
	/**
	 * Becomes false once a page returns fewer than 10 posts or a request fails; it gates pull-up
	 * loads and feeds setScrollLoadEnabled in onRefreshComplete.
	 */
	private boolean canLoadMore = true;
	/**
	 * Passed to setPullRefreshEnabled; nothing in this class changes it from true.
	 */
	private boolean canReflash = true;
	private MyCardActivity instance;
	/**
	 * Tids of the checked posts; delete requests go out in the order the posts were checked.
	 */
	private List<String> clearTZ;

	/**
	 * Edit mode: while true, checkboxes are shown and row taps toggle them instead of opening the
	 * post.
	 */
	private boolean isClear =false;
	private TextView tv_clear_tz;
	private LinearLayout layout_null;
	/**
	 * Index into clearTZ of the delete request in flight; it goes back to 0 when a batch ends.
	 */
	private int i = 0;

	@Override
	protected  void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_tz);
		instance = this;
		setTitle("我的帖子");
		setLeft(R.drawable.back);

		StatusBarCompat.compat(instance);

		init();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		// Toggles edit mode; notifyDataSetChanged rebinds every row so setViewValue shows or hides
		// each checkbox to match isClear.
		if(isClear){
			isClear = false;
			setRight("编辑");
			tv_clear_tz.setVisibility(View.GONE);
		}else{
			setRight("取消");
			isClear = true;
			tv_clear_tz.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	private void init() {
		groupData = New.list();
		clearTZ = New.list();
		// Keys and ids pair by index. The last id, the checkbox, is paired with the key name
		// again, and setViewValue binds it from clearTZ rather than from that value.
		adapter = new QuickAdapter(this, groupData, R.layout.item_lv_tz_my,
				new String[]{"intrpic", "name", "time", "see_num", "pl_num", "title", "content", "iv_1", "iv_2", "iv_3", "name"},
				new int[]{R.id.intrpic, R.id.tv_name, R.id.tv_time, R.id.tv_see_num, R.id.tv_pl_num, R.id.tv_title, R.id.tv_content, R.id.iv_tz_1, R.id.iv_tz_2, R.id.iv_tz_3,R.id.isCheck});
		adapter.setViewBinder(this);
		layout_null = (LinearLayout) findViewById(R.id.null_layout);
		tv_clear_tz = (TextView) findViewById(R.id.tv_clear_tz);

		plv = (PullToRefreshListView) findViewById(R.id.plv);
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestList(true);
			}
		});
		mListView = plv.getRefreshableView();
		mListView.setOnItemClickListener(this);
		tv_clear_tz.setOnClickListener(this);
		mListView.setDivider(new ColorDrawable(0xffececec));
		mListView.setDividerHeight(T.px2dip(48));
		mListView.setAdapter(adapter);

		// Starts the first load through the pull-down refresh rather than a direct requestList
		// call.
		plv.doPullRefreshing(true, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode a tap only flips the row's checkbox; the listener set in setViewValue then
		// updates clearTZ.
		if(isClear){
			CheckBox cb = (CheckBox) view.findViewById(R.id.isCheck);
			if(cb.isChecked()){
				cb.setChecked(false);
			}else{
				cb.setChecked(true);
			}
		}else{
			// Outside edit mode, a tap opens the post, passing its tid as the id extra.
			Intent i = new Intent(this, SqWebViewActivity.class);
			i.putExtra("id", groupData.get(position).get("tid"));
			i.putExtra("type", "tz");
			startActivity(i);
		}
	}

	/**
	 * For load-more it returns early when canLoadMore is false, only settling the refresh UI;
	 * otherwise it raises page before the request, so page 2 follows page 1. A refresh resets page
	 * to 1 and turns load-more back on.
	 */
	private void requestList(final boolean isLoadMore) {
		if (isLoadMore) {
			if (!canLoadMore) {
				onRefreshComplete();
				return;
			}
			page++;
		} else {
			page = 1;
			canLoadMore = true;
		}

		// Asks for 10 items per page; the check below uses the same 10 to detect the last page.
		new WKHttp()
				.get("https://app.example/api/postget")
				.addParams("my", "1")
				.addParams("items", 10)
				.addParams("page", page)
				.ok(new ZWKCallback() {
					@Override
					public void onSuccess(String content, int code, String requestMessage) {
						MyCollectTZBean bean = New.parse(content, MyCollectTZBean.class);
						if (bean.status == 1) {
							// A refresh clears the old rows only once the response arrives, so
							// they stay visible while the request runs.
							if (!isLoadMore) {
								groupData.clear();
							}
							// A short page marks the end: for example, 7 posts on page 3 set
							// canLoadMore to false, and the next pull-up does nothing. A page of
							// exactly 10 leaves it true, so one more request is made.
							if (bean.getData().getData().size() < 10) {
								canLoadMore = false;
							}

							for (MyCollectTZBean.Data.SqCollectTZInfo info : bean.getData().getData()) {

								Map<String, String> map = new HashMap();
								map.put("intrpic", info.getAvatar());
								// Uses the user id as the display name when the nickname is null
								// or empty.
								if (TextUtils.isEmpty(info.getNickname())) {
									map.put("name", info.getUser_id());
								} else {
									map.put("name", info.getNickname());
								}
								map.put("time", info.getT_add_date());
								map.put("see_num", info.getShow_num());
								map.put("pl_num", "评论 " + info.getComment_num());
								map.put("title", info.getTitle());
								map.put("tid", info.getTid());
								map.put("uid", info.getUser_id());

								// Image tags are stripped from the content; pictures appear only
								// through the iv_1 to iv_3 slots.
								map.put("content", regxpForImgTag(info.getContent()));

								map.put("zan_num", info.getFabulous_num());

								// Fills iv_1 to iv_3 from the first three image URLs, with an
								// empty string marking a slot to hide. Only the first missing slot
								// gets that empty string: a single image sets iv_1 and iv_2 = ""
								// but leaves iv_3 unset, and setViewValue reads that as null,
								// which TextUtils.isEmpty also treats as empty.
								if (info.getImages() != null && info.getImages().size() >= 1) {
									map.put("iv_1", info.getImages().get(0));
									if (info.getImages().size() >= 2) {
										map.put("iv_2", info.getImages().get(1));
										if (info.getImages().size() >= 3) {
											map.put("iv_3", info.getImages().get(2));
										} else {
											map.put("iv_3", "");
										}
									} else {
										map.put("iv_2", "");
									}
								} else {
									map.put("iv_1", "");
								}
								groupData.add(map);
							}
							adapter.notifyDataSetChanged();
							// On success the right button gets the edit label back and the empty
							// layout is hidden.
							setRight("编辑");
							layout_null.setVisibility(View.GONE);
							onRefreshComplete();
						} else {
							// On a status other than 1, a load-more steps page back so the same
							// page is asked for next time; groupData is left as it was.
							if (isLoadMore) {
								page--;
							}
							T.toast(bean.info);
							onRefreshComplete();
						}
					}

					@Override
					public void onFail(String content, String requestMessage) {
						// After a failure pull-up stays disabled until the next pull-down and the
						// empty layout is shown. A failed refresh also empties the list.
						if (!isLoadMore) {
							groupData.clear();
							adapter.notifyDataSetChanged();
						}
						setRight("");
						canLoadMore = false;
						onRefreshComplete();
						layout_null.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public boolean setViewValue(View parent, View view, final Object data, final int position) {
		if (view.getId() == (R.id.tv_content)) {
			final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			// Renders the stripped HTML content as styled text.
			tv_content.setText(Html.fromHtml(groupData.get(position).get("content")));
			return true;
		} else if(view.getId() == R.id.iv_tz_1) {
			ImageView iv_1 = (ImageView) view.findViewById(R.id.iv_tz_1);
			// Each slot is shown or hidden explicitly on every bind, so a reused row view never
			// keeps a slot's earlier state.
			if (!TextUtils.isEmpty(groupData.get(position).get("iv_1"))) {
				iv_1.setVisibility(View.VISIBLE);
				PictureUtils.setImgByUrl(groupData.get(position).get("iv_1"), iv_1, 0);
			} else {
				iv_1.setVisibility(View.GONE);
			}
			return true;
		}else if(view.getId() == R.id.iv_tz_2) {
			ImageView iv_2 = (ImageView) view.findViewById(R.id.iv_tz_2);
			if (!TextUtils.isEmpty(groupData.get(position).get("iv_2"))) {
				iv_2.setVisibility(View.VISIBLE);
				PictureUtils.setImgByUrl(groupData.get(position).get("iv_2"), iv_2, 1);
			} else {
				iv_2.setVisibility(View.GONE);
			}
			return true;
		}else if(view.getId() == R.id.iv_tz_3) {
			ImageView iv_3 = (ImageView) view.findViewById(R.id.iv_tz_3);
			if (!TextUtils.isEmpty(groupData.get(position).get("iv_3"))) {
				iv_3.setVisibility(View.VISIBLE);
				PictureUtils.setImgByUrl(groupData.get(position).get("iv_3"), iv_3, 2);
			} else {
				iv_3.setVisibility(View.GONE);
			}
			return true;
		}else if(view.getId() == R.id.intrpic) {
			ImageView intrpic = (ImageView) view.findViewById(R.id.intrpic);
			// With no avatar URL, the default head drawable is shown.
			if (TextUtils.isEmpty(groupData.get(position).get("intrpic"))) {
				intrpic.setImageResource(R.drawable.nav_default_head);
			} else {
				PictureUtils.setImgByUrl(groupData.get(position).get("intrpic"), intrpic, position % 5);
			}
			return true;
		}else if(view.getId() == R.id.isCheck){
			CheckBox check = (CheckBox) view.findViewById(R.id.isCheck);
			// Which posts are selected is kept in clearTZ by tid: added on check, removed on
			// uncheck. A recycled box drops its old row's listener, then shows this row's state.
			check.setOnCheckedChangeListener(null);
			check.setChecked(clearTZ.contains(groupData.get(position).get("tid")));
			// Visibility follows isClear on every bind; this is how notifyDataSetChanged in
			// onRightClick shows or hides all boxes at once.
			if(isClear){
				check.setVisibility(View.VISIBLE);
			}else{
				check.setVisibility(View.GONE);
			}

			// position is captured as final, so this listener always adds or removes the tid of
			// the row it was bound for.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						clearTZ.add(groupData.get(position).get("tid"));
					}else{
						clearTZ.remove(groupData.get(position).get("tid"));
					}
				}
			});
			return true;
		}
		return false;
	}


	/**
	 * 刷新完毕
	 */
	public void onRefreshComplete() {
		/** 公开函数：setScrollLoadEnabled设置加载更多是否可用，true允许加载更多，false禁止 */
		plv.setScrollLoadEnabled(canLoadMore);
		/** 公开函数：setPullRefreshEnabled设置刷新是否可用，true允许刷新，false禁止 */
		plv.setPullRefreshEnabled(canReflash);

		// Both complete calls run whatever the direction, so one method serves refresh, load-more
		// and the early return in requestList.
		plv.onPullDownRefreshComplete();
		plv.onPullUpRefreshComplete();
	}

	/**
	 * 去除文章中的图片标签。
	 *
	 * @param result 文章Html代码
	 * @return 去掉图片标签后的Html代码，输入为空时返回空字符串
	 */
	public String regxpForImgTag(String result) {

		if (!TextUtils.isEmpty(result)) {
			// Matches an img tag that has whitespace and at least one attribute, up to the first
			// closing bracket, such as <img src="a.png">; a bare <img> is not matched.
			String regxpForImgTag = "<img\\s[^>]+>";

			Pattern pattern = Pattern.compile(regxpForImgTag);
			Matcher matcher = pattern.matcher(result);
			while (matcher.find()) {
				String temp = matcher.group();  // 取得匹配到的内容
				// String.replace removes every copy of the matched tag at once. The matcher keeps
				// walking the original string, so a later find of the same tag replaces nothing
				// new.
				result = result.replace(temp, "");
			}
			return result;
		} else {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		// Only the delete label is routed here.
		switch (v.getId()){
			case R.id.tv_clear_tz:
				deletTZ();
				break;
		}
	}

	/**
	 * 逐个删除选中的帖子，全部完成后刷新列表
	 */
	private void deletTZ() {
		// With nothing selected, only a toast is shown and no request is sent.
		if(clearTZ.size() == 0){
			T.toast("没有选中需要删除的帖子");
		}else{
			// Sends the delete for clearTZ.get(i). Each success that is not the last raises i and
			// calls deletTZ again, so requests go out one at a time in selection order. With 3
			// tids, the successes at i=0 and i=1 recurse and the one at i=2 ends the batch.
			new WKHttp()
					.get("https://app.example/api/delpost")
					.addParams("tid",clearTZ.get(i))
					.ok(new ZWKCallback() {
						@Override
						public void onSuccess(String content, int code, String requestMessage) {
							BaseBean bean = New.parse(content, BaseBean.class);
							if(i < clearTZ.size() -1){
								i++;
								deletTZ();
							}else{
								// Only the last response's status decides the outcome. Status 1
								// reloads page 1 and leaves edit mode; any other status shows the
								// server message and stays in edit mode.
								if (bean.status == 1) {
									T.toast("删除成功");
									requestList(false);
									isClear = false;
									setRight("编辑");
									tv_clear_tz.setVisibility(View.GONE);
								} else{
									T.toast(bean.info);
								}
								// The selection and the cursor are reset in both cases, so the
								// next batch starts empty at index 0.
								clearTZ.clear();
								i = 0;
							}
						}
						@Override
						public void onFail(String content, String requestMessage) {
							T.toast(content);
							// Any failed request ends the batch, drops the selection, leaves edit
							// mode and reloads page 1.
							clearTZ.clear();
							i = 0;
							requestList(false);
							isClear = false;
							setRight("编辑");
							tv_clear_tz.setVisibility(View.GONE);
						}
					});
		}
	}
}
