/*
 * Shared harness for the Robolectric tests that extend it. server starts the server process once
 * per JVM and copies its output into server.log, freshStart resets the app's double-tap timer
 * before each test, and the static helpers open activities, type, tap, wait and read back what the
 * screen shows. All waiting goes through await, which polls a condition while idle turns the main
 * looper and sleeps, so posted UI work runs and background threads get time. The helpers that
 * follow the app from screen to screen read the starts Robolectric records, because it does not
 * launch them.
 */
package com.dortatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.MainActivity;
import com.dortatec.utils.T;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The host's part for the start and the tests: the stand-in server (stubs/server) as its own
 * process, the main looper turned while the app's calls run, and what the screen shows. The
 * start and the job tests extend it, so that each starts the server and a fresh app.
 */
public abstract class AppHost {

    /** Starts the stand-in server once per JVM; the JVM's settings (pom) point the app's hosts at it. */
    @BeforeClass
    public static synchronized void server() throws Exception {
        // A JVM-wide system property, not a static field, marks the server as started, because
        // each Robolectric sandbox can load its own copy of this class.
        if (System.getProperty("stub.server.up") != null) {
            return;
        }
        File dir = new File(System.getProperty("stub.dir", "target/stub-server"));
        dir.mkdirs();
        String java = System.getProperty("java.home") + "/bin/java";
        // Runs the single-file source with the JVM's own java launcher, passing the output folder,
        // port 443 and the bind address from stub.bind or its default. Stderr is merged into the
        // same stream.
        final Process p = new ProcessBuilder(java, "stubs/server/StubServer.java", dir.getPath(), "443",
                System.getProperty("stub.bind", "127.0.0.1"))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        final BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        // Autoflush is on, so each line reaches the file at once for smsCode and the log scans to
        // read.
        final PrintWriter log = new PrintWriter(new FileOutputStream(new File(dir, "server.log")), true);
        String line;
        // Startup output is logged until a line starting with READY. Reaching the end of the
        // stream first means the process ended without starting.
        while ((line = in.readLine()) != null && !line.startsWith("READY")) {
            log.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("stand-in server did not start: see " + dir + "/server.log");
        }
        // Keeps copying the output after startup, so the log keeps growing and the process is not
        // blocked by a full pipe. As a daemon thread it does not hold the JVM open.
        Thread drain = new Thread(() -> {
            try {
                for (String l; (l = in.readLine()) != null; ) {
                    log.println(l);
                }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        // Set only after READY, so a failed start is tried again by the next class.
        System.setProperty("stub.server.up", "1");
    }

    /**
     * Each test is a fresh start of the app. Robolectric keeps the app's static fields from one
     * test to the next but starts each test's clock anew, so the double-tap guard (T.isFastClick)
     * would take a test's first tap for a second tap after an earlier test's last one.
     */
    @Before
    public void freshStart() throws Exception {
        Field last = T.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Half of Long.MIN_VALUE, so a clock reading minus this value is still a very large
        // positive long. Long.MIN_VALUE itself would overflow and make that difference negative.
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    /** Logs in through the app's own LoginActivity (MainActivity first, as the app always has it). */
    public static void login(String account, String password) throws Exception {
        mainScreen();
        login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), account, password);
    }

    /** MainActivity, as the app always has it underneath (LoginActivity's success needs it). */
    public static void mainScreen() {
        // A MainActivity.instance left by an earlier test stays, so the screen is built only when
        // none exists.
        if (MainActivity.instance == null) {
            Robolectric.buildActivity(MainActivity.class).setup();
        }
    }

    /** Logs in on the LoginActivity this intent starts; the screen, finished. */
    public static LoginActivity login(Intent intent, String account, String password) throws Exception {
        final LoginActivity login = open(LoginActivity.class, intent);
        type(login, R.id.edt_phone, account);
        type(login, R.id.edt_psw, password);
        // The click goes straight to the button. The helper then waits up to ten seconds for the
        // screen to finish, so a failed login ends in the timeout error.
        login.findViewById(R.id.tv_login).performClick();
        await(login::isFinishing, 10000);
        return login;
    }

    /** The last SMS code the stand-in gateway "sent" to this mobile, waiting for it a while. */
    public static String smsCode(String mobile) throws Exception {
        // The mobile is quoted so that its characters match literally. The group is the code up to
        // the next whitespace.
        Pattern p = Pattern.compile("SMS " + Pattern.quote(mobile) + " (\\S+)");
        // read from the log file: test classes in other sandboxes load their own copy of this class
        File log = new File(System.getProperty("stub.dir", "target/stub-server"), "server.log");
        return await(() -> {
            String code = null;
            // Every line is scanned and the last match kept, so a second send to the same mobile
            // gives the newer code. The result stays null until a code appears, which keeps await
            // polling.
            for (String line : java.nio.file.Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                Matcher m = p.matcher(line);
                if (m.find()) {
                    code = m.group(1);
                }
            }
            return code;
        }, 10000);
    }

    /** Turns the main looper (and its clock) until the condition gives a non-null, non-false value. */
    public static <T> T await(Callable<T> condition, long timeoutMs) throws Exception {
        // Each round calls the condition before it looks at the deadline, so the condition runs at
        // least once even with a zero timeout.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            T v = condition.call();
            // Any other value ends the wait and is returned as it is. canLogin uses a String for
            // its failure case.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle(50);
        }
    }

    /** Lets the app work for a while: posted tasks run, the simulated clock moves on. */
    public static void idle(long ms) throws InterruptedException {
        // The looper is turned only when this is called on the main thread. The real sleep always
        // follows, giving the app's background threads time to run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
        Thread.sleep(ms);
    }

    /** The texts the screen shows, top to bottom. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Parents come before their children, and children go in index order, which is top to
        // bottom in a vertical layout. Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the view (the window's decor view) into a PNG. */
    public static void png(View v, File file) throws Exception {
        // Bitmap.createBitmap rejects a zero size, so a view with no layout yet still gets a 1 by
        // 1 image.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- steps the job tests share ----

    /** A form POST to the stand-in server, as a web page or the register form (RegistFragment2) sends it. */
    public static JSONObject call(String url, String... kv) throws Exception {
        FormBody.Builder b = new FormBody.Builder();
        // Arguments come as name, value pairs: call(url, "a", "1", "b", "2") sends a=1 and b=2. An
        // odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            b.add(kv[i], kv[i + 1]);
        }
        // A new client for each call. The response is closed after its body has been parsed as
        // JSON.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(b.build()).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /**
     * Counts the accounts made through user, so names differ even within one millisecond.
     */
    private static int users;

    /** A new account with a unique name of this prefix, made as RegistFragment2 makes one; its name. */
    public static String user(String prefix, String password) throws Exception {
        // For example, prefix acct, a clock reading ending in 00000036 and the first call give
        // acct, then 10 (36 in base 36), then 1: acct101.
        String name = prefix + Long.toString(System.currentTimeMillis() % 100000000L, 36) + (++users);
        JSONObject r = call("https://api.portal.example/api/users", "username", name, "password", password);
        // Any status other than 1 fails the test with the server's whole answer.
        if (r.optInt("status") != 1) {
            throw new AssertionError(r.toString());
        }
        return name;
    }

    /** The access token the server gives this account at a login. */
    public static String token(String account, String password) throws Exception {
        return call("https://api.portal.example/api/users/login", "account", account, "password", password)
                .getJSONObject("data").getString("access_token");
    }

    /** Opens the screen with these extras (name, then a String or Integer value each). */
    public static <A extends Activity> A open(Class<A> c, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) {
            // Integer values become int extras, and every other value is cast to String, so any
            // other type throws ClassCastException.
            if (extras[k + 1] instanceof Integer) {
                i.putExtra((String) extras[k], (int) (Integer) extras[k + 1]);
            } else {
                i.putExtra((String) extras[k], (String) extras[k + 1]);
            }
        }
        return open(c, i);
    }

    public static <A extends Activity> A open(Class<A> c, Intent i) {
        // setup runs the activity through create, start and resume and makes it visible before it
        // is returned.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The last screen the app started, which must be c. */
    public static Intent started(Class<?> c) throws Exception {
        // Waits for the application's next recorded start and consumes it, so each start is
        // checked once and in order.
        Intent i = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 10000);
        if (!c.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("started " + i.getComponent().getClassName() + ", not " + c.getName());
        }
        return i;
    }

    /** The last screen the app started, which must be c, opened. */
    public static <A extends Activity> A opens(Class<A> c) throws Exception {
        return open(c, started(c));
    }

    /** The last start for a result from this screen (taken off the plain list of starts too). */
    public static ShadowActivity.IntentForResult startedForResult(Activity a) throws Exception {
        // A start for a result is recorded in both lists. The copy in the plain list is dropped
        // here so that a later started call does not see it again.
        ShadowActivity.IntentForResult r = await(() -> shadowOf(a).getNextStartedActivityForResult(), 10000);
        shadowOf(a).getNextStartedActivity();
        return r;
    }

    /** The gallery hands a small picture back to the screen that asked for one with pick. */
    public static void pickPicture(Activity a, Intent pick) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 40 by 30 PNG is written to the app's cache so that the screen can read the
            // returned file Uri.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** Waits for the toast, shown since the last ShadowToast.reset (other screens may toast too). */
    public static void toast(String text) throws Exception {
        try {
            // showedToast matches any toast since the reset, not only the latest. On timeout the
            // error names the latest toast.
            await(() -> ShadowToast.showedToast(text), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Taps the view and waits for the toast it should bring. */
    public static void tap(View v, String toast) throws Exception {
        // Resetting first keeps an identical toast from an earlier step from ending this wait.
        ShadowToast.reset();
        v.performClick();
        toast(toast);
    }

    public static void tap(Activity a, int id, String toast) throws Exception {
        tap(a.findViewById(id), toast);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Types into a field; it then has the focus, as on a device (Robolectric answers getCurrentFocus from this). */
    public static void type(Activity a, int id, String text) {
        TextView v = a.findViewById(id);
        v.setText(text);
        focus(a, id);
    }

    /** The field the user starts in has the focus. */
    public static void focus(Activity a, int id) {
        shadowOf(a).setCurrentFocus(a.findViewById(id));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows this value. */
    public static void shows(Activity a, int id, String value) throws Exception {
        await(() -> text(a, id).equals(value), 10000);
    }

    /** Taps the item at this position (headers counted) of a list or grid. */
    public static void click(AdapterView<?> list, int pos) {
        // getView with no view to reuse binds a fresh item view. The position is passed as the id
        // too.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** The list of a pull-to-refresh view, once it has rows. */
    public static ListView list(Activity a, int id) throws Exception {
        ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        // Ready once the adapter counts more items than the footers alone, so a list that holds
        // only its footer keeps waiting.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getFooterViewsCount(), 10000);
        return lv;
    }

    /** Each row (headers and footers left out) as the list's adapter binds it. */
    public static List<View> rows(ListView lv) {
        List<View> out = new ArrayList<>();
        // Headers come before rows in adapter positions, so row i sits at position i plus the
        // header count. With one header, one footer and 12 items there are 10 rows, at positions 1
        // to 10.
        int n = lv.getAdapter().getCount() - lv.getFooterViewsCount() - lv.getHeaderViewsCount();
        for (int i = 0; i < n; i++) {
            out.add(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv));
        }
        return out;
    }

    /** The bound row that shows this text. */
    public static View row(ListView lv, String text) {
        for (View v : rows(lv)) {
            if (texts(v).contains(text)) {
                return v;
            }
        }
        throw new AssertionError(text + " not in " + rowTexts(lv));
    }

    /** The texts of all the rows, in order. */
    public static List<String> rowTexts(ListView lv) {
        List<String> out = new ArrayList<>();
        for (View v : rows(lv)) {
            out.addAll(texts(v));
        }
        return out;
    }

    /** The row on screen whose texts hold text, scrolling down the list (and round) as the user looks. */
    public static View shownRow(ListView lv, String text) throws Exception {
        return await(() -> {
            // Only attached children are searched, which are the rows the list shows now.
            for (int i = 0; i < lv.getChildCount(); i++) {
                if (texts(lv.getChildAt(i)).contains(text)) {
                    return lv.getChildAt(i);
                }
            }
            // A scroll waits until the previous one has been laid out, so a step is never taken
            // from stale positions.
            if (!lv.isLayoutRequested()) {
                boolean end = lv.getLastVisiblePosition() >= lv.getCount() - 1;
                // Steps down by one less than the visible rows, so one row stays in view across
                // the step, and goes back to the top after the last row. For example, first
                // position 0 with 5 rows shown moves to 4.
                lv.setSelection(end ? 0 : lv.getFirstVisiblePosition() + Math.max(1, lv.getChildCount() - 1));
            }
            return null;
        }, 20000);
    }
}
