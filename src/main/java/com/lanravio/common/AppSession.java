package com.lanravio.common;

/**
 * Counters that live as long as the process.
 */
public final class AppSession {

    /** How many times the low-limit offer dialog was shown in this process. */
    public static int offerShowCount;

    /** Tasks completed since the low-limit offer was last shown. */
    public static int completedTasks;

    private AppSession() {
    }
}
