/*
 * Checks the de-addiction rules of the home screen under Robolectric, with app launches recorded
 * by the Home.Launches shadow instead of really started. Each test builds a Home through marked,
 * which registers the WhatsApp entry with UserPreferenceManager, sets its wait and empties the
 * recorded launches. The tests then drive taps, the long-press menu or the activity lifecycle, and
 * assert on views, the entry's wait time and the token and day counters that Home keeps in the
 * shared preferences file read by prefs.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.Preference.AddictionApp;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.R;
import java.util.Calendar;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules of de-addiction: no tokens left, the daily refill, and turning the wait off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Launches.class)
public class AddictedAppRulesTest {
    /**
     * Key under which UserPreferenceManager stores the entry; tapWhatsApp checks that the last
     * home grid cell carries this same content description.
     */
    static final String KEY = "application,com.whatsapp";

    /** Home with WhatsApp marked and a wait of the given seconds. */
    static Home marked(int waitTime) {
        Home home = new Home();
        UserPreferenceManager.getInstance().addAddictionApp(KEY);
        UserPreferenceManager.getInstance().getAddictionApp(KEY).waitTime = waitTime;
        // Cleared after the entry is set up so that only launches made by the test body are
        // counted.
        Home.Launches.started.clear();
        return home;
    }

    static SharedPreferences prefs(Home home) {
        return home.activity.getSharedPreferences("IL_AUSER 1.0.3", Context.MODE_PRIVATE);
    }

    @Test
    public void withNoTokensLeftTheAppOpensOnlyAfterTheWait() {
        Home home = marked(3);
        // commit writes the zero before the tap, so the wait screen reads an empty token count.
        prefs(home).edit().putInt("emergencyToken", 0).commit();
        AddictedAppTest.tapWhatsApp(home);
        Home.idle(1);
        TextView token = home.activity.findViewById(R.id.emergencyToken);
        assertEquals("No emergency tokens left", token.getText().toString());
        // With no tokens left the token view still takes the click, but the assertions below show
        // the launch only comes once the wait has run out.
        token.performClick();
        Home.idle(1);
        // One second after the click, of a three second wait, nothing has launched yet.
        assertTrue(Home.Launches.started.isEmpty());
        Home.idle(1);
        Until.done(() -> !Home.Launches.started.isEmpty());
        assertEquals(Collections.singletonList(AddictedAppTest.WHATSAPP), Home.Launches.started);
        assertEquals(View.GONE, home.activity.findViewById(R.id.launchAddictedAppContainer).getVisibility());
        // The wait doubles, from 3 to 6, after a launch that had to wait.
        assertEquals("each timed launch makes the next wait longer", 6, UserPreferenceManager.getInstance().getAddictionApp(KEY).waitTime);
    }

    @Test
    public void aNewDayRefillsTokensAndClearsWaits() {
        Home home = marked(9);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // today % 28 + 1 is never today: today 28 gives 1, today 5 gives 6. The stored day
        // therefore looks stale and the next resume must refill.
        prefs(home).edit().putInt("emergencyToken", 1).putInt("refreshedDay", today % 28 + 1).commit();
        // Taking the activity through pause, stop, restart, start and resume is what makes Home
        // check the stored day again.
        home.controller.pause().stop().restart().start().resume();
        Home.idle(1);
        // The refill sets the count to 5, whatever was left (1 here).
        assertEquals(5, prefs(home).getInt("emergencyToken", 0));
        assertEquals(today, prefs(home).getInt("refreshedDay", 0));
        assertEquals(0, UserPreferenceManager.getInstance().getAddictionApp(KEY).waitTime);
    }

    @Test
    public void turningDeAddictionOffTakesFifteenSeconds() {
        Home home = marked(3);
        GridView grid = home.activity.findViewById(R.id.userApps);
        int last = grid.getChildCount() - 1;
        // The last cell is the same WhatsApp cell that tapWhatsApp uses.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(last), last, 0);
        // Item 1 of the app menu is De-addiction; for an app that is already marked it starts the
        // switch-off countdown instead of a launch.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Home.idle(1);
        assertEquals(View.VISIBLE, home.activity.findViewById(R.id.launchAddictedAppContainer).getVisibility());
        assertEquals(View.GONE, home.activity.findViewById(R.id.emergencyToken).getVisibility());
        assertEquals("Turning off the wait in 15 seconds", ((TextView) home.activity.findViewById(R.id.waitTimeText)).getText().toString());
        // After 10 of the 15 seconds the app is still marked and keeps its wait of 3.
        Home.idle(10);
        AddictionApp app = UserPreferenceManager.getInstance().getAddictionApp(KEY);
        assertEquals(3, app.waitTime);
        // At 16 seconds the countdown is over and the entry is gone.
        Home.idle(6);
        assertNull(UserPreferenceManager.getInstance().getAddictionApp(KEY));
    }
}
