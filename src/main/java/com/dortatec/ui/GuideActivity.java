/*
 * Shows a paging intro screen of full-size images, one page per drawable id in pics, with a row of
 * indicator dots and a bottom button that appears only on the last page. onCreate reads the
 * isGetRedBag extra (default 1), then initView builds the page views, attaches them to the
 * ViewPager and wires the listeners, and finally calls initDots. Page changes reach
 * onPageSelected, which hands the index to setCurDot; setCurDot moves the enabled state between
 * dots using currentIndex. Tapping the button stores the current version code in preferences,
 * opens MainActivity with isGetRedBag passed along, and closes this screen.
 */
package com.dortatec.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.adapter.GuideActivityAdapter;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    
    /**
     * Drawable resource ids, one per page; initView fills it with a single default image only
     * while it is still null.
     */
    private ArrayList<Integer> pics;
    private List<View> views;
    private ViewPager vp;
    private GuideActivityAdapter vpAdapter;
    private LinearLayout dotlayout;
    /**
     * One dot per page, kept parallel to views; the single enabled dot marks the current page
     * through the slt_guide_dot background.
     */
    private ImageView[] dots;
    private TextView guide_bottom_btn;
    /**
     * Index of the dot now enabled, which setCurDot needs in order to switch the previous dot off.
     */
    private int currentIndex;
    /**
     * Passed on unchanged to MainActivity when the button is tapped.
     */
    private int isGetRedBag;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_step);
        isGetRedBag = getIntent().getIntExtra("isGetRedBag",1);
        initView();
    }
    
    private void initDots() {
        
        dotlayout = (LinearLayout) findViewById(R.id.guide_point_layout);
        // The array is sized from views, so initView must build the page list before this runs.
        dots = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            dots[i] = new ImageView(this);
            // Every dot except the last gets a right margin of T.dip2px(20), so the spacing falls
            // only between dots.
            if (i < views.size() - 1) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, T.dip2px(20), 0);
                dots[i].setLayoutParams(layoutParams);
            }
            dots[i].setClickable(true);
            dots[i].setBackgroundResource(R.drawable.slt_guide_dot);
            // All dots start disabled, and only the first is switched on below.
            dots[i].setEnabled(false);
            dotlayout.addView(dots[i]);
        }
        
        currentIndex = 0;
        // Guards the no-page case so dots[0] is never read from an empty array.
        if (dots.length > 0) {
            dots[currentIndex].setEnabled(true);
        }
    }
    
    private void setCurDot(int positon) {
        // Positions outside 0..views.size()-1 are ignored; with the single default page only 0
        // passes.
        if (positon < 0 || positon > views.size() - 1) {
            return;
        }
        
        // Turns on the new dot, turns off the one at currentIndex, then records the new index for
        // the next call.
        dots[positon].setEnabled(true);
        dots[currentIndex].setEnabled(false);
        
        currentIndex = positon;
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }
    
    @Override
    public void onPageSelected(int currentIdx) {
        
        setCurDot(currentIdx);
        // Earlier pages keep the button INVISIBLE, so it still holds its layout space; the last
        // page shows it. The dot row is set to GONE in both branches.
        if (currentIdx < views.size() - 1) {
            dotlayout.setVisibility(View.GONE);
            guide_bottom_btn.setVisibility(View.INVISIBLE);
        } else {
            dotlayout.setVisibility(View.GONE);
            guide_bottom_btn.setVisibility(View.VISIBLE);
        }
        
    }
    
    private void initView() {
        if (pics == null) {
            pics = new ArrayList<Integer>();
            pics.add(R.drawable.nav_logo);
        }
        
        views = new ArrayList<View>();
        
        for (int i = 0; i < pics.size(); i++) {
            ImageView iv = new ImageView(this);
            // FIT_XY stretches each image to fill its page and ignores its aspect ratio.
            iv.setImageResource(pics.get(i).intValue());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            views.add(iv);
        }
        
        vp = (ViewPager) findViewById(R.id.guide_activity_vp);
        
        guide_bottom_btn = (TextView) findViewById(R.id.guide_bottom_btn);
        vpAdapter = new GuideActivityAdapter(views);
        vp.setAdapter(vpAdapter);
        guide_bottom_btn.setOnClickListener(this);
        vp.setOnPageChangeListener(this);
        
        initDots();

    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_bottom_btn:
                // Saves App.getVersionCode() under "VersionCode" before leaving this screen.
                SPUtil.putInt("VersionCode", App.getVersionCode());
                Intent intent = new Intent();
                intent.putExtra("isGetRedBag", isGetRedBag);
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                // Finishing means Back from MainActivity does not return to this screen.
                this.finish(); 
                break;
            
            default:
                break;
        }
        
    }
    
}
