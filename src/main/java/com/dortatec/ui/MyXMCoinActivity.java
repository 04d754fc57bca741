/*
 * Shows the user's coin balance from the user-info endpoint and opens RechargeActivity from the
 * pay row, reloading the balance when that activity comes back with result code 100 for request
 * code 100.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.bean.UserDetailBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;

public class MyXMCoinActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_coin);
		StatusBarCompat.compat(this);
		setTitle("我的熊猫币");
		setLeft(R.drawable.back);
		initView();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	private RelativeLayout rl_pay;
	private TextView tv_my_coin;

	private void initView() {
		rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
		tv_my_coin = (TextView) findViewById(R.id.tv_my_coin);

		requestUserInfo();

		rl_pay.setOnClickListener(this);
	}

	private void requestUserInfo() {
		new WKHttp().get("https://app.example/api/users/info").ok(new WKCallback() {
			@Override
			public void onSuccess(String content, int code, String requestMessage) {
				UserDetailBean bean = New.parse(content, UserDetailBean.class);
				// The text is set directly from the wallet's coin field of the parsed response.
				tv_my_coin.setText(bean.getData().getWallet().getCoin());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_pay:
				Intent i = new Intent(this, RechargeActivity.class);
				// onActivityResult checks request code 100 together with result code 100; any
				// other result leaves the shown balance as it is.
				startActivityForResult(i, 100);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 100) {
			requestUserInfo();
		}
	}
}
