/*
 * Wraps the system Vibrator service to vibrate either for a fixed number of milliseconds or by an
 * on/off pattern.
 */
package com.dortatec.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * 手机震动工具类
 */
public class VibratorUtil {

    /**
     * @param activity     调用的Activity
     * @param milliseconds 震动的时长，单位是毫秒
     */
    public static void Vibrate(Context activity, long milliseconds) {
        // Both duration overloads do the same work; this Context one serves callers that have no
        // Activity.
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * @param activity     调用的Activity
     * @param milliseconds 震动的时长，单位是毫秒
     */
    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * @param activity  调用的Activity
     * @param pattern   自定义震动模式 。如 new long[]{1000,2000,4000,8000}
     * @param isRepeat  true 表示从 pattern 下标1处开始重复震动，false 表示只震动一次
     */
    public static void Vibrate(Activity activity, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Android reads the pattern as alternating off and on times, starting with a delay. A
        // repeat index of 1 loops from the first on-time until the Vibrator is cancelled, and -1
        // plays it once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }
}
