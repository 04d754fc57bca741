/*
 * Drives a game search screen that has four areas over one EditText: a hot-keyword list, a history
 * panel, a live suggestion list and a three-tab result pager. onCreate loads the hot keywords
 * once. The TextWatcher decides which area shows and sends a matching request for each non-blank
 * change. Taps on a suggestion, hot keyword or history row, and the Enter key, all lead to
 * search(). search() stores the term in keyword, rebuilds the result fragments and shows the
 * pager. History lives in FileHelper and is copied into data_history whenever the panel is
 * refreshed.
 */
package com.dortatec.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.bean.SearchKeywordBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.fmt.SearchGameFragment;
import com.dortatec.fmt.SearchGameFragmentGZ;
import com.dortatec.fmt.SearchGameFragmentTZ;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.FileHelper;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGameActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, View.OnFocusChangeListener {

	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private ViewPagerIndicator mIndicator;
	private EditText etSearch;
	private TextView tv_dismiss, tv_cancel_history;
	/**
	 * Hot keywords from the search endpoint, keyed keyword, name, titlepic and client_id; shown by
	 * adapter in lv_serch_home.
	 */
	private ArrayList<HashMap<String, String>> data = null;
	/**
	 * Copy of the stored history, keyed name and client_id, in stored order; MyAdapter reads it
	 * directly.
	 */
	private ArrayList<HashMap<String, String>> data_history = null;
	/**
	 * Live suggestions keyed id and name, replaced wholesale by each requestList response.
	 */
	private List<Map<String, String>> list = null;
	private LinearLayout ll_serch_home, ll_cache;
	private ListView lv, lv_serch_home, lv_serch_history;
	private ImageView iv_delete_edit;
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	/**
	 * Set to true until the first non-blank text is typed. After that, emptying the field shows
	 * history instead of the hot list. Clearing history sets it back to true.
	 */
	private boolean showhome = true;
	private QuickAdapter adapter, listAdapter;
	private MyAdapter adapter_history;
	private LinearLayout ll_search_result;

	private List<String> mDatas = Arrays.asList("游戏", "社区", "帖子");
	public String keyword = null;
	/**
	 * Set in onCreate; search() and onKey use it to reach the focused view's window token.
	 */
	public static SearchGameActivity instance;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_searchgame);
		instance = this;
		StatusBarCompat.compat(instance);
		setLeft(R.drawable.back);
		initView();
		loadData();
		mIndicator.setTabItemTitles(mDatas);
		// A limit of 3 keeps all three result tabs alive while the user swipes between them.
		mViewPager.setOffscreenPageLimit(3);
		mIndicator.setViewPager(mViewPager, 0);
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Called on every search: the keyword is stored first, then three new fragments and a new
	 * pager adapter replace the old ones, so the tabs show the new term.
	 */
	private void initDatas(String key) {
		setKeyword(key);

		SearchGameFragment searchGameFragment = new SearchGameFragment();
		SearchGameFragmentGZ searchGameFragmentGZ = new SearchGameFragmentGZ();
		SearchGameFragmentTZ searchGameFragmentTZ = new SearchGameFragmentTZ();

		mTabContents.clear();
		mTabContents.add(searchGameFragment);
		mTabContents.add(searchGameFragmentGZ);
		mTabContents.add(searchGameFragmentTZ);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabContents.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
	}

	private void initView() {
		data = new ArrayList<HashMap<String, String>>();
		data_history = new ArrayList<HashMap<String, String>>();
		list = New.list();

		ll_search_result = (LinearLayout) findViewById(R.id.ll_search_result);
		ll_search_result.setVisibility(View.GONE);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
		etSearch = (EditText) findViewById(R.id.etSearch);
		tv_dismiss = (TextView) findViewById(R.id.tv_dismiss);
		tv_cancel_history = (TextView) findViewById(R.id.tv_cancel_history);
		ll_serch_home = (LinearLayout) findViewById(R.id.ll_serch_home);
		lv = (ListView) findViewById(R.id.lv);
		ll_cache = (LinearLayout) findViewById(R.id.ll_cache);
		lv_serch_history = (ListView) findViewById(R.id.lv_serch_history);
		lv_serch_home = (ListView) findViewById(R.id.lv_serch_home);
		tv_cancel_history.setOnClickListener(this);

		iv_delete_edit = (ImageView) findViewById(R.id.iv_delete_edit);

		etSearch.addTextChangedListener(watcher);
		etSearch.setOnKeyListener(this);
		etSearch.setOnFocusChangeListener(this);

		tv_dismiss.setOnClickListener(this);
		iv_delete_edit.setOnClickListener(this);

		ll_cache.setVisibility(View.GONE);

		listAdapter = new QuickAdapter(instance, list, R.layout.item_lv_search, new String[] { "name" }, new int[] { R.id.tv });
		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The chosen suggestion is written to history before searching. Clearing the text
				// first fires the watcher with empty text, which hides the suggestion list.
				FileHelper.putGameHistory(list.get(pos).get("id"), list.get(pos).get("name"));
				etSearch.setText("");
				search(list.get(pos).get("name"));
			}
		});

		adapter = new QuickAdapter(instance, data, R.layout.item_gridview_search, new String[] { "name" }, new int[] { R.id.name });
		lv_serch_home.setAdapter(adapter);
		lv_serch_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				etSearch.setText("");
				T.Statistics("seach", "click", "hot");
				search(data.get(position).get("name"));
			}
		});

		adapter_history = new MyAdapter();
		lv_serch_history.setAdapter(adapter_history);
		lv_serch_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println(data_history.get(position).get("name") + "");
				etSearch.setText("");
				T.Statistics("seach", "click", "recent");
				search(data_history.get(position).get("name"));
			}
		});

	}

	private void getHistoryData() {
		JSONArray arr = FileHelper.getGameHistory();
		// A null array means no history is stored, so the list is emptied and the panel hidden. A
		// parse error stops the loop, leaving only the entries read so far.
		if (arr == null) {// 没有记录就跳过
			data_history.clear();
			adapter_history.notifyDataSetChanged();
			ll_cache.setVisibility(View.GONE);
		}else{
			try {
				data_history.clear();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jo = arr.getJSONObject(i);
					String name = jo.optString("name");
					String client_id = jo.optString("id");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", name);
					map.put("client_id", client_id);
					data_history.add(map);
				}
			} catch (Exception e) {
			}
			adapter_history.notifyDataSetChanged();
			if (data_history != null && data_history.size() != 0) {
				ll_cache.setVisibility(View.VISIBLE);
			} else {
				ll_cache.setVisibility(View.GONE);
			}
		}
	}

	private void loadData() {
		new WKHttp().get("https://home.example/api/search").ok(new WKCallback() {

			@Override
			public void onSuccess(String json, int code, String requestMessage) {

				data.clear();
				JSONArray arr;
				try {
					arr = new JSONObject(json).getJSONArray("data");

					// Only the first four entries are read. On a JSONException, the rows read so
					// far stay and the adapter is still notified.
					for (int i = 0; i < 4; i++) {
						JSONObject jo = arr.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						String keyword = jo.optString("keyword");
						String name = jo.optString("name");
						String titlepic = jo.optString("titlepic");
						String client_id = jo.optString("client_id");
						map.put("keyword", keyword);
						map.put("name", name);
						map.put("titlepic", titlepic);
						map.put("client_id", client_id);
						data.add(map);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	TextWatcher	watcher	= new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence cs, int start, int before, int count) {
								String text = String.valueOf(cs);
								// Any edit hides the results, including the setText made inside
								// search(), which is why search() shows ll_search_result again
								// after its setText.
								ll_search_result.setVisibility(View.GONE);
								// For empty text, the hot list appears while showhome is true;
								// otherwise history is reloaded and shown. Non-empty text hides
								// both panels.
								if (text.equals("")) {
									iv_delete_edit.setVisibility(View.GONE);
									if (showhome) {
										ll_serch_home.setVisibility(View.VISIBLE);
									} else {
										getHistoryData();
										ll_serch_home.setVisibility(View.GONE);
									}
								} else {
									iv_delete_edit.setVisibility(View.VISIBLE);
									ll_cache.setVisibility(View.GONE);
									ll_serch_home.setVisibility(View.GONE);
								}

								// All spaces are removed before checking and sending. For example,
								// "a b" requests "ab", and text made only of spaces hides the
								// suggestion list without a request.
								String s = text.replaceAll(" ", "");

								if (s.equals("")) {
									lv.setVisibility(View.GONE);
								} else {
									showhome = false;
									lv.setVisibility(View.VISIBLE);
									requestList(s + "");
								}
							}

							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							@Override
							public void afterTextChanged(Editable s) {

							}
						};

	private void requestList(String s) {
		// Each response clears list and fills it from bean.data, so the list shows only the latest
		// response handled.
		new WKHttp().get("https://home.example/api/search/matching").addParams("keyword", s).ok(new WKCallback() {
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				SearchKeywordBean bean = New.parse(json, SearchKeywordBean.class);
				List<SearchKeywordBean.searchList> keywords = bean.data;
				list.clear();
				for (SearchKeywordBean.searchList item : keywords) {
					Map<String, String> m = New.map();
					m.put("id", String.valueOf(item.id));
					m.put("name", item.name);
					list.add(m);
				}
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delete_edit:
			etSearch.setText("");
			break;
		case R.id.tv_dismiss:
			onBackPressed();
			break;
		// Clears stored history and returns the empty-field state to the hot-keyword list.
		case R.id.tv_cancel_history:
			FileHelper.clearGameHistory();
			showhome = true;
			ll_serch_home.setVisibility(View.VISIBLE);
			ll_cache.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * An empty argument falls back to the trimmed field text, and if that is also empty, nothing
	 * happens.
	 */
	private void search(String temp) {
		if (TextUtils.isEmpty(temp)) {
			temp = etSearch.getText().toString().trim();
			if (TextUtils.isEmpty(temp)) {
				return;
			}
		}
		// Order matters: the fragments get the term first, then setText fires the watcher, which
		// hides the results, and only afterwards is ll_search_result made visible.
		initDatas(temp);
		etSearch.setText(temp);
		T.Statistics("seach", "record", temp);
		ll_search_result.setVisibility(View.VISIBLE);
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(instance.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only ACTION_DOWN of Enter triggers a search, so the matching key-up does not search
		// twice; returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(instance.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			String temp = etSearch.getText().toString().trim();
			search(temp);
			flag = true;
		}
		return flag;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.etSearch:
			if (hasFocus) {
				// After getHistoryData picks a visibility for ll_cache, the next line sets it
				// visible again, and the hot list is hidden.
				getHistoryData();
				ll_cache.setVisibility(View.VISIBLE);
				ll_serch_home.setVisibility(View.GONE);
			}
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data_history.size();
		}

		@Override
		public Object getItem(int position) {
			return data_history.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are recycled through the ViewHolder tag, so the delete listener is set again on
		 * each call to capture the current position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SearchGameActivity.this, R.layout.item_lv_search2, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv);
				holder.iv_history_cancel = (ImageView) convertView.findViewById(R.id.iv_history_cancel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(data_history.get(position).get("name"));

			holder.iv_history_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row position is used as the index into stored history, which works
					// because getHistoryData copies entries in stored order. Reloading afterwards
					// keeps data_history matching the store.
					FileHelper.deleteGameSearchHistory(position);
					getHistoryData();
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView tv_name;
			private ImageView iv_history_cancel;

		}
	}

}
