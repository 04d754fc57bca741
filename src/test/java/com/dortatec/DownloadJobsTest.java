package com.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dortatec.bean.DownloadBean;
import com.dortatec.service.DownloadService;
import com.dortatec.ui.GameDetailActivity;
import com.dortatec.utils.DatabaseHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Game downloads, installed games and the app's own update (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private App app;
    private ServiceController<DownloadService> service;
    private int startId;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    /** Runs the DownloadService commands the app has started, on one service, as Android does. */
    private void runService() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (DownloadService.class.getName().equals(i.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(DownloadService.class, i).create();
                }
                service.withIntent(i).startCommand(0, ++startId);
            }
        }
    }

    private String waitText(TextView v, String regex) throws Exception {
        return AppHost.await(() -> {
            runService();
            String s = v.getText().toString();
            System.out.println("T " + System.currentTimeMillis() % 100000 + " " + android.os.SystemClock.uptimeMillis() + " " + s);
            return s.matches(regex) ? s : null;
        }, 20000);
    }

    private DownloadBean record(int gameId) {
        for (DownloadBean b : DatabaseHelper.findAll(DownloadBean.class)) {
            if (b.getMgameid() == gameId) {
                return b;
            }
        }
        return null;
    }

    private Intent nextActivity(String action) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void gameDownloadRunsPausesResumesAndAsksInstaller() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        AppHost.login("tester", "123456");
        GameDetailActivity game = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent().putExtra("client_id", "6")).setup().get();
        TextView name = game.findViewById(R.id.name);
        AppHost.await(() -> "跳跳小球".equals(name.getText().toString()), 10000);
        runService();
        TextView install = game.findViewById(R.id.tv_instal);
        install.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runService();
        System.out.println("PCT " + waitText(install, "\\d+%"));
        install.performClick();
        runService();
        waitText(install, "继续");
        DownloadBean paused = record(6);
        System.out.println("PAUSED " + paused);
        install.performClick();
        runService();
        waitText(install, "可安装");
        DownloadBean done = record(6);
        System.out.println("DONE " + done);
        Intent view = nextActivity(Intent.ACTION_VIEW);
        System.out.println("VIEW " + view);
    }
}
