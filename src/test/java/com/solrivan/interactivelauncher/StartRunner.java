package com.solrivan.interactivelauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import com.solrivan.interactivelauncher.config.ConfigManager;
import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import standin.StandInServer;

/**
 * The start: runs the stand-in server on 8089 (with the outside hosts the app names routed to it), boots
 * HomeActivity as Android launches it (MAIN/HOME), lets its startup timer run, types each command of
 * -Dcommands (separated by ';') on its keyboard, presses go, and prints what the app answers. As a device,
 * it reports each speech engine ready, and a user who says yes presses a confirmation's positive button.
 * mvn test -Dtest=StartRunner -Dcommands="open calculator;call alice"
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Launches.class)
public class StartRunner {

    /** The speech engines the app made, each with how much of what it spoke is printed. */
    private final Map<TextToSpeech, Integer> engines = new LinkedHashMap<>();

    @Test
    public void start() {
        // Started before routing and home so their first requests reach it. The finally block
        // stops it even when a command throws.
        HttpServer server = StandInServer.start(8089);
        Home.route();
        try {
            Home home = new Home();
            // Home loads the remote config on its startup timer, 10 s after it starts.
            for (int i = 0; i < 100 && ConfigManager.getInstance().getConfig() == null; i++) {
                Home.idle(1);
            }
            // Drains the startup output into throwaway lists, so the first command's report holds
            // only its own effects.
            settle(home, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            // Commands default to three and each is trimmed, so spaces around ';' do not matter.
            for (String command : System.getProperty("commands", "open calculator;call alice;xyzzy").split(";")) {
                System.out.println("> " + command.trim());
                home.type(command.trim());
                List<Intent> intents = new ArrayList<>();
                List<String> replies = new ArrayList<>();
                List<String> spoken = new ArrayList<>();
                settle(home, intents, replies, spoken);
                for (Intent intent : intents) {
                    System.out.println("  intent: " + intent.toUri(0));
                }
                for (ComponentName app : Home.Launches.started) {
                    System.out.println("  launched: " + app.flattenToShortString());
                }
                // Launches are shared across commands, so they are cleared after each report.
                Home.Launches.started.clear();
                System.out.println("  replies: " + replies);
                System.out.println("  spoken: " + spoken);
            }
        } finally {
            server.stop(0);
        }
    }

    /** Gathers what the app does until three seconds pass with nothing new, up to twenty. */
    private void settle(Home home, List<Intent> intents, List<String> replies, List<String> spoken) {
        // quiet counts consecutive passes with no new output. Three such passes end the wait, and
        // 20 passes cap it.
        for (int i = 0, quiet = 0; i < 20 && quiet < 3; i++) {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // The map keeps each engine from being reported ready more than once.
            if (tts != null && !engines.containsKey(tts)) {
                engines.put(tts, 0);
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  asks: " + shadowOf(dialog).getMessage());
                // Pressing the positive button plays a user who says yes.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            Home.idle(1);
            int before = intents.size() + replies.size() + spoken.size();
            intents.addAll(home.started());
            replies.addAll(home.replies());
            for (Map.Entry<TextToSpeech, Integer> engine : engines.entrySet()) {
                List<String> said = shadowOf(engine.getKey()).getSpokenTextList();
                // The stored count keeps only what was spoken since the last pass. E.g. with 5
                // spoken and 3 already printed, items 3 and 4 are added.
                spoken.addAll(said.subList(engine.getValue(), said.size()));
                engine.setValue(said.size());
            }
            // Any new intent, reply or speech resets the quiet count to 0.
            quiet = intents.size() + replies.size() + spoken.size() == before ? quiet + 1 : 0;
        }
    }
}
