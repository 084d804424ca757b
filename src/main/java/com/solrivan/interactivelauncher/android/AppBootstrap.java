package com.solrivan.interactivelauncher.android;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.solrivan.interactivelauncher.App;

public class AppBootstrap {

    /**
     * Sets the App statics that HomeActivity.onCreate sets, for a process started by a screen,
     * receiver, job or service before the home screen ran.
     */
    public static void init(Context context) {
        // The application context is kept rather than the caller's, so a short-lived receiver or
        // service is not held.
        App.appContext = context.getApplicationContext();
        // An activity context already set by a screen is kept.
        if (App.activityContext == null) App.activityContext = App.appContext;
        App.packageManager = context.getPackageManager();
        App.notifier = NotificationHelper.getInstance(App.appContext);
    }

    /**
     * Opens the system's home-app chooser.
     */
    public static void chooseDefaultLauncher(Context context) {
        // NEW_TASK lets a receiver, service or the application context start the settings screen.
        context.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
