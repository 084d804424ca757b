package com.solrivan.interactivelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.model.SettingGroup;
import com.solrivan.interactivelauncher.activity.AssistantActivity;
import com.solrivan.interactivelauncher.activity.SettingActivity;
import com.solrivan.interactivelauncher.app_launcher.FirstTimeActivity;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.store.StoreItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules under the screens: the drawer's filter and sort, the quick search's fallbacks, highlight and switches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTest.Launcher.class)
public class ScreenRulesTest {

    /**
     * Reads the grid's current order as "name;name;", so one string compare checks both which apps
     * are listed and their order.
     */
    static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            names.append(((StoreItem) grid.getItemAtPosition(i)).name).append(';');
        }
        return names.toString();
    }

    /** A filter with no match offers the store search; clearing it brings every app back, and the sort dialog orders them. */
    @Test
    public void drawerEmptyFilterOffersStoreAndSortOrders() {
        // Each Home sets up a fresh device, so the drawer lists the same four apps every time.
        new Home();
        Activity drawer = Robolectric.buildActivity(AppDrawerActivity.class).setup().get();
        GridView grid = drawer.findViewById(R.id.apps_list);
        EditText search = drawer.findViewById(R.id.search_app);
        // The first filter leaves only youtube and the second hides it too, so clearing the search
        // later brings back apps that were hidden at different times.
        search.setText("you");
        search.setText("zzz");
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.noMatchApp).getVisibility());
        drawer.findViewById(R.id.btnInstall).performClick();
        // The store search carries the typed filter text as its q parameter.
        assertEquals("market://search?q=zzz", shadowOf(drawer).getNextStartedActivity().getDataString());
        search.setText("");
        assertEquals(View.GONE, drawer.findViewById(R.id.noMatchApp).getVisibility());
        // Apps brought back by a filter go to the end, so the order is lost until sorted.
        assertEquals("whatsapp;calculator;ic assistant;youtube;", names(grid));
        drawer.findViewById(R.id.sortAppImageView).performClick();
        // Item 0 of the sort dialog orders the apps by name, A to Z.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("calculator;ic assistant;whatsapp;youtube;", names(grid));
        ((StoreItem) grid.getItemAtPosition(3)).rating = 5;
        drawer.findViewById(R.id.sortAppImageView).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(names(grid).startsWith("youtube;"));
    }

    /**
     * Joins each row's referencedStoreKey, e.g. "alice,5550101;" for a contact and
     * "application,com.whatsapp;" for an app.
     */
    static String rows(Activity assistant) {
        ListView rows = assistant.findViewById(R.id.optionGrid);
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            keys.append(((StoreItem) rows.getItemAtPosition(i)).referencedStoreKey).append(';');
        }
        return keys.toString();
    }

    /**
     * A null text presses only the actions. The idle pass afterwards lets the rows update before
     * they are read.
     */
    static void keys(Activity assistant, String text, String... actions) throws Exception {
        WebView keyboard = assistant.findViewById(R.id.webViewKeyboard);
        if (text != null) {
            ScreensTest.js(keyboard, "keyboard", "pressKey", text);
        }
        for (String action : actions) {
            ScreensTest.js(keyboard, "keyboard", "actionPressed", action);
        }
        Home.idle(1);
    }

    /** Text matching nothing lists "open http://<text>.com" and "search <text>"; "go" runs the row up/down highlighted, not the first match. */
    @Test
    public void assistantFallbackRowsAndHighlight() throws Exception {
        Home home = new Home();
        home.started();
        // The searched types live in the process-wide store; start from its default (apps and contacts).
        App.actionManager.resetTypes();
        Activity assistant = Robolectric.buildActivity(AssistantActivity.class).setup().get();
        keys(assistant, "zqx", "clear");
        assertEquals("open http://zqx.com;search zqx;", rows(assistant));
        keys(assistant, "a");
        assertTrue(rows(assistant).startsWith("alice,5550101;application,com.whatsapp;"));
        // Counting from no highlight, three downs and one up end on the second row (com.whatsapp),
        // not on alice, the first match.
        keys(assistant, null, "down", "down", "down", "up", "go");
        assertEquals("com.whatsapp", ScreensTest.waitStarted().get(0).getComponent().getPackageName());
    }

    /** The Apps switch takes apps out of the results. */
    @Test
    public void assistantAppsSwitchLeavesContacts() throws Exception {
        new Home();
        Activity assistant = Robolectric.buildActivity(AssistantActivity.class).setup().get();
        keys(assistant, "a");
        ((android.widget.LinearLayout) assistant.findViewById(R.id.searchTypeContains)).getChildAt(2).performClick();
        assertEquals("alice,5550101;", rows(assistant));
    }

    /** Without the contacts permission the Contacts switch stays off and the screen asks for the permission (home is stopped behind it). */
    @Test
    public void assistantContactsSwitchAsksPermission() {
        Home home = new Home();
        shadowOf(home.activity.getApplication()).denyPermissions(android.Manifest.permission.READ_CONTACTS);
        home.controller.pause().stop();
        Activity assistant = Robolectric.buildActivity(AssistantActivity.class).setup().get();
        Switch contacts = (Switch) ((android.widget.LinearLayout) assistant.findViewById(R.id.searchTypeContains)).getChildAt(1);
        // The switch starts off because READ_CONTACTS is denied.
        assertEquals(false, contacts.isChecked());
        contacts.performClick();
        assertEquals(false, contacts.isChecked());
        // 100 is the request code the quick search uses when it asks for the contacts permission.
        assertEquals(100, shadowOf(assistant).getLastRequestedPermission().requestCode);
    }

    /** The wizard keeps the form until both a name and a real language (not the placeholder entry) are given. */
    @Test
    public void firstTimeNeedsNameAndLanguage() {
        Home.device();
        FirstTimeActivity wizard = Robolectric.buildActivity(FirstTimeActivity.class).setup().get();
        // Three idle passes run the wizard's posted work before the form is used.
        Home.idle(3);
        wizard.findViewById(R.id.saveUserInfo).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        ((EditText) wizard.findViewById(R.id.userName)).setText("ada");
        ((android.widget.Spinner) wizard.findViewById(R.id.language)).setSelection(0);
        Home.idle(1);
        wizard.findViewById(R.id.saveUserInfo).performClick();
        assertEquals("Please select a language", ShadowToast.getTextOfLatestToast());
        // The carousel stays hidden while the form is being refused.
        assertEquals(View.GONE, wizard.findViewById(R.id.ultra_viewpager).getVisibility());
    }

    /** A schedule group goes to its own store, carrying the chosen icon theme along. */
    @Test
    public void settingsScheduleGroupKeepsIconTheme() throws Exception {
        new Home();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        WebView page = settings.findViewById(R.id.settingWebView);
        ScreensTest.js(page, "setting", "setIcon", "com.example.icons");
        ScreensTest.js(page, "setting", "saveSettings", "{\"settingKey\":\"SCHEDULE_SETTINGS\",\"items\":[]}");
        // The group is read back from the schedule store's file, so the test checks what was
        // written rather than what is in memory.
        SettingGroup stored = AppSettings.parseSettingGroup(new FileCache("setting_schedule_store", settings).readFile());
        assertEquals("com.example.icons", stored.iconName);
        // The SMS group keeps its own key and is not replaced by the schedule group.
        assertEquals("SMS_SETTINGS", AppSettings.getSmsSettings().settingKey);
        // smsSettings is static. Clearing it stops the group loaded here from leaking into later
        // tests.
        AppSettings.smsSettings = null;
    }
}
