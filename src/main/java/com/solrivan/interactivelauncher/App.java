/*
 * Acts as the launcher's static hub: shared state lives in public static fields, a StoreManager is
 * built lazily under a lock, and chat messages are pushed into actionManager.ranking. init must
 * run before enqueueQuery, enqueueText, showSkills or showGuide, because each of them dereferences
 * actionManager. Typed or spoken text passes through VoiceCommandTextHelper.translateWords before
 * it becomes a ChatMessage. The logging helpers wrap android.util.Log with fixed tags.
 * isFeatureLocked and isHindiKeyboardEnabled combine static flags with stored settings to answer
 * gating questions.
 */
package com.solrivan.interactivelauncher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.joestelmach.natty.Parser;
import com.solrivan.interactivelauncher.ai.chat.ChatMessage;
import com.solrivan.interactivelauncher.activity.SpeechActivity;
import com.solrivan.interactivelauncher.android.LicenseChecker;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.NotificationHelper;
import com.solrivan.interactivelauncher.chatform.Skill;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.Preference.model.BoolPreference;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.store.AppStore;
import com.solrivan.interactivelauncher.store.StoreManager;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class App {

    /**
     * Adds a ChatMessage only when the translated query is still non-empty. The returned value is
     * the translated text, or the input unchanged when the input was null or empty, so callers can
     * use the same normalized form that was queued.
     */
    public static String enqueueQuery(String query, boolean displayOnly, final String resId) {
        if (!TextUtils.isEmpty(query)) {
            query = VoiceCommandTextHelper.translateWords(query);
            if (!TextUtils.isEmpty(query)) {
                App.actionManager.ranking.addMessage(new ChatMessage(displayOnly, query, resId));
            }
        }
        return query;
    }

    public static class LogTags {
        public static String debugTag;
        public static String errorTag;
    }

    private static StoreManager storeInstance;
    public static String pendingText;
    public static AppStore actionManager;
    public static Context activityContext;
    public static String sessionToken;
    static String cachedText;
    public static PackageManager packageManager;
    public static NotificationHelper notifier;
    public static Context appContext;
    public static boolean isReady;
    public static int visibleCount, selectedIndex;
    public static boolean isListening;

    /**
     * Drops the cached StoreManager so that the next getStore call builds a new one, and
     * isStoreCleared then reports true.
     */
    public static void clearStore() {
        storeInstance = null;
    }

    public static boolean isInitialized;
    /**
     * Repeated calls refresh packageManager but keep the first AppStore. appContext is copied from
     * activityContext, so activityContext has to be set before this call for appContext to be
     * non-null.
     */
    public static void init(SpeechActivity ctx) {
        packageManager = ctx.getPackageManager();
        appContext = activityContext;
        if (actionManager == null) {
            actionManager = new AppStore(packageManager);
        }
    }

    /**
     * Wraps the whole skill list in one ChatMessage and gives it the localized "skills" title
     * before appending it to the ranking.
     */
    public static void showSkills(List<Skill> skills) {
        ChatMessage chats = new ChatMessage(skills, true);
        chats.text = LauncherUtils.getStringWithLanguage(R.string.skills);
        App.actionManager.ranking.addMessage(chats);
    }

    public static void logDebug(String dbgMessage){
        Log.i("IC_LAUNCHER_DEBUG:",dbgMessage);
    }
    public static void logInfo(String infoMessage){
        Log.i("IC_LAUNCHER_INFO:",infoMessage);
    }
    /**
     * The message and the stack trace are joined with no separator. Any exception thrown while
     * logging is swallowed, so logging never breaks the caller.
     */
    public static void logError(String errMessage,Exception ex){
        try {
            Log.e("IC_LAUNCHER_ERROR:", errMessage + Log.getStackTraceString(ex));
        }catch (Exception e){
            //Ignore
        }
    }
    public static void logThrowable(Throwable x){
        try {
            Log.e("IC_LAUNCHER_ERROR:", Log.getStackTraceString(x));
        }catch (Exception e){
            //Ignore
        }
    }

    /**
     * Works like enqueueQuery but uses the text-only ChatMessage constructor and stores
     * displayOnly in the message's selected field.
     */
    public static String enqueueText(String text, boolean displayOnly) {
        if (!TextUtils.isEmpty(text)) {
            text = VoiceCommandTextHelper.translateWords(text);
            if (!TextUtils.isEmpty(text)) {
                ChatMessage c = new ChatMessage(text);
                c.selected = displayOnly;
                App.actionManager.ranking.addMessage(c);
            }
        }
        return text;
    }

    /**
     * The basic guide clears the chat history first so that it appears on its own. The skill guide
     * is appended without clearing. resId picks the localized title for either case.
     */
    public static void showGuide(boolean isSkill) {
        ChatMessage chats;
        int resId;
        if (!isSkill) {
            App.actionManager.ranking.clearMessages();
            chats = new ChatMessage(App.actionManager.getHelpKeys());
            resId = R.string.quick_guide_for_some_basic_commands;
        } else {
            chats = new ChatMessage(SkillManager.getInstance().getSkillPhrases());
            resId = R.string.skills;
        }
        chats.text = LauncherUtils.getStringWithLanguage(resId);
        App.actionManager.ranking.addMessage(chats);
    }

    public static boolean isStoreCleared() {
        return storeInstance == null;
    }

    static boolean hasStarted = false;

    public static void clearStoreCache() {
        StoreManager.recreateDatabase();
    }

    public static boolean isSetupDone() {
        return setupDone;
    }

    static boolean isLoadingSkills = false;
    private static Lock storeLock = new ReentrantLock();

    /**
     * Once the store is built, the fast path returns it without locking. Otherwise the lock is
     * taken and the field is checked again, so two threads racing through the first check still
     * create only one StoreManager.
     */
    public static StoreManager getStore() {
        if (storeInstance != null) {
            return storeInstance;
        } else {
            storeLock.lock();
            if (storeInstance == null) {
                storeInstance = new StoreManager();
            }
            storeLock.unlock();
            return  storeInstance;
        }
    }

    public static boolean hindiKeyboardEnabled;
    public static boolean isRunning;
    public static boolean useHindiNormalization, CURRENT_USER_PREFERRED_LANGUAGE;
    public static String languageName, lastCommand, lastQuery, cache;
    public boolean debugMode;
    /**
     * Eager singleton. debugMode is the only instance field, so getInstance is the way to reach
     * it.
     */
    private static final App instance = new App();

    public static App getInstance() {
        return instance;
    }

    /**
     * Display the message on the screen.
     *
     * @param message   the message which needs to be displayed on the
     *                  screen
     * @param autoClear passed on to {@link UiMessenger#showMessage}
     */
    @Deprecated
    public static void showMessage(final String message, final boolean autoClear) {
        // Null or empty messages are dropped. Any exception from UiMessenger is reduced to a debug
        // log of its message and never reaches the caller.
        try {
            //Empty messages not allowed
            if (message != null && message.length() > 0) {
                UiMessenger.showMessage(message, autoClear);
            }
        } catch (Exception e) {
            logDebug("App.showMessage:" + e.getMessage());
        }
    }

    public static boolean isTrialActive;
    public static boolean isFullVersion;

    /**
     * Locked means none of three sources reports the full version: the static flag, the stored
     * preference, then LicenseChecker. Because of short-circuiting, the license check runs only
     * when both earlier sources are false. The local variable shadows the static field of the same
     * name.
     */
    public static boolean isFeatureLocked(boolean shouldNotifyUser) {
        //Don't bother the pro user :(
        boolean isFullVersion = App.isFullVersion ||
                UserPreferenceManager.getInstance().getPreference().isFullVersion ||
                LicenseChecker.isLicensed(App.activityContext);
        if (!isFullVersion && shouldNotifyUser) {
            UiMessenger.queueSpeech(
                    LauncherUtils.getStringWithLanguage(R.string.feature_only_in_pro_version));
        }
        return !isFullVersion;
    }

    /**
     * A single natty Parser, created when the class loads and shared through this static field.
     */
    public static Parser dispatcher = new Parser();
    public static boolean setupDone;
    public static int launchCount, retryCount;

    /**
     * Settings are loaded lazily when smsSettings is still null. A DISABLE_HINDI_KEYBOARD setting
     * set to true wins over everything else. For example, with that setting true and
     * hindiKeyboardEnabled true, the result is false. Without the setting, the static flag alone
     * decides.
     */
    public static boolean isHindiKeyboardEnabled() {
        //if disabled by user (shortcut: hindi keyboard)
        if (AppSettings.smsSettings == null) {
            AppSettings.loadSettings();

        }
        BoolPreference disableShortcut = AppSettings.findSetting("DISABLE_HINDI_KEYBOARD", AppSettings.smsSettings);
        if(disableShortcut != null && disableShortcut.value){
            return false;
        } else{
            //or if hindi keyboard is not present
            return hindiKeyboardEnabled;
        }
    }
}
