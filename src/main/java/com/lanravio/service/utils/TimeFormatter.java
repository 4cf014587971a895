package com.lanravio.service.utils;

import java.util.Locale;

/**
 * Time texts.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** A countdown as "HH:mm:ss", e.g. 3723000 ms gives "01:02:03"; negative times give "00:00:00". */
    public static String formatCountDown(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
