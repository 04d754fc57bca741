/*
 * Sets a new password for a mobile number that was verified earlier, using the "mobile" and "code"
 * extras, and then logs in with it. changePw posts to password/find. On status 1, Login posts the
 * credentials plus a device id. LoginSuccess then stores the username, password, token and a
 * combined record, and requestUserInfo loads the profile into User and closes the screen. Each
 * step starts only from the previous step's success callback.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.bean.User;
import com.dortatec.bean.UserDetailBean;
import com.dortatec.bean.UserInfoBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.L;
import com.dortatec.utils.New;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;
import com.dortatec.utils.UserControl;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPswActivity extends BaseActivity implements View.OnClickListener {
    private EditText edt_psw, edt_psw_again;
    private TextView tv_next;
    private String code;
    private String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reset_psw);
        mobile = getIntent().getStringExtra("mobile");
        code = getIntent().getStringExtra("code");
        setTitle("修改密码");
        initView();
    }

    private void initView() {
        edt_psw = findViewById(R.id.edt_psw);
        edt_psw_again = findViewById(R.id.edt_psw_again);
        tv_next = findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Both values are trimmed, so spaces at either end never become part of the
                // password.
                String psw = edt_psw.getText().toString().trim();
                String psw_again = edt_psw_again.getText().toString().trim();
                if (!TextUtils.isEmpty(psw) && !TextUtils.isEmpty(psw_again)) {
                    if (psw.equals(psw_again)) {
                        changePw(code, psw);
                    } else {
                        T.toast("两次输入密码不一致");
                    }
                } else {
                    T.toast("两次输入密码均不能为空");
                }
                break;
        }
    }

    /**
     * 修改密码
     */
    private void changePw(String code, final String psw) {
        new WKHttp()
                .post("https://api.portal.example/api/users/password/find")
                .addParams("mobile", mobile)
                .addParams("password", psw)
                .addParams("captcha", code)
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String content, int code, String requestMessage) {
                        // Every response restores the button's enabled state and its "完成" label,
                        // whatever the status.
                        tv_next.setEnabled(true);
                        tv_next.setText("完成");
                        try {
                            // Only status 1 counts as a change. A body that is not valid JSON is
                            // caught and logged, and the user sees nothing.
                            int status = (int) new JSONObject(content).opt("status");
                            if (status == 1) {
                                L.i("修改成功！");
                                // The new password is passed on, so the login uses it and
                                // LoginSuccess can store it.
                                Login(psw);
                            } else {
                                T.toast("修改失败！");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFail(String content, String requestMessage) {
                        tv_next.setEnabled(true);
                        tv_next.setText("完成");
                        T.toast(content);
                    }
                });
    }

    /**
     * 登录
     */
    public void Login(final String psw) {
        new WKHttp()
                .post("https://api.portal.example/api/users/login")
                .addParams("account", mobile)
                .addParams("password", psw)
                .addParams("device", T.getUUID())
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String json, int code, String requestMessage) {
                        // Only the success callback is handled here, and LoginSuccess checks the
                        // status itself.
                        LoginSuccess(json, psw);
                    }
                });
    }

    /**
     * 登陆成功
     */
    public void LoginSuccess(String json, String psw) {
        // A null bean or any status other than 1 leaves the screen open without a message.
        UserInfoBean bean = New.parse(json, UserInfoBean.class);
        if (bean != null) {
            //登录成功
            if (bean.status == 1) {
                T.toast("修改成功");
                L.i("登录成功");
                SPUtil.putString("username", mobile);
                SPUtil.putString("password", psw);
                SPUtil.putString("token", bean.getData().getAccess_token());
                // Joins the mobile and password with "*"; for example, "123" and "abc" give
                // "123*abc".
                UserControl.saveUserMessage(mobile + "*" + psw);
                // Closes the soft keyboard before the profile request finishes and the screen
                // closes.
                T.closeInputMethod(this);
                requestUserInfo();
            }
        }
    }

    private void requestUserInfo() {
        new WKHttp()
                .get("https://api.portal.example/api/users/info")
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String content, int code, String requestMessage) {
                        UserDetailBean bean = New.parse(content, UserDetailBean.class);
                        // The profile is stored through User.login before finish(), so the next
                        // screen sees the logged-in user.
                        User.login(ResetPswActivity.this, bean);
                        finish();
                    }
                });
    }

}
