package com.lanravio.common;

import android.app.Application;
import android.content.Context;

/**
 * Base application of the app. It keeps the running instance so that code without a Context of
 * its own (utilities, fragments that may be detached) can reach the application.
 */
public class MyCommonApplication extends Application {

    private static MyCommonApplication instance;

    public static MyCommonApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }
}
