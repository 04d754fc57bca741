package com.dortatec;

import android.view.View;
import com.dortatec.ui.MainActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZzScratchShotsTest {
    @BeforeClass
    public static void server() throws Exception { AppHost.server(); }
    @Test
    public void shots() throws Exception {
        App.screenWidth_px = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        final Thread me = Thread.currentThread();
        Thread sampler = new Thread(() -> {
            try {
                for (int k = 0; k < 400; k++) {
                    Thread.sleep(500);
                    StackTraceElement[] st = me.getStackTrace();
                    StringBuilder sb = new StringBuilder("SAMPLE " + k + ":");
                    int n = 0;
                    for (StackTraceElement e : st) {
                        if (e.getClassName().startsWith("com.dortatec") || e.getClassName().startsWith("com.nostra") || e.getClassName().startsWith("okhttp") || n < 3) { sb.append("\n   ").append(e); n++; }
                        if (n > 14) break;
                    }
                    System.out.println(sb);
                }
            } catch (InterruptedException e) { }
        });
        sampler.setDaemon(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        sampler.start();
        main.findViewById(R.id.rb01).performClick();
        AppHost.idle(50);
        sampler.interrupt();
    }
}
