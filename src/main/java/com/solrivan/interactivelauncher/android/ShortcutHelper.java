package com.solrivan.interactivelauncher.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.Process;

import com.solrivan.interactivelauncher.App;

public class ShortcutHelper {

    /**
     * Starts an app shortcut; LauncherApps allows it only while this app is the default launcher.
     */
    @TargetApi(25)
    public void launch(String packageName, String shortcutId) {
        LauncherApps launcherApps = (LauncherApps) App.appContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // The shortcut starts in the current user's profile; null bounds and options leave the
        // launch to system defaults.
        launcherApps.startShortcut(packageName, shortcutId, null, null, Process.myUserHandle());
    }
}
