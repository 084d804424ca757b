package com.solrivan.interactivelauncher.android;

import android.os.Handler;
import android.os.Looper;

import com.solrivan.interactivelauncher.App;

public class ThreadUtils {

    private static Handler mainHandler;

    /**
     * Returns the same, not yet started thread, as a background thread whose failure is logged.
     */
    public static Thread prepareThread(Thread t) {
        // Minimum priority lets background work yield to the UI thread.
        t.setPriority(Thread.MIN_PRIORITY);
        // A failure is logged here instead of reaching the default handler.
        t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                App.logThrowable(e);
            }
        });
        return t;
    }

    public static void runAsync(Runnable r) {
        prepareThread(new Thread(r)).start();
    }

    public static void runOnMainThread(Runnable r) {
        // Created lazily; posting through it works from any thread.
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(r);
    }

    /**
     * The prepareThread form: the caller starts the returned thread itself.
     */
    public static Thread runOnMainThread(Thread t) {
        // Once started, t runs on its own thread, not the main thread.
        return prepareThread(t);
    }
}
