/*
 * Robolectric tests that drive the app's game downloads end to end: tapping the install buttons on
 * the detail page, a list row and the gift page, answering the off-WiFi question, pausing and
 * resuming, and finally checking the installer or launch intent. Robolectric does not run started
 * services by itself, so runService drains the queued DownloadService intents into one controller,
 * and the await wrapper calls it on every poll so a download keeps moving while a test waits. The
 * fields app, service and startId are shared by every helper within a test. Results are read back
 * from the visible UI text, from DownloadBean rows and from the files on disk.
 */
package com.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortatec.bean.DownloadBean;
import com.dortatec.fmt.DownloadFragment;
import com.dortatec.receiver.DownLoadReceiver;
import com.dortatec.receiver.GlobalReceiver;
import com.dortatec.service.DownloadService;
import com.dortatec.ui.CardDetailActivity;
import com.dortatec.ui.GameDetailActivity;
import com.dortatec.ui.GameNumActivity;
import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.LogoActivity;
import com.dortatec.ui.MyGameActivity;
import com.dortatec.utils.DatabaseHelper;
import com.dortatec.utils.T;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Game downloads with progress, pause and install; installed games; the app's own update (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest extends AppHost {

    /**
     * Set in setUp; its shadow queues the services and activities the app starts, and the helpers
     * below consume those queues.
     */
    private App app;
    /**
     * Built from the first started intent and then reused, so later pause and resume commands
     * reach the same running DownloadService instance.
     */
    private ServiceController<DownloadService> service;
    /**
     * Goes up by one for each command within a test, so the service sees the ids 1, 2, 3 and so
     * on.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // Robolectric loads ICU's number formats on first use, for seconds; the service's first
        // progress tick would otherwise hold the main thread while the download runs on
        Formatter.formatFileSize(app, 0);
    }

    /** Runs the DownloadService commands the app has started, on one service, as Android does. */
    private int runService() {
        int n = 0;
        // Each call removes an intent from the queue, so a later call runs only commands started
        // after this one; n counts them, and tests assert 0 to prove a tap started no download.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; n++) {
            assertEquals(DownloadService.class.getName(), i.getComponent().getClassName());
            // create() runs only once; every following intent is delivered to the same instance
            // through startCommand.
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, i).create();
            }
            service.withIntent(i).startCommand(0, ++startId);
        }
        return n;
    }

    private <V> V await(Callable<V> c) throws Exception {
        // Pending service commands are run before each check, so a download started or resumed by
        // a click is already in progress while the condition is polled.
        return AppHost.await(() -> {
            runService();
            return c.call();
        }, 30000);
    }

    private String waitText(TextView v, String regex) throws Exception {
        // String.matches needs the whole text to match, so "\\d+%" accepts "37%" but not "下载";
        // while there is no match it returns null and polling goes on.
        return await(() -> v.getText().toString().matches(regex) ? v.getText().toString() : null);
    }

    private List<DownloadBean> records(int gameId) {
        // Scans every stored DownloadBean and keeps those for the given game id; the list is empty
        // when there are none, so get(0) on it would throw.
        List<DownloadBean> l = new ArrayList<>();
        for (DownloadBean b : DatabaseHelper.findAll(DownloadBean.class)) {
            if (b.getMgameid() == gameId) {
                l.add(b);
            }
        }
        return l;
    }

    private Intent nextActivity(String action) {
        // Intents with a different action are taken off the queue and dropped while searching, so
        // a later call cannot find them; null means the queue ran out.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** Answers the question "非WIFI环境，是否继续下载？": 0 继续下载, 1 下次再说. */
    private void answerWifiQuestion(int button) {
        // Relies on the question being the most recent dialog; any other dialog type makes the
        // cast fail.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("检测到当前为非WIFI环境，是否继续下载？", shadowOf(d).getMessage().toString());
        // 0 clicks the positive button (继续下载); any other value clicks the negative one.
        d.getButton(button == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted to the main looper, so the dismissal is complete before
        // the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    private <A extends android.app.Activity> A open(Class<A> cls, String key, String value, int titleId,
                                                     String title) throws Exception {
        A act = AppHost.open(cls, key, value);
        TextView t = act.findViewById(titleId);
        // Waiting for the title confirms the page has bound its data before the caller taps
        // anything on it.
        await(() -> title.equals(t.getText().toString()));
        return act;
    }

    /** Makes the package installed at versionCode, with a launcher activity. */
    private void installed(String pkg, int versionCode) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".MainActivity";
        // Answers the launcher query for this package with an activity, so the app's launch path
        // finds an intent to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
    }

    @Test
    public void gameDownloadShowsProgressPausesResumesAndAsksInstaller() throws Exception {
        AppHost.login("tester", "123456");
        GameDetailActivity game = open(GameDetailActivity.class, "client_id", "6", R.id.name, "跳跳小球");
        TextView install = game.findViewById(R.id.tv_instal);
        // The first tap starts the download; the same view then counts percentages and acts as the
        // pause button.
        install.performClick();
        answerWifiQuestion(0);
        String pct = waitText(install, "\\d+%");
        // Tapping while a percentage is shown pauses; the label turns to 继续 (continue).
        install.performClick();
        waitText(install, "继续");
        DownloadBean paused = records(6).get(0);
        assertEquals(DownloadBean.STATE_STOP, paused.getState());
        // Size of the partial APK at the moment of pausing, kept to compare against the finished
        // file.
        long pausedAt = new File(paused.getPath()).length();
        assertTrue(pct, pausedAt > 0 && paused.getProgress() < 1);

        // A third tap resumes; the label reads 可安装 (installable) once the download finishes.
        install.performClick();
        waitText(install, "可安装");
        List<DownloadBean> done = records(6);
        // The resume reused the paused record and did not add a second one.
        assertEquals(1, done.size());
        assertEquals(DownloadBean.STATE_SUCCESS, done.get(0).getState());
        File apk = new File(done.get(0).getPath());
        // The finished file is larger than the partial one, so the download went on past the point
        // where it paused.
        assertTrue(apk.length() > pausedAt);
        // the resumed file is whole: the installer reads its package from it
        assertEquals("com.example.tiaotiao", done.get(0).getPackageName());
        Intent view = nextActivity(Intent.ACTION_VIEW);
        assertEquals(Uri.fromFile(apk), view.getData());
        assertEquals("application/vnd.android.package-archive", view.getType());

        // once the system has installed it, the record and the APK are tidied away
        installed("com.example.tiaotiao", 4);
        // The data URI uses the package: scheme, and the package name in it is what ties this
        // broadcast to the stored record.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tiaotiao")));
        await(() -> records(6).isEmpty());
        assertFalse(apk.exists());
    }

    @Test
    public void downloadNeedsLoginAsksOffWifiAndRetriesAfterFailure() throws Exception {
        GameDetailActivity game = open(GameDetailActivity.class, "client_id", "3", R.id.name, "暗影猎手");
        TextView install = game.findViewById(R.id.tv_instal);
        install.performClick();
        // Without a login the tap only shows 请先登录 (please log in first) and opens the login
        // screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        AppHost.started(LoginActivity.class);
        assertEquals(0, runService());

        AppHost.login("tester", "123456");
        AppHost.idle(600); // a person takes longer than the double-tap guard (T.isFastClick) to log in
        install.performClick();
        // Choosing 下次再说 starts no service and puts the label back to 下载.
        answerWifiQuestion(1);
        assertEquals(0, runService());
        assertEquals("下载", install.getText().toString());

        // the APK cannot be written (a folder stands in its place): the download fails
        File blocked = new File(App.getApkDirectory(), "暗影猎手.apk");
        // A directory at the APK's path makes writing the file fail.
        assertTrue(blocked.mkdirs());
        AppHost.idle(600); // past the guard against a second tap within half a second
        install.performClick();
        answerWifiQuestion(0);
        // A failed download shows 重新下载 (download again) and stores STATE_FAILED.
        waitText(install, "重新下载");
        assertEquals(DownloadBean.STATE_FAILED, records(3).get(0).getState());
        // Tapping after the failure retries; the percentage shows that it is downloading again.
        install.performClick();
        waitText(install, "\\d+%");
        install.performClick();
        waitText(install, "继续");
        // Retrying keeps a single record, and its path now names a regular file, which the retry
        // wrote.
        assertEquals(1, records(3).size());
        assertTrue(new File(records(3).get(0).getPath()).isFile());
    }

    @Test
    public void listRowAndGiftPageDownloadWithProgress() throws Exception {
        AppHost.login("tester", "123456");
        ListView lv = AppHost.list(AppHost.open(GameNumActivity.class, "type", 4, "name", "星辰传说2"), R.id.plv);
        // Waits for more than one row so that the list has bound its data, then takes the first
        // row.
        View row = await(() -> lv.getChildCount() > 1 ? lv.getChildAt(0) : null);
        assertEquals("星辰传说2", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.btn_anzhuang).performClick();
        answerWifiQuestion(0);
        // The row is read again on each poll because the adapter may rebind it; 暂停 (pause) means
        // the row is showing a running download.
        TextView btn = await(() -> {
            TextView b = lv.getChildAt(0).findViewById(R.id.btn_anzhuang);
            return "暂停".equals(b.getText().toString()) ? b : null;
        });
        assertTrue(((ProgressBar) lv.getChildAt(0).findViewById(R.id.pb)).getProgress() > 0);
        btn.performClick();
        await(() -> "继续".equals(((TextView) lv.getChildAt(0).findViewById(R.id.btn_anzhuang)).getText().toString()));

        // The gift card leads to another game's download, which is stored under game id 7 and
        // checked at the end of the test.
        CardDetailActivity card = open(CardDetailActivity.class, "card_id", "3", R.id.title, "龙城争霸限量礼包");
        TextView down = card.findViewById(R.id.tv_down);
        down.performClick();
        answerWifiQuestion(0);
        waitText(down, "\\d+%");
        assertTrue(((ProgressBar) card.findViewById(R.id.pb_down)).getProgress() > 0);
        down.performClick();
        waitText(down, "继续");
        assertEquals(DownloadBean.STATE_STOP, records(7).get(0).getState());
    }

    @Test
    public void installedUpToDateGamesOpenInsteadOfDownloading() throws Exception {
        // Installed at version 3 this game counts as current; the second game, installed at
        // version 0, is older than the listed version.
        installed("com.example.xingchen", 3);
        installed("com.example.xingchen2", 0);
        ListView lv = AppHost.list(AppHost.open(GameNumActivity.class, "type", 4, "name", "星辰"), R.id.plv);
        await(() -> lv.getChildCount() > 2);
        TextView open = lv.getChildAt(0).findViewById(R.id.btn_anzhuang);
        // 启动 (launch) replaces the download button for a current install.
        assertEquals("启动", open.getText().toString());
        // a newer version on the server is offered for download
        assertEquals("下载", ((TextView) lv.getChildAt(1).findViewById(R.id.btn_anzhuang)).getText().toString());
        open.performClick();
        Intent launch = nextActivity(Intent.ACTION_MAIN);
        assertEquals("com.example.xingchen", launch.getPackage());

        CardDetailActivity card = open(CardDetailActivity.class, "card_id", "1", R.id.title, "星辰传说新手礼包");
        TextView down = card.findViewById(R.id.tv_down);
        // The gift page also shows 打开 (open) for the installed game, and its tap launches that
        // game without starting any service.
        assertEquals("打开", down.getText().toString());
        down.performClick();
        assertEquals("com.example.xingchen", nextActivity(Intent.ACTION_MAIN).getPackage());
        assertEquals(0, runService());
    }

    @Test
    public void uninstallTidiesTheRecordAndReceiversReadTheModel() throws Exception {
        File apk = new File(App.getApkDirectory(), "方块消消乐.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        // A finished record for game 2 with an empty but existing APK, which the removal should
        // delete.
        DownloadBean kept = DownloadBean.create("方块消消乐", "", "18.4M", "0", "", 2);
        kept.setState(DownloadBean.STATE_SUCCESS);
        kept.setPath(apk.getPath());
        kept.setPackageName("com.example.xiaoxiao");
        DatabaseHelper.saveOrUpdate(kept);
        // Removing some other package must leave the record alone; the short idle gives the
        // receiver time to run.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        AppHost.idle(100);
        assertEquals(1, records(2).size());
        // Removing the recorded package deletes both the record and its APK.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.xiaoxiao")));
        await(() -> records(2).isEmpty());
        assertFalse(apk.exists());

        List<DownloadBean> heard = new ArrayList<>();
        // The anonymous receiver collects the model each broadcast delivers, to show that the
        // model extra is read back.
        app.registerReceiver(new GlobalReceiver() {
            @Override
            public void onApplicationChanged(android.content.Context c, DownloadBean model, boolean isInstalled) {
                heard.add(model);
            }
        }, GlobalReceiver.getIntentFilter());
        app.sendBroadcast(new Intent(GlobalReceiver.ACTION_ON_APPLICATION_INSTALLED).putExtra("model", kept));
        app.sendBroadcast(new Intent(GlobalReceiver.ACTION_ON_APPLICATION_UNINSTALLED).putExtra("model", kept));
        await(() -> heard.size() == 2);
        // The model survives the trip through the intent extra with its game id intact.
        assertEquals(2, heard.get(0).getMgameid());
        assertNotNull(heard.get(1));

        // the service's state broadcast carries the model alone
        app.registerReceiver(new DownLoadReceiver((model, tag) -> heard.add(model)), new IntentFilter(App.DownLoadAction));
        app.sendBroadcast(new Intent(App.DownLoadAction).putExtra("model", kept));
        await(() -> heard.size() == 3);
    }

    /** The download manager deletes a task that has no file yet: its record and row go. */
    @Test
    public void managerDeletesATaskWithoutAFile() throws Exception {
        // A failed record with no path, so the delete has no file to remove.
        DownloadBean failed = DownloadBean.create("农场物语", "", "30.0M", "1000", "", 9);
        failed.setState(DownloadBean.STATE_FAILED);
        DatabaseHelper.saveOrUpdate(failed);
        DownloadFragment manager = new DownloadFragment();
        // commitNow attaches the fragment at once, so its list view exists on the next line.
        AppHost.open(MyGameActivity.class).getSupportFragmentManager().beginTransaction().add(android.R.id.content, manager).commitNow();
        ExpandableListView elv = manager.getExpandableListView();
        assertEquals(1, elv.getExpandableListAdapter().getGroupCount());
        // The child row is inflated straight from the adapter, and its delete button is clicked
        // without scrolling to it.
        elv.getExpandableListAdapter().getChildView(0, 0, true, null, elv).findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(records(9).isEmpty());
        // The adapter was refreshed after the delete, so the group is gone from the list as well.
        assertEquals(0, elv.getExpandableListAdapter().getGroupCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updateFoundAtStartDownloadsWithProgressAndAsksInstaller() throws Exception {
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Setting the app's own versionCode to 0 makes the version found at start count as newer,
        // so the update dialog appears.
        own.versionCode = 0;
        shadowOf(app.getPackageManager()).installPackage(own);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Dialog d = AppHost.await(ShadowDialog::getLatestDialog, 20000);
        TextView update = d.findViewById(R.id.tv_update);
        assertEquals("立即升级", update.getText().toString());
        update.performClick();
        TextView progress = d.findViewById(R.id.tv_progress);
        // Waits until the progress text has text on both sides of a slash, a form such as "a/b".
        String shown = AppHost.await(() -> progress.getText().toString().matches(".+/.+") ? progress.getText().toString() : null, 20000);
        assertTrue(shown, ((ProgressBar) d.findViewById(R.id.pb)).getProgress() > 0);
        // The logo screen finishes once the update has downloaded.
        AppHost.await(logo::isFinishing, 30000);
        File apk = new File(T.getDortaTecPath());
        Intent view = nextActivity(Intent.ACTION_VIEW);
        assertEquals(Uri.fromFile(apk), view.getData());
        // The file parses as an archive for the app's own package, which shows it was written
        // whole.
        assertEquals("com.dortatec", app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName);
        // After the installer intent nothing else was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
