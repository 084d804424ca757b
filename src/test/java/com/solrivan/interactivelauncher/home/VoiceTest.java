/*
 * Runs one spoken command end to end: the mic starts a recognizer with a speech-recognition
 * intent, its final result dials the matched contact, and the reply goes to text-to-speech.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Job 18: the mic button starts the recognizer, its result runs as a command and the reply is spoken. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Test
    public void spokenCommandRunsAndReplyIsSpoken() {
        Home home = new Home();
        home.started();
        // The engine the home screen started reports ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        home.activity.findViewById(R.id.btnVoiceSearch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The intent the mic handed the recognizer must ask for plain speech recognition.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getLastRecognizerIntent().getAction());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        // Capitalised as a recognizer may return it; the reply "Calling alice" is lower case.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Call Alice")));
        recognizer.triggerOnResults(results);
        // The command runs off the main thread, so the test idles until an activity start is
        // recorded, for up to ten seconds.
        Until.started();

        Intent call = home.started().get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());
        // Only one utterance is expected: the reply alone, spoken because the engine reported
        // SUCCESS above.
        assertEquals(Collections.singletonList("Calling alice"), Home.spoken());
    }
}
