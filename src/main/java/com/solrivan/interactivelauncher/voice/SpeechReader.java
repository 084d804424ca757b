/*
 * Reads content aloud through TextToSpeech, one sentence at a time. play starts a background
 * thread that reads one of three sources: text after "http" is scraped by readUrl, text ending
 * "#content" is read directly, and any other text is fetched as a story from the configured
 * notification server. startReading splits the text into sentences, and speakSentence speaks the
 * first one; after that, each onDone callback takes the next sentence and appends a completion
 * message after the last. All state is static and shared, and stop() clears the engine and thread
 * so that the next sentence builds a fresh engine.
 */
package com.solrivan.interactivelauncher.voice;

import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.config.ConfigManager;
import com.solrivan.interactivelauncher.device.HttpClient;
import com.solrivan.interactivelauncher.ui.UiMessenger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SpeechReader {
    private static TextToSpeech tts;
    private static Thread speechThread;
    private static List<String> sentences;
    /**
     * Derived from AppSettings.maxSpeed as 0.1 times its value. For example, maxSpeed 10 gives 1.0
     * in play and 0.9 once reading starts.
     */
    private static float speechRate = 0.9f;
    private static String currentTitle;
    /**
     * Allows exactly one automatic retry, after a 6 second wait, when building the story URL
     * throws. Later failures only ask the user to try again.
     */
    private static boolean firstAttempt = true;
    /**
     * Only play assigns this field, setting it to false, so speakSentence also queues every
     * sentence to the UI.
     */
    private static boolean textShown;

    public static void stop() {
        if (tts != null) {
            tts.stop();
            // Clearing the field makes the next speakSentence build a new engine with a new
            // progress listener.
            tts = null;
        }
        if (speechThread != null) {
            try {
                speechThread.interrupt();
                speechThread = null;
            } catch (Exception ignored) {
            }
        }
    }

    public static void play(final String searchText, final String type) {
        speechRate = .1f * AppSettings.maxSpeed;
        currentTitle = type;
        textShown = false;
        // Any earlier reading thread is interrupted before the new one replaces it in the shared
        // field.
        if (speechThread != null) {
            try {
                speechThread.interrupt();
                speechThread = null;
            } catch (Exception ignored) {
            }
        }
        speechThread = ThreadUtils.prepareThread(new Thread(new Runnable() {

            @Override
            public void run() {
                String url = "";
                try {
                    if (!searchText.contains("http") && !searchText.contains("www.")) {
                        url = ConfigManager.getInstance().getConfig().notificationUrl + "/story?name=" + searchText + "&type=" + type + "&lang=" + LauncherUtils.getLanguage() + "&token=" + App.appContext.getString(R.string.storyToken);
                    }
                } catch (Exception ex) {
                    if (firstAttempt) {
                        firstAttempt = false;
                        try {
                            UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.wait_doing_initial_setup));
                            Thread.sleep(6000);
                            play(searchText, type);
                        } catch (InterruptedException ignored) {
                        }
                    } else {
                        UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.please_try_again_in_few_seconds));
                    }
                    return;
                }
                // The routing is checked in order: URL text first, then the inline "#content"
                // marker, then the server story fetch.
                if (searchText.contains("http")) {
                    SpeechReader.readUrl(searchText);
                    return;
                } else {
                    if (searchText.endsWith("#content")) {
                        startReading(searchText.replace("#content",""), type);
                        return;
                    }

                    String response = HttpClient.getStringResponse(url, null);
                    if (!TextUtils.isEmpty(response)) {
                        startReading(response, type);
                    } else {
                        UiMessenger.speakMessage(MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.stort_down_loading_issue), currentTitle));
                    }
                }
            }
        }));
        speechThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                UiMessenger.speakMessage(LauncherUtils.getStringWithLanguage(R.string.SystemError));
            }
        });
        speechThread.start();
    }

    private static void readUrl(String url) {
        String html = "";
        url = url.substring(url.indexOf("http"), url.length());
        String query = "";
        if (url.contains(";")) {
            query = url.split(";")[1];
            url = url.split(";")[0];
        }

        html = HttpClient.getStringResponse(url,null);

        if (!TextUtils.isEmpty(html)) {
            if (!TextUtils.isEmpty(query)) {
                html = Jsoup.parse(html).select(query).text();
            } else {
                String title = "";
                Document htmlDocument = Jsoup.parse(html);
                Elements titleDocument = htmlDocument.select("h1");
                StringBuilder text = new StringBuilder();
                // A non-empty combined h1 text guarantees that get(0) exists. The first heading
                // becomes the title.
                if (titleDocument.text().length() > 0) {
                    title = titleDocument.get(0).text().trim();
                    text.append(title + "\n\n ");
                }
                Elements allDocument = htmlDocument.body().select("*");
                StringBuilder pText = new StringBuilder();
                for (Element e : allDocument) {
                    // Only elements whose own text is longer than 50 characters count, which keeps
                    // short menu and label text out.
                    if (e.ownText().length() > 50) {
                        pText.append(e.ownText() + " ");
                    }
                }
                String data = pText.toString();
                if (!TextUtils.isEmpty(data)) {
                    // When the body text repeats the title, reading starts from its first
                    // occurrence, with every occurrence removed and the title put back once at the
                    // front.
                    if (data.contains(title)) {
                        String titleHtml = data.substring(data.indexOf(title), data.length());
                        String articleHtml = titleHtml.replace(title, "");
                        text = new StringBuilder(title +  articleHtml);
                    } else {
                        text.append(data);
                    }
                }
                html = text.toString();
            }
            if (!TextUtils.isEmpty(html)) {
                startReading(html, "text");
                return;
            }
        }
        UiMessenger.speakMessage(LauncherUtils.getStringWithLanguage(R.string.no_content_found_on_url));
    }

    /**
     * Removes straight and curly double quotes and splits the text into sentences at ".", "।" and
     * "|". For example, "Hi. Bye।" gives "Hi" and " Bye", which are trimmed, and blank pieces are
     * dropped. Only the first sentence is spoken here; the progress listener drives the rest.
     */
    private static void startReading(final String content, final String type) {
        sentences = new ArrayList<String>(Arrays.asList(content.replaceAll("\"", "").replaceAll("“", "").replaceAll("”", "").trim().split("\\.|।|\\|")));
        if (sentences.size() > 0) {
            final List<String> text = new ArrayList<String>(sentences);
            String firstSentence;
            final List<String> newText = new ArrayList<String>();

            for (int i = 0; i < sentences.size(); i++) {
                firstSentence = sentences.get(i);
                if (!firstSentence.trim().equals("")) {
                    newText.add(firstSentence.trim());
                }
            }
            sentences = newText;
            speechRate = (.1f * AppSettings.maxSpeed) - .1f;
            if (type.equals("story") || type.equals("text") || type.equals("joke") || type.equals("poem")) {
                speechRate = (.1f * AppSettings.maxSpeed) - .1f;
            }

            speakSentence(sentences.get(0).trim());
            sentences.remove(0);
        }
    }

    /**
     * The first call creates the engine, and the sentence is spoken only once onInit reports
     * SUCCESS. Later calls reuse the engine. QUEUE_FLUSH means each sentence replaces anything
     * still queued.
     */
    private static void speakSentence(final String sentence) {
        if (!textShown) {
            UiMessenger.queueSpeech(sentence);
        }
        final Bundle params = new Bundle();
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
        if (tts == null) {
            tts = new TextToSpeech(App.appContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int i) {
                    if (i == TextToSpeech.SUCCESS) {
                        tts.setSpeechRate(speechRate);
                        tts.speak(sentence, TextToSpeech.QUEUE_FLUSH, params, "");
                    }
                }
            });

            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                }

                @Override
                public void onDone(String s) {
                    // Each finished utterance pauses 500 ms, then takes the next sentence. For
                    // example, with only "B" left, "B" is taken, the list becomes empty, and the
                    // completion message is added and spoken after "B" with an extra 500 ms pause.
                    // Once the list is empty, the reading thread is interrupted.
                    if (sentences.size() > 0) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ignored) {
                        }
                        final String text = sentences.get(0);
                        sentences.remove(0);
                        String endMessage = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.play_complete), currentTitle);
                        if (sentences.size() == 0 && !text.equals(endMessage)) {
                            sentences.add(endMessage);
                        }
                        if (text.equals(endMessage)) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException ex) {
                            }
                        }
                        speakSentence(text.trim());
                    } else {
                        try {
                            speechThread.interrupt();
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onError(String s) {
                }
            });
        } else {
            tts.setSpeechRate(speechRate);
            tts.speak(sentence, TextToSpeech.QUEUE_FLUSH, params, "");
        }

    }
}
