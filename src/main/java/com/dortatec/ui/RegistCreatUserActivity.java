/*
 * Edits the nickname and gender, either after registration or from the profile center. It
 * pre-fills values from User.getUserInfo() and sends them to the users/avatar endpoint. The "from"
 * extra selects the mode: "center" reads the stored gender and shows an empty right action, while
 * any other value shows a skip action. The sex field is shared state: onCreate sets it, it
 * preselects the radio button, onCheckedChanged updates it, and it is passed to
 * ChangeAvatarActivity and sent by doRequest.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.bean.SimpleUserBean;
import com.dortatec.bean.User;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.New;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.view.XCRoundImageView;

public class RegistCreatUserActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private XCRoundImageView iv_change_avart;
    private TextView tv_regist_finish;
    private EditText edt_nickname;
    private RadioGroup rg_sex;
    private String from;
    /**
     * 1 is man and 0 is woman, matching onCheckedChanged and the radio buttons preselected in
     * initView.
     */
    private int sex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_regist_user);
        StatusBarCompat.compat(this);
        from = getIntent().getStringExtra("from");
        setLeft(R.drawable.back);
        // from must be non-null here; the registration flow passes "regist".
        if (from.equals("center")) {
            setTitle("修改资料");
            setRight("");
            if (TextUtils.isEmpty(User.getUserInfo().getProfile().getGender())) {
                sex = 1;//男
            } else {
                // The stored gender is a numeric string such as "0" or "1". An empty value falls
                // back to 1, and a non-numeric value makes parseInt throw NumberFormatException.
                sex = Integer.parseInt(User.getUserInfo().getProfile().getGender());
            }
        } else {
            setTitle("完善资料");
            setRight("跳过");
        }
        initView();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        //用户直接退出创建页面
        setResult(100);
        // Back and skip both set result 100 and close, so leaving without saving looks the same to
        // the caller as skipping.
        finish();
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        //点击跳过关闭创建页面
        setResult(100);
        finish();

    }

    private void initView() {
        iv_change_avart = findViewById(R.id.iv_change_avart);
        tv_regist_finish = findViewById(R.id.tv_regist_finish);
        edt_nickname = findViewById(R.id.edt_nickname);
        tv_regist_finish.setOnClickListener(this);
        iv_change_avart.setOnClickListener(this);
        rg_sex = findViewById(R.id.rg_sex);
        rg_sex.setOnCheckedChangeListener(this);
        // The listener is attached before check() is called, so check() fires onCheckedChanged.
        // That writes the same value back into sex.
        if (sex == 1) {
            rg_sex.check(R.id.rb_man);
        } else {
            rg_sex.check(R.id.rb_woman);
        }
        initUser();
    }

    private void initUser() {
        // The avatar and nickname are applied only when they are non-empty, so an empty stored
        // value leaves the layout's defaults in place.
        if (!TextUtils.isEmpty(User.getUserInfo().getProfile().getAvatar())) {
            PictureUtils.setImgByUrl(User.getUserInfo().getProfile().getAvatar(), iv_change_avart, -1);
        }
        if (!TextUtils.isEmpty(User.getUserInfo().getProfile().getNickname())) {
            edt_nickname.setText(User.getUserInfo().getProfile().getNickname());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_change_avart:
                Intent i = new Intent(this, ChangeAvatarActivity.class);
                i.putExtra("sex", sex);
                // Request code 100 is paired with onActivityResult, which reloads the avatar when
                // the result is also 100.
                startActivityForResult(i, 100);
                break;
            case R.id.tv_regist_finish:
                doRequest();
                break;
        }
    }

    private void doRequest() {
        String nickname = edt_nickname.getText().toString().trim();
        // length() counts UTF-16 chars, so 18 chars are accepted and 19 are rejected.
        if (nickname.length() > 18) {
            T.toast("昵称长度18个字符内");
        } else {
            if (TextUtils.isEmpty(nickname)) {
                // A cleared field falls back to the stored nickname, so submitting an empty field
                // keeps the current nickname.
                nickname = User.getUserInfo().getProfile().getNickname();
            }
            // Sends gender and nickname as query parameters, with an empty avatar and an age of 0.
            new WKHttp()
                    .get("https://api.portal.example/api/users/avatar")
                    .addParams("avatar", "")//不用传了
                    .addParams("gender", sex)
                    .addParams("age", 0)
                    .addParams("nickname", nickname)
                    .ok(new ZWKCallback() {
                        @Override
                        public void onSuccess(String content, int code, String requestMessage) {
                            SimpleUserBean userBean = New.parse(content, SimpleUserBean.class);
                            // On status 1 the screen closes without setting a result. Any other
                            // status shows the server's info text.
                            if (userBean.status == 1) {
                                T.toast("修改用户信息成功");
                                RegistCreatUserActivity.this.finish();
                            } else {
                                T.toast(userBean.info);
                            }
                        }

                        @Override
                        public void onFail(String content, String requestMessage) {
                            T.toast("修改用户信息失败，稍后再试");
                        }
                    });
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_man:
                sex = 1;
                break;
            case R.id.rb_woman:
                sex = 0;
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new avatar is read from the User state, not from the returned intent.
        if (requestCode == 100 && resultCode == 100) {
            if (!TextUtils.isEmpty(User.getUserInfo().getProfile().getAvatar())) {
                PictureUtils.setImgByUrl(User.getUserInfo().getProfile().getAvatar(), iv_change_avart, -1);
            }
        }
    }
}
