package com.dortatec;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dortatec.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    @Test
    public void shots() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        int[] ids = {R.id.rb00, R.id.rb01, R.id.rb02, R.id.rb03};
        for (int i = 0; i < 4; i++) {
            main.rg.check(ids[i]);
            AppHost.idle(3000);
            if (i == 1) AppHost.await(() -> main.findViewById(R.id.ll_zt).getVisibility() == View.VISIBLE, 20000);
            if (i == 3) AppHost.await(() -> ((android.widget.ListView) main.findViewById(R.id.mListView)).getCount() > 0, 20000);
            AppHost.idle(1000);
            System.out.println("TAB" + i + ": " + String.join(" | ", AppHost.texts(screen)));
            AppHost.png(screen, new File("/tmp/w2/tab" + i + ".png"));
        }
        assertTrue(true);
    }
}
