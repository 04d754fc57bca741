/*
 * Shows the signed-in account screen. onResume fetches the user profile each time the screen comes
 * back, fills in the avatar, name and masked phone, and stores the result through User.login. The
 * rows open the profile, phone and password screens, and the exit button asks for confirmation
 * before logging out. The phone row reads the mobile from User.getUserInfo, which loadData
 * updates, so where that row leads depends on the last load.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.bean.User;
import com.dortatec.bean.UserDetailBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.DialogHelper;
import com.dortatec.utils.New;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.UploadPicture;
import com.dortatec.utils.ViewHelper;
import com.dortatec.view.RoundedImageView;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_user,rl_changepwd,rl_bindphone;
	private TextView tv_username,btn_exit,bindphone;
	private RoundedImageView ic_icon;
	private UserCenterActivity instance;
	private DialogHelper.ThreeButtonDialog dialog;
	private UploadPicture uploadPicture;
	private String mobile,is_valid_mobile;
	public int pageIndex=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account_center);
		instance = this;
    	StatusBarCompat.compat(instance);
		setTitle("账号设置");
		setLeft(R.drawable.back);
		initView();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed ();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	private void initView() {
		rl_user = (RelativeLayout)findViewById(R.id.rl_user);
		rl_bindphone = (RelativeLayout)findViewById(R.id.rl_bindphone);
		rl_changepwd = (RelativeLayout)findViewById(R.id.rl_changepwd);
		btn_exit = (TextView)findViewById(R.id.btn_exit);
		ic_icon = (RoundedImageView)findViewById(R.id.ic_icon);
		tv_username = (TextView)findViewById(R.id.username);
		bindphone = (TextView)findViewById(R.id.bindphone);
		rl_user.setOnClickListener(this);
		rl_bindphone.setOnClickListener(this);
		rl_changepwd.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}

	private void loadData() {
		new WKHttp().get("https://app.example/api/users/info").ok(new WKCallback() {
            @Override
            public void onSuccess(String json, int code, String requestMessage) { 
            	UserDetailBean bean = New.parse(json, UserDetailBean.class);
				UserDetailBean.Data data=bean.data;
            	UserDetailBean.Data.Profile pro=data.profile;
				UserCenterActivity.this.is_valid_mobile=data.is_valid_mobile;
				String avatar=pro.avatar;
				String username=data.username;
				UserCenterActivity.this.mobile=data.mobile;
				
				// A null or empty avatar falls back to the built-in logo; any other value is
				// loaded from its URL.
				if(TextUtils.isEmpty(avatar)){
					ic_icon.setImageResource(R.drawable.nav_logo);
				}else{
					PictureUtils.setImgByUrl(avatar, ic_icon, -1);
				}
				
				setViewValue(tv_username, username);
				setViewValue(bindphone, T.spitphone(mobile));//加*号的电话号码
				
				// Must run before the check below. The check then blanks the mobile in the stored
				// user, so an unverified number is removed from the record that User.login just
				// wrote.
				User.login(UserCenterActivity.this,bean);
				// 手机号未验证时清空显示和本地记录
				if(UserCenterActivity.this.is_valid_mobile.equals("0")){
					bindphone.setText("");
					User.getUserInfo().setMobile("");
				}
            }
            
        });
	}

	/**
	 * 给View设值, 值为null时不做处理
	 */
	public void setViewValue(View textView, Object textValue) {
		if (textValue != null) {
			ViewHelper.setViewValue(instance, textView, textValue);
		}
	}

	/**
	 * 退出登录弹出框
	 */
	public void exit() {
		if (dialog != null) {
			dialog = null;
		}
		dialog = new DialogHelper.ThreeButtonDialog(instance, "系统提示", "确定", "取消");
		dialog.setMessage("确认退出当前账号？");
		dialog.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
			@Override
			public void onClick(View buttonView, int position) {
				// Position 0 is the first button, "确定"; any other button only closes the dialog.
				if (position == 0) {
					T.toLogout();
					T.Statistics("account", "sign_out", ""); //登出事件统计
					User.logout(UserCenterActivity.this);
					// Result code 88 is set only on this logout path, so the caller can tell a
					// sign-out from a plain back.
					UserCenterActivity.this.setResult(88);
					finish();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_user:
			Intent intent=new Intent(this,RegistCreatUserActivity.class);
			intent.putExtra("from", "center");
			startActivity(intent);
			break;
		case R.id.rl_bindphone:
			// With no stored user the tap does nothing.
			if(User.getUserInfo()==null){
				break;
			}
			// An empty mobile opens the bind screen in "new" mode, and that includes a number
			// cleared in loadData because it was unverified. A stored number opens the
			// change-phone flow instead.
			if(TextUtils.isEmpty(User.getUserInfo().mobile)){
				Intent i=new Intent(this,BandPhoneActivity.class);
				i.putExtra("type", "new");
				startActivity(i);

			}else{
				startActivity(new Intent(instance, ChangePhoneTwoActivity.class));
			}
			break;
		case R.id.rl_changepwd:
			T.setOnc(instance, FindPasswdActivity.class);
			break;
		case R.id.btn_exit:
			exit();
			break;

		default:
			break;
		}
	}

}
