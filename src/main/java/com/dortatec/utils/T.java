/*
 * Static helpers in groups: session state kept in SPUtil under username, password and token;
 * toasts and activity starts that work from any thread or context; formatting of numbers, sizes,
 * dates and phone numbers; and device, package and file queries. Work for the main thread goes
 * through one lazily created Handler, and the fast-click check keeps one timestamp shared by every
 * caller.
 */
package com.dortatec.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.dortatec.App;
import com.dortatec.ui.LoginActivity;
import com.dortatec.utils.img.ImageOptHelper;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Static helpers used all over the app. Nothing here is initialised from App's paths, because
 * App's own class initialisation calls getExternalStoragePath.
 */
public class T {

    /** Request code of a plain login; LoginActivity answers with result 66. */
    private static final int REQUEST_LOGIN = 66;
    /** Request code of a login asked for by a web page. */
    private static final int REQUEST_LOGIN_WEB = 200;
    /**
     * Milliseconds within which isFastClick treats a further click as a repeat.
     */
    private static final long FAST_CLICK_INTERVAL = 500;

    /**
     * Bound to the main looper and created on first use inside the synchronized runOnMain.
     */
    private static Handler mainHandler;
    /**
     * Time of the last click that isFastClick accepted; there is one value for the whole app, so a
     * click on one button also blocks a quick click on another.
     */
    private static long lastClickTime = 0;

    // ---------------------------------------------------------------- session and account

    public static String getToken(String def) {
        return SPUtil.getString("token", def);
    }

    public static String getToken(Context ctx, String def) {
        return getToken(def);
    }

    /** A stored token means logged in; login stores username, password and token together. */
    public static boolean isLogin(Context ctx) {
        // Only the token is checked: a missing or empty one means logged out, even while username
        // and password are still stored.
        return !TextUtils.isEmpty(getToken(""));
    }

    /** True when logged in; otherwise opens the login screen and returns false. */
    public static boolean checkLogin(Context ctx) {
        if (isLogin(ctx)) {
            return true;
        }
        toast("请先登录");
        // setOnc adds FLAG_ACTIVITY_NEW_TASK when ctx is not an Activity, so this also works from
        // a service or from the application context.
        setOnc(ctx, LoginActivity.class);
        return false;
    }

    /**
     * Forgets the session. The account is kept under username_old/password_old, from which the
     * login form is filled in again.
     */
    public static void toLogout() {
        String user = SPUtil.getString("username", "");
        // The old account is saved only when a username exists; a missing password is saved as an
        // empty string.
        if (!TextUtils.isEmpty(user)) {
            SPUtil.putString("username_old", user);
            SPUtil.putString("password_old", SPUtil.getString("password", ""));
        }
        SPUtil.remove("username");
        SPUtil.remove("password");
        // Removing the token is what makes isLogin return false afterwards.
        SPUtil.remove("token");
    }

    public static void toLogin(Activity act) {
        // The result comes back to act's onActivityResult under request code 66.
        act.startActivityForResult(new Intent(act, LoginActivity.class), REQUEST_LOGIN);
    }

    public static void toLoginFromWeb(Activity act) {
        Intent i = new Intent(act, LoginActivity.class);
        // The extra f=web and request code 200 set this login apart from a plain one in
        // onActivityResult.
        i.putExtra("f", "web");
        act.startActivityForResult(i, REQUEST_LOGIN_WEB);
    }

    /** Id of this device, the same on every launch. */
    public static String getUUID() {
        String id = Settings.Secure.getString(App.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // ANDROID_ID is used when the system has one; otherwise a random UUID is made once and
        // kept in preferences, so it changes only if the app's data is cleared.
        if (TextUtils.isEmpty(id)) {
            id = SPUtil.getString("uuid", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SPUtil.putString("uuid", id);
            }
        }
        return id;
    }

    // ---------------------------------------------------------------- ui

    public static void toast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void toast_long(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    /** Toasts on the main thread, whichever thread calls. */
    private static void show(final String msg, final int duration) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Uses the application instance as its context, so a toast needs no live activity.
                Toast.makeText(App.getInstance(), msg, duration).show();
            }
        };
        // On the main thread the toast shows at once; from any other thread it is posted and shows
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            runOnMain(r);
        }
    }

    /**
     * Always posts, even when called from the main thread, so r runs only after the current
     * message has finished.
     */
    static synchronized void runOnMain(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    public static int dip2px(float dp) {
        float density = App.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 25 dp at density 2.75 is 68.75, and with 0.5
        // added that becomes 69.
        return (int) (dp * density + 0.5f);
    }

    public static int px2dip(float px) {
        float density = App.getInstance().getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static void closeInputMethod(Activity act) {
        View v = act.getCurrentFocus();
        if (v == null) {
            // With nothing focused, the decor view's window token still lets the keyboard be
            // hidden.
            v = act.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /** Screen size in px: "w" width, "h" height. */
    public static Map<String, Integer> screensize(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Map<String, Integer> m = new HashMap<String, Integer>();
        m.put("w", dm.widthPixels);
        m.put("h", dm.heightPixels);
        return m;
    }

    public static void setOnc(Context ctx, Class<?> cls) {
        start(ctx, new Intent(ctx, cls));
    }

    /** Opens cls with the extra "item", always as a String. */
    public static void setOnc(Object item, Context ctx, Class<?> cls) {
        // String.valueOf turns a null item into the text "null"; the receiver reads the extra with
        // getStringExtra.
        start(ctx, new Intent(ctx, cls).putExtra("item", String.valueOf(item)));
    }

    private static void start(Context ctx, Intent i) {
        if (!(ctx instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(i);
    }

    /** 13812345678 -> 138****5678. */
    public static String spitphone(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return "";
        }
        if (mobile.length() < 7) {
            return mobile;
        }
        // Keeps the first three and the last four characters; for numbers shorter than 11 these
        // overlap, so 1234567 gives 123****4567.
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** The first name that is not empty. */
    public static String getName(String nickname, String name, String third) {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        // A null third name gives an empty string, so the result is never null.
        return third == null ? "" : third;
    }

    /** Opens a QQ chat with the given number. */
    public static void QQ(Activity act, String qq) {
        try {
            act.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1")));
        } catch (Exception e) {
            toast("请先安装QQ");
        }
    }

    public static void copyToClipboard(Context ctx, String text) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        toast("已复制到剪贴板");
    }

    /** True when the previous click was less than half a second ago. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // A repeat does not move lastClickTime: clicks at 1000, 1300 and 1600 ms give false, true
        // and false.
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    // ---------------------------------------------------------------- formatting and checks

    /** A fraction 0..1 as a whole percent 0..100. */
    public static int roundProgress(double fraction) {
        int p = (int) Math.round(fraction * 100);
        // Clamped to 0..100: 0.456 gives 46, 1.2 gives 100 and a negative fraction gives 0.
        return Math.max(0, Math.min(100, p));
    }

    /** remain of total as a whole percent. */
    public static Object getPersent(String total, String remain) {
        try {
            int t = Integer.parseInt(total.trim());
            int r = Integer.parseInt(remain.trim());
            if (t <= 0) {
                return 0;
            }
            // Returns a boxed Integer that is not clamped: remain 3 of total 8 is 37.5, which
            // rounds to 38, and a remain above total goes over 100; null, non-numeric text, or a
            // total of 0 or below gives 0.
            return Math.round(r * 100f / t);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 12345 -> 1.2万. */
    public static String TraslateNumber(int n) {
        if (n < 10000) {
            return String.valueOf(n);
        }
        // At most one decimal, rounded: 99999 gives 10万 and 150000000 gives 1.5亿; negative numbers
        // fall below 10000 and are shown as they are.
        DecimalFormat df = new DecimalFormat("0.#");
        if (n < 100000000) {
            return df.format(n / 10000.0) + "万";
        }
        return df.format(n / 100000000.0) + "亿";
    }

    public static String getSize(long bytes) {
        // Steps are binary, 1024 each, with two decimals: 1536 gives 1.50KB.
        DecimalFormat df = new DecimalFormat("0.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return df.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024 * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String millisecondToTime(long ms, String pattern) {
        // A new formatter on each call, in the device's time zone, with Chinese locale names for
        // pattern letters.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, 32 characters in all; if MD5 or
                // UTF-8 is unavailable, the decimal hashCode of s is returned instead.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }

    public static boolean isMobileNO(String mobile) {
        // Exactly eleven digits, starting with 1 and then 3 to 9; spaces, a + sign or a country
        // code make it fail.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean matchesUrl(String url) {
        // http or https in any case, followed by at least one character, with no whitespace
        // anywhere.
        return url != null && url.matches("(?i)^https?://\\S+$");
    }

    /** The middle of the bitmap, half its width and half its height. */
    public static Bitmap Bitmap_split_center(Bitmap bmp) {
        int w = Math.max(1, bmp.getWidth() / 2);
        int h = Math.max(1, bmp.getHeight() / 2);
        // A 100x60 bitmap gives the 50x30 block starting at (25, 15); a side of 1 pixel keeps that
        // pixel.
        return Bitmap.createBitmap(bmp, (bmp.getWidth() - w) / 2, (bmp.getHeight() - h) / 2, w, h);
    }

    // ---------------------------------------------------------------- device, apps and files

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean externalStorageExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when no network is active or when the active one is not Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The application meta-data value under metaKey, numbers included, or def. */
    public static String getChannel(Context ctx, String metaKey, String def) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta != null && meta.get(metaKey) != null) {
                // Bundle.get returns numeric meta-data as a number, so String.valueOf gives its
                // text; if the package lookup fails, the error is printed and def is returned.
                return String.valueOf(meta.get(metaKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public static String getUmengChannel(Context ctx, String def) {
        return getChannel(ctx, "UMENG_CHANNEL", def);
    }

    /** Counts the event eventId with {key: value}. */
    public static void Statistics(String eventId, String key, String value) {
        Map<String, String> m = new HashMap<String, String>();
        m.put(key, value);
        // Sends the event through the Umeng MobclickAgent with a one-entry attribute map.
        MobclickAgent.onEvent(App.getInstance(), eventId, m);
    }

    public static DisplayImageOptions getDisplayImageOptions() {
        return ImageOptHelper.getImgOptions();
    }

    public static boolean IsAppInstall(Context ctx, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a missing package, which is read as
            // not installed.
            return ctx.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The installed versionCode of pkg, 0 when it is not installed. */
    public static int getAppVersionCode(Context ctx, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return 0;
        }
        try {
            return ctx.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void openApplication(Context ctx, String pkg) {
        // An empty name, or a package with no launcher entry, gets a toast instead of a start.
        Intent i = TextUtils.isEmpty(pkg) ? null : ctx.getPackageManager().getLaunchIntentForPackage(pkg);
        if (i == null) {
            toast("无法打开该应用");
            return;
        }
        // The new-task flag lets ctx be any Context; install and uninstall add it for the same
        // reason.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    public static void uninstall(Context ctx, String pkg) {
        Intent i = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    public static void install(Context ctx, String apkPath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    /** Package name inside an APK archive, or null if it does not parse. */
    public static String getApplicationPackageName(Context ctx, String apkPath) {
        PackageInfo info = ctx.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    public static boolean checkApkIntegrity(Context ctx, String apkPath) {
        // Intact here means the file exists and the package manager can parse it as an archive.
        return apkPath != null && new File(apkPath).isFile()
                && ctx.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
    }

    /** Where the app's own update APK is downloaded. */
    public static String getDortaTecPath() {
        return App.APK_PATH + "/dortatec.apk";
    }

    public static void deletePackage(String path) {
        File f = new File(path);
        if (f.exists()) {
            // A missing path does nothing, and whether the delete succeeded is not reported.
            f.delete();
        }
    }
}
