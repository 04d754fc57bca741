/*
 * Profile-completion screen that shows the signed-in user's avatar, nickname, gender, username and
 * phone, and routes each row to the activity that edits it. loadData fetches the profile on every
 * onResume, so values changed in PutQQActivity or the phone screens show on return, and a finished
 * avatar upload calls onResume to refresh again. The avatar row starts UploadPicture, whose result
 * comes back through onActivityResult and is uploaded with the stored access token. gender,
 * is_valid_mobile and mobile are filled by loadData and later read by the click handlers.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.bean.UserInfoBean;
import com.dortatec.callback.SimpleCallback;
import com.dortatec.callback.WKCallback;
import com.dortatec.http.UpLoad;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.DialogHelper;
import com.dortatec.utils.L;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.UploadPicture;
import com.dortatec.utils.ViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserCenterActivity2 extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_icon, rl_niciname, rl_sex, rl_bindphone, rl_changepwd;
    private TextView nickname, sex, bindphone, btn_exit,tv_username;
    private ImageView icon;
    private DialogHelper.ThreeButtonDialog d;
    private LinearLayout ll_wanshanziliao;
    private String gender,gender2;
    private UserCenterActivity2 instance;
    private String avatar2;
    private String nickname2, username2;
    /**
     * Both stay null until the first profile load returns, and the phone row ignores taps in that
     * window.
     */
    private String is_valid_mobile,mobile;
    private UploadPicture uploadPicture;
    private String filepath;
    public int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_center);
        instance = this;
        StatusBarCompat.compat(instance);
        setTitle("完善资料");
        setLeft(R.drawable.back);
        // Both the back arrow and this right-hand label simply go back, leaving the profile
        // unchanged.
        setRight("跳过");
        initView();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private void initView() {
        ll_wanshanziliao = (LinearLayout) findViewById(R.id.ll_wanshanziliao);
        ll_wanshanziliao.setVisibility(View.GONE);
        findViewById(R.id.rl_jump).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_jump).setOnClickListener(this);
        rl_icon = (RelativeLayout) findViewById(R.id.rl_icon);
        rl_niciname = (RelativeLayout) findViewById(R.id.rl_niciname);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_bindphone = (RelativeLayout) findViewById(R.id.rl_bindphone);
        rl_changepwd = (RelativeLayout) findViewById(R.id.rl_changepwd);
        btn_exit = (TextView) findViewById(R.id.btn_exit);
        icon = (ImageView) findViewById(R.id.icon);
        nickname = (TextView) findViewById(R.id.nickname);
        sex = (TextView) findViewById(R.id.sex);
        tv_username = (TextView) findViewById(R.id.username);
        bindphone = (TextView) findViewById(R.id.bindphone);
        rl_icon.setOnClickListener(this);
        rl_niciname.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_bindphone.setOnClickListener(this);
        rl_changepwd.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    private void loadData() {
        String url = "https://api.portal.example/api/users/info";
        new WKHttp().get(url).ok(new WKCallback() {
            @Override
            public void onSuccess(String json, int code, String message) {
                UserInfoBean bean = New.parse(json, UserInfoBean.class);
                UserInfoBean.Data.Profile profile = bean.data.profile;
                UserInfoBean.Data   data = bean.data;
                is_valid_mobile = data.is_valid_mobile;
                gender = profile.gender;
                String avatar = profile.avatar;
                String nickname = profile.nickname;
                String gen = " ";
                // A gender of "0" shows one label and any other non-empty value the other; an
                // empty gender leaves a single space in the sex field.
                if (!TextUtils.isEmpty(gender)) {
                    if (gender.equalsIgnoreCase("0")) {
                        gen = "女";
                    } else {
                        gen = "男";
                    }
                }
                String username= data.username;
                mobile = data.mobile;
                // With no avatar URL the app logo is set as the background; otherwise the image is
                // loaded as a circle.
                if (TextUtils.isEmpty(avatar)) {
                    icon.setBackgroundResource(R.drawable.nav_logo);
                } else {
                    ViewHelper.LoadCircleImg(instance, icon, avatar);
                }
                setViewValue(UserCenterActivity2.this.nickname, nickname);
                setViewValue(sex, gen);
                setViewValue(tv_username,username);
                setViewValue(bindphone, T.spitphone(mobile));
                // When the phone is not verified, the masked number written just above is cleared
                // again.
                if(is_valid_mobile.equals("0")){
                    bindphone.setText("");
                }
            }
        });
    }

    /**
     * Null values are skipped, so a missing field leaves the view's previous text in place.
     */
    public void setViewValue(View v, Object str) {
        if (str != null)
            ViewHelper.setViewValue(instance, v, str);
    }

    /**
     * item tells PutQQActivity which field to edit; this screen passes 3 for the nickname and 4
     * for gender.
     */
    public void ChangeUserInfo(int item) {
        Intent i = new Intent();
        i.putExtra("item", item);
        i.setClass(instance, PutQQActivity.class);
        startActivity(i);
    }

    public void exit() {
        if (d != null)
            d = null;
        d = new DialogHelper.ThreeButtonDialog(instance, "系统提示", "确定", "取消");
        d.setMessage("确认退出当前账号？");
        d.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Position 0 is the confirm button; any button, cancel included, dismisses the
                // dialog afterwards.
                if (position == 0) {
                    T.toLogout();
                    T.Statistics("10", "sign_out", "success");

                    instance.onBackPressed();
                }
                d.dismiss();
            }
        });
        d.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_icon:
                uploadPicture = new UploadPicture();
                uploadPicture.start(instance);
                break;
            case R.id.rl_niciname:
                ChangeUserInfo(3);
                break;
            case R.id.rl_sex: {
                Intent i = new Intent();
                i.putExtra("item", 4);
                // The gender extra is added only once a non-empty value has been loaded, so before
                // the first profile load PutQQActivity gets none.
                if(!TextUtils.isEmpty(gender)){
                    i.putExtra("gender", Integer.parseInt(gender));
                }
                i.setClass(instance, PutQQActivity.class);
                startActivity(i);
            }
            break;
            case R.id.btn_jump:
                finish();
            break;
            case R.id.rl_bindphone:
                // "0" means no verified phone, so the bind screen opens with "0"; any other loaded
                // value opens the change screen with the current number.
                if("0".equals(is_valid_mobile)){
                    T.setOnc("0", instance, ChangePhoneTwoActivity.class);
                }else if(is_valid_mobile != null){
                    T.setOnc(mobile,instance, ChangePhoneActivity.class);
                }

                break;
            case R.id.rl_changepwd:
                T.setOnc(instance,FindPasswdActivity.class);
                break;
            case R.id.btn_exit:
                exit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the avatar row was ever tapped are ignored, since no
        // UploadPicture exists to interpret them.
        if (uploadPicture == null) {
            return;
        }
        uploadPicture.onActivityResult(instance, requestCode, resultCode, data, true, new SimpleCallback() {
            @Override
            public void onCall(Object object) {
                filepath = uploadPicture.photoPath;
                // The upload runs only when photoPath names a file that exists on disk; otherwise
                // the miss is just logged.
                if (new File(filepath).exists()) {
                    upload(filepath);
                } else {
                    L.i("文件没找到");
                }
            }
        });
    }

    // 上传图片到服务器
    private void upload(String path) {
        // Nothing is uploaded unless T.checkLogin passes; the token from T.getToken travels as a
        // form field beside the file.
        if (T.checkLogin(instance)) {
            Map<String, String> map = New.map();
            map.put("access_token", T.getToken(instance, ""));
            File file = new File(path);
            new UpLoad().upLoadUserIcon(map, file, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are only printed, so the user sees no message and the old avatar
                    // stays.
                    System.out.println("request = " + call.request().url().toString());
                    System.out.println("e.getLocalizedMessage() = " + e.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, Response resp) throws IOException {
                    // OkHttp delivers this callback on a background thread, so the toast and the
                    // reload are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            L.i("上传成功！");
                            T.toast("上传成功");
                            // Calling onResume directly reruns loadData, so the new avatar appears
                            // without leaving the screen.
                            onResume();
                        }
                    });
                }
            });
        }
    }
}
