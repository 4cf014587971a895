/*
 * Keeps the current Instagram account in a private SharedPreferences file, with a JSON user under
 * "user" and the id under "id". getInstance creates one shared object. login writes both keys, and
 * the getters read and parse them again on every call. logout and the static clear wipe the whole
 * file, and clear also drops the web cookies.
 */
package com.lanravio.service.ins;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanravio.service.data.bean.reponse.InsUserInfo;

/**
 * The logged-in Instagram account, kept in SharedPreferences so it survives a restart.
 */
public class InstagramSession {
    private static final String PREFS = "ins_session";
    private static final String KEY_USER = "user";
    private static final String KEY_ID = "id";

    private static InstagramSession instance;

    private final SharedPreferences prefs;

    private InstagramSession(Context context) {
        // Using the application context keeps the singleton from holding on to whichever Activity
        // asked first.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot each create an instance. Later calls ignore their context
     * and reuse the first one's preferences.
     */
    public static synchronized InstagramSession getInstance(Context context) {
        if (instance == null) {
            instance = new InstagramSession(context);
        }
        return instance;
    }

    /**
     * Forgets everything the Instagram login left behind: the stored account and the web cookies.
     */
    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        // The account is wiped before the cookies, so a missing WebView still leaves it logged
        // out.
        getInstance(context).logout();
        try {
            CookieManager.getInstance().removeAllCookies(null);
        } catch (RuntimeException ignored) {
            // No WebView provider on this device.
        }
    }

    /** Logs in as the Instagram user userName. */
    public void login(String userName) {
        JsonObject user = new JsonObject();
        user.addProperty("username", userName);
        // The JSON holds only the username, so the profile read back has no picture and zero
        // counts. apply writes to disk later, but reads see the new values at once.
        prefs.edit().putString(KEY_USER, user.toString()).putString(KEY_ID, userName).apply();
    }

    public boolean hasAccessCookie() {
        // True whenever a stored user parses; no cookie is looked at.
        return getCurrentInsUser() != null;
    }

    public InsUserInfo getCurrentInsUser() {
        String json = prefs.getString(KEY_USER, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, InsUserInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getCurrentInsId() {
        // Empty string, not null, when nobody has logged in.
        return prefs.getString(KEY_ID, "");
    }

    public String getCurrentInsUserName() {
        InsUserInfo user = getCurrentInsUser();
        return user == null || user.getUsername() == null ? "" : user.getUsername();
    }

    public String getCurrentInsUserIcon() {
        InsUserInfo user = getCurrentInsUser();
        return user == null || user.getProfile_pic_url() == null ? "" : user.getProfile_pic_url();
    }

    public void logout() {
        prefs.edit().clear().apply();
    }
}
