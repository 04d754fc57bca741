/*
 * Gathers details of installed user apps for a caller that passes an activity and a callback.
 * findGameMsg scans the package manager on a new background thread, fills one AppInfo per kept
 * package and posts the finished list back through the activity's UI thread. getInstance hands out
 * one shared instance that holds no state of its own.
 */
package com.dortatec.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dortatec.bean.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps the user has installed.
 */
public class AppInfoUtils {

    private static AppInfoUtils instance;

    public static synchronized AppInfoUtils getInstance() {
        if (instance == null) {
            instance = new AppInfoUtils();
        }
        return instance;
    }

    /**
     * Collects, off the main thread, every installed app that is not part of the system and is
     * not this app, and hands the List&lt;AppInfo&gt; to cb on the main thread.
     */
    public void findGameMsg(final Activity act, final getXmwAppCallback cb) {
        // Package manager and own package name are read on the calling thread, before the worker
        // starts.
        final PackageManager pm = act.getApplicationContext().getPackageManager();
        final String self = act.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AppInfo> list = new ArrayList<AppInfo>();
                for (PackageInfo p : pm.getInstalledPackages(0)) {
                    ApplicationInfo ai = p.applicationInfo;
                    // Any package with FLAG_SYSTEM set is skipped, so pre-installed apps never
                    // appear.
                    if (ai == null || (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                            || self.equals(p.packageName)) {
                        continue;
                    }
                    AppInfo info = new AppInfo();
                    info.appName = String.valueOf(ai.loadLabel(pm));
                    info.packageName = p.packageName;
                    // A missing version name becomes an empty string, so callers need no null
                    // check.
                    info.versionName = p.versionName == null ? "" : p.versionName;
                    info.versionCode = p.versionCode;
                    info.appIcon = ai.loadIcon(pm);
                    // size comes from the length of the file at sourceDir; a package without
                    // sourceDir gets an empty string.
                    info.size = ai.sourceDir == null ? "" : T.getSize(new File(ai.sourceDir).length());
                    list.add(info);
                }
                // The list is delivered once, after the whole scan, and cb runs on the UI thread,
                // so it may touch views.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onCall(list);
                    }
                });
            }
        }).start();
    }

    public interface getXmwAppCallback {
        /**
         * findGameMsg passes its List<AppInfo> as result; callers cast it back.
         */
        void onCall(Object result);
    }
}
