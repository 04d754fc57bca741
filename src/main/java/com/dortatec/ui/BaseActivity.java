/*
 * Base class for screens that share a custom title bar with a title and four clickable slots:
 * left, after-left, right and before-right. Setters only record text or a background resource and
 * then call resetActionbar, which copies every recorded value onto whichever bar views the layout
 * contains. setContentView looks those views up, so values set before it are applied once the
 * layout is inflated. Slot clicks go to overridable hook methods that do nothing here. It also
 * reports resume and pause to the Umeng analytics agent and toggles a shared empty-data layout.
 */
package com.dortatec.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dortatec.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public abstract class BaseActivity extends FragmentActivity {

    private TextView v_left;
    public TextView v_right;
    public TextView v_rightBf;
    private TextView v_title;
    private TextView v_left_aft;

    private ViewGroup rl_left;
    private ViewGroup rl_right;
    private ViewGroup rl_rightBf;
    private ViewGroup rl_LeftAFT;

    /**
     * Background resource for the title; 0 leaves the title background untouched.
     */
    private int titleBg = 0;
    /**
     * Background resource ids for each slot. Passing 0 to setBackgroundResource removes the
     * background, so an unset slot shows no image.
     */
    private int rLeft = 0;
    private int rRight = 0;
    private int rLeftAft = 0;
    private int rRightBF = 0;

    public CharSequence sTitle = "";
    private CharSequence sLeft = "";
    private CharSequence sRight = "";
    private CharSequence sRightBF = "";
    private CharSequence sLeftAFT = "";

    /**
     * Last style chosen through setBarType; 1 (black text) by default.
     */
    public int barType = 1;

    public void setNullLayout(int nullLayout) {
    }

    /**
     * Any bar view missing from the layout stays null, and every later use checks for that, so
     * screens without a title bar still work.
     */
    public void initActionbar() {

        v_left = (TextView) findViewById(R.id.v_left);
        v_title = (TextView) findViewById(R.id.v_title);
        v_right = (TextView) findViewById(R.id.v_right);
        v_rightBf = (TextView) findViewById(R.id.v_right_bf);
        v_left_aft = (TextView) findViewById(R.id.v_left_aft);

        rl_left = (ViewGroup) findViewById(R.id.rl_left);
        rl_right = (ViewGroup) findViewById(R.id.rl_right);
        rl_rightBf = (ViewGroup) findViewById(R.id.rl_right_bf);
        rl_LeftAFT = (ViewGroup) findViewById(R.id.rl_left_aft);

        if (rl_left != null) {
            rl_left.setOnClickListener(clickListener);
        }
        if (rl_right != null) {
            rl_right.setOnClickListener(clickListener);
        }

        if (rl_rightBf != null) {
            rl_rightBf.setOnClickListener(clickListener);
        }

        if (rl_LeftAFT != null) {
            rl_LeftAFT.setOnClickListener(clickListener);
        }
        resetActionbar();
    }

    /**
     * One listener serves all four slot containers and dispatches by view id to the hooks that
     * subclasses override.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_left: {
                    onLeftClick(v);
                    break;
                }
                case R.id.rl_right: {
                    onRightClick(v);
                    break;
                }
                case R.id.rl_right_bf: {
                    onRightBFClick(v);
                    break;
                }

                case R.id.rl_left_aft:
                    onLeftAFTClick(v);
            }
        }
    };

    /**
     * Re-applies all stored values rather than only the changed one, so calling any setter after
     * setContentView refreshes the whole bar.
     */
    private void resetActionbar() {

        if (v_title != null) {
            v_title.setText(sTitle);
        }
        if (v_left != null) {
            v_left.setBackgroundResource(rLeft);
            v_left.setText(sLeft);
        }
        if (v_right != null) {
            v_right.setBackgroundResource(rRight);
            v_right.setText(sRight);
        }
        if (v_rightBf != null) {
            v_rightBf.setBackgroundResource(rRightBF);
            v_rightBf.setText(sRightBF);
        }
        if (v_left_aft != null) {
            v_left_aft.setBackgroundResource(rLeftAft);
            v_left_aft.setText(sLeftAFT);
        }
        if (titleBg != 0) {
            v_title.setBackgroundResource(titleBg);
        }
    }

    public int getResColor(int resid) {
        return getResources().getColor(resid);
    }

    /**
     * 设置标题栏控件的文字颜色
     *
     * @param type 0白色文字、透明标题背景，1黑色文字，2 common_text_black 颜色文字
     */
    public void setBarType(int type) {
        // Only the title, left and right views are restyled; the after-left and before-right views
        // keep their colours. Colours are applied at once and not stored, so a call before
        // setContentView has no visible effect, and any type other than 0, 1 or 2 only records the
        // value.
        barType = type;
        switch (type) {
            case 0:
                if (v_title != null) {
                    v_title.setTextColor(Color.WHITE);
                    v_title.setBackgroundColor(Color.TRANSPARENT);

                }
                if (v_left != null) {
                    v_left.setTextColor(Color.WHITE);
                }
                if (v_right != null) {
                    v_right.setTextColor(Color.WHITE);
                }
                break;
            case 1:
                if (v_title != null) {
                    v_title.setTextColor(Color.BLACK);
                }
                if (v_left != null) {
                    v_left.setTextColor(Color.BLACK);
                }
                if (v_right != null) {
                    v_right.setTextColor(Color.BLACK);
                }
                break;

            case 2:
                if (v_title != null) {
                    v_title.setTextColor(getResColor(R.color.common_text_black));
                }
                if (v_left != null) {
                    v_left.setTextColor(getResColor(R.color.common_text_black));
                }
                if (v_right != null) {
                    v_right.setTextColor(getResColor(R.color.common_text_black));
                }
                break;
        }

    }

    @Override
    public void setTitle(CharSequence text) {
        sTitle = text;
        resetActionbar();
    }

    @Override
    public void setTitleColor(int res) {
        // Applied straight to the view and not stored, so it only works after setContentView;
        // resetActionbar never touches text colours, so it won't undo this.
        if (v_title != null) {
            v_title.setTextColor(res);
        }
    }

    /**
     * The int overloads set a slot's background resource and the CharSequence overloads set its
     * text; both are kept, so a slot can show text over an image.
     */
    public void setLeft(int res) {
        rLeft = res;
        resetActionbar();
    }

    public void setRight(CharSequence text) {
        sRight = text;
        resetActionbar();
    }

    public void setRightBF(CharSequence text) {
        sRightBF = text;
        resetActionbar();
    }

    public void setLeftAFT(CharSequence text) {
        sLeftAFT = text;
        resetActionbar();
    }

    public void setLeft(CharSequence text) {
        sLeft = text;
        resetActionbar();
    }

    public void setRight(int res) {
        rRight = res;
        resetActionbar();
    }

    public void setRightBF(int res) {
        rRightBF = res;
        resetActionbar();
    }

    public void setLeftAFT(int res) {
        rLeftAft = res;
        resetActionbar();
    }

    public View getLeft() {
        return v_left;
    }

    public View getRL_Left() {
        return rl_left;
    }

    public TextView getRight() {
        return v_right;
    }

    public TextView getRightBF() {
        return v_rightBf;
    }

    public TextView getLeftAFT() {
        return v_left_aft;
    }

    public View getRL_Right() {
        return rl_right;
    }

    public View getRL_RightBF() {
        return rl_rightBf;
    }

    public View getRL_LeftAFT() {
        return rl_LeftAFT;
    }

    public TextView getMyTitle() {
        return v_title;
    }

    public void onLeftClick(View v) {
    }

    public void onRightClick(View v) {
    }

    public void onRightBFClick(View v) {
    }

    public void onLeftAFTClick(View v) {
    }

    @SuppressLint("InlinedApi")
    @Override
    public void setContentView(int layoutResID) {
        // Only this int-layout overload wires the title bar, so subclasses need to use it for the
        // bar and its click hooks to work.
        super.setContentView(layoutResID);
        initActionbar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the onPause call so the analytics agent can track each screen session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 数据为空时显示空数据布局，否则隐藏
     */
    public void showNull(List<Map<String, Object>> groupData, View.OnClickListener onc) {
        // Requires the layout to include a view with id null_layout. On empty data that view is
        // shown and given the listener, here a reload; on non-empty data it is hidden but keeps
        // any earlier listener.
        if (groupData.isEmpty()) {
            findViewById(R.id.null_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.null_layout).setOnClickListener(onc);
        } else {
            findViewById(R.id.null_layout).setVisibility(View.GONE);
        }
    }

    public void showNull(JSONArray json, View.OnClickListener onc) {
        // A null array is treated the same as an empty one.
        if (json == null || json.length() == 0) {
            findViewById(R.id.null_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.null_layout).setOnClickListener(onc);
        } else {
            findViewById(R.id.null_layout).setVisibility(View.GONE);
        }
    }

}
