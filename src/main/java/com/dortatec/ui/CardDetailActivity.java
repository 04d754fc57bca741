/*
 * Shows one gift-pack card fetched by the card_id passed in the intent, and lets the user share
 * it, claim or scavenge a code, copy a held code, and download or open the linked game. The card
 * info bean cb is set by the loadData response and then read by refreshUI, the share handler and
 * the claim button. thisModel is built in refreshUI only when the game needs downloading, and both
 * the download click and the broadcast receiver use it. The download receiver is registered in
 * onResume and removed in onPause, so progress broadcasts update the button only while the screen
 * is in the foreground.
 */
package com.dortatec.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.bean.CardInfoBean;
import com.dortatec.bean.Card_GetBean;
import com.dortatec.bean.DownloadBean;
import com.dortatec.callback.WKBitmapCallback;
import com.dortatec.callback.WKCallback;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.download.DownLoadUtil;
import com.dortatec.http.WKHttp;
import com.dortatec.service.DownloadService;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.UmengUtil;
import com.dortatec.utils.ViewHelper;
import com.dortatec.utils.WKProgress;

/**
 * @ClassName: 礼包详情界面
 */
public class CardDetailActivity extends BaseActivity implements OnClickListener {

	private ProgressBar pb;
	private TextView title;
	private ImageView titlepic;
	private TextView card_get;
	private TextView cardtext;
	private TextView card_detail_item01;
	private TextView card_detail_item02;
	private TextView card_detail_item03;
	private TextView card_detail_item04;
	/**
	 * Holds this activity as the Context for anonymous callbacks, where the bare word this would
	 * refer to the callback object.
	 */
	private CardDetailActivity instance;
	private TextView card_renum;

	private String card_id;
	private DownLoadUtil downLoadUtil;
	private TextView tv_down;
	private ProgressBar pb_down;
	private UmengUtil umengUtil;
	private TextView tv_foot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_card_detail);
		// instance must be set here because StatusBarCompat and DownLoadUtil on the next lines
		// receive it.
		instance = this;
		StatusBarCompat.compat(instance);
		downLoadUtil = new DownLoadUtil(instance);
		umengUtil = new UmengUtil();
		// initData must run before loadData because it fills card_id, and initView must too,
		// because refreshUI writes into the views that initView binds.
		initData();
		initView();
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("dortatec.download");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		System.out.println("点击右键分享0");
		// cb is set only by the card info response in loadData, so there is nothing to share
		// before it arrives; the share itself waits until the bitmap callback arrives.
		CardInfoBean.Data.Client client = cb == null ? null : cb.data.client;
		if (client != null) {
			System.out.println("点击右键分享1--");
			System.out.println(client.title);
			ViewHelper.getBitmap(client.title, new WKBitmapCallback() {
				@Override
				public void onCall(Bitmap bmp) {
					String share_url = cb.data.share_url;
					String share_content = cb.data.title;
					// The share link and text come from the card data, not the client entry, and
					// the share is typed as "card" with the fetched bitmap.
					umengUtil.setShareParams(instance, share_url, share_content, "card",
							 bmp).Share(instance);
					
					T.Statistics("14", "click", "in_card_detail");
				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result on to umengUtil so that the share flow it started can
		// finish.
		umengUtil.onActivityResult(instance, requestCode, resultCode, data);
	}
	
	private void initData() {
		// card_id is read once here and reused by the info, claim and scavenge requests, including
		// the re-scavenge started from the dialog.
		this.card_id = getIntent().getStringExtra("card_id");
		setTitle("礼包详情");
		setLeft(R.drawable.back);
		setRight(R.drawable.nav_fenxiang);
	}

	private void initView() {
		titlepic = (ImageView) findViewById(R.id.titlepic);
		title = (TextView) findViewById(R.id.title);
		pb = (ProgressBar) findViewById(R.id.pb);
		card_renum = (TextView) findViewById(R.id.card_renum);
		cardtext = (TextView) findViewById(R.id.cardtext);
		card_get = (TextView) findViewById(R.id.card_get);
		tv_down = (TextView) findViewById(R.id.tv_down);
		pb_down = (ProgressBar) findViewById(R.id.pb_down);

		card_detail_item01 = (TextView) findViewById(R.id.card_detail_item01);
		card_detail_item02 = (TextView) findViewById(R.id.card_detail_item02);
		card_detail_item03 = (TextView) findViewById(R.id.card_detail_item03);
		card_detail_item04 = (TextView) findViewById(R.id.card_detail_item04);
		tv_foot = (TextView) findViewById(R.id.tv_foot);
		tv_foot.setVisibility(View.GONE);
		card_get.setOnClickListener(this);
		// This listener routes to onClick, which downloads thisModel; refreshUI replaces it with
		// an open-app listener when the game is installed and current.
		tv_down.setOnClickListener(this);

	}
	
	private void loadData() {
		// The progress indicator shown here is dismissed in both onSuccess and onFail.
		WKProgress.getInstance().show(instance);
		new WKHttp().get("https://api.gamebox.example/api/card/info").addParams("card_id", card_id).ok(new ZWKCallback() {
			
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				WKProgress.getInstance().dismiss();
				// cb is replaced before refreshUI runs, so the UI, share and claim logic all read
				// the latest response.
				cb = New.parse(json, CardInfoBean.class);
				refreshUI();
			}

			@Override
			public void onFail(String content, String requestMessage) {
				WKProgress.getInstance().dismiss();
				T.toast(content);
			}
		});
		
	}
	
	private CardInfoBean cb;

	private void refreshUI() {
		CardInfoBean.Data d= cb.data;
		// 异步加载图片
		ViewHelper.setViewValue(instance, titlepic, d.titlepic);
		title.setText(d.title);
		// The (double) cast keeps the fraction: remain 30 of total 120 gives 0.25 instead of the 0
		// that integer division would give, and the same rounded value feeds both the bar and the
		// label.
		pb.setProgress(T.roundProgress((double)d.remain/d.total));
		card_renum.setText("剩余" + T.roundProgress((double)d.remain/d.total) + "%");
		cardtext.setText(d.client.genre  + "  |  " + d.client.downtotal + "下载");
		card_detail_item01.setText(d.starttime + "至" + d.endtime);
		card_detail_item02.setText("注册会员均可参与");
		card_detail_item03.setText(d.cardtext);
		// howuse arrives as HTML; fromHtml followed by toString keeps only the plain text and
		// drops the tags and styling.
		card_detail_item04.setText(Html.fromHtml(d.howuse).toString());
		System.out.println("CD_KEY：");
		System.out.println(d.code);
		// A held code gives the copy button; otherwise remain decides between scavenge and claim.
		// For example, an empty code with remain 0 shows "淘号", and with remain 5 shows "领取".
		if (d.code == null || TextUtils.isEmpty(d.code)) {
			if (d.remain <= 0) {
				card_get.setText("淘号");
				card_get.setTextColor(Color.WHITE);
				card_get.setBackgroundResource(R.drawable.slt_btn_green);
			} else {
				card_get.setText("领取");
				card_get.setTextColor(Color.BLACK);
				card_get.setBackgroundResource(R.drawable.slt_btn_blue);
			}
		} else {
			card_get.setText("复制");
			card_get.setTextColor(Color.WHITE);
			card_get.setBackgroundResource(R.drawable.slt_btn_blue_copy);
		}
		CardInfoBean.Data.Client data = d.client;
		final String packagename = data.packagename;
		int local_vc = T.getAppVersionCode(instance, packagename);
		// Opens the app only when it is installed and the server versioncode is not newer; with
		// server 12 and local 12 it opens, and with server 13 it goes to the download branch.
		if (T.IsAppInstall(instance, packagename)
				&& data.versioncode <= local_vc) {// 安装并且未更新
			tv_down.setText("打开");
			tv_down.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					T.openApplication(instance, packagename);
				}
			});
		} else {// 未安装or安装更新
			// thisModel is assigned only in this branch, so in the open-app branch it stays at its
			// initial null.
			thisModel = DownloadBean.create(data.name, data.title, "0",
					data.downtotal + "", data.downlink, data.client_id);
			DownloadService.update(instance, thisModel);
		}
	}


	/**
	 * 领取----方法
	 * 
	 */
	public void getCard(String card_id) {
		// The claim response goes to json2Card with isGet true; this callback overrides only
		// onSuccess.
		new WKHttp().get("https://api.gamebox.example/api/card/get").addParams("card_id", card_id).ok(new WKCallback() {
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				json2Card(json, true);
			}
		});
	}

	/**
	 * 淘号
	 * 
	 */
	public void taoCard(String card_id) {
		new WKHttp().get("https://api.gamebox.example/api/card/quest").addParams("card_id", card_id).ok(new WKCallback() {
			@Override
			public void onSuccess(String json, int code, String requestMessage) {

				json2Card(json, false);
			}
		});
	}

	public void json2Card(String json, boolean isGet) {
		// Parses the claim or scavenge response, switches the button to copy style when a code
		// came back, and then shows a dialog with the code and its content text.
		Card_GetBean bean = New.parse(json, Card_GetBean.class);
		final String cdkey = bean.data.code;
		String content = bean.data.content;
		if (!TextUtils.isEmpty(cdkey)) {
			card_get.setText("复制");
			card_get.setTextColor(Color.WHITE);
			card_get.setBackgroundResource(R.drawable.slt_btn_blue_copy);
		}
		final Dialog d = new Dialog(instance, R.style.MyDialog3);
		d.setContentView(R.layout.dialog_gift);
		((TextView) d.findViewById(R.id.code)).setText(cdkey);
		((TextView) d.findViewById(R.id.content)).setText(content);
		// The "tao again" entry is shown only after a scavenge, so a claimed code cannot trigger
		// another scavenge from the dialog.
		if (isGet) {
			((TextView) d.findViewById(R.id.title)).setText("领取成功");
			((TextView) d.findViewById(R.id.tao_again)).setVisibility(View.GONE);
		} else {
			((TextView) d.findViewById(R.id.title)).setText("淘号成功");
			((TextView) d.findViewById(R.id.tao_again)).setVisibility(View.VISIBLE);
		}
		d.findViewById(R.id.copy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the cdkey captured from this particular response, not cb's code.
				T.copyToClipboard(instance, cdkey);
			}
		});

		((TextView) d.findViewById(R.id.tao_again)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				T.toast("再淘一次");
				// The dialog is dismissed before the new request, so each scavenge result opens in
				// its own new dialog.
				d.dismiss();
				taoCard(card_id);
			}
		});
		d.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_down:// 下载
			T.Statistics("08", "click", "libao_detail");
			downLoadUtil.start(thisModel, null);
			break;
		case R.id.card_get:// 领取
			System.out.println("点击领取按钮=" + card_id);
			//判断是否登陆
			if (!T.checkLogin(instance))
			{
				T.Statistics("10", "sign_in_entrance", "from_receive");
				break;
			}else {
				T.Statistics("09", "click", "game_all");
			}
			// Nothing can be claimed before the card info has arrived.
			if (cb == null)
				break;
			String code = cb.data.code;
			// A held code goes through getCard whatever remain is; otherwise remain chooses
			// between scavenge and claim, using the same tests refreshUI used to label the button.
			if (!TextUtils.isEmpty(code)) {
				getCard(card_id);
			} else {
				if (cb.data.remain <= 0) {
					taoCard(card_id);
				} else {
					getCard(card_id);
				}
			}
			break;

		default:
			break;
		}

	}

	private DownloadBean thisModel = null;

	// 下载监听
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("dortatec.download".equals(intent.getAction())) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					DownloadBean receiverModel = (DownloadBean) bundle
							.getSerializable("model");
					// Matching on the game id makes the receiver ignore broadcasts for other
					// downloads, and a null thisModel matches nothing.
					if (thisModel != null
							&& receiverModel.getMgameid() == thisModel
									.getMgameid())
						downLoadUtil.updateDownloadState(receiverModel,
								tv_down, pb_down);
				}
			}
		}
	};

}
