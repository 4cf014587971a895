package com.lanravio.service.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background pool and the way back to the main thread.
 */
public final class ThreadHelper {

    public static final ThreadHelper ThreadPool = new ThreadHelper();

    private final AtomicInteger threadCount = new AtomicInteger();
    private final ExecutorService background = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "app-pool-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private ThreadHelper() {
    }

    /** Runs the task on the main thread: at once when called there, otherwise posted to it. */
    public void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /** Runs the task on a pool thread. */
    public void runOnBackground(Runnable task) {
        background.execute(task);
    }

    /** Runs the task on the main thread after the delay. */
    public void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
