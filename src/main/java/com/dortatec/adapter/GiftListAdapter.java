/*
 * Binds a list of gift-card rows, each a string-keyed map, into the item_card layout, and turns
 * the button on each row into one of three actions. Pressing it calls getCard or taoCard, which
 * check login and then send a GET with the card_id. A successful reply goes to json2Card, which
 * parses a Card_GetBean and shows the returned code in a dialog. The adapter reads groupData on
 * every getView, so the caller owns that list, and call is notified only after a successful
 * getCard.
 */
package com.dortatec.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.bean.Card_GetBean;
import com.dortatec.callback.SimpleCallback;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.New;
import com.dortatec.utils.T;
import com.dortatec.utils.ViewHelper;

import java.util.List;
import java.util.Map;

/**
 * List adapter whose rows and click handlers are all driven by the shared groupData maps.
 */
public class GiftListAdapter extends BaseAdapter {
	public Activity ctx;
	public List<Map<String, Object>> groupData;
	/**
	 * Receives the row position after each successful getCard reply, before the result dialog is
	 * built.
	 */
	public SimpleCallback call;

	public GiftListAdapter(Activity act, List<Map<String, Object>> data,
			SimpleCallback call) {
		ctx = act;
		groupData = data;
		this.call = call;
	}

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
		// The position doubles as the id, so ids are stable only while groupData is not reordered.
		return position;
	}

	/**
	 * Each row's map must hold Integer values under "renum", "pb" and "total", because they are
	 * cast and unboxed; a missing key or another type throws. Other keys are turned into text with
	 * + "", so a missing one becomes the text "null".
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View view = convertView;
		// Inflates and caches the child views only for a new row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_card, null);

			holder = new ViewHolder();

			holder.titlepic = (ImageView) view.findViewById(R.id.titlepic);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.pb = (ProgressBar) view.findViewById(R.id.pb);
			holder.cardtext = (TextView) view.findViewById(R.id.cardtext);
			holder.card_renum = (TextView) view.findViewById(R.id.card_renum);
			holder.card_get = (TextView) view.findViewById(R.id.card_get);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final int renum = (Integer) groupData.get(position).get("renum");
		// String.valueOf turns a missing "code" into the text "null", which the branch below
		// treats as "no code yet".
		final String code = String.valueOf(groupData.get(position).get("code"));
		final String card_id = groupData.get(position).get("card_id") + "";
		String reper = groupData.get(position).get("reper") + "";
		String titlepic = groupData.get(position).get("titlepic") + "";
		String title = groupData.get(position).get("title") + "";

		int pb = (Integer) groupData.get(position).get("pb");
		String cardtext = groupData.get(position).get("cardtext") + "";

		// The progress bar's maximum is set before its value, so pb is measured against this row's
		// "total".
		holder.pb.setMax((Integer) groupData.get(position).get("total"));

		ViewHelper.setViewValue(ctx, holder.titlepic, titlepic, 28);
		ViewHelper.setViewValue(ctx, holder.title, title);
		ViewHelper.setViewValue(ctx, holder.pb, pb);
		ViewHelper.setViewValue(ctx, holder.cardtext, cardtext);
		// Builds the remaining-share label; for example, a "reper" of 35 shows "剩余35%".
		ViewHelper.setViewValue(ctx, holder.card_renum, "剩余" + reper + "%");
		// 点击复制
		if (code != null && !code.equalsIgnoreCase("null")) {
			// A real code means the card is already held: blue copy button with white "复制" text,
			// which still calls getCard.
			holder.card_get
					.setBackgroundResource(R.drawable.slt_btn_blue_copy);
			holder.card_get.setText("复制");
			holder.card_get.setTextColor(Color.WHITE);
			holder.card_get.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getCard(position, card_id);
				}
			});
		} else if (renum == 0) {
			// No code and renum 0 selects the green "淘号" button, which calls taoCard instead of
			// getCard.
			holder.card_get.setBackgroundResource(R.drawable.slt_btn_green);
			holder.card_get.setText("淘号");
			holder.card_get.setTextColor(Color.WHITE);
			holder.card_get.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					taoCard(position, card_id);
				}
			});
		} else {
			// Otherwise the card can be claimed: blue "领取" button with black text calling getCard.
			// All three branches set a listener, so a recycled row never keeps the previous row's
			// handler.
			holder.card_get.setBackgroundResource(R.drawable.slt_btn_blue);
			holder.card_get.setText("领取");
			holder.card_get.setTextColor(Color.BLACK);
			holder.card_get.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getCard(position, card_id);
				}
			});
		}
		return view;
	}

	/**
	 * Caches the six child views of one row so that getView does not call findViewById again on
	 * recycled rows.
	 */
	static class ViewHolder {

		ImageView titlepic;
		TextView title;
		ProgressBar pb;
		TextView cardtext;
		TextView card_renum;
		TextView card_get;
	}

	/**
	 * Returns at once when T.checkLogin reports no login; otherwise requests the card and, on
	 * success, notifies call and then opens the result dialog with isGet true.
	 */
	public void getCard(final int position, final String card_id) {
		if (!T.checkLogin(ctx))
			return;

		new WKHttp().get("https://gifts.example/api/card/get").addParams("card_id", card_id)
				.ok(new WKCallback() {

					@Override
					public void onSuccess(String json, int code,
							String requestMessage) {
						call.onCall(position);
						json2Card(position, card_id, json, true);
					}
				});

	}

	/**
	 * Same login gate as getCard, but it hits the quest endpoint, does not notify call and opens
	 * the dialog with isGet false.
	 */
	public void taoCard(final int position, final String card_id) {
		if (!T.checkLogin(ctx))
			return;

		new WKHttp().get("https://gifts.example/api/card/quest").addParams("card_id", card_id)
				.ok(new WKCallback() {

					@Override
					public void onSuccess(String json, int code,
							String requestMessage) {
						json2Card(position, card_id, json, false);
					}
				});

	}

	/**
	 * Shows the claimed or found code in a dialog. isGet picks the title and hides the tao_again
	 * button; otherwise the button is shown.
	 */
	public void json2Card(final int position, final String card_id,
			String json, boolean isGet) {
		System.out.println("领取礼包的json：");
		System.out.println(json);

		// bean.data is read without a check, so a reply without a data object throws here.
		Card_GetBean bean = New.parse(json, Card_GetBean.class);
		final String cdkey = bean.data.code;
		String content = bean.data.content;

		final Dialog d = new Dialog(ctx, R.style.MyDialog3);
		d.setContentView(R.layout.dialog_gift);

		((TextView) d.findViewById(R.id.code)).setText(cdkey);
		((TextView) d.findViewById(R.id.content)).setText(content);

		if (isGet) {
			((TextView) d.findViewById(R.id.title)).setText("领取成功");
			((TextView) d.findViewById(R.id.tao_again)).setVisibility(View.GONE);
		} else {
			((TextView) d.findViewById(R.id.title)).setText("淘号成功");
			((TextView) d.findViewById(R.id.tao_again))
					.setVisibility(View.VISIBLE);
		}

		// The copy button puts the code shown in the dialog on the clipboard.
		d.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				T.copyToClipboard(ctx, cdkey);

			}
		});
		d.findViewById(R.id.tao_again).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes this dialog before requesting another code, so a success opens a
						// fresh dialog rather than stacking on this one.
						d.dismiss();
						taoCard(position, card_id);
					}
				});
		d.show();
	}
}
