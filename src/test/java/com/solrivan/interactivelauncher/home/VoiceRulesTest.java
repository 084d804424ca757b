/*
 * Feeds recognizer callbacks to the home screen through Robolectric's speech recognizer shadow and
 * checks how partial results, final results and errors become commands. Each test boots a Home
 * with listen and triggers callbacks. It then waits for the worker threads and reads the started
 * intents, the chat replies and the listening aura's visibility.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The rules of listening on home: partial results, recognizer errors. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {

    static Bundle heard(String text) {
        Bundle b = new Bundle();
        // One hypothesis under RESULTS_RECOGNITION serves partial and final callbacks alike;
        // putStringArrayList takes only an ArrayList, hence the copy.
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        return b;
    }

    /** Boots home and presses the mic; the recognizer is ready. */
    static ShadowSpeechRecognizer listen(Home home) {
        home.started();
        home.replies();
        // A lone ACTION_DOWN starts listening, as the recognizer fetched next shows; no ACTION_UP
        // follows.
        home.activity.findViewById(R.id.btnVoiceSearch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        assertEquals(View.VISIBLE, home.activity.findViewById(R.id.auraListeningContainer).getVisibility());
        return recognizer;
    }

    @Test
    public void finalResultThatDroppedTheVerbGetsItBack() {
        Home home = new Home();
        ShadowSpeechRecognizer recognizer = listen(home);
        // The partial result holds the verb the final one drops; the dial to 5550101 shows the
        // verb is taken from the partial.
        recognizer.triggerOnPartialResults(heard("call alice"));
        recognizer.triggerOnResults(heard("Alice"));
        Until.started();
        assertEquals("tel:5550101", home.started().get(0).getDataString());
    }

    @Test
    public void errorRunsWhatWasHeardSoFar() {
        Home home = new Home();
        ShadowSpeechRecognizer recognizer = listen(home);
        recognizer.triggerOnPartialResults(heard("call bob"));
        // After a partial result, a network error both reports itself and runs "call bob", matched
        // to the contact bob stone, then hides the aura.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        Until.started();
        List<Intent> started = home.started();
        List<String> replies = home.replies();
        assertTrue(replies.contains("Network error. Please check your internet connection."));
        assertTrue(replies.contains("Calling bob stone"));
        assertEquals(Intent.ACTION_CALL, started.get(0).getAction());
        assertEquals("tel:5550202", started.get(0).getDataString());
        assertEquals(View.GONE, home.activity.findViewById(R.id.auraListeningContainer).getVisibility());
    }

    /** A spoken question that is left unanswered is dropped once home has been idle for 25 seconds. */
    @Test
    public void unansweredQuestionIsDropped() {
        Home home = new Home();
        listen(home).triggerOnResults(heard("call"));
        // Three idle seconds let the command ask its question; the forty that follow pass the
        // 25-second limit, so "No input provided" is added.
        Home.idle(3);
        assertTrue(home.replies().contains("Whom do you want to call?"));
        Home.idle(40);
        assertTrue(home.replies().contains("No input provided"));
    }

    @Test
    public void noMatchWithNothingHeardRunsNothing() {
        Home home = new Home();
        ShadowSpeechRecognizer recognizer = listen(home);
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        // Idling first means the empty lists show that nothing ran, not that the worker was still
        // busy.
        Home.idle(3);
        assertTrue(home.started().isEmpty());
        assertTrue(home.replies().isEmpty());
        assertEquals(View.GONE, home.activity.findViewById(R.id.auraListeningContainer).getVisibility());
    }
}
