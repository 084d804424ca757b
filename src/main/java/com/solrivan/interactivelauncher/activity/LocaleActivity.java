/*
 * Wraps the activity's base context in a locale taken from the stored "languageCode" preference,
 * falling back to the device language. It then reapplies that language through
 * LauncherUtils.setLocale after creation, on start, and after a content view is set. The
 * preferences are opened in attachBaseContext, which runs before onCreate, so subclasses can use
 * prefs from onCreate on.
 */
package com.solrivan.interactivelauncher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.android.LocaleHelper;
import com.solrivan.interactivelauncher.android.LauncherUtils;

public class LocaleActivity extends Activity {


    /**
     * Assigned in attachBaseContext, so it is null only before the activity is attached.
     */
    protected SharedPreferences prefs;
    String currentLang;

    @Override
    protected void attachBaseContext(Context newBase) {
        prefs = newBase.getSharedPreferences("IL_AUSER 1.0.3", MODE_PRIVATE);


        String languageCode = prefs.getString("languageCode", newBase.getResources().getConfiguration().locale.getLanguage());

        Context finalContext = newBase;
        // On API 26 and above the base context is replaced by a localized one. Older versions keep
        // the original context and rely on the later setLocale calls.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && languageCode != null)
            finalContext = LocaleHelper.createLocalizedContext(newBase, languageCode);

        super.attachBaseContext(finalContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.appContext = this.getApplicationContext();
        App.activityContext = App.appContext;
        // The value read in attachBaseContext is not kept, so it is read again here; the fallback
        // now comes from the already localized resources.
        currentLang = prefs.getString("languageCode", this.getResources().getConfiguration().locale.getLanguage());
        LauncherUtils.setLocale(currentLang);
        App.isFullVersion = false;
        App.isTrialActive = false;


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reapplies the language only when the base context's language already equals the stored
        // one.
        if (getBaseContext().getResources().getConfiguration().locale.getLanguage().equals(currentLang))
            LauncherUtils.setLocale(currentLang);
    }

    protected void setActivityContentView(int resLayoutId) {
        setContentView(resLayoutId);
        LauncherUtils.setLocale(currentLang);
    }


}
