package com.dortatec;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part for the start and the tests: the stand-in server (stubs/server) as its own
 * process, the main looper turned while the app's calls run, and what the screen shows.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the stand-in server once per JVM; the JVM's settings (pom) point the app's hosts at it. */
    public static synchronized void server() throws Exception {
        if (System.getProperty("stub.server.up") != null) {
            return;
        }
        File dir = new File(System.getProperty("stub.dir", "target/stub-server"));
        dir.mkdirs();
        String java = System.getProperty("java.home") + "/bin/java";
        final Process p = new ProcessBuilder(java, "stubs/server/StubServer.java", dir.getPath(), "443",
                System.getProperty("stub.bind", "127.0.0.1"))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        final BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        final PrintWriter log = new PrintWriter(new FileOutputStream(new File(dir, "server.log")), true);
        String line;
        while ((line = in.readLine()) != null && !line.startsWith("READY")) {
            log.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("stand-in server did not start: see " + dir + "/server.log");
        }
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
        System.setProperty("stub.server.up", "1");
    }

    /** Logs in through the app's own LoginActivity (MainActivity first, as the app always has it). */
    public static void login(String account, String password) throws Exception {
        if (com.dortatec.ui.MainActivity.instance == null) {
            org.robolectric.Robolectric.buildActivity(com.dortatec.ui.MainActivity.class).setup();
        }
        final com.dortatec.ui.LoginActivity login =
                org.robolectric.Robolectric.buildActivity(com.dortatec.ui.LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edt_phone)).setText(account);
        ((TextView) login.findViewById(R.id.edt_psw)).setText(password);
        // the field typed into last has the focus (Robolectric answers getCurrentFocus from this)
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.edt_psw));
        login.findViewById(R.id.tv_login).performClick();
        await(login::isFinishing, 10000);
    }

    /** The last SMS code the stand-in gateway "sent" to this mobile, waiting for it a while. */
    public static String smsCode(String mobile) throws Exception {
        Pattern p = Pattern.compile("SMS " + Pattern.quote(mobile) + " (\\S+)");
        // read from the log file: test classes in other sandboxes load their own copy of this class
        File log = new File(System.getProperty("stub.dir", "target/stub-server"), "server.log");
        return await(() -> {
            String code = null;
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
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            T v = condition.call();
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
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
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
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
