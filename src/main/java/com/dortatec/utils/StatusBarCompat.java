/*
 * All three compat overloads end in the last one, which sets the translucent-status window flag
 * and adds the status bar height to a root view's top padding. The activity overload checks that
 * flag first, and that check is its only guard against padding twice. getStatusBarHeight supplies
 * the height.
 */
package com.dortatec.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * From API 19 the status bar is made translucent and the page is drawn under it; the page's root
 * view gets a top padding of the status bar's height, so its own background shows under the bar
 * and nothing else sits there.
 */
public class StatusBarCompat {

    /**
     * For an activity, after setContentView. Once the status bar is translucent the page has been
     * padded already (here or for its fragments), so a second call changes nothing.
     */
    public static void compat(Activity act) {
        if ((act.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            return;
        }
        ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the layout passed to
        // setContentView; if none has been set yet, only the flag is added.
        View root = content == null ? null : content.getChildAt(0);
        compat(act, root, getStatusBarHeight(act));
    }

    /** For a fragment's root view, in onCreateView. */
    public static void compat(Activity act, View root) {
        compat(act, root, getStatusBarHeight(act));
    }

    /** As compat(act, root), with a padding of barHeight px. */
    public static void compat(Activity act, View root, int barHeight) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || act == null) {
            return;
        }
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (root != null) {
            // The padding is added to what is already there, not put in its place, so the fragment
            // overload, which has no flag check, must run only once per root view.
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + barHeight,
                    root.getPaddingRight(), root.getPaddingBottom());
        }
    }

    private static int getStatusBarHeight(Activity act) {
        int id = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Reads the system's status_bar_height dimension; if it is not found, 25 dp is used, which
        // is 50 px at density 2.
        return id > 0 ? act.getResources().getDimensionPixelSize(id) : T.dip2px(25);
    }
}
