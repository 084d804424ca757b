package com.solrivan.interactivelauncher.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.HomeActivity;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.device.WakeLockManager;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.FileCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static helpers shared by the screens: localized strings, time, reminders, views, icons and themes.
 */
public class LauncherUtils {

    /** The item or skill menu that is open, closed by the back/home cleanup. */
    public static Dialog currentDialog;
    /** Icon packs, loaded on first icon use and dropped on memory trim. */
    public static IconPackManager themeLoader;

    /**
     * Null until getLanguage first reads the stored preference; setLocale replaces it.
     */
    private static String language;
    /**
     * Starts at 0, so the first nextColor call returns palette[1] and palette[0] comes ninth.
     */
    private static int colorIndex;
    private static final int[] palette = {0xFF26A69A, 0xFF5C6BC0, 0xFFEF5350, 0xFFFFA726, 0xFF66BB6A, 0xFFAB47BC, 0xFF29B6F6, 0xFF8D6E63};

    public static String getStringWithLanguage(int resId) {
        return LocalizedStrings.getLocalizedById(resId);
    }

    /**
     * With localized true the downloaded translation is used, otherwise the bundled string.
     */
    public static String getLocalizedString(int resId, boolean localized) {
        return localized ? getStringWithLanguage(resId) : App.appContext.getString(resId);
    }

    public static String getLowercaseString(int resId) {
        return getStringWithLanguage(resId).toLowerCase();
    }

    /**
     * The languageCode preference that LocaleActivity reads, else the language of the resources.
     */
    public static String getLanguage() {
        if (language == null) {
            // The preference is read only once per process; later changes reach this cache only
            // through setLocale.
            SharedPreferences prefs = App.appContext.getSharedPreferences("IL_AUSER 1.0.3", Context.MODE_PRIVATE);
            language = prefs.getString("languageCode", App.appContext.getResources().getConfiguration().locale.getLanguage());
        }
        return language;
    }

    public static void setLocale(String languageCode) {
        language = languageCode;
        Context localized = LocaleHelper.createLocalizedContext(App.appContext, languageCode);
        // This changes the shared application resources, so strings loaded afterwards follow the
        // new locale.
        App.appContext.getResources().updateConfiguration(localized.getResources().getConfiguration(), App.appContext.getResources().getDisplayMetrics());
    }

    public static String appendLanguageParam(String url) {
        // For "page?id=3" and language "en" the result is "page?id=3&lang=en"; without a "?" the
        // parameter opens the query.
        return url + (url.contains("?") ? "&" : "?") + "lang=" + getLanguage();
    }

    public static String joinWithSeparator(String[] parts, String separator) {
        return TextUtils.join(separator, parts);
    }

    public static String replaceUserTokens(String text) {
        if (text == null) return null;
        // Concatenating with "" turns a null name into "null" instead of throwing.
        return text.replace("{name}", "" + UserPreferenceManager.getInstance().getPreference().name);
    }

    public static String replaceTimeTokens(String text) {
        // text must not be null.
        return text.replace("{time}", formatTimeOrDate("time")).replace("{date}", formatTimeOrDate("date"));
    }

    /**
     * Todo messages keep line breaks as "##".
     */
    public static String formatReminderText(String message) {
        // A null message passes through replaceUserTokens as null, so the replace that follows
        // throws.
        return replaceUserTokens(message).replace("##", "\n");
    }

    public static int currentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static String formatTimeOrDate(String kind) {
        // "time" gives for example "9:05 PM"; any other kind gives the weekday, two-digit day and
        // full month name.
        return new SimpleDateFormat("time".equals(kind) ? "h:mm a" : "EEEE, dd MMMM", Locale.getDefault()).format(new Date());
    }

    /**
     * The repeat mode is the spoken command ("remind me to ... every day at 9"), or null.
     */
    public static boolean isRecurring(String repeatMode) {
        // matches needs the whole string to match, hence the ".*" on both sides.
        return repeatMode != null && repeatMode.toLowerCase().matches(".*(every|daily|weekly|hourly|\u0939\u0930 ).*");
    }

    public static Intent createEmailIntent(String to, String body, String subject) {
        // A null recipient gives "mailto:" with no address.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    /**
     * Wakes the screen and shows the reminder with its stop button on the home screen; after
     * durationMs the screen may sleep again and listening is allowed again. The spoken part was
     * scheduled by IntentFactory.scheduleIntent.
     */
    public static void startReminder(Context ctx, String text, long durationMs) {
        // isRunning and the wake lock stay set for the whole durationMs.
        App.isRunning = true;
        WakeLockManager.acquireWakeLock(ctx);
        showReminder(ctx, text, false);
        // Each call starts a new Timer thread, so run executes off the main thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                App.isRunning = false;
                WakeLockManager.releaseWakeLock();
            }
        }, durationMs);
    }

    /**
     * Posts the reminder as a notification and brings the home screen forward with its stop
     * button. With speak, the assistant also reads it out.
     */
    public static void showReminder(Context ctx, String message, boolean speak) {
        // The reminder may fire in a process the home screen has not started yet, so the App
        // statics are set first.
        AppBootstrap.init(ctx);
        App.lastQuery = message;
        Intent read = new Intent(ctx, HomeActivity.class).setAction("ic.intent.assistant.read_messages").putExtra("message", message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Tapping the notification sends the same read intent.
        App.notifier.showNotification(getStringWithLanguage(R.string.notification), message, read);
        // The stop button is always shown; the text is only read aloud when speak is true.
        ctx.startActivity(new Intent(ctx, HomeActivity.class).setAction("ic.intent.action.show_stop_reminder_ic_home")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        if (speak) ctx.startActivity(read);
    }

    public static void scheduleDelayed(Runnable r, int delayMs) {
        // A new main-thread Handler on each call; the runnable runs on the main thread after
        // delayMs.
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    /**
     * Slides the view in from translation fromY while its alpha goes from fromAlpha to 1.
     */
    public static void animateView(View v, float fromY, float fromAlpha, float durationMs, float delayMs) {
        v.setTranslationY(fromY);
        v.setAlpha(fromAlpha);
        // The long casts drop any fraction of a millisecond.
        v.animate().translationY(0).alpha(1f).setDuration((long) durationMs).setStartDelay((long) delayMs).start();
    }

    public static void fadeInView(View v, int durationMs, float toAlpha) {
        v.setAlpha(0f);
        // The view always restarts from fully transparent, even if it is already visible.
        v.animate().alpha(toAlpha).setDuration(durationMs).start();
    }

    public static void scaleUpView(View card, Activity a) {
        card.startAnimation(AnimationUtils.loadAnimation(a, R.anim.scale_up_home));
    }

    /**
     * The margins are in dp.
     */
    public static void setViewMargins(View v, int left, int top, int right, int bottom) {
        // The parent must supply margin layout params, or this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        p.setMargins(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
        v.setLayoutParams(p);
    }

    public static void setWebViewHeight(WebView w, int height) {
        ViewGroup.LayoutParams p = w.getLayoutParams();
        // Example: 200 dp at density 2.0 gives 400 px.
        p.height = dpToPx(height);
        w.setLayoutParams(p);
    }

    /**
     * Level 0 is the default size; each level up to 5 adds 1 sp.
     */
    public static void setTextSizeLevel(TextView t, int level) {
        // Example: level 3 gives 18 sp; negative levels give 15 sp and levels above 5 give 20 sp.
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15 + Math.min(Math.max(level, 0), 5));
    }

    public static int dpToPx(int dp) {
        // Example: 10 dp at density 2.75 is 27.5, which rounds to 28 px.
        return Math.round(dp * App.appContext.getResources().getDisplayMetrics().density);
    }

    public static int nextColor() {
        // The index wraps after the eighth colour and is shared by every styled drawable.
        colorIndex = (colorIndex + 1) % palette.length;
        return palette[colorIndex];
    }

    /**
     * The long-press menu of an app or result icon, whose content description is its store key.
     * An item on the home screen (onHome) can be removed from it, any other added to it; either
     * can be put under de-addiction, or taken out of it.
     */
    public static void showItemMenu(View anchor, final boolean onHome, Activity a) {
        // Without a content description there is no store key, so no menu is shown.
        if (TextUtils.isEmpty(anchor.getContentDescription())) return;
        final String key = anchor.getContentDescription().toString();
        final UserPreferenceManager prefs = UserPreferenceManager.getInstance();
        // Decided once when the menu opens; a change made elsewhere while it is open is not seen.
        final boolean addicted = prefs.getAddictionApp(key) != null;
        // The item order matters: which is 0 for the home item and 1 for the de-addiction item.
        String[] items = {onHome ? "Remove from home" : getStringWithLanguage(R.string.add_to_home),
                addicted ? "Disable de-addiction" : "De-addiction"};
        currentDialog = new AlertDialog.Builder(a).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (onHome) {
                        // Only an add that returns true is saved here.
                        prefs.removeHomeApp(key);
                    } else if (prefs.addHomeApp(key)) {
                        prefs.savePreferenceAsync(true);
                    }
                    // The app list reload is queued after both remove and add.
                    UiMessenger.queueSpeech("LOAD_USER_APPS,");
                } else if (addicted) {
                    Bundle b = new Bundle();
                    b.putString("referenceKey", key);
                    // The store key is passed in the bundle under "referenceKey".
                    UiMessenger.enqueueMessage("METHOD_DISBALE_DE_ADDICTION", b);
                } else {
                    prefs.addAddictionApp(key);
                }
                // Cleared only when an item is chosen.
                currentDialog = null;
            }
        }).create();
        currentDialog.show();
    }

    /**
     * The long-press menu of a skill chip: edit or delete the skill.
     */
    public static void showSkillMenu(final String skillCommand, Activity a) {
        String[] items = {"Edit", getStringWithLanguage(R.string.delete_skill)};
        currentDialog = new AlertDialog.Builder(a).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is Edit; any other index deletes the skill.
                if (which == 0) SkillManager.getInstance().showSkillEditor(skillCommand);
                else SkillManager.getInstance().deleteSkillByName(skillCommand);
                currentDialog = null;
            }
        }).create();
        currentDialog.show();
    }

    /**
     * The icon loadAppIcon stored under this name, in memory or on disk.
     */
    public static Drawable getCachedIcon(String name) {
        return IconCache.getOrLoad(name);
    }

    /**
     * Loads the app's icon, through the icon pack chosen in the settings if there is one, and
     * keeps it under name in IconCache and on disk.
     */
    public static void loadAppIcon(ResolveInfo ri, PackageManager pm, String name) {
        Drawable d = ri.loadIcon(pm);
        // Created lazily and shared with getThemeNames.
        if (themeLoader == null) themeLoader = new IconPackManager();
        // The pack is looked up again for each icon, so a changed setting applies from the next
        // icon loaded; an iconName with no installed pack leaves the plain icon.
        themeLoader.selectedPack = themeLoader.getIconPacks(false).get(AppSettings.getSmsSettings().iconName);
        if (themeLoader.selectedPack != null)
            d = themeLoader.selectedPack.getIconOrDefault(ri.activityInfo.packageName, d);
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so each side is at least 1 px.
        Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1), Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        // The icon is written to disk as well as to memory, so getCachedIcon can still find it
        // after the memory copy is gone.
        new FileCache(name, App.appContext).saveBitmap(b);
        IconCache.putCached(name, bitmapIcon(b));
    }

    public static Drawable bitmapIcon(Bitmap b) {
        return new BitmapDrawable(App.appContext.getResources(), b);
    }

    public static Drawable getResourceDrawable(int resId) {
        return App.appContext.getDrawable(resId);
    }

    /**
     * The resource drawable tinted for the current (dark or light) theme.
     */
    public static Drawable getStyledResourceDrawable(int resId) {
        return styleDrawable(getResourceDrawable(resId), false);
    }

    /**
     * Tints a copy of the drawable: with colored, the next palette colour, else the theme's text
     * colour.
     */
    public static Drawable styleDrawable(Drawable d, boolean colored) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        d = d.mutate();
        // The colored form advances the shared palette index.
        d.setTint(colored ? nextColor() : AppSettings.enableDarkColor ? Color.WHITE : Color.DKGRAY);
        return d;
    }

    /**
     * Package names of the installed icon packs, the values the settings page stores as iconName.
     */
    public static List<String> getThemeNames() {
        if (themeLoader == null) themeLoader = new IconPackManager();
        // A copy is returned, so callers cannot change the pack map through its key set.
        return new ArrayList<>(themeLoader.getIconPacks(false).keySet());
    }
}
