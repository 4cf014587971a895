package com.lanravio.service.util;

import android.app.Application;

import com.facebook.FacebookSdk;

/**
 * Starts the SDKs the application needs before its first screen: the Facebook SDK, which the
 * deferred app link lookup at start runs on. It reads the app id and client token from the
 * manifest meta-data {@code com.facebook.sdk.ApplicationId} and {@code com.facebook.sdk.ClientToken}.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    @SuppressWarnings("deprecation")
    public static void init(Application application) {
        FacebookSdk.sdkInitialize(application);
    }
}
