package com.lanravio.common.utils;

import android.content.Context;

import com.lanravio.common.MyCommonApplication;

/**
 * Hands out the application Context to code that has none of its own.
 */
public final class AppContextHolder {

    public static final AppContextHolder AppContext = new AppContextHolder();

    private AppContextHolder() {
    }

    public Context getContext() {
        return MyCommonApplication.getInstance();
    }
}
