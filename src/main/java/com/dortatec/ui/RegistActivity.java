/*
 * Runs the first registration step: it checks a phone number, requests an SMS captcha, and locks
 * the resend button for a countdown of about a minute. It then submits the phone and captcha and
 * passes both to RegistCreatPswActivity. A java.util.Timer fires once a second, and each tick goes
 * through runOnUiThread into the Handler, which updates the button. stopLoop runs before every new
 * timer, so only one countdown exists at a time. When the password screen returns result 100 for
 * request 100, this screen reports 66 to its own caller and closes.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.utils.Log;
import com.dortatec.R;
import com.dortatec.bean.GetCodeBean;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_regist_next, tv_get_code, tv_xy;
    private EditText edt_phone, edt_code;
    private String phone, captcha;

    private Timer timer;
    private TimerTask task;
    public final static int MAX_TIME = 60;
    /**
     * Seconds remaining. Each tick sends the current value and then decrements it, so ticks carry
     * 60, 59 … 0. The tick that carries 0 ends the countdown and restores count to MAX_TIME.
     */
    private int count = MAX_TIME;
    /**
     * Created while the activity is constructed on the main thread, so tick messages are handled
     * there, alongside the view updates.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // arg1 holds the value from before the decrement. The first tick comes 1
                    // second after startTime with arg1 60, so arg1 reaches 0 on the 61st tick,
                    // about 61 seconds in.
                    if (msg.arg1 == 0) {
                        stopLoop();
                        count = MAX_TIME;
                        tv_get_code.setEnabled(true);
                        tv_get_code.setText("重新获取验证码");
                    } else {
                        // Shows count, which was already decremented when the tick was posted. An
                        // arg1 of 60 therefore displays 59, and an arg1 of 1 displays 0, just
                        // before the reset tick.
                        tv_get_code.setText(count + "");
                    }
                    break;
            }
        }

        ;
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabs2);
        StatusBarCompat.compat(this);
        initView();
    }

    public void initView() {
        setTitle("注册");
        setLeft(R.drawable.back);
        setBarType(2);

        tv_regist_next = findViewById(R.id.tv_regist_next);
        tv_xy = findViewById(R.id.tv_xy);

        edt_phone = findViewById(R.id.edt_phone);
        edt_code = findViewById(R.id.edt_code);
        tv_get_code = findViewById(R.id.tv_get_code);
        tv_get_code.setOnClickListener(this);
        tv_xy.setOnClickListener(this);
        tv_regist_next.setOnClickListener(this);
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    /**
     * Cancels any running timer first, so a second successful captcha request restarts the
     * countdown instead of running two timers that both decrement count.
     */
    private void startTime() {
        stopLoop();
        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's background thread. Moving the decrement to
                // the UI thread means count is only read and written on the main thread.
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
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Purges and then cancels the timer, and clears both fields, so later calls do nothing until
     * startTime creates a new timer.
     */
    private void stopLoop() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        timer = null;
        task = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                //获取验证码
                phone = edt_phone.getText().toString().trim();
                // The phone must be non-empty after trimming and must then pass T.isMobileNO. Only
                // then is the captcha requested.
                if (TextUtils.isEmpty(phone)) {
                    T.toast("手机号码不能为空！");
                } else if (!T.isMobileNO(phone)) {
                    T.toast("手机号码格式不正确");
                } else {
                    // Disabling the button before the request prevents duplicate sends from
                    // repeated taps. Failure paths re-enable it; on success, the end of the
                    // countdown re-enables it.
                    tv_get_code.setEnabled(false);
                    new WKHttp()
                            .get("https://api.portal.example/api/captcha_codes")
                            .addParams("mobile", phone)
                            .addParams("is_verified", false)
                            .ok(new ZWKCallback() {
                                @Override
                                public void onSuccess(String content, int code, String requestMessage) {
                                    GetCodeBean bean = New.parse(content, GetCodeBean.class);
                                    // Only status 1 counts as sent and starts the countdown. Any
                                    // other status re-enables the button at once.
                                    if (bean.status == 1) {
                                        startTime();
                                        T.toast("验证码已发送");
                                    } else {
                                        tv_get_code.setEnabled(true);
                                        T.toast("获取失败");
                                    }
                                }

                                @Override
                                public void onFail(String content, String requestMessage) {
                                    tv_get_code.setEnabled(true);
                                    T.toast(content);
                                }
                            });
                }
                break;
            case R.id.tv_xy:
                Intent i = new Intent(this, UserAllowActivity.class);
                // The agreement page opens in UserAllowActivity, which receives the page URL as
                // the "url" extra.
                i.putExtra("url", "http://web.portal.example/app/yonghuxieyi.html");
                startActivity(i);
                break;
            case R.id.tv_regist_next:
                phone = edt_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    T.toast("手机号码不能为空！");
                } else if (!T.isMobileNO(phone)) {
                    T.toast("手机号码格式不正确");
                } else {
                    // The captcha is read only after the phone passes both checks, so an empty
                    // captcha is reported only for a valid number.
                    captcha = edt_code.getText().toString().trim();
                    if (TextUtils.isEmpty(captcha)) {
                        T.toast("验证码不能为空");
                    } else {
                        new WKHttp()
                                .get("https://api.portal.example/api/users/register_new")
                                .addParams("mobile", phone)
                                .addParams("captcha", captcha)
                                .ok(new ZWKCallback() {
                                    @Override
                                    public void onSuccess(String content, int code, String requestMessage) {
                                        // Any success response moves on to the password screen. A
                                        // wrong captcha is expected to come back through onFail.
                                        Log.e("onSuccess", content);
                                        Intent i = new Intent(RegistActivity.this, RegistCreatPswActivity.class);
                                        i.putExtra("phone", phone);
                                        i.putExtra("code", captcha);
                                        // Request code 100 is the one onActivityResult checks, so
                                        // the password screen's result 100 can close this screen
                                        // as well.
                                        startActivityForResult(i, 100);
                                    }

                                    @Override
                                    public void onFail(String content, String requestMessage) {
                                        T.toast("验证码输入有误");
                                    }
                                });
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RegistCreatPswActivity sets result 100 only after registration, login and the profile
        // fetch have all succeeded.
        if (requestCode == 100 && resultCode == 100) {
            setResult(66);
            finish();
        }
    }

}
