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
import org.robolectric.annotation.GraphicsMode;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZzScratchShotsTest {
    @BeforeClass
    public static void server() throws Exception { AppHost.server(); }
    @Test
    public void shots() throws Exception {
        App.screenWidth_px = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        long t0 = System.currentTimeMillis();
        main.findViewById(R.id.rb01).performClick();
        AppHost.await(() -> main.findViewById(R.id.ll_zt) != null && main.findViewById(R.id.ll_zt).getVisibility() == View.VISIBLE, 30000);
        System.out.println("DISCOVER after " + (System.currentTimeMillis() - t0));
        AppHost.idle(1000);
        AppHost.png(screen, new File("/tmp/w2/tab1.png"));
        t0 = System.currentTimeMillis();
        main.findViewById(R.id.rb03).performClick();
        AppHost.await(() -> main.findViewById(R.id.mListView) != null && ((android.widget.ListView) main.findViewById(R.id.mListView)).getChildCount() > 0, 30000);
        System.out.println("SQ after " + (System.currentTimeMillis() - t0));
        AppHost.idle(1000);
        AppHost.png(screen, new File("/tmp/w2/tab3.png"));
    }
}
