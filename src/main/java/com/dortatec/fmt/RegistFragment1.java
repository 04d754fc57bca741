/*
 * Phone registration form. The code button sends a verification code for the typed number through
 * YZCode. The register button checks the three fields, disables itself and posts the registration.
 * On status 1 it logs in with the same number and password, then saves the token and credentials.
 * Finally it returns result 66 to the host activity and closes it. The user, pw and captcha fields
 * carry values from onClick into Regist and then Login, so Login must follow a click on register.
 */
package com.dortatec.fmt;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortatec.R;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.http.YZCode;
import com.dortatec.utils.Jump;
import com.dortatec.utils.L;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;
import com.dortatec.utils.UserControl;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistFragment1 extends BaseFragment implements View.OnClickListener{

	private EditText et_phone;
	private TextView btn_getCode;
	private EditText et_pw;
	private TextView tv_showpw;
	private EditText et_captcha;
	private TextView tv_regist;
	private TextView tv_agreement;
	private String user="";
	private String pw="";
	private String captcha="";
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.act_regist_phone);

		initView();
	}
	private void initView() {
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_pw=(EditText) findViewById(R.id.et_pw);
		tv_showpw=(TextView) findViewById(R.id.tv_showpw);
		et_captcha=(EditText) findViewById(R.id.et_captcha);
		btn_getCode=(TextView) findViewById(R.id.btn_getCode);
		tv_regist=(TextView) findViewById(R.id.tv_regist);
		tv_agreement=(TextView) findViewById(R.id.tv_agreement);

		tv_showpw.setOnClickListener(this);
		btn_getCode.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getCode:
			user=et_phone.getText().toString();
			new YZCode(getActivity()).send(user,"false",btn_getCode);
			break;
		case R.id.tv_showpw:
			// The label text is the only record of the toggle state: while it reads the "show"
			// text, a tap reveals the password and switches the label.
			if (tv_showpw.getText().toString().equals("显示")) {
				tv_showpw.setText("隐藏");
				et_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				tv_showpw.setText("显示");
				et_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} 		
			break;
		case R.id.tv_regist:
			user=et_phone.getText().toString();
			pw=et_pw.getText().toString();
			captcha=et_captcha.getText().toString();
			if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pw)
					&& !TextUtils.isEmpty(captcha)){
				// Length is checked only after all three fields are non-empty; a 10-digit entry
				// such as "1380013800" is rejected here.
				if (user.length() != 11) {
					T.toast("请填写正确的手机号");
					return;
				}
				if (pw.length() < 6) {
					T.toast("密码过短");
					return;
				}
				if(TextUtils.isEmpty(captcha)){	
					T.toast("请填写验证码");
					return;
				}

				// Disabled to block repeated submits; both register callbacks turn it back on.
				tv_regist.setEnabled(false);
				Regist();
	       }else{
				Toast.makeText(getActivity(), "填写不能为空", Toast.LENGTH_SHORT).show();
	       }			
			break;
		case R.id.tv_agreement:
			// The agreement page opens only when T.isFastClick returns false.
			if(!T.isFastClick()){
			Jump.web(getActivity(), "http://web.gamehub.example/app/yonghuxieyi2.html", "用户协议");
			}
			break;

		default:
			break;
		}
	}
	

	public void Regist() {	
		new WKHttp().post("https://api.gamehub.example/api/users/register")
		.addParams("mobile", user)
		.addParams("password", pw)
		.addParams("captcha", captcha)
		.ok(new ZWKCallback() {		
			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				L.e("手机号注册请求串:");
				tv_regist.setEnabled(true);		
					try {						
						// A missing or non-integer status makes the cast or the unboxing in the
						// comparison throw, which the catch turns into the failure toast.
						Integer status = (Integer) new JSONObject(json)
						.opt("status");
						if(status==1){
							T.Statistics("10","created","success");
							// Login reuses the user and pw captured at click time.
							Login();
						}else{
							T.toast("注册失败！");
						}
					} catch (Exception e) {
						T.toast("注册失败！");
					}	
			}

			@Override
			public void onFail(String content, String requestMessage) {
				T.toast("注册失败:"+content);
				tv_regist.setEnabled(true);
			}
		});
	}
	
	public void Login() {
		new WKHttp().post("https://api.gamehub.example/api/users/login")
		.addParams("account", user)
		.addParams("password", pw)
		.ok(new ZWKCallback() {

			@Override
			public void onSuccess(String json, int code, String requestMessage) {
				String token = "";
				try {
					// If the response lacks data, token stays the empty string and is still saved
					// below.
					token = new JSONObject(json).getJSONObject("data").optString("access_token");
					T.Statistics("10","sign_in","success");
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				T.toast("注册成功");
				L.i("登录成功");
				SPUtil.putString("username", user);
				SPUtil.putString("password", pw);
				SPUtil.putString("token", token);
				// Credentials are stored joined by "*", before the activity check, so they persist
				// even if the fragment has left its activity.
				UserControl.saveUserMessage(user+"*"+pw);
				L.i("开始回调注册结果..");
				// The callback can arrive after the fragment is detached, when getActivity returns
				// null.
				if(getActivity()==null){
					return;
				}
				T.closeInputMethod(getActivity());
				// 66 is the result code the host activity receives after a successful registration
				// and login.
				getActivity().setResult(66);
				getActivity().finish();
			}

			@Override
			public void onFail(String content, String requestMessage) {
				T.toast(content);
			}
		});		
	}
}
