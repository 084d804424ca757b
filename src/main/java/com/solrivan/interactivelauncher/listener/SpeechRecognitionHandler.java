/*
 * Adapts Android's RecognitionListener to a SpeechCallback. Readiness, end of speech, results and
 * partial results are passed on, and error codes become localized message text. The public
 * listening flag is set when the recognizer is ready and cleared by an error, by results or by
 * partial results, so callers can tell whether a session is still running.
 */
package com.solrivan.interactivelauncher.listener;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;

import java.util.ArrayList;

public class SpeechRecognitionHandler implements RecognitionListener {
    public boolean listening = false;
    /**
     * Reset to zero whenever results or partial results arrive.
     */
    int retryCount=0;
    private Intent recognizerIntent;
    private SpeechCallback callback;

    public SpeechRecognitionHandler(SpeechRecognizer speechRecognizer,Intent speechRecognizerIntent,SpeechCallback callback){
        this.recognizerIntent=speechRecognizerIntent;
        this.callback=callback;
    }
    public void onReadyForSpeech(Bundle params) {
        listening=true;
        callback.onReadyForSpeech();
    }

    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    public void onBufferReceived(byte[] buffer) {
    }

    public void onEndOfSpeech() {
        callback.onEndOfSpeech();
    }

    /**
     * Known codes map to the text of a VoicePrompt. No-match and speech timeout give an empty
     * message, and so does any code not listed, because a null reason becomes an empty string.
     * Example: ERROR_NETWORK passes the localized ERROR_NETWORK prompt, while ERROR_CLIENT passes
     * an empty string. The callback therefore always receives a non-null message.
     */
    public void onError(int error) {
        listening=false;
        String reason = null;
        VoicePrompt prompt = null;
        if (error == SpeechRecognizer.ERROR_AUDIO) {
            prompt = VoicePrompt.AudioConnectionError;
            reason = LocalizedStrings.getLocalizedByPrompt(prompt);
        } else if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            prompt = VoicePrompt.ERROR_INSUFFICIENT_PERMISSIONS;
            reason = LocalizedStrings.getLocalizedByPrompt(prompt);
        } else if (error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
            prompt = VoicePrompt.ERROR_NETWORK_TIMEOUT;
            reason = LocalizedStrings.getLocalizedByPrompt(prompt);
        } else if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
            prompt = VoicePrompt.ERROR_RECOGNIZER_BUSY;
            reason = LocalizedStrings.getLocalizedByPrompt(prompt);
        } else if (error == SpeechRecognizer.ERROR_NO_MATCH) {
            reason = "";
        } else if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            reason = "";
        } else if (error == SpeechRecognizer.ERROR_SERVER) {
            prompt=VoicePrompt.ERROR_SERVER;
            reason = LocalizedStrings.getLocalizedByPrompt(prompt);
        } else if (error == SpeechRecognizer.ERROR_NETWORK){
            prompt=VoicePrompt.ERROR_NETWORK;
            reason = LocalizedStrings.getLocalizedByPrompt(prompt);
        }
        callback.onErrorMessage(reason == null ? "" : reason);
    }

    public void onResults(Bundle bundle) {
        retryCount=0;
        listening = false;
        // The list holds candidate transcriptions and is passed on as returned;
        // Bundle.getStringArrayList gives null when the key is absent.
        ArrayList<String> textList = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        callback.onResults(textList);
    }

    public void onPartialResults(Bundle partialResults) {
        retryCount=0;
        // Partial results also end the listening state.
        listening = false;
        ArrayList<String> list = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        callback.onPartialResults(list);
    }

    public void onEvent(int eventType, Bundle params) {

    }

}
