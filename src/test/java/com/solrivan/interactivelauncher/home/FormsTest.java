/*
 * Fetches a form over HTTP and fills it in by voice, against a local server from StandInServer on
 * port 8089. openForm hands Home a new intent with a form_url, and Home then loads the form. Each
 * say answers the current field through a simulated speech recognizer. The test checks the values
 * the server received and the last sentence Home spoke. home makes text-to-speech report ready
 * first, because the flow speaks each question.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.R;
import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import standin.StandInServer;

/** Job 16: a form a notification links to is fetched, asked field by field, filled by the answers and posted. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /** Home with a ready speech engine (Robolectric has none, so the test says it is ready). */
    static Home home() {
        Home home = new Home();
        // Calls the init listener by hand with SUCCESS, so Home treats the engine as ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        home.replies();
        return home;
    }

    /** Says the text into the mic. */
    static void say(Home home, String text) {
        // A touch-down on the mic button starts listening; the latest recognizer is then given the
        // result.
        home.activity.findViewById(R.id.btnVoiceSearch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        // The result holds a single recognized string, the text passed in.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        recognizer.triggerOnResults(results);
        // Three seconds of idling let the answer be stored and the next field be asked.
        Home.idle(3);
    }

    /** Taps the notification that links to the form. */
    static void openForm(Home home, String path) {
        // Goes through newIntent, as when a notification is tapped while the activity is already
        // running; the URL points at the local server.
        home.controller.newIntent(new Intent("ic.intent.action.load_dynamic_form").putExtra("form_url", "http://127.0.0.1:8089" + path));
        Home.idle(5);
    }

    @Test
    public void htmlFormIsFilledAndPosted() {
        HttpServer server = StandInServer.start(8089);
        try {
            Home home = home();
            openForm(home, "/forms/feedback");
            say(home, "ann");
            say(home, "ann@example.com");
            say(home, "the voice");
            // The answers are posted under their entry ids in the order they were spoken; RECEIVED
            // is keyed by the form's name, and this is its first post.
            assertEquals(Map.of("entry.1001", "ann", "entry.1002", "ann@example.com", "entry.1003", "the voice"), StandInServer.RECEIVED.get("feedback").get(0));
            String confirmation = "Launcher feedback: received 3 answers (ann, ann@example.com, the voice), response 1";
            assertEquals(confirmation, Home.spoken().get(Home.spoken().size() - 1));
        } finally {
            // Stopped in finally so that the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
