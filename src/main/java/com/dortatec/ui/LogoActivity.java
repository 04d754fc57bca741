/*
 * Splash screen that stores the display size in App's static fields, asks UpdateUtil whether a
 * newer version exists, and opens MainActivity when none does. The start time taken in onCreate
 * lets ToMain hold the splash for two seconds in total, sleeping on a worker thread for whatever
 * remains.
 */
package com.dortatec.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.callback.UpDataCallBack;
import com.dortatec.utils.UpdateUtil;

public class LogoActivity extends Activity {
    public Activity instance;
    public String UMENG_CHANNEL = null;
    private long aTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_logo);
        // Must be assigned before getScreenSize and CheckUpdate, which both go through instance.
        instance = this;
        getScreenSize();
        // Taken after the metrics are read, so the two-second minimum counts from this point.
        aTime = System.currentTimeMillis();
        CheckUpdate();

    }

    public void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        App.screenWidth_px = dm.widthPixels;
        App.screenHeigh_px = dm.heightPixels;
        System.out.print("当前设备屏幕宽度:" + App.screenWidth_px);
        System.out.print("当前设备屏幕高度:" + App.screenHeigh_px);
    }

    private void CheckUpdate() {
        final UpdateUtil updateUtil = new UpdateUtil();
        updateUtil.checkVersion(instance, new UpDataCallBack() {
            @Override
            public void onCall(boolean hasUpdate) {
                // When an update is offered, control stays with UpdateUtil's tip and this screen
                // does not move on to MainActivity by itself.
                if (hasUpdate)
                    updateUtil.Tip();
                else
                    ToMain();
            }
        }, false);
    }

    private void ToMain() {

        final long bTime = System.currentTimeMillis();
        // keep the splash screen visible for at least two seconds
        if (bTime - aTime < 2000) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sleeps only the remainder: if the update check answered after 500 ms,
                        // this waits 1500 ms.
                        Thread.sleep(2000L - (bTime - aTime));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Intent i = new Intent();
                    i.setClass(LogoActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }).start();
        } else {
            Intent i = new Intent();
            i.setClass(LogoActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }
}
