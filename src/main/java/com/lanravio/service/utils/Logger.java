/*
 * Sends debug-level messages to logcat under the caller's tag; a null message is logged as the
 * text "null".
 */
package com.lanravio.service.utils;

import android.util.Log;

/**
 * Debug log.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
