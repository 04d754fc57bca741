/*
 * Tests the splash screen's version check. Before each test the installed package is registered
 * again with versionCode 0, so any version the server reports counts as newer. updateDialog waits
 * for the latest dialog and asserts that it is the optional update dialog: it is showing, contains
 * the update info text, has a visible cancel, and nothing has been started yet. The first test
 * cancels the dialog and expects MainActivity to start while the splash finishes. The second swaps
 * OkHttpUtils' client for one whose interceptor returns crafted answers or throws, and expects the
 * start to reach MainActivity every time.
 */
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
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ConnectException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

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
        // Version 0 sits below any version the server reports, which makes the update dialog
        // appear.
        info.versionCode = 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Dialog updateDialog() throws Exception {
        Dialog d = AppHost.await(ShadowDialog::getLatestDialog, 20000);
        assertTrue(d.isShowing());
        assertTrue(AppHost.texts(d.findViewById(R.id.ll_update_info)).contains("当前为最新版本"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_cancel).getVisibility());
        // While the dialog waits, no activity has been started.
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

    /** A version answer without data or version, a server error or no network: the start goes on to main. */
    @Test
    public void unreadableOrFailedVersionAnswerGoesOnToMain() throws Exception {
        // The client is a static field read through reflection, which is why set is given a null
        // target.
        Field client = OkHttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        OkHttpClient real = OkHttpUtils.getOkHttpClient();
        try {
            // Each answer is "<code> <body>": substring(0, 3) is the status and substring(4) the
            // body, so "500 {...}" gives status 500 with an error JSON. "0" alone means no network
            // and makes the interceptor throw ConnectException.
            for (String answer : new String[]{"200 {\"status\":1}", "200 {\"status\":1,\"data\":{\"force\":\"0\"}}",
                    "500 {\"error_description\":\"服务器错误\"}", "0"}) {
                client.set(null, real.newBuilder().addInterceptor(chain -> {
                    if (answer.equals("0")) throw new ConnectException("offline");
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).message("")
                            .code(Integer.parseInt(answer.substring(0, 3)))
                            .body(ResponseBody.create(MediaType.get("application/json"), answer.substring(4))).build();
                }).build());
                // A fresh splash screen runs for each answer, and the answer is the assert
                // message, so a failure names its case.
                Robolectric.buildActivity(LogoActivity.class).setup();
                assertEquals(answer, MainActivity.class.getName(),
                        AppHost.await(() -> shadowOf(app).getNextStartedActivity(), 20000).getComponent().getClassName());
            }
        } finally {
            // The real client is restored even after a failure, so later tests do not inherit the
            // intercepting one.
            client.set(null, real);
        }
    }
}
