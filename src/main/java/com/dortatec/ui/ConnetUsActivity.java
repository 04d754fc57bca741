/*
 * Contact screen whose QQ and phone numbers come from text already in the layout, read once in
 * initView. Tapping the QQ row hands the QQ number to T.QQ. Tapping the phone row opens a
 * confirmation dialog, and only button position 0 places a direct call to that number.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.utils.DialogHelper;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

/**
 * 联系我们
 */
public class ConnetUsActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout ll_kf_phone;
	private LinearLayout ll_kf_qq;
	private TextView tv_kf_qq;
	private TextView tv_kf_phone;
	private String kf_qq;
	private String kf_phone;
	private ConnetUsActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_connetus);
		instance = this;
		setTitle("联系我们");
		setLeft(R.drawable.back);
		StatusBarCompat.compat(instance);
		initView();
	}

	private void initView() {
		ll_kf_qq = (LinearLayout) findViewById(R.id.ll_kf_qq);
		ll_kf_phone = (LinearLayout) findViewById(R.id.ll_kf_phone);
		tv_kf_qq = (TextView) findViewById(R.id.tv_kf_qq);
		tv_kf_phone = (TextView) findViewById(R.id.tv_kf_phone);
		// Captured once at startup, so later changes to these TextViews do not change what is used
		// on click.
		kf_qq = tv_kf_qq.getText().toString().trim();
		kf_phone = tv_kf_phone.getText().toString().trim();
		ll_kf_qq.setOnClickListener(this);
		ll_kf_phone.setOnClickListener(this);
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_kf_qq:
			T.QQ(instance,kf_qq);
			break;
		case R.id.ll_kf_phone:
			DialogHelper.ThreeButtonDialog d = new DialogHelper.ThreeButtonDialog(
					instance, "系统提示", "确定", "取消");
			d.setMessage("确认拨打客服电话？");
			d.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {

				@Override
				public void onClick(View v, int position) {
					// Only position 0 starts the call; every other position just closes the
					// dialog.
					if (position == 0) {
						// ACTION_CALL dials at once without opening the dialer, which Android
						// allows only with the CALL_PHONE permission.
						Intent intent = new Intent(
								Intent.ACTION_CALL, Uri
										.parse("tel:" + kf_phone));
						startActivity(intent);
					}
					d.dismiss();
				}
			});
			d.show();
			break;
		default:
			break;
		}

	}
}
