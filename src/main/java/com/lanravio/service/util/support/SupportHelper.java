package com.lanravio.service.util.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanravio.common.utils.DeviceUtils;

/**
 * Writes to support: opens the mail app with the support address, and the device id and package
 * in the body so that support can find the install.
 */
public final class SupportHelper {

    private static final String SUPPORT_EMAIL = "support@app.example";
    private static final SupportHelper INSTANCE = new SupportHelper();

    private SupportHelper() {
    }

    public static SupportHelper getInstance() {
        return INSTANCE;
    }

    /** {@code message} starts the body after the install details; null leaves it empty. */
    public void openContact(Context context, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "DeviceId:" + DeviceUtils.getDeviceId(context)
                + "\nPackageName:" + context.getPackageName()
                + "\nYour FeedBack:\n" + (message == null ? "" : message));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
