/*
 * Clicks each listed quick settings button in turn and turns what the click caused into one
 * string, which is compared with the expected string. The result is chosen in order: a new URL in
 * the home WebView, then the MIME type of the intent inside the share chooser, then the chat
 * replies when no activity started, and last the first started intent written with
 * Intent.toUri(0). The panel is made VISIBLE before each click and must be GONE afterwards.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 20: each button of the quick settings panel does its action and folds the panel. RESTART and
 * CHANGE_LANGUAGE restart the process (Runtime.exit), which would end the test JVM, so they are left out.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingsTest {

    @Test
    public void eachButtonStartsItsIntent() {
        Home home = new Home();
        home.started();
        home.replies();
        // Pairs of content description and expected result. The intent strings are Intent.toUri(0)
        // output with launchFlags in hexadecimal; the prefixes "browser", "share" and "reply" mark
        // the other kinds of result built below.
        String[][] expected = {
                {"BUY_PRO_VERSION", "#Intent;launchFlags=0x10008000;component=com.solrivan.interactivelauncher/.BillingActivity;B.launch_purchase=true;end"},
                {"WALLPAPER", "#Intent;action=android.intent.action.SET_WALLPAPER;end"},
                {"CHOOSE_DEFAULT", "#Intent;action=android.settings.HOME_SETTINGS;launchFlags=0x10000000;end"},
                {"SETTINGS", "#Intent;component=com.solrivan.interactivelauncher/.activity.SettingActivity;end"},
                {"HELP", "browser https://www.launcher.example?lang=en"},
                {"CHECK_FOR_UPDATE", "browser https://www.launcher.example/pro?isPro=false&currentVersion=47&lang=en"},
                {"SAY_THANKS", "http://play.google.com/store/apps/details?id=com.solrivan.interactivelauncher#Intent;launchFlags=0x10008000;end"},
                {"SHOW_PRIVACY", "browser https://www.launcher.example/privacy"},
                {"SHARE_WITH", "share text/plain"},
                {"UPDATE_CONTACTS", "reply Contacts updated"},
                {"UPDATE_FILES", "reply Files updated"}};
        // Buttons are searched only inside quickSettingsHolder, and browser results are read from
        // the searchView WebView.
        ViewGroup panel = home.activity.findViewById(R.id.quickSettingsHolder);
        WebView browser = home.activity.findViewById(R.id.searchView);
        for (String[] button : expected) {
            ArrayList<View> found = new ArrayList<>();
            // Matches views whose content description contains the name, ignoring case.
            // found.get(0) below throws IndexOutOfBoundsException if no view matches.
            panel.findViewsWithText(found, button[0], View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // Remembered so that a URL left by an earlier button is not taken as this button's
            // result.
            String lastUrl = shadowOf(browser).getLastLoadedUrl();
            home.activity.findViewById(R.id.quickSettings).setVisibility(View.VISIBLE);
            // Chat message count before the click, which Until.replied uses for the buttons whose
            // result is a reply.
            int messages = App.actionManager.ranking.getMessageCount();
            found.get(0).performClick();
            Home.idle(1);
            if (button[1].startsWith("reply")) {
                Until.replied(messages);
            }
            // Both lists are read on every pass, even when unused, so this button's intents and
            // replies do not carry into the next pass.
            List<Intent> started = home.started();
            List<String> replies = home.replies();
            String result;
            String url = shadowOf(browser).getLastLoadedUrl();
            // A URL counts only if it differs from the one before the click; a reload of the same
            // URL falls through to the other checks.
            if (url != null && !url.isEmpty() && !url.equals(lastUrl)) {
                result = "browser " + url;
            } else if (button[0].equals("SHARE_WITH")) {
                // Sharing wraps the real intent in a chooser, so the MIME type is read from the
                // chooser's EXTRA_INTENT.
                assertEquals(Intent.ACTION_CHOOSER, started.get(0).getAction());
                result = "share " + ((Intent) started.get(0).getParcelableExtra(Intent.EXTRA_INTENT)).getType();
            } else if (started.isEmpty()) {
                // Replies are joined with ", "; one reply gives, for example, "reply Contacts
                // updated".
                result = "reply " + String.join(", ", replies);
            } else {
                // toUri(0) writes the intent in the "#Intent;...;end" form that the table uses.
                result = started.get(0).toUri(0);
            }
            assertEquals(button[0], button[1], result);
            assertEquals(button[0], View.GONE, home.activity.findViewById(R.id.quickSettings).getVisibility());
        }
    }
}
