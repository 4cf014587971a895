/*
 * Sends error text to the Android log under one tag; a null message is logged as the word "null".
 */
package com.lanravio.common.utils;

import android.util.Log;

/**
 * App log under one tag.
 */
public final class LogUtils {

    private static final String TAG = "App";

    private LogUtils() {
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
