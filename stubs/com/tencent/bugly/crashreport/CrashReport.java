// Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly:crashreport), whose crash handler
// ends the process with System.exit; only the members this app calls, written from its callers.
// It reports nothing and installs no handler.
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {

    private CrashReport() {
    }

    public static class UserStrategy {

        public UserStrategy(Context context) {
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static void setUserId(String userId) {
    }
}
