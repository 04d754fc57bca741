/*
 * Password-change screen that checks a phone number and a verification code before opening the
 * reset screen. If the user is logged in, the phone field is prefilled from the user's bound
 * mobile, and the screen closes when none is bound. The get-code button checks the number and
 * hands it to YZCode. The next button checks the number and code, sends both in a GET request, and
 * on success opens ResetPswActivity with them and finishes.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.bean.User;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.http.YZCode;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

public class FindPasswdActivity extends BaseActivity implements View.OnClickListener {
    private EditText edt_code;
    private TextView tv_get_code;
    private TextView tv_next;
    private EditText edt_phone;
    /**
     * Holds this activity, set in onCreate before initView, and used as the context for the status
     * bar and YZCode.
     */
    private FindPasswdActivity instance;
    /**
     * mobile and captcha are fields, so the success callback reads their values when it runs.
     */
    private String mobile;
    private String captcha;
    private String pw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_findpasswd_two);
        setTitle("修改密码");
        setLeft(R.drawable.back);
        instance = FindPasswdActivity.this;
        StatusBarCompat.compat(instance);
        initView();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        // Makes the title-bar back arrow act the same as the system back key.
        onBackPressed();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        edt_code = (EditText) findViewById(R.id.edt_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_next = (TextView) findViewById(R.id.tv_next);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        tv_get_code.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        // Only logged-in users get a prefilled number; otherwise the field starts empty for manual
        // entry.
        if (User.isLogin()) {
            mobile = User.getUserInfo().getMobile();
            if (TextUtils.isEmpty(mobile)) {
                T.toast("该账号未绑定手机号");
                // With no bound phone the screen closes right away, so the user never reaches the
                // buttons.
                finish();
            } else {
                edt_phone.setText(mobile);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code://获取验证码
                // Re-read on every click because the user may edit the prefilled number.
                mobile = edt_phone.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    T.toast("手机号不能为空");
                } else if (!T.isMobileNO(mobile)) {
                    T.toast("手机号码格式不正确");
                } else {
                    // Reached only after the empty and format checks pass.
                    new YZCode(instance).send(mobile, "true", tv_get_code);
                }
                break;
            case R.id.tv_next://下一步
                mobile = edt_phone.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    T.toast("手机号不能为空");
                } else if (!T.isMobileNO(mobile)) {
                    T.toast("手机号码格式不正确");
                } else {
                    // The code is read only once the phone number has passed both checks.
                    captcha = edt_code.getText().toString();
                    if (TextUtils.isEmpty(captcha)) {
                        T.toast("验证码不能为空");
                    } else {
                        // Sends mobile and captcha as request parameters, and the result arrives
                        // through ZWKCallback.
                        new WKHttp().get("https://api.example/api/users/register_new")
                                .addParams("mobile", mobile)
                                .addParams("captcha", captcha)
                                .ok(new ZWKCallback() {
                                    @Override
                                    public void onSuccess(String data, int code, String msg) {
                                        //验证成功   跳转到设置密码页面

                                        Intent i = new Intent(FindPasswdActivity.this, ResetPswActivity.class);
                                        // The number and code travel to the reset screen under the
                                        // keys mobile and code.
                                        i.putExtra("mobile", mobile);
                                        i.putExtra("code", captcha);
                                        startActivity(i);
                                        // Finishing here means back from the reset screen skips
                                        // this step.
                                        finish();
                                    }

                                    @Override
                                    public void onFail(String data, String msg) {
                                        // The toast appends data, not msg, to the failure text.
                                        T.toast("验证失败：" + data);
                                    }
                                });
                    }

                }


                break;
        }
    }
}
