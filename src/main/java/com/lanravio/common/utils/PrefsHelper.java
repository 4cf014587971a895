package com.lanravio.common.utils;

import android.content.Context;

/**
 * An instance view of the app's key-value store ({@link SpUtils}), bound to one Context.
 */
public final class PrefsHelper {

    private final Context context;

    private PrefsHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    public void put(String key, int value) {
        SpUtils.put(context, key, value);
    }
}
