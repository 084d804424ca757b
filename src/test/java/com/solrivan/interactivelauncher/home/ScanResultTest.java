package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.models.TodoItem;
import com.solrivan.interactivelauncher.config.ConfigManager;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Job 22: the actions offered for a scanned text on home (the scanner's result, request 1003). */
@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {
    /**
     * A link scan; the tests pick the Create skill, Open and Add to home rows for it, and choose
     * fails if a row is missing.
     */
    static final String LINK = "https://www.launcher.example/menu";

    /** Hands the scanned text to home as the scanner's result and picks the action row with that header. */
    static void choose(Home home, String scanned, String action) {
        // The scan arrives as an OK result, with the text in the scanner_result extra.
        home.activity.onActivityResult(1003, Activity.RESULT_OK, new Intent("scanner_result_action").putExtra("scanner_result", scanned));
        Home.idle(1);
        ListView rows = home.activity.findViewById(R.id.scanResult);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no recycled view, so its header can be read
            // even if the list never laid it out.
            View row = rows.getAdapter().getView(i, null, rows);
            if (((TextView) row.findViewById(R.id.scan_view_header)).getText().toString().equals(action)) {
                // Calls the list's item click listener with this row and position; 0 is passed as
                // the row id.
                rows.performItemClick(row, i, 0);
                Home.idle(2);
                assertEquals(View.GONE, home.activity.findViewById(R.id.scanResultHolder).getVisibility());
                return;
            }
        }
        // Reached only when no row header equals the action exactly.
        throw new AssertionError("no action " + action);
    }

    @Test
    public void scanActionsOnHome() {
        Home home = new Home();
        home.started();
        home.replies();
        ConfigManager.load(home.activity); // as home does 10 s after its start

        choose(home, "milk\neggs", "Copy");
        // The newline in the scan becomes a space when copied: "milk\neggs" is read back as "milk
        // eggs".
        assertEquals("milk eggs", ((ClipboardManager) home.activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        choose(home, "milk\neggs", "List");
        Until.started();
        List<TodoItem> todos = UserPreferenceManager.getInstance().getPreference().todoList;
        assertEquals("User List", todos.get(todos.size() - 1).title);
        assertEquals("milk##eggs", todos.get(todos.size() - 1).message);
        assertEquals("ic_assistant.intent.todo_List", home.started().get(0).getAction());

        // Kept to tell home's own TextToSpeech apart from the one Read it creates; the wait below
        // ends when a different instance appears.
        TextToSpeech homeVoice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        choose(home, "milk\neggs", "Read it");
        Until.done(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != homeVoice);
        // Completes the new engine's start-up by calling its listener with SUCCESS before the
        // spoken text is checked.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Collections.singletonList("milk eggs"), Home.spoken());

        home.replies();
        // Message count before the click; Until.replied waits for a message past it.
        int before = App.actionManager.ranking.getMessageCount();
        choose(home, LINK, "Create skill");
        Until.replied(before);
        assertEquals("please give a name to it?", home.replies().get(0));
        // The answer fills the skill editor: "zebra" opens the link.
        home.type("zebra");
        // The editor may exist only after the answer is handled, so its presence is polled before
        // it is read.
        Until.done(() -> home.activity.findViewById(R.id.layout_new_skill) != null);
        View editor = home.activity.findViewById(R.id.layout_new_skill);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals("zebra", ((TextView) editor.findViewById(R.id.skillTextPhrase)).getText().toString());
        assertEquals("open " + LINK, ((TextView) editor.findViewById(R.id.skillAction)).getText().toString());

        choose(home, LINK, "Open");
        Until.done(() -> LINK.equals(shadowOf((WebView) home.activity.findViewById(R.id.searchView)).getLastLoadedUrl()));
        assertEquals(LINK, shadowOf((WebView) home.activity.findViewById(R.id.searchView)).getLastLoadedUrl());

        // Adding a link to home is for the pro version only.
        home.replies();
        // Counted again because the earlier steps added chat messages.
        before = App.actionManager.ranking.getMessageCount();
        choose(home, LINK, "Add to home");
        Until.replied(before);
        // Checked with contains, so the message may be any of the replies.
        assertTrue(home.replies().contains("This feature is only in the pro version"));
    }
}
