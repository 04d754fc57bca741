/*
 * Success screen after binding a phone number; it shows the number from the "item" extra. Tapping
 * tv_change opens FindPasswdActivity and closes this screen.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

public class ChangePhoneThreeActivity extends BaseActivity {

	private TextView tv_change;
	private ChangePhoneThreeActivity instance;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_findphone_success);
		instance = this;
		StatusBarCompat.compat(instance);
		setLeft(R.drawable.back);
		setTitle("绑定手机号成功");

		initView();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		// The back arrow acts the same as the system back key.
		onBackPressed();

	}

	private void initView() {
		TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
		// A missing "item" extra leaves the number blank.
		tv_phone.setText(getIntent().getStringExtra("item"));
		tv_change = (TextView) findViewById(R.id.tv_change);
		tv_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				T.setOnc(instance, FindPasswdActivity.class);
				finish();
			}
		});

	}

}
