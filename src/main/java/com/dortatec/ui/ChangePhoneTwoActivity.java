/*
 * Second step of changing the bound phone number; it shows the mobile number cached for the
 * logged-in user. tv_get_code sends a code to the displayed number through YZCode, passing "true"
 * and the button itself. tv_next calls next(), which sends the typed captcha, and on success the
 * shared callback wk hides the keyboard, opens BandPhoneActivity with type "old" and finishes.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.bean.User;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.http.YZCode;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.Map;

/**
 * 修改绑定手机号 (短信发送)
 */
public class ChangePhoneTwoActivity extends BaseActivity implements View.OnClickListener {
	private ChangePhoneTwoActivity instance;
	private String from = "0";
	private TextView tv_get_code;
	private TextView tv_phone;
	private EditText et2;
	private TextView next;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_findphone_two);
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
		et2 = (EditText) findViewById(R.id.edt_code);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		// The number comes from cached user info and not from an intent extra.
		Log.e("tv_phone", User.getUserInfo().getMobile());
		tv_phone.setText(User.getUserInfo().getMobile());
		next = (TextView) findViewById(R.id.tv_next);
		next.setOnClickListener(this);

		tv_get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// The number is read from the displayed text, so it is always the cached one set
				// in initView.
				String mobile = tv_phone.getText().toString();
				new YZCode(instance).send(mobile, "true",tv_get_code);
			}
		});
	}
	
	/**
	 * Success callback used by next(); reaching it moves the flow on to BandPhoneActivity.
	 */
	public WKCallback wk = new WKCallback() {
		@Override
		public void onSuccess(String json, int code, String requestMessage) {
			T.closeInputMethod(instance);
			Intent i = new Intent(ChangePhoneTwoActivity.this,BandPhoneActivity.class);
			// The "old" type tells BandPhoneActivity which stage of the change this is.
			i.putExtra("type", "old");
			startActivity(i);
			finish();
		}
	};
	
	private String mobile = "";

	public void next() {
		// Stores the trimmed displayed number in the field; the request below carries only the
		// captcha.
		mobile = tv_phone.getText().toString().trim();
		String captcha = et2.getText().toString();
		Map<String,Object> map = New.map();
		map.put("captcha", captcha);
		
		// The captcha is wrapped in a map and sent under the parameter name "map".
		new WKHttp().get("https://home.example/api/users/mobile/remove").addParams("map", map).ok(wk);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			next();
			break;

		default:
			break;
		}
	}

}
