/*
 * Starts the app the way a launcher does: the manifest's launch intent must name LogoActivity, and
 * after setup that screen starts MainActivity. The test builds MainActivity from that intent,
 * waits for its content to load, prints the visible texts and renders the decor view to
 * target/screen.png. Native graphics and a fixed screen qualifier let the rendering come out at a
 * known size. A second test checks what App sets up at start: the image loader's disk cache
 * directory and the stored push alias.
 */
package com.dortatec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dortatec.ui.LogoActivity;
import com.dortatec.ui.MainActivity;
import com.dortatec.utils.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * The start (README): App, then the launcher from the manifest, on to MainActivity; prints the
 * texts the main screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppHost {

    @Test
    public void launcherGoesOnToMainScreen() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LogoActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(LogoActivity.class, launch).setup();

        // getNextStartedActivity returns null until the splash screen moves on, which keeps the
        // wait going for up to 20000 ms.
        Intent next = AppHost.await(() -> shadowOf(app).getNextStartedActivity(), 20000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View screen = main.getWindow().getDecorView();
        // The lambda returns the texts only once both expected strings are on screen, so the
        // printout reflects loaded content.
        List<String> texts = AppHost.await(() -> {
            List<String> t = AppHost.texts(screen);
            // the title, and the first featured game once the list has loaded
            return t.contains("精品推荐") && t.contains("星辰传说") ? t : null;
        }, 20000);
        System.out.println("SCREEN TEXTS: " + String.join(" | ", texts));
        File png = new File("target/screen.png");
        AppHost.png(screen, png);
        System.out.println("SCREEN PNG: " + png.getAbsolutePath());
    }

    /** App's start sets up the image loader with its own disk cache and registers this install's own push alias. */
    @Test
    public void appSetsUpImageCacheAndOwnPushAlias() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(new File(App.DIRECTORY_PATH + "/imageloader/Cache"), ImageLoader.getInstance().getDiskCache().getDirectory());
        // The alias kept in the "mipush" preferences must equal T.getUUID(), which ties the push
        // alias to this install.
        assertEquals(T.getUUID(), app.getSharedPreferences("mipush", 0).getString("alias", null));
    }
}
