package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.HowToActivity;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: small talk typed on home (ChatResponder): greetings, the user's name, how are you, sites, help. */
@RunWith(RobolectricTestRunner.class)
public class SmallTalkTest {

    private Home home;

    @Before
    public void setUp() {
        // started() and replies() drain what home did while starting, so each test sees only its
        // own launches and replies.
        home = new Home();
        home.started();
        home.replies();
    }

    private boolean says(String command, String reply) {
        return MediaTest.replied(home.type(command), reply);
    }

    private String page() {
        return shadowOf((WebView) home.activity.findViewById(R.id.searchView)).getLastLoadedUrl();
    }

    @Test
    public void greetingsNameHowAreYouSitesAndHelp() {
        assertTrue(says("hello", "How can I help you, Master?"));
        assertTrue(says("my name is Ravi", "OK"));
        assertTrue(says("how are you", "I am fine, thank you."));
        // The name was given as "Ravi" and comes back in lower case.
        assertTrue(says("i am fine", "Nice to hear that, ravi"));
        assertTrue(says("open google.com", "Opening https://google.com"));
        // The site is loaded in the home screen's search WebView, not in a started activity.
        assertEquals("https://google.com", page());
        assertTrue(says("show help", "Opening help"));
        // Help opens as an activity, the first one started in this test.
        assertEquals(HowToActivity.class.getName(), home.started().get(0).getComponent().getClassName());
    }

    /** The site's own "open" stays in the address. */
    @Test
    public void siteWhoseNameHoldsOpen() {
        home.type("open opensource.com");
        assertEquals("https://opensource.com", page());
    }

    /** A second greeting in a row skips the full greeting and asks what to do; "fine" is small talk only after "how are you". */
    @Test
    public void greetingTwiceAndFineOutOfTurn() {
        home.type("hello");
        // The user's name stays set from an earlier test in this class, if one ran.
        String name = UserPreferenceManager.getInstance().getPreference().name;
        // This is the second greeting in a row, so the full greeting is skipped.
        assertTrue(says("hello", name + " what should I do?"));
        // No "how are you" came before this, so it is not answered as small talk.
        assertFalse(says("i am fine", "Nice to hear that, " + name));
    }

    /** "not good" makes home offer songs; "no" declines. */
    @Test
    public void songOfferDeclined() {
        assertTrue(says("not good", "Should I play it?"));
        assertTrue(says("no", "Ok"));
        // Declining the offer starts nothing.
        assertTrue(home.started().isEmpty());
    }

    /** A phrase the chat cannot place is answered with the phrase in quotes. */
    @Test
    public void phraseNotUnderstoodIsQuoted() {
        assertTrue(says("who am i", "Sorry, I did not understand 'who am i'"));
    }
}
