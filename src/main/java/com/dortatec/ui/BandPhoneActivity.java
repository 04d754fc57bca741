/*
 * Binds or changes the user's mobile number through a two-step form: first request an SMS
 * verification code, then submit the number with the code. After a code is sent, a Timer ticks
 * once per second and posts to the Handler. The Handler shows the countdown on the get-code button
 * and re-enables the button when the countdown runs out. The launching intent's "type" extra picks
 * the bind or change endpoint. On success the new number is stored on the cached user and the
 * confirmation screen opens.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.bean.GetCodeBean;
import com.dortatec.bean.User;
import com.dortatec.callback.WKCallback;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定或更换手机号
 *
 */
public class BandPhoneActivity extends BaseActivity implements View.OnClickListener {

	private BandPhoneActivity instance;
	private EditText edt_phone;
	private EditText edt_code;
	private TextView tv_get_code;
	private TextView tv_next;
	private String phone;
	private Timer timer;
	private TimerTask task;
	public static final int MAX_TIME = 60;
	/**
	 * Seconds left in the resend countdown; reset to MAX_TIME once it runs out.
	 */
	private int count = MAX_TIME;
	private String url;

	// 启动定时器
	private void startTime() {
		// Cancels any previous timer first so two countdowns never decrement count at once.
		this.stopLoop();

		this.task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.what = 0;
						// Sends the value before decrementing it. Example: the first tick carries
						// 60 and leaves count at 59, which the handler displays. The display
						// counts down to 0, and the next tick carries 0 while count is already -1,
						// so the handler resets it.
						msg.arg1 = count--;
						handler.sendMessage(msg);
					}
				});
			}
		};
		this.timer = new Timer();
		// First tick after one second, then one every second.
		this.timer.schedule(task, 1000, 1000);
	}

	// 停止定时器
	private void stopLoop() {
		if (this.timer != null) {
			// A cancelled Timer cannot be scheduled again, which is why startTime creates a new
			// one each time.
			this.timer.purge();
			this.timer.cancel();
		}
		this.timer = null;
		this.task = null;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Countdown finished: stop ticking, restore the budget and let the user request a
				// code again.
				if (msg.arg1 == 0) {
					stopLoop();
					count = MAX_TIME;
					tv_get_code.setEnabled(true);
					tv_get_code.setText("重新获取验证码");
				} else {
					tv_get_code.setText(count + "");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bindphone);
		instance = this;
		StatusBarCompat.compat(instance);
		setLeft(R.drawable.back);
		setTitle("绑定手机号");
		initView();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	private void initView() {
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_code = (EditText) findViewById(R.id.edt_code);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		tv_get_code.setOnClickListener(this);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			phone = edt_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				T.toast("手机号不能为空");
			} else if (!T.isMobileNO(phone)) {
				T.toast("手机号码格式不正确");
			} else {
				// Disabled while the request is out so repeated taps don't send several codes.
				// Each failure path re-enables it, and on success it stays disabled until the
				// countdown ends.
				tv_get_code.setEnabled(false);
				new WKHttp().get("https://app.example/api/captcha_codes").addParams("mobile", phone).addParams("is_verified", false).ok(new WKCallback() {
					@Override
					public void onSuccess(String content, int code, String requestMessage) {
						GetCodeBean bean = New.parse(content, GetCodeBean.class);
						if (bean.status == 1) {
							startTime();
							T.toast("验证码已发送");
						} else {
							tv_get_code.setEnabled(true);
							T.toast("获取验证码失败");
						}
					}

					@Override
					public void onFail(String content, String requestMessage) {
						super.onFail(content, requestMessage);
						T.toast(content);
						tv_get_code.setEnabled(true);
					}
				});
			}
			break;
		case R.id.tv_next:
			phone = edt_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				T.toast("手机号不能为空");
			} else if (!T.isMobileNO(phone)) {
				T.toast("手机号码格式不正确");
			} else {
				String captcha = edt_code.getText().toString();
				if (TextUtils.isEmpty(captcha)) {
					T.toast("验证码不能为空");
				} else {
					// Expects the launching intent to carry "type": "new" selects the binding
					// endpoint, and any other value selects the change endpoint.
					if(getIntent().getStringExtra("type").equals("new")){
						url = "https://app.example/api/users/mobile/banding";
					}else{
						url = "https://app.example/api/users/mobile/change";
					}
					new WKHttp().get(url)
							.addParams("mobile", phone).addParams("captcha", captcha).ok(new ZWKCallback() {
								@Override
								public void onSuccess(String content, int code, String requestMessage) {
									Intent intent = new Intent(BandPhoneActivity.this, ChangePhoneThreeActivity.class);
									intent.putExtra("item", phone);
									// Updates the cached user's mobile so other screens see the
									// new number without fetching it again.
									User.getUserInfo().mobile = phone;
									startActivity(intent);
									finish();
								}

								@Override
								public void onFail(String content, String requestMessage) {
									T.toast(content);
								}
							});
				}
			}
			break;
		}
	}
}
