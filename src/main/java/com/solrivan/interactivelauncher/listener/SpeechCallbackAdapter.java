/*
 * Implements every SpeechCallback method as a no-op, so a subclass overrides only the events it
 * needs.
 */
package com.solrivan.interactivelauncher.listener;

import java.util.ArrayList;

public class SpeechCallbackAdapter implements SpeechCallback {
    public void onReadyForSpeech() {
    }

    @Override
    public void onErrorMessage(String msg) {

    }

    public void onResults(ArrayList<String> textList) {

    }

    public void onEndOfSpeech() {

    }

    @Override
    public void onPartialResults(ArrayList<String> list) {

    }

}
