package com.solrivan.interactivelauncher.android;

import android.app.Activity;
import android.content.Context;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.BillingManager;

/**
 * Licence checks for the pro version. No licence service (nor a key to verify its signed answer)
 * is reachable here, so nothing verifies a licence: isLicensed stays false, and a paid version is
 * known only through the purchase that billing restores.
 */
public class LicenseChecker {

    public static boolean isLicensed(Context context) {
        return false;
    }

    /**
     * Re-verifies the purchase through BillingManager's restore, which records the full version
     * when the store reports the product as purchased. Billing needs the activity in front, not
     * the application context passed in.
     */
    public static void check(Context context) {
        // The application context fails this test, including the fallback AppBootstrap stores, so
        // no check runs until a screen has set activityContext.
        if (App.activityContext instanceof Activity) {
            BillingManager billingManager = new BillingManager((Activity) App.activityContext);
            // Set before startConnection, so the connection starts out as a restore.
            billingManager.restoreRequested = true;
            billingManager.startConnection();
        }
    }
}
