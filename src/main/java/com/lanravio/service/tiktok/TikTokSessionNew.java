/*
 * Stores the current TikTok account as Gson JSON in a private preferences file, together with two
 * flags. Writes go through apply, so they are asynchronous. Reads turn missing or unreadable JSON
 * into null, which isLogin reports as logged out.
 */
package com.lanravio.service.tiktok;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The logged-in TikTok account, kept in SharedPreferences so it survives a restart.
 */
public class TikTokSessionNew {
    private static final String PREFS = "tiktok_session";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_IS_SECRET = "is_secret";
    private static final String KEY_LOGIN_NORMAL = "login_normal";

    private final SharedPreferences prefs;

    public TikTokSessionNew(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the account. isSecret marks a private account; isLoginNormal is false for a
     * placeholder account that was not read from the profile page.
     */
    public void putTikTokUserInfo(TikTokUserInfoNew.UserInfo info, boolean isSecret, boolean isLoginNormal) {
        // The account and both flags are written in one edit, so they always change together.
        prefs.edit()
                .putString(KEY_USER_INFO, new Gson().toJson(info))
                .putBoolean(KEY_IS_SECRET, isSecret)
                .putBoolean(KEY_LOGIN_NORMAL, isLoginNormal)
                .apply();
    }

    public TikTokUserInfoNew.UserInfo getUserInfo() {
        String json = prefs.getString(KEY_USER_INFO, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Unparseable stored JSON is treated as no account rather than crashing the caller.
            return new Gson().fromJson(json, TikTokUserInfoNew.UserInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public boolean isLogin() {
        TikTokUserInfoNew.UserInfo info = getUserInfo();
        // A stored account counts as logged in only when its user has a non-empty uniqueId.
        return info != null && info.getUser() != null && !TextUtils.isEmpty(info.getUser().getUniqueId());
    }

    public boolean getIsSecret() {
        return prefs.getBoolean(KEY_IS_SECRET, false);
    }

    public void putIsLoginNormal(boolean isLoginNormal) {
        prefs.edit().putBoolean(KEY_LOGIN_NORMAL, isLoginNormal).apply();
    }

    public void clear() {
        // clear removes every key, both flags included.
        prefs.edit().clear().apply();
    }
}
