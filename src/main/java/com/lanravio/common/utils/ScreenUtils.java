package com.lanravio.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.DisplayMetrics;

/**
 * Screen sizes, dp conversion and the double-tap guard.
 */
public final class ScreenUtils {

    /** Taps closer together than this count as one. */
    private static final long FAST_CLICK_MILLIS = 500;

    private static long lastClickTime;

    private ScreenUtils() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** True when called again within {@value #FAST_CLICK_MILLIS} ms of the last accepted tap. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MILLIS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
