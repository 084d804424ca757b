package com.solrivan.interactivelauncher.android;

import com.solrivan.interactivelauncher.App;

/**
 * The app's own default uncaught-exception handler; screens test for it before installing theirs.
 */
public abstract class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The throwable is only logged; it is neither rethrown nor passed to another handler.
        App.logThrowable(e);
    }
}
