/*
 * Shows short or long toasts using the application instance as their context. It skips null or
 * empty text.
 */
package com.lanravio.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanravio.common.MyCommonApplication;

/**
 * Toasts on the application context, from any thread.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(String message, int duration) {
        if (message == null || message.isEmpty()) {
            return;
        }
        Runnable toast = () -> Toast.makeText(MyCommonApplication.getInstance(), message, duration).show();
        // On the main thread the toast is shown at once. From any other thread the same runnable
        // is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
