package com.lanravio.service.config;

/**
 * Process-wide flags and counters shared by the start-up, ads and the post page.
 */
public final class AdConfig {

    /** The ad SDK init was requested in this process. */
    public static boolean initialized;
    /** The deferred Facebook app link was looked up. */
    public static boolean fbDeepLinkChecked;
    /** The Play install referrer was looked up. */
    public static boolean referrerChecked;
    /** A deep link that opened the splash was handled. */
    public static boolean deepLinkHandled;
    /** The splash ad is ready. */
    public static boolean adsReady;
    /** The free package can still be claimed. */
    public static boolean freeAvailable = true;
    /** The follower increase shown after a free claim. */
    public static int accountUpCount;
    /** The profile header shows the follower/like/video counts. */
    public static boolean showUserCounts = true;
    /** The user logged out of the account in this process. */
    public static boolean loggedOut;
    /** The account was logged in normally (false after a placeholder login). */
    public static boolean loginNormal = true;
    /** Launches counted for the big sale, which shows from the third on. */
    public static int launchCount;
    /** The big sale was shown in this process. */
    public static boolean bigSaleShown;
    /** The free tab is offered on the post page. */
    public static boolean freeTabEnabled;
    /** The review login succeeded. */
    public static boolean reviewLoggedIn;

    private AdConfig() {
    }
}
