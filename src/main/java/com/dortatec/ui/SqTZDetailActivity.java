/*
 * Shows a post detail screen with a fixed title and a back icon, and the left button goes back
 * through onBackPressed.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.view.View;

import com.dortatec.R;
import com.dortatec.utils.StatusBarCompat;

public class SqTZDetailActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sq_tz_detail);
        StatusBarCompat.compat(this);
        setTitle("帖子详情");
        setLeft(R.drawable.back);
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }
}
