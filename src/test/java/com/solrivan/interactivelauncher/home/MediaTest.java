package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.config.ConfigManager;
import com.solrivan.interactivelauncher.voice.SpeechReader;
import com.sun.net.httpserver.HttpServer;
import java.io.UncheckedIOException;
import java.net.ResponseCache;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import standin.StandInServer;

/** Job 11: "play <song> [on youtube|gaana|saavn]" opens the song found on the site's search page; stories are read aloud. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private HttpServer server;
    private Home home;

    /** The stand-in on 8089; test classes run two at a time, so it waits while another class serves there. */
    static HttpServer standIn() throws InterruptedException {
        // Up to 1200 tries 100 ms apart, about two minutes, before the bind failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                return StandInServer.start(8089);
            } catch (UncheckedIOException busy) {
                if (i == 1200) throw busy;
                Thread.sleep(100);
            }
        }
    }

    @Before
    public void setUp() throws InterruptedException {
        // The song search pages MusicPlayer builds itself (https gaana, saavn, youtube) come from the stand-in over http.
        Home.route();
        server = standIn();
        home = new Home();
        // Home loads the remote config 10 s after it starts; here it is loaded at once.
        ConfigManager.load(home.activity);
        home.started();
        // Read the replies so far, so each test sees only its own.
        home.replies();
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees port 8089 at once for a class waiting in standIn.
        server.stop(0);
        // The response cache is process-wide; clearing it keeps the next test from reading this
        // one's pages.
        ResponseCache.setDefault(null);
        // Stops any reading still going, so it does not speak into the next test.
        SpeechReader.stop();
        // Settings are read once per process; the next test's home reads them afresh.
        AppSettings.smsSettings = null;
    }

    private String opened() {
        Until.started();
        List<Intent> started = home.started();
        // Exactly one launch, a view of the song page.
        assertEquals(1, started.size());
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        return started.get(0).getDataString();
    }

    /** Whether home replies one of these, waiting for it up to ten seconds. */
    static boolean replied(Home home, String... expected) {
        List<String> replies = home.replies();
        // Up to ten one-step idles; replies are added up, as each call returns only the ones since
        // the last.
        for (int i = 0; i < 10 && Collections.disjoint(replies, Arrays.asList(expected)); i++) {
            Home.idle(1);
            replies.addAll(home.replies());
        }
        return !Collections.disjoint(replies, Arrays.asList(expected));
    }

    /** The reader's TTS speaks once its engine is ready (Robolectric has none, so the test says it is), then sentence by sentence to the end. */
    private static List<String> readAloud(String end) {
        // Waits until the last TTS instance has the reader's listener, so an earlier instance is
        // not the one started.
        Until.done(() -> shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().getClass().getName().startsWith(SpeechReader.class.getName()));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Waits for the closing line, so the list holds every sentence.
        Until.done(() -> tts.getSpokenTextList().contains(end));
        return tts.getSpokenTextList();
    }

    @Test
    public void playOpensTheSongFoundOnYouTube() {
        home.type("play tum hi ho");
        assertEquals("https://www.youtube.com/watch?v=tumHiHo0001", opened());
        assertTrue(replied(home, "Playing tum hi ho"));
    }

    @Test
    public void tellAStoryReadsItAloud() {
        home.type("tell a story about lion");
        List<String> spoken = readAloud("Finished playing story");
        assertEquals("A lion caught a little mouse", spoken.get(0));
        // size - 2, as the last item spoken is the closing line.
        assertEquals("Kindness is never wasted", spoken.get(spoken.size() - 2));
    }

    /** With YouTube no longer the default player, the named site (or Gaana) is searched and its song page opened. */
    @Test
    public void namedPlayerIsSearchedWhenYouTubeIsNotDefault() {
        // Changes the loaded setting for this test only; tearDown drops the settings so the next
        // home reads them again.
        AppSettings.findSetting("MAKE_YOUTUBE_DEFAULT_PLAYER", AppSettings.smsSettings).value = false;
        home.type("play channa mereya on saavn");
        assertEquals("https://www.saavn.com/song/channa-mereya/channaMer02", opened());
        home.type("play teri mitti");
        assertEquals("https://www.gaana.com/song/teri-mitti", opened());
        assertTrue(replied(home, "Playing teri mitti"));
    }

    /** A song no site knows: Gaana hands over to YouTube, whose page has no video either, so nothing opens. */
    @Test
    public void songNotFound() {
        AppSettings.findSetting("MAKE_YOUTUBE_DEFAULT_PLAYER", AppSettings.smsSettings).value = false;
        home.type("play xqzv wobble");
        // Waits for the reply, as the lookups end only after the named site hands over.
        assertTrue(replied(home, "Could not play the song"));
        assertTrue(home.started().isEmpty());
    }

    /** "not good" makes home offer songs; "yes" plays one the user liked at this time of day (Gaana plays are remembered). */
    @Test
    public void notGoodOffersSongsAndYesPlaysALikedOne() {
        AppSettings.findSetting("MAKE_YOUTUBE_DEFAULT_PLAYER", AppSettings.smsSettings).value = false;
        home.type("play teri mitti");
        opened();
        home.type("not good");
        assertTrue(replied(home, "Should I play it?"));
        home.type("yes");
        // Only the site is checked, since the liked song is picked by the time of day.
        assertTrue(opened().startsWith("https://www.gaana.com/song/"));
    }

    /** "Read it" on a scanned link fetches the page and reads its text aloud. */
    @Test
    public void readItReadsTheScannedPage() {
        // The link points at the server on 8089, which serves the page to read.
        ScanResultTest.choose(home, "http://127.0.0.1:8089/story?type=story&name=crow&token=t", "Read it");
        List<String> spoken = readAloud("Finished playing text");
        assertEquals("A thirsty crow found a pot with a little water at the bottom", spoken.get(0));
    }
}
