/*
 * Checks the hourly notification fetch against a local server on port 8089: which notifications
 * are posted, what they open, what is queued for the UI, and the config refresh. setUp initialises
 * the app in English, empties the UI queue and clears the Scheduler singleton, so each test starts
 * a fresh day. fetchAt shifts the default time zone to the wanted hour and runs the fetch, and
 * posted reads back the notification manager.
 */
package com.solrivan.interactivelauncher.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.android.AppBootstrap;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.config.ConfigManager;
import com.solrivan.interactivelauncher.ui.UiMessage;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.net.ResponseCache;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationFetcherTest {

    /**
     * Read when JUnit makes the instance for a test, so tearDown can undo the zone that fetchAt
     * sets.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Application app = Home.device();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        AppBootstrap.init(app);
        LauncherUtils.setLocale("en");
        ConfigManager.load(app);
        Home.route();
        UiMessenger.clearMessageQueue();
        // The day's schedule is a process-wide singleton; each test starts a fresh day.
        Field scheduler = Scheduler.class.getDeclaredField("instance");
        scheduler.setAccessible(true);
        scheduler.set(null, null);
        server = StandInServer.start(8089);
    }

    @After
    public void tearDown() {
        server.stop(0);
        LauncherUtils.setLocale("en");
        TimeZone.setDefault(zone);
        // Removes any system-wide HTTP response cache, so later requests reach a server rather
        // than an earlier answer.
        ResponseCache.setDefault(null);
    }

    /** Runs the fetch as the home screen's schedule does, with this machine's clock at hour:30. */
    private static void fetchAt(int hour) {
        // offset is the shift that turns the UTC time of day into hour:30, kept in 0..day by
        // floorMod. For hour 8 at 22:00 UTC: 8:30 − 22:00 = −13:30, floorMod gives 10:30, and
        // 22:00 + 10:30 = 08:30.
        long day = 24 * 3600_000L, offset = Math.floorMod(hour * 3600_000L + 1800_000L - System.currentTimeMillis() % day, day);
        // Offsets past twelve hours move back a day: for hour 8 at 20:00 UTC, 12:30 becomes
        // −11:30, which is still 08:30 local.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
        // The fresh day must hold exactly the notification check for this hour, and the fetch must
        // clear it even when nothing is posted.
        assertEquals(Arrays.asList("CHECK_NOTIFICATION"), Scheduler.getPendingTasks(hour));
        new NotificationFetcher().fetchForCurrentHour();
        assertEquals(0, Scheduler.getPendingTasks(hour).size());
    }

    /** The notifications posted, as "title|text", with the intents they open. */
    private static TreeMap<String, Intent> posted() {
        TreeMap<String, Intent> shown = new TreeMap<>();
        for (Notification n : shadowOf((NotificationManager) App.notifier.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Keys sort as strings, so firstEntry and lastEntry are fixed; a repeated title and
            // text keeps only the later intent.
            shown.put(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT),
                    n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent());
        }
        return shown;
    }

    /** At 8 the morning batch: a message, a link carrying the language, and a config refresh. */
    @Test
    public void morningBatch() {
        fetchAt(8);
        TreeMap<String, Intent> shown = posted();
        assertEquals("[Message|Good morning! Ask me for the weather or a story., Message|See the skills you can add]", shown.keySet().toString());
        // G sorts before S, so the greeting comes first; it opens nothing.
        assertNull(shown.firstEntry().getValue());
        assertEquals(Intent.ACTION_VIEW, shown.lastEntry().getValue().getAction());
        assertEquals("http://127.0.0.1:8089/skills?lang=en", shown.lastEntry().getValue().getDataString());
        // The batch's config refresh points the pro download URL at the local server.
        assertEquals("http://127.0.0.1:8089/download-pro", ConfigManager.getInstance().getConfig().proDownloadUrl);
    }

    /** At 20 the evening batch: a form to fill, a discount for a free user, and the pro prompt. */
    @Test
    public void eveningBatch() {
        fetchAt(20);
        TreeMap<String, Intent> shown = posted();
        assertEquals("[Feedback|Tell us how the launcher works for you, Message|Get the full version for every skill]", shown.keySet().toString());
        Intent form = shown.firstEntry().getValue();
        assertEquals("ic.intent.action.load_dynamic_form", form.getAction());
        assertEquals("http://127.0.0.1:8089/forms/feedback?lang=en", form.getStringExtra("form_url"));
        assertEquals("http://play.google.com/store/apps/details?id=com.solrivan.interactivelauncher", shown.lastEntry().getValue().getDataString());
        // The discount and then a SHOW_MESSAGE go to the UI queue, which setUp emptied, rather
        // than being posted.
        UiMessage discount = UiMessenger.dequeueMessage();
        assertEquals("SHOW_DISCOUNTED_PRICE_MESSAGE", discount.text);
        assertEquals("Pro version at half price today", discount.extras.getString("message"));
        assertEquals("SHOW_MESSAGE", UiMessenger.dequeueMessage().text);
    }

    /** A language notice names its language and is shown to users of that language. */
    @Test
    public void languageNoticeForItsLanguage() {
        LauncherUtils.setLocale("hi");
        fetchAt(20);
        // The notice is keyed by its text; if it was not posted, get returns null and the next
        // line fails.
        Intent update = posted().get("Message|Hindi strings are ready: lang-hi");
        assertEquals("ic.intent.action.update_language", update.getAction());
    }

    /** With no answer from the server nothing is shown, and the hour still counts as done. */
    @Test
    public void emptyResponse() {
        server.stop(0);
        // fetchAt still requires the hour's task to be cleared when no server is running.
        fetchAt(20);
        assertEquals(0, posted().size());
    }
}
