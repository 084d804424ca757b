/*
 * Checks three edge rules of home through the Home helper. An app removed from the device drops
 * out of the saved home apps and the grid, and opening it afterwards starts nothing and replies
 * that none was found. The contacts update button reports "Contacts updated" only once
 * READ_CONTACTS is granted. A phone number inside scanned text becomes a Call row that dials it.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules under the home jobs: an app gone from the device, the contacts permission, a number in a scan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Launches.class)
public class HomeRulesTest {

    @Test
    public void anAppRemovedFromTheDeviceLeavesHome() {
        Home home = new Home();
        home.replies();
        // Both the WhatsApp activity's intent filter and its package are removed, so the package
        // manager no longer resolves either.
        shadowOf(home.activity.getPackageManager()).clearIntentFilterForActivity(AddictedAppTest.WHATSAPP);
        shadowOf(home.activity.getPackageManager()).removePackage("com.whatsapp");
        // Home comes back to the front and finds the app gone.
        home.controller.pause().stop().restart().start().resume();
        // Idles after the resume so home can notice the missing app before the assertions.
        Home.idle(2);
        assertTrue(UserPreferenceManager.getInstance().getPreference().homeApps.isEmpty());
        assertEquals(0, ((GridView) home.activity.findViewById(R.id.userApps)).getAdapter().getCount());

        // Cleared so the empty check below concerns only the "open whatsapp" command.
        Home.Launches.started.clear();
        // The message count before the command is given to Until.replied, so it waits for a reply
        // newer than this.
        int before = App.actionManager.ranking.getMessageCount();
        home.type("open whatsapp");
        Until.replied(before);
        assertTrue(Home.Launches.started.isEmpty());
        assertTrue(home.replies().get(0).startsWith("No whatsapp found"));
    }

    @Test
    public void contactsAreUpdatedOnlyWithThePermission() {
        Home home = new Home();
        ArrayList<View> button = new ArrayList<>();
        home.activity.findViewById(R.id.quickSettings).findViewsWithText(button, "UPDATE_CONTACTS", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        shadowOf(home.activity.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        // Earlier replies are read here, so the check below covers only this click.
        home.replies();
        button.get(0).performClick();
        Home.idle(3);
        // Without the permission the click must not report an update.
        assertFalse(home.replies().contains("Contacts updated"));

        shadowOf(home.activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Count taken before the second click, as with the open command above.
        int before = App.actionManager.ranking.getMessageCount();
        button.get(0).performClick();
        Until.replied(before);
        assertTrue(home.replies().contains("Contacts updated"));
    }

    @Test
    public void aNumberInAScanCanBeCalled() {
        Home home = new Home();
        home.started();
        // onActivityResult is called directly with request code 1003 and a "scanner_result" extra
        // whose text holds the number 5550202.
        home.activity.onActivityResult(1003, Activity.RESULT_OK, new Intent().putExtra("scanner_result", "Table for two? Ring 5550202"));
        Home.idle(1);
        ListView rows = home.activity.findViewById(R.id.scanResult);
        // The adapter builds row 0 afresh, so its header can be read without laying out the list.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Call", ((TextView) first.findViewById(R.id.scan_view_header)).getText().toString());
        rows.performItemClick(first, 0, 0);
        // Waits until something is started before the intent is read.
        Until.started();
        Intent call = home.started().get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550202", call.getDataString());
    }
}
