/*
 * Requests an SMS verification code for a mobile number through WKHttp. When the reply's status is
 * 1, the given button is disabled and counts down 60 seconds before it is enabled again.
 */
package com.dortatec.http;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.dortatec.callback.WKCallback;
import com.dortatec.utils.T;

import org.json.JSONObject;

public class YZCode {

	public Activity ctx;

	public YZCode(Activity act) {
		this.ctx = act;
	}

	public void send(String mobile, String is_verified, final TextView btn) {
		// An empty number is rejected before any request is made.
		if (TextUtils.isEmpty(mobile)) {
			T.toast("手机号不能为空");
			return;
		}
		WKHttp http = new WKHttp();
		http.get("https://app.example/api/captcha_codes").addParams("mobile", mobile)
				.addParams("is_verified", is_verified)
				.ok(new WKCallback(){
					@Override
					public void onSuccess(String json, int code,
							String requestMessage) {
						try {
							JSONObject obj = new JSONObject(json);
							// If status is missing or not an Integer, the cast or the unboxing
							// throws, and the catch shows the failure toast.
							Integer status = (Integer) obj.opt("status");
							if (status == 1) {
								T.toast("发送成功！");
								// 60000 ms with 1000 ms ticks, so the label counts down from about
								// 60S to 1S and then reads 获取验证码 again.
								new MyTimer(60000,1000,btn).start();
							} else {
								T.toast("发送失败！");
							}
						} catch (Exception e) {
							T.toast("发送失败！");
						}
					}
					
					@Override
					public void onFail(String content, String requestMessage) {
						super.onFail(content, requestMessage);
						T.toast("发送失败:"+content);
					}
				});
	}
	
	public class MyTimer extends CountDownTimer {
		public TextView btn;

		public MyTimer(long millisInFuture, long countDownInterval, TextView btn) {
			super(millisInFuture, countDownInterval);
			this.btn = btn;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button is disabled on each tick, not before the timer starts.
			btn.setEnabled(false);
			btn.setText(millisUntilFinished / 1000 + "S");
		}

		@Override
		public void onFinish() {
			btn
					.setText("获取验证码");
			btn.setEnabled(true);
		}
	}
}
