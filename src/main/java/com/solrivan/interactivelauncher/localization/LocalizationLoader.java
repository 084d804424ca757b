/*
 * Downloads localized content for the device language on two independent background threads, which
 * run concurrently in no fixed order. One thread requests UI strings from the configured
 * notificationUrl and passes a non-empty response to LocalizedStrings for storage. The other
 * requests skills, parses them and posts them to SkillManager on the main thread. Both threads do
 * nothing when App.hindiKeyboardEnabled is set or the language starts with "en".
 */
package com.solrivan.interactivelauncher.localization;

import android.text.TextUtils;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.config.ConfigManager;
import com.solrivan.interactivelauncher.device.HttpClient;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.util.GsonParser;

import java.util.List;

public class LocalizationLoader {

    public static void fetchLocalizedData() {

        Thread thread = ThreadUtils.prepareThread(new Thread(new Runnable() {
            @Override
            public void run() {
                final String language = LauncherUtils.getLanguage();
                // The language is not lowercased here, unlike in the skills thread, so this "en"
                // test and the lang value sent are case-sensitive.
                if (App.hindiKeyboardEnabled || language.startsWith("en"))
                    return;
                // For language "fr" the request is notificationUrl + "/localized?lang=fr". An
                // empty or null response leaves the stored strings as they were.
                final String response = HttpClient.getStringResponse(ConfigManager.getInstance().getConfig().notificationUrl + "/localized" + "?lang=" + language, null);
                if (!TextUtils.isEmpty(response)) {
                    LocalizedStrings.saveLocalizedStrings(response);
                }
            }
        }));

        // The empty handler takes the place of the default one, so an exception ends this thread
        // silently instead of reaching the process-wide handler.
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
            }
        });

        thread.start();

        // The variable is reused, and the first thread has already started, so both requests are
        // in flight together.
        thread = ThreadUtils.prepareThread(new Thread(new Runnable() {
            @Override
            public void run() {
                // Lowercased, so "EN-us" is also skipped.
                final String language = LauncherUtils.getLanguage().toLowerCase();
                if (App.hindiKeyboardEnabled || language.startsWith("en"))
                    return;
                final String response = HttpClient.getStringResponse(ConfigManager.getInstance().getConfig().notificationUrl + "/localized-skills" + "?lang=" + language, null);
                if (!TextUtils.isEmpty(response)) {
                    // Fetched skills are handed to SkillManager, on the main thread, to add those it is
                    // missing.
                    final List items = new GsonParser<>().parseScheduleItems(response);
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            SkillManager.getInstance().addMissingSkills(items);
                        }
                    });
                }
            }
        }));
        // Swallows failures from the request, the parse or the post in the same way as the first
        // thread.
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
            }
        });
        thread.start();
    }
}
