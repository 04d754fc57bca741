/*
 * First step of changing the bound phone number. Tapping tv_get_code requests a code for the
 * number passed in the "item" extra and, on status 1, starts a 60-second countdown on that button.
 * Each second the Timer posts to the UI thread, which sends a message whose arg1 is count before
 * decrementing, and the handler shows it or resets when it reaches 0. tv_next sends the typed
 * captcha, and on success it opens ChangePhoneTwoActivity and finishes.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.bean.GetCodeBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 更换手机号
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Countdown length in seconds.
	 */
	public static final int MAX_TIME = 60;
	private EditText edt_code;
	private TextView tv_get_code, tv_next;
	private int count = MAX_TIME;
	private Timer timer;
	private TimerTask task;
	private String phone;
	private ChangePhoneActivity instance;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Trace: count starts at 60, the first tick shows 60 and count becomes 59; the
				// tick that carries 0 stops the timer, restores count to 60 and re-enables the
				// button.
				if (msg.arg1 == 0) {

					stopLoop();
					count = MAX_TIME;
					tv_get_code.setEnabled(true);
					tv_get_code.setText("重新获取验证码");
				} else {
					tv_get_code.setText("" + count);
				}
				break;
			}
		};
	};

	private void startTime() {
		// Clearing any earlier timer first means a second start never leaves two timers ticking.
		stopLoop();
		task = new TimerTask() {

			@Override
			public void run() {

				// The decrement and send run on the main thread, the same thread the handler uses.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Message msg = Message.obtain();
						msg.what = 0;
						msg.arg1 = count--;
						handler.sendMessage(msg);

					}
				});

			}
		};
		timer = new Timer();
		// First tick after one second, then one every second.
		timer.schedule(task, 1000, 1000);
	}

	private void stopLoop() {
		// With no timer running, only the fields are cleared.
		if (timer != null) {
			timer.purge();
			timer.cancel();
		}
		timer = null;
		task = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_findphone_one);
		instance = this;
		StatusBarCompat.compat(instance);
		setLeft(R.drawable.back);
		setTitle("验证手机号");
		initView();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();

	}

	private void initView() {
		phone = getIntent().getStringExtra("item");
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
			// Disabled before the request so repeated taps send nothing more; it is re-enabled on
			// a failed status or when the countdown ends.
			tv_get_code.setEnabled(false);

			new WKHttp()
					.get("https://home.example/api/captcha_codes")
					.addParams("mobile", phone)
					.addParams("is_verified", true)
					.ok(new WKCallback() {
						@Override
						public void onSuccess(String content, int status, String msg) {
							GetCodeBean code = New.parse(content, GetCodeBean.class);
							if (code.status == 1) {
								startTime();
								T.toast("验证码已发送");
							} else {
								tv_get_code.setEnabled(true);
								T.toast("获取验证码失败");
							}
						}
					});

			break;
		case R.id.tv_next:
			String captcha = edt_code.getText().toString();
			// An empty captcha stops here with a toast, and no request is made.
			if (TextUtils.isEmpty(captcha)) {
				T.toast("验证码不能为空");
				break;
			}

			new WKHttp()
					.get("https://home.example/api/users/mobile/remove")
					.addParams("captcha", captcha).ok(new WKCallback() {
						public void onSuccess(String json, int status, String msg) {
							// Opens ChangePhoneTwoActivity through T.setOnc, then closes this
							// step.
							T.setOnc(1, instance, ChangePhoneTwoActivity.class);
							finish();
						}
					});
			break;
		default:
			break;
		}
	}

}
