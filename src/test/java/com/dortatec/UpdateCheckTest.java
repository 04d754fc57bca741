package com.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;

import com.dortatec.ui.LogoActivity;
import com.dortatec.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start when the server reports a newer version (jobs-fmt J14): the installed build is made older
 * than the stand-in server's version entry, so the update dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends AppHost {
    private App app;

    @Before
    public void olderBuildInstalled() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionCode = 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Dialog updateDialog() throws Exception {
        Dialog d = AppHost.await(ShadowDialog::getLatestDialog, 20000);
        assertTrue(d.isShowing());
        assertTrue(AppHost.texts(d.findViewById(R.id.ll_update_info)).contains("当前为最新版本"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_cancel).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        return d;
    }

    @Test
    public void cancellingAnOptionalUpdateGoesOnToMain() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Dialog d = updateDialog();
        d.findViewById(R.id.tv_cancel).performClick();
        assertFalse(d.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }
}
