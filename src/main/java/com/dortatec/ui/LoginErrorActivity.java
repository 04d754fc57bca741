/*
 * Shows an image challenge code that the user must type back to clear the failed-login counter.
 * Code.getInstance() supplies both the bitmap and its text; every call to createBitmap is followed
 * by getCode, so realCode always belongs to the image on screen. A correct entry resets
 * App.errorLoginTime and closes the screen, a wrong one shows a new code, and the right bar action
 * closes without a reset.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.utils.Code;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

public class LoginErrorActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_show_code;
    private TextView tv_change, tv_finish;
    private EditText edt_code;
    /**
     * tempCode holds the trimmed input; realCode holds the lowercased code of the image now shown.
     */
    private String tempCode, realCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_error);
        StatusBarCompat.compat(this);
        setTitle("验证码");
        setRight("关闭");
        initView();
    }

    private void initView() {
        iv_show_code = (ImageView) findViewById(R.id.iv_show_code);
        tv_change = (TextView) findViewById(R.id.tv_change);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        edt_code = (EditText) findViewById(R.id.edt_code);

        tv_change.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        iv_show_code.setImageBitmap(Code.getInstance().createBitmap());
        // Read right after createBitmap, the same order used at every refresh below.
        realCode = Code.getInstance().getCode().toLowerCase();
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        // Closing here leaves App.errorLoginTime unchanged, so the next failed login opens this
        // screen again.
        onBackPressed();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_change:
                iv_show_code.setImageBitmap(Code.getInstance().createBitmap());
                realCode = Code.getInstance().getCode().toLowerCase();
                break;
            case R.id.tv_finish:
                tempCode = edt_code.getText().toString().trim();

                // Input made only of spaces trims to empty and is rejected here without changing
                // the code.
                if (TextUtils.isEmpty(tempCode)) {
                    T.toast("验证码不能为空");
                    return;
                }
                // Case is ignored, so typing "AbC" matches a shown "abc".
                if (tempCode.equalsIgnoreCase(realCode)) {
                    T.toast("验证成功");
                    finish();
                    // A reset to 0 makes LoginActivity count up from zero again before it reopens
                    // this screen.
                    App.errorLoginTime = 0;
                } else {
                    T.toast("验证码输入有误，请重新输入");
                    // A wrong entry replaces the challenge, so the same code can't be guessed
                    // twice.
                    iv_show_code.setImageBitmap(Code.getInstance().createBitmap());
                    realCode = Code.getInstance().getCode().toLowerCase();
                }
                break;

            default:
                break;
        }

    }
}
