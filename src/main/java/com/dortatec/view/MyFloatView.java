/*
 * Shows and removes an overlay window inflated from the mydialog layout through the activity's
 * WindowManager. showSuspend inflates the view and builds its layout parameters only when no view
 * exists, then adds the view. removeSuspend takes it off and drops it, so the next show inflates a
 * fresh one.
 */
package com.dortatec.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.dortatec.R;

public class MyFloatView {

    //定义浮动窗口布局
    private View suspendView;
    //浮动窗口参数编辑
    private LayoutParams suspendLayoutParams;
    //创建浮动窗口设置布局参数的对象
    private WindowManager mWindowManager;
    private Activity act;

    public MyFloatView(Activity act) {
        this.act = act;
        mWindowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
    }

    private int screenWidth;

    /**
     * Adding a view that the window manager already holds fails, so removeSuspend must run between
     * two calls.
     */
    private void showSuspend(Activity act) {
        if (suspendView == null) {
            LayoutInflater inflater = LayoutInflater.from(act);
            suspendView = inflater.inflate(R.layout.mydialog, null);
            if (this.suspendLayoutParams == null) {
                suspendLayoutParams = new LayoutParams();
                // TYPE_PHONE puts the view above other apps and requires the overlay permission.
                suspendLayoutParams.type = LayoutParams.TYPE_PHONE;
                suspendLayoutParams.format = PixelFormat.RGBA_8888;
                suspendLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                // With right and bottom gravity, x and y are offsets from those edges, so the 100
                // x 100 window sits 20 px from the right and 120 px from the bottom.
                suspendLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                suspendLayoutParams.width = 100;
                suspendLayoutParams.height = 100;
                suspendLayoutParams.x = 20;
                suspendLayoutParams.y = 120;
            }
        }
        mWindowManager.addView(suspendView, this.suspendLayoutParams);
    }

    private void removeSuspend() {
        if (suspendView != null) {
            mWindowManager.removeView(suspendView);
            suspendView = null;
        }
    }
}
