/*
 * Configures a small floating window that starts at the right edge of the screen and makes its
 * image draggable. createFloatView only fills in wmParams and the touch listener. The caller must
 * add mFloatLayout to mWindowManager with those same params, since updateViewLayout during a drag
 * works only on a view that was already added. A drag moves the window under the finger, while a
 * tap without a drag opens MainActivity and reports an analytics click event.
 */
package com.dortatec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.dortatec.R;
import com.dortatec.ui.MainActivity;
import com.dortatec.utils.T;

import java.util.HashMap;

public class MyFloatWindow {

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    public static void createFloatView(final Context c, final LayoutParams wmParams, final WindowManager mWindowManager, final LinearLayout mFloatLayout) {
        // 设置window type
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD) {
            // Only API level 9 exactly gets TYPE_PHONE; every other level uses TYPE_TOAST.
            wmParams.type = LayoutParams.TYPE_PHONE;
        } else {
            wmParams.type = LayoutParams.TYPE_TOAST;
        }

        wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // 设置Window flag
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

        // 调整悬浮窗口至左上角
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值
        wmParams.x = mWindowManager.getDefaultDisplay().getWidth();
        // Measured from the top-left corner, x equal to the display width pushes the window to the
        // right edge, and y puts it 45% down, for example 1920 * 45 / 100 = 864 on a 1920 px tall
        // display.
        wmParams.y = mWindowManager.getDefaultDisplay().getHeight() * 45 / 100;

        // 设置悬浮窗口长宽数据
        wmParams.width = LayoutParams.WRAP_CONTENT;
        wmParams.height = LayoutParams.WRAP_CONTENT;

        ImageView float_img = (ImageView) mFloatLayout.findViewById(R.id.float_img);
        float_img.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state held by the listener: whether this press has become a drag, and
            // where it started in view coordinates.
            boolean ismove = false;
            float downx = 0;
            float downy = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按压手指
                        ismove = false;
                        downx = event.getX();
                        downy = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE://移动手指
                        //判断当前移动距离是否够大,太小就放弃
                        if (Math.abs(downx - event.getX()) > 20 || Math.abs(downy - event.getY()) > 20) {
                            // Reached only after a move of more than 20 px on either axis, so
                            // smaller jitter still ends as a tap.
                            ismove = true;
                            // Centers the window on the finger and lifts it 40 px: with the finger
                            // at (500, 900) and a 100 x 100 layout, x = 450 and y = 900 - 50 - 40
                            // = 810.
                            wmParams.x = (int) event.getRawX() - mFloatLayout.getWidth() / 2;
                            wmParams.y = (int) event.getRawY() - mFloatLayout.getHeight() / 2 - 40;
                            // 刷新
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP://放开手指
                        System.out.println("ismove:" + ismove);
                        if (!ismove) {//点击事件
                            // Taps are ignored while T.isFastClick() returns true.
                            if (!T.isFastClick()) {
                                Intent intent = new Intent();
                                intent.setClass(c, MainActivity.class);
                                c.startActivity(intent);

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("item", "MyGirlFriendActivity");
                                MobclickAgent.onEvent(c, "click", map);
                            }
                        }
                        break;
                }
                // Consuming every event, ACTION_DOWN included, is what keeps the later move and up
                // events coming to this listener.
                return true;
            }
        });
    }
}
