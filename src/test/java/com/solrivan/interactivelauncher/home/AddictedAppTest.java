/*
 * Checks what happens when the user taps an app marked for de-addiction. The first tap launches it
 * at once. The next tap shows the wait overlay with its token button and does not launch. Spending
 * a token launches the app, hides the overlay and lowers the stored token count.
 * AddictedAppRulesTest reuses tapWhatsApp and WHATSAPP.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.R;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 19: opening an app marked for de-addiction makes the user wait, unless an emergency token is spent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Launches.class)
public class AddictedAppTest {
    /**
     * Component that the launch shadow is expected to record for the WhatsApp grid cell.
     */
    static final ComponentName WHATSAPP = new ComponentName("com.whatsapp", "com.whatsapp.Main");

    /** Taps the WhatsApp icon of the home grid. */
    static void tapWhatsApp(Home home) {
        GridView grid = home.activity.findViewById(R.id.userApps);
        // WhatsApp must be the last cell of the home grid; the assertion stops a wrong cell from
        // being clicked without notice.
        View cell = grid.getChildAt(grid.getChildCount() - 1);
        assertEquals("application,com.whatsapp", cell.getContentDescription());
        // performItemClick passes the position so the grid's item listener runs as it would for a
        // real tap.
        grid.performItemClick(cell, grid.getChildCount() - 1, 0);
    }

    @Test
    public void markedAppWaitsOrSpendsAToken() {
        Home home = new Home();
        UserPreferenceManager.getInstance().addAddictionApp("application,com.whatsapp");
        // Drops launches recorded while Home was being created.
        Home.Launches.started.clear();
        // The first launch goes straight through and sets a 3 second wait for the next one.
        tapWhatsApp(home);
        Until.done(() -> !Home.Launches.started.isEmpty());
        assertEquals(Collections.singletonList(WHATSAPP), Home.Launches.started);
        assertEquals(3, UserPreferenceManager.getInstance().getAddictionApp("application,com.whatsapp").waitTime);

        Home.Launches.started.clear();
        tapWhatsApp(home);
        // After a second the wait overlay is up and nothing has launched.
        Home.idle(1);
        assertEquals(View.VISIBLE, home.activity.findViewById(R.id.launchAddictedAppContainer).getVisibility());
        assertEquals("Take a breath. Opening in 3 seconds", ((TextView) home.activity.findViewById(R.id.waitTimeText)).getText().toString());
        TextView token = home.activity.findViewById(R.id.emergencyToken);
        // The count starts at 5 before any token is spent.
        assertEquals("Open now (5 tokens left)", token.getText().toString());
        assertTrue(Home.Launches.started.isEmpty());

        token.performClick();
        Until.done(() -> !Home.Launches.started.isEmpty());
        assertEquals(Collections.singletonList(WHATSAPP), Home.Launches.started);
        assertEquals(View.GONE, home.activity.findViewById(R.id.launchAddictedAppContainer).getVisibility());
        // Spending one token takes the stored count from 5 to 4.
        assertEquals(4, home.activity.getSharedPreferences("IL_AUSER 1.0.3", Context.MODE_PRIVATE).getInt("emergencyToken", 0));
    }
}
