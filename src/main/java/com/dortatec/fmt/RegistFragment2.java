/*
 * Registers a new account from a username and password form and then signs in with the same
 * values. A tap on the register label validates the trimmed fields, disables the label and posts
 * them; a status of 1 in the reply triggers a second post to the login endpoint. The login reply's
 * access token and the credentials go to SPUtil and UserControl, then the host activity finishes
 * with result code 66. The user and pw fields carry the validated values from onClick into both
 * requests.
 */
package com.dortatec.fmt;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.Jump;
import com.dortatec.utils.L;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;
import com.dortatec.utils.UserControl;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistFragment2 extends BaseFragment implements View.OnClickListener {

	private String user = "", pw = "";
	private EditText et_phone, et_pw;
	private TextView tv_showpw, tv_regist, tv_agreement;

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.act_regist_user);
		initView();
	}

	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pw = (EditText) findViewById(R.id.et_pw);
		tv_showpw = (TextView) findViewById(R.id.tv_showpw);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);

		tv_showpw.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_showpw: {
				// The label text doubles as the toggle state: when it reads the show text the
				// password is revealed and the label flips to the hide text, and the other branch
				// restores masking.
				if (tv_showpw.getText().toString().equals("显示")) {
					tv_showpw.setText("隐藏");
					et_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					tv_showpw.setText("显示");
					et_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
			break;
			case R.id.tv_regist: {
				user = et_phone.getText().toString().trim();
				pw = et_pw.getText().toString().trim();
				// Checks run in order and stop at the first failure, so an empty field is reported
				// before a short one; lengths are counted after trimming, so "  abc12 " counts as
				// 5 and is rejected.
				if (TextUtils.isEmpty(user)) {
					T.toast("请设置用户名");
				} else if (TextUtils.isEmpty(pw)) {
					T.toast("请设置登录密码");
				} else if (user.length() < 6) {
					T.toast("用户名过短");
				} else if (pw.length() < 6) {
					T.toast("密码过短");
				} else {
					// Disabled to block a second submission; only the callbacks in Regist turn it
					// back on.
					tv_regist.setEnabled(false);
					Regist();
				}
			}
			break;
			case R.id.tv_agreement: {
				if (!T.isFastClick())
					Jump.web(getActivity(), "http://www.portal.example/app/yonghuxieyi2.html", "用户协议");
			}
			break;
		}
	}

	public void Regist() {
		WKHttp http = new WKHttp();
		String url = "https://api.portal.example/api/users";

		http.post(url).addParams("username", user).addParams("password", pw).ok(new ZWKCallback() {
			@Override
			public void onSuccess(String json, int code, String message) {
				tv_regist.setEnabled(true);
				try {
					JSONObject object = new JSONObject(json);
					// opt returns null when status is missing, and unboxing it in the comparison
					// then throws, which the catch turns into the failure toast; a non-integer
					// value fails the cast the same way.
					Integer status = (Integer) object.opt("status");
					if (status == 1) {
						T.Statistics("10", "created", "success");
						Login();
					} else {
						T.toast("注册失败！");
					}
				} catch (Exception e) {
					T.toast("注册失败！");
				}
			}

			@Override
			public void onFail(String json, String message) {
				T.toast("注册失败:" + json);
				tv_regist.setEnabled(true);
			}
		});
	}

	public void Login() {
		WKHttp http = new WKHttp();
		String url = "https://api.portal.example/api/users/login";

		http.post(url).addParams("account", user).addParams("password", pw).
				ok(new ZWKCallback() {
					@Override
					public void onSuccess(String json, int code, String message) {
						// Stays empty if the reply cannot be parsed, and that empty token is still
						// saved below, since the success path continues after the catch.
						String token = "";
						try {
							JSONObject object = new JSONObject(json);
							token = object.getJSONObject("data").optString("access_token");
							T.Statistics("10", "sign_in", "success");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						T.toast("注册成功");
						L.i("登录成功");
						SPUtil.putString("username", user);
						SPUtil.putString("password", pw);
						SPUtil.putString("token", token);
						UserControl.saveUserMessage(user + "*" + pw);
						L.i("开始回调注册结果..");
						if (getActivity() == null) {
							return;
						}
						T.closeInputMethod(getActivity());
						// Result code 66 tells the launching activity that both registration and
						// login completed.
						getActivity().setResult(66);

						getActivity().finish();

					}

					@Override
					public void onFail(String json, String message) {
						T.toast(json);
					}
				});
	}

}
