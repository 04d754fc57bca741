/*
 * Hosts four tab fragments in fl_content and switches them when the radio group's checked button
 * changes. Each fragment is created and added the first time its tab is chosen, then only hidden
 * or shown, so its views and state survive switching.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.dortatec.R;
import com.dortatec.fmt.OneFragment;
import com.dortatec.fmt.SQFragment;
import com.dortatec.fmt.ThreeFragment;
import com.dortatec.fmt.TwoFragment;

/**
 * The main screen: the bottom bar rg switches the four tabs 精品推荐, 发现, 资讯 and 社区 (rb03).
 */
public class MainActivity extends BaseActivity {

    /**
     * Points at the most recently created activity; this class never clears it.
     */
    public static MainActivity instance;
    /** The bottom bar; web sub-pages of the tabs hide it. */
    public static View rl_foot;
    public RadioGroup rg;
    public boolean isLogin;

    /**
     * One slot per tab, filled on first selection and kept for the activity's life.
     */
    private final Fragment[] tabs = new Fragment[4];
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.act_main);
        rl_foot = findViewById(R.id.rl_foot);
        rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        // Checking rb00 fires the listener, so the first tab is built during onCreate.
        rg.check(R.id.rb00);
    }

    private void showTab(int checkedId) {
        // Any id other than rb01 to rb03, rb00 included, maps to tab 0.
        int index = checkedId == R.id.rb01 ? 1 : checkedId == R.id.rb02 ? 2 : checkedId == R.id.rb03 ? 3 : 0;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            ft.hide(current);
        }
        if (tabs[index] == null) {
            tabs[index] = index == 0 ? new OneFragment() : index == 1 ? new TwoFragment()
                    : index == 2 ? new ThreeFragment() : new SQFragment();
            ft.add(R.id.fl_content, tabs[index]);
        } else {
            ft.show(tabs[index]);
        }
        current = tabs[index];
        // commitAllowingStateLoss lets a tab change go through even after state has been saved,
        // though such a change can be lost on restore.
        ft.commitAllowingStateLoss();
    }
}
