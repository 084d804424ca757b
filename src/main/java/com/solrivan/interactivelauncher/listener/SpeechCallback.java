/*
 * Callbacks for the stages of one speech recognition session: ready, end of speech, partial and
 * final text lists, and errors.
 */
package com.solrivan.interactivelauncher.listener;

import java.util.ArrayList;

public interface SpeechCallback {
    void onReadyForSpeech();
    void onErrorMessage(String msg);
    void onResults(ArrayList<String> textList);
    void onEndOfSpeech();
    void onPartialResults(ArrayList<String> list);
}
