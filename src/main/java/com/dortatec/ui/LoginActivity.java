/*
 * Takes an account and password, posts them to the login endpoint, and on success stores the
 * credentials and access token in preferences, sets MainActivity.instance.isLogin, and finishes
 * with result code 66. Login2 checks the fields and disables the button, toLogin sends the
 * request, and the ZWKCallback handlers set the button back. The title bar's right action opens
 * RegistActivity with request code 22, and a 66 result from it is passed up the same way. Failed
 * attempts are counted in App.errorLoginTime; past a limit they open LoginErrorActivity.
 */
package com.dortatec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.bean.UserInfoBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.New;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.UserControl;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText edt_phone, edt_psw;
    private String user, psw;
	private TextView tv_login,tv_find_psw;
	/**
	 * This activity, used as the Context for the status bar helper, the registration intent, focus
	 * lookup and closing the keyboard.
	 */
	private Activity instance; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		instance=this;
		StatusBarCompat.compat(instance);
		setLeft(R.drawable.back);
		setTitle("登录");
		setRight("注册");
		setBarType(2);
		initView();
	}
	
	@Override
	public void onLeftClick(View view) {
		super.onLeftClick(view);
		onBackPressed();
	}
	
	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		
		Intent intent=new Intent();
		intent.setClass(instance,RegistActivity.class);
		// Request code 22 is the one onActivityResult checks.
		startActivityForResult(intent, 22);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a registration that returned 66 counts; any other result leaves the login screen
		// open.
		if(requestCode==22&&resultCode==66){
			MainActivity.instance.isLogin=true;
			// Sends the same 66 to this screen's caller, so a successful registration looks like a
			// successful login to it.
			setResult(66);
			finish();
		}
	}
	
	private void initView() {
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_psw = (EditText) findViewById(R.id.edt_psw);
		tv_find_psw= (TextView) findViewById(R.id.tv_find_psw);
		tv_login = (TextView) findViewById(R.id.tv_login);
		
		tv_login.setOnClickListener(this);
		tv_find_psw.setOnClickListener(this);

		putOldmsg();
	}
	
	private void putOldmsg() {
		// Prefill reads the "username_old" and "password_old" keys, not the "username" and
		// "password" keys written after a successful login here.
		String old_user = SPUtil.getString("username_old", "");
		String old_pw = SPUtil.getString("password_old", "");
		
		if(!TextUtils.isEmpty(old_user)){
			edt_phone.setText(old_user);
		}
		
		if(!TextUtils.isEmpty(old_pw)){
			edt_psw.setText(old_pw);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.tv_login:
				InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard through the focused view's window token before the request
				// starts.
				imm.hideSoftInputFromWindow(instance.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				Login2();
				break;
				
			case R.id.tv_find_psw:
				startActivity(new Intent(this,FindPasswdActivity.class));
				// Going to password recovery also closes the login screen.
				finish();
				break;

			default:
				
				break;
		}
	}
	
    public void Login2(){
    	
        user = edt_phone.getText().toString();
        psw = edt_psw.getText().toString();
        
        // These checks return before the button is disabled, so a rejected attempt leaves it
        // usable.
        if (TextUtils.isEmpty(user)) {
            T.toast("用户名为空！");
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            T.toast("密码为空！");
            return;
        }

        tv_login.setText("登录中");
        // Disabling the button blocks a second request while one is in flight; both callback paths
        // turn it back on.
        tv_login.setEnabled(false);
        toLogin();
     }
    
    public void toLogin() {
    	
			new WKHttp().post("https://api.example/api/users/login")
					.addParams("account", user)
					.addParams("password", psw).ok(new ZWKCallback() {

						@Override
						public void onSuccess(String content, int code,String message) {
							UserInfoBean bean=New.parse(content, UserInfoBean.class);
							// A null parse result or a status other than 1 shows no message and
							// only restores the button below.
							if (bean != null) {
								if(bean.status==1){
									T.toast("登录成功");
									T.Statistics("account", "sign_in","success");
									//存储用户名和密码	
									SPUtil.putString("username", user);
									SPUtil.putString("password", psw);
									SPUtil.putString("token", bean.getData().getAccess_token());
									
									// Joins account and password with "*", e.g. account "a1" and
									// password "p2" give "a1*p2".
									UserControl.saveUserMessage(user+"*"+psw);
								
									T.closeInputMethod(instance);
									MainActivity.instance.isLogin=true;
									setResult(66);
									finish();
								}
							}
							// Also runs after a successful finish(), resetting the button on the
							// closing screen.
							tv_login.setText("登录");
							tv_login.setEnabled(true);
						}
			            
			            @Override
			            public void onFail(String content,String message) {
			                // The counter rises while it is at most 5; e.g. at 5 it becomes 6, and
			                // every later failure opens LoginErrorActivity until that screen
			                // resets the counter to 0.
			                if(App.errorLoginTime<=5){
			                    App.errorLoginTime++;
			                }else{
			                    startActivity(new Intent(LoginActivity.this,
			                            LoginErrorActivity.class));
			                }

							// The failure toast appends the content string from the callback.
							T.toast("登录失败:" + content);
			                tv_login.setText("登录");
			                tv_login.setEnabled(true);
			            }
			        });
	}
}
