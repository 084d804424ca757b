package com.solrivan.interactivelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.activity.AssistantActivity;
import com.solrivan.interactivelauncher.activity.SettingActivity;
import com.solrivan.interactivelauncher.app_launcher.FirstTimeActivity;
import com.solrivan.interactivelauncher.util.FileCache;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;

/** Jobs 23-27: the screens other than home, each started as home or Android starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTest.Launcher.class)
public class ScreensTest {

    /** The system side of LauncherApps: starting an app's main activity shows up as a started activity. */
    @Implements(LauncherApps.class)
    public static class Launcher extends ShadowLauncherApps {
        @Implementation
        protected void startMainActivity(ComponentName component, UserHandle user, Rect bounds, Bundle opts) {
            // Routing startMainActivity into startActivity lets tests read the launched app from
            // the started-activity queue.
            RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_MAIN).setComponent(component));
        }
    }

    /** Calls a page's JavaScript bridge method the way the WebView does. */
    static Object js(WebView page, String name, String method, Object... args) throws Exception {
        // Looks up the object the page registered under that name.
        Object bridge = shadowOf(page).getJavascriptInterface(name);
        // Matches by method name only. With overloads the first declared one is taken, and args
        // must fit it exactly.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                // The bridge class need not be public, so it is made accessible before invoke.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        // Thrown when no method of that name exists on the bridge.
        throw new NoSuchMethodException(method);
    }

    /** Runs the looper while the app's worker threads finish; returns the activities started meanwhile. */
    static List<Intent> waitStarted() throws InterruptedException {
        List<Intent> started = Home.started();
        // Polls up to 50 times, 100 ms apart (about 5 s), and returns at the first start. An empty
        // list means nothing started in that time.
        for (int i = 0; i < 50 && started.isEmpty(); i++) {
            Thread.sleep(100);
            Home.idle(1);
            started = Home.started();
        }
        return started;
    }

    /** Job 23: the drawer opened from home lists the apps, filters them, and a tap hands "open <app>" back to home. */
    @Test
    public void drawerTapOpensAppFromHome() throws Exception {
        Home home = new Home();
        home.started();
        home.activity.startActivity(new View(home.activity), false);
        Intent open = home.started().get(0);
        assertEquals(AppDrawerActivity.class.getName(), open.getComponent().getClassName());
        // Built from home's own intent, so the drawer sees exactly what home sent.
        Activity drawer = Robolectric.buildActivity(AppDrawerActivity.class, open).setup().get();
        GridView grid = drawer.findViewById(R.id.apps_list);
        assertEquals(4, grid.getCount());
        ((EditText) drawer.findViewById(R.id.search_app)).setText("calc");
        assertEquals(1, grid.getCount());
        // performItemClick needs a view; one from the adapter stands in for the tapped cell.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent result = shadowOf(drawer).getResultIntent();
        assertEquals("ic.intent.action.open_app", result.getAction());
        assertTrue(drawer.isFinishing());
        // The app opens only after home receives the drawer's result.
        shadowOf(home.activity).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals("com.example.calculator", waitStarted().get(0).getComponent().getPackageName());

        // A home that starts with the drawer's answer as its intent opens the app as well.
        Robolectric.buildActivity(HomeActivity.class, result).setup();
        assertEquals("com.example.calculator", waitStarted().get(0).getComponent().getPackageName());
    }

    /** Job 24: a fresh home sends the user to the wizard; name, language (which restarts it), carousel, actions and permissions lead back home. */
    @Test
    public void firstTimeSetupSavesNameAndOpensHome() {
        Context context = Home.device();
        // Android runs no onStart/onResume for an activity that finishes in onCreate.
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).create();
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FirstTimeActivity.class.getName(), first.getComponent().getClassName());
        FirstTimeActivity wizard = Robolectric.buildActivity(FirstTimeActivity.class, first).setup().get();
        Home.idle(3);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.user_name_detail).getVisibility());
        ((EditText) wizard.findViewById(R.id.userName)).setText("ada");
        ((android.widget.Spinner) wizard.findViewById(R.id.language)).setSelection(2);
        Home.idle(1);
        assertTrue(wizard.isFinishing());
        // Choosing a language finished the wizard and started it again, so the rest runs on the
        // newly started instance.
        wizard = Robolectric.buildActivity(FirstTimeActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Home.idle(3);
        wizard.findViewById(R.id.saveUserInfo).performClick();
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.ultra_viewpager).getVisibility());
        View next = wizard.findViewById(R.id.nextButton);
        // Ten taps walk the carousel to the permission page. One more tap leaves the wizard for
        // home.
        for (int page = 1; page <= 10; page++) {
            next.performClick();
        }
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.permissionContainer).getVisibility());
        next.performClick();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        android.content.SharedPreferences prefs = context.getSharedPreferences("IL_AUSER 1.0.3", Context.MODE_PRIVATE);
        assertEquals("IC Assistant", prefs.getString("IC Assistant", null));
        // Spinner entry 2 is stored as "en-IN".
        assertEquals("en-IN", prefs.getString("languageCode", null));
        // The typed "ada" is stored capitalised as "Ada".
        assertEquals("Ada", UserPreferenceManager.getInstance().getPreference().name);
    }

    /** Job 25: settings opened from the quick panel store the icon size, a changed SMS setting and the icon theme through the page's bridge. */
    @Test
    public void settingsPageSavesThroughBridge() throws Exception {
        Home home = new Home();
        home.started();
        View button = new View(home.activity);
        button.setContentDescription("SETTINGS");
        // The content description "SETTINGS" picks which quick-panel action the button runs.
        home.activity.startQuick(button);
        Activity settings = Robolectric.buildActivity(SettingActivity.class, home.started().get(0)).setup().get();
        WebView page = settings.findViewById(R.id.settingWebView);
        assertEquals("file:///android_asset/react/index.html", shadowOf(page).getLastLoadedUrl());
        // A range value of 5 ends up as iconSize 60 in the preference file, which is checked
        // below.
        js(page, "setting", "saveSettings", "range|icon size|5");
        js(page, "setting", "setIcon", "com.example.icons");
        String group = (String) js(page, "setting", "getSettings");
        // getSettings returns the group with one extra character at each end, stripped here. The
        // regex turns false only the first "value":true that follows the key.
        group = group.substring(1, group.length() - 1).replaceFirst("(\"SHOULD_CONFIRM_BEFORE_SENDING_MESSAGE\".*?\"value\":)true", "$1false");
        js(page, "setting", "saveSettings", group);
        // The icon config ends with "##" followed by the theme package.
        assertTrue(((String) js(page, "setting", "getIconConfig")).endsWith("##com.example.icons"));
        // What the restarted launcher reads back.
        AppSettings.smsSettings = null;
        AppSettings.loadSettings();
        assertEquals(false, AppSettings.findSetting("SHOULD_CONFIRM_BEFORE_SENDING_MESSAGE", AppSettings.smsSettings).value);
        assertEquals("com.example.icons", AppSettings.smsSettings.iconName);
        String stored = "";
        // Polls the preference file up to 30 times, 100 ms apart, until the icon size appears.
        for (int i = 0; i < 30 && !stored.contains("\"iconSize\":60"); i++) {
            Thread.sleep(100);
            stored = new FileCache("preference", settings).readFile();
        }
        assertTrue(stored.contains("\"iconSize\":60"));
        // Resets the static SMS group so later tests load their own.
        AppSettings.smsSettings = null;
    }

    /** The quick search as its own launcher icon opens it, in a process home has not run in. */
    private static Activity assistant() {
        // MAIN with LAUNCHER is how Android starts an app from its icon.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(Home.device(), AssistantActivity.class);
        Activity assistant = Robolectric.buildActivity(AssistantActivity.class, launch).setup().get();
        Home.idle(2);
        return assistant;
    }

    /** Types the text on a newly opened quick search and taps the row; returns what that started. */
    private static Intent tapRow(String text, int row) throws Exception {
        Activity assistant = assistant();
        ScreenRulesTest.keys(assistant, text);
        ListView rows = assistant.findViewById(R.id.optionGrid);
        // The row index is used as both position and id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return waitStarted().get(0);
    }

    /** Job 26: started cold, the quick search lists what the keyboard types; "go" opens the first app or contact, the "search" row searches the web. */
    @Test
    public void assistantQuickSearchOpensFirstMatch() throws Exception {
        Activity assistant = assistant();
        WebView keyboard = assistant.findViewById(R.id.webViewKeyboard);
        js(keyboard, "keyboard", "pressKey", "calc");
        Home.idle(1);
        ListView rows = assistant.findViewById(R.id.optionGrid);
        assertEquals(1, rows.getCount());
        js(keyboard, "keyboard", "actionPressed", "go");
        assertEquals("com.example.calculator", waitStarted().get(0).getComponent().getPackageName());
        assertTrue(assistant.isFinishing());

        ScreenRulesTest.keys(assistant(), "alice", "go");
        // "go" on a contact calls it; the tel: URI carries the stored number.
        assertEquals("tel:5550101", waitStarted().get(0).getDataString());

        // For text that matches nothing, row 0 opens the .com address and row 1 searches the web.
        Intent search = tapRow("zqxv", 1);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://www.google.com/search?q=zqxv", search.getDataString());
        assertEquals("http://zqxv.com", tapRow("zqxv", 0).getDataString());
    }

    /** Job 27: "show help" on home opens the how-to screen, which greets the user and lists the help topics. */
    @Test
    public void showHelpOpensHowTo() {
        Home home = new Home();
        home.started();
        Intent help = home.type("show help").started().get(0);
        Activity howTo = Robolectric.buildActivity(HowToActivity.class, help).setup().get();
        String name = UserPreferenceManager.getInstance().getPreference().name;
        // The greeting ends with a space followed by the stored user name.
        assertTrue(((TextView) howTo.findViewById(R.id.title)).getText().toString().endsWith(" " + name));
        GridView steps = howTo.findViewById(R.id.stepsGrid);
        View first = steps.getAdapter().getView(0, null, steps);
        assertEquals("What can I do?", ((TextView) first.findViewById(R.id.searchItemId)).getText().toString());
    }
}
