/*
 * Reports whether the system allows freeform app windows, through one lazily created shared
 * instance.
 */
package com.solrivan.interactivelauncher.android;

import android.provider.Settings;

import com.solrivan.interactivelauncher.App;

public class LaunchSettings {

    private static LaunchSettings instance;

    public static LaunchSettings getInstance() {
        if (instance == null) instance = new LaunchSettings();
        return instance;
    }

    /**
     * Freeform windows are on when the developer option "enable_freeform_support" is set.
     */
    public boolean isFreeformEnabled() {
        // A missing setting reads as 0, so freeform counts as off unless the global value is
        // non-zero.
        return Settings.Global.getInt(App.appContext.getContentResolver(), "enable_freeform_support", 0) != 0;
    }
}
