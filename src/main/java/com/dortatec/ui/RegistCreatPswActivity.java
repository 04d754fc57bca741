/*
 * Runs the second registration step. It takes the phone and captcha from the intent, checks that
 * the two password fields match, and posts the registration. It then logs in with the stored
 * credentials, fetches the profile and opens the profile-completion screen. The chain is register,
 * then doLogin, then requestUserInfo, and each step starts only from the previous call's success
 * callback. doLogin reads the phone and password back from SPUtil, which the register callback
 * writes. At the end this screen sets result 100, which makes RegistActivity close too.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.bean.SimpleUserBean;
import com.dortatec.bean.User;
import com.dortatec.bean.UserDetailBean;
import com.dortatec.bean.UserInfoBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.New;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

public class RegistCreatPswActivity extends BaseActivity implements View.OnClickListener {
    private EditText edt_psw, edt_psw_again;
    private TextView tv_next;
    private String phone;
    private String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_regist_creat_psw);
        StatusBarCompat.compat(this);
        setTitle("创建密码");
        setLeft(R.drawable.back);
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        // The screen closes only when both extras are empty; one missing value is let through.
        // finish() does not return, so initView still runs afterwards.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(code)) {
            T.toast("注册信息未获取");
            finish();
        }
        initView();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    private void initView() {
        tv_next = findViewById(R.id.tv_next);
        edt_psw = findViewById(R.id.edt_psw);
        edt_psw_again = findViewById(R.id.edt_psw_again);
        tv_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Disabled for the whole attempt to block double submission. Every branch below,
                // including both network callbacks, enables it again.
                tv_next.setEnabled(false);
                String psw = edt_psw.getText().toString().trim();
                String psw_again = edt_psw_again.getText().toString().trim();
                // Both fields must be non-empty after trimming and must then be equal; whitespace
                // at either end is not part of the password.
                if (!TextUtils.isEmpty(psw) && !TextUtils.isEmpty(psw_again)) {
                    if (psw.equals(psw_again)) {
                        new WKHttp()
                                .post("https://api.portal.example/api/users/register")
                                .addParams("mobile", phone)
                                .addParams("password", psw)
                                .addParams("captcha", code)
                                .ok(new ZWKCallback() {
                                    @Override
                                    public void onSuccess(String content, int code, String requestMessage) {
                                        tv_next.setEnabled(true);
                                        SimpleUserBean userBean = New.parse(content, SimpleUserBean.class);
                                        // status 1 means the account was created. Any other status
                                        // only shows a toast and does not log in.
                                        if (userBean.status == 1) {
                                            //注册成功
                                            T.Statistics("account", "created", "");
                                            T.toast("注册成功");
                                            // Stored before doLogin because doLogin takes its
                                            // credentials from SPUtil rather than from parameters.
                                            SPUtil.putString("username", phone);
                                            SPUtil.putString("password", psw);
                                            //进行登录，并且跳转至 创建用户名页面
                                            doLogin();
                                        } else {
                                            T.toast("注册失败");
                                        }
                                    }

                                    @Override
                                    public void onFail(String content, String requestMessage) {
                                        T.toast("注册失败:" + content);
                                        tv_next.setEnabled(true);
                                    }
                                });
                    } else {
                        T.toast("两次输入密码不一致，请重新输入");
                        tv_next.setEnabled(true);
                    }
                } else {
                    T.toast("密码和再次输入密码均不能为空");
                    tv_next.setEnabled(true);
                }
                break;
        }
    }

    /**
     * Logs in with the username and password saved by the register callback. On status 1 it saves
     * the token and requests the profile. A null bean or any other status ends the chain silently,
     * and the screen stays open.
     */
    private void doLogin() {
        new WKHttp()
                .post("https://api.portal.example/api/users/login")
                .addParams("account", SPUtil.getString("username", ""))
                .addParams("password", SPUtil.getString("password", ""))
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String content, int code, String requestMessage) {
                        UserInfoBean bean = New.parse(content, UserInfoBean.class);
                        if (bean != null) {
                            //登录成功
                            if (bean.status == 1) {
                                // The token is saved before requestUserInfo sends its request.
                                SPUtil.putString("token", bean.getData().getAccess_token());
                                requestUserInfo();
                            }
                        }
                    }

                    @Override
                    public void onFail(String content, String requestMessage) {
                        T.toast("登录失败");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes this screen whenever a started activity returns, whatever its request or result
        // code.
        finish();
    }

    /**
     * Parses the profile, hands it to User.login, and then opens RegistCreatUserActivity with from
     * "regist", so that screen shows its skip action. This callback defines no failure handling.
     */
    private void requestUserInfo() {
        new WKHttp()
                .get("https://api.portal.example/api/users/info")
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String content, int code, String requestMessage) {
                        UserDetailBean bean = New.parse(content, UserDetailBean.class);
                        User.login(RegistCreatPswActivity.this, bean);
                        Intent i = new Intent(RegistCreatPswActivity.this, RegistCreatUserActivity.class);
                        i.putExtra("from", "regist");
                        startActivity(i);
                        // Result 100 matches RegistActivity's check for request 100.
                        // RegistActivity then sets 66 and closes, leaving only the profile screen.
                        setResult(100);
                        finish();
                    }
                });
    }


}
