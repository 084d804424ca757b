/*
 * Types search, install and navigation commands on home, and checks the reply together with the
 * URL or intent each command produces. A search loads the query in the home WebView and shows its
 * browser panel. Install and navigate start a view intent, and view returns that intent's data
 * URI. "navigate" without a place makes home ask, and the next typed text is taken as the place.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: "search <x>", "install <x>" and "navigate to <place>" typed on home. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static String view(Home home) {
        Until.started();
        List<Intent> started = home.started();
        // Exactly one start since the last read; a second intent from the same command fails here.
        assertEquals(1, started.size());
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        return started.get(0).getDataString();
    }

    @Test
    public void searchInstallAndNavigate() {
        Home home = new Home();
        home.started();
        home.replies();
        // home.type returns the Home, so the reply check chains on it.
        assertTrue(MediaTest.replied(home.type("search cats"), "Searching for cats"));
        WebView page = home.activity.findViewById(R.id.searchView);
        assertEquals("https://www.google.com/search?q=cats", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, home.activity.findViewById(R.id.searchViewBrowser).getVisibility());

        assertEquals("market://search?q=whatsapp", view(home.type("install whatsapp")));
        assertTrue(MediaTest.replied(home, "Searching the Play Store for whatsapp"));

        assertEquals("google.navigation:q=london", view(home.type("navigate to london")));
        assertTrue(MediaTest.replied(home, "navigating to london"));
    }

    /** Without a place, home asks where to go and the answer completes the navigation. */
    @Test
    public void navigateAsksForThePlace() {
        Home home = new Home();
        home.started();
        home.replies();
        assertTrue(MediaTest.replied(home.type("navigate"), "Where do you want to go?"));
        // The question alone starts no activity; only the answer does.
        assertTrue(home.started().isEmpty());
        assertEquals("google.navigation:q=paris", view(home.type("paris")));
    }
}
