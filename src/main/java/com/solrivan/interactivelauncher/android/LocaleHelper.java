/*
 * Returns a context whose resources use the given language, choosing the mechanism by SDK level.
 */
package com.solrivan.interactivelauncher.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleHelper {
    public static ContextWrapper createLocalizedContext(Context context, String language) {
        Resources res = context.getResources();
        // Built from a language code alone, so no country or variant is set.
        Locale locale = new Locale(language);
        Configuration configuration = res.getConfiguration();

        // On SDK 24 and up, the locale list also becomes the process-wide default, which affects
        // LocaleList lookups outside this context too.
        if (Build.VERSION.SDK_INT >= 24) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context = context.createConfigurationContext(configuration);
        }else if(Build.VERSION.SDK_INT < 17) {
                configuration.locale = locale;
                context.getResources().updateConfiguration(configuration,
                        context.getResources().getDisplayMetrics());
        }else{
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        }

        return new ContextWrapper(context);
    }
}
