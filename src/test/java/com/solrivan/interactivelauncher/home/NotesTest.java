package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import com.google.gson.Gson;
import com.solrivan.interactivelauncher.ActivityTodo;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.models.TodoItem;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Job 9: "add note x" stores the note and opens the notes page, whose bridge lists, adds, updates, shares, reads and deletes notes. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** Opens the notes page with the intent home started and returns its page bridge. */
    static ActivityTodo.TodoJsBridge openNotes(Intent intent) {
        // setup runs the activity up to resumed, so the WebView and its bridge are in place.
        ActivityTodo todo = Robolectric.buildActivity(ActivityTodo.class, intent).setup().get();
        WebView page = todo.findViewById(R.id.todo_web_view);
        return (ActivityTodo.TodoJsBridge) shadowOf(page).getJavascriptInterface("todo");
    }

    static List<TodoItem> list(ActivityTodo.TodoJsBridge bridge) {
        return Arrays.asList(new Gson().fromJson(bridge.getTodoList(), TodoItem[].class));
    }

    @Test
    public void noteIsAddedAndManagedOnTheNotesPage() {
        Home home = new Home();
        home.started();
        // Replies are read first so that only this command's reply is compared.
        home.replies();
        home.type("add note buy eggs");
        assertEquals("[Adding your note]", home.replies().toString());
        Intent open = home.started().get(0);
        assertEquals("ic_assistant.intent.todo_List", open.getAction());

        ActivityTodo.TodoJsBridge bridge = openNotes(open);
        TodoItem note = list(bridge).get(0);
        assertEquals("buy eggs", note.message);

        // The message is stored with its "##" unchanged. When shared or read aloud, "##" becomes a
        // line break.
        bridge.addTodoItem("call bob##water plants", 1000L);
        // Added after the first note, so it sits at index 1.
        TodoItem added = list(bridge).get(1);
        assertEquals("call bob##water plants", added.message);
        bridge.updateTodo(note.id, "buy ten eggs");
        assertEquals("buy ten eggs", list(bridge).get(0).message);

        bridge.shareTodo(added.id);
        // Sharing starts a chooser that wraps the send intent in EXTRA_INTENT.
        Intent share = home.started().get(0);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("call bob\nwater plants", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        bridge.readTodo(added.id);
        // No speech engine here: the engine the app just made reports itself ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The spoken list is the failure message, so a mismatch shows what was spoken.
        assertTrue(Home.spoken().toString(), Home.spoken().contains("call bob\nwater plants"));

        bridge.deleteTodo(note.id);
        // After the delete, only the added note remains.
        assertEquals(1, list(bridge).size());
        assertEquals(added.id, list(bridge).get(0).id);
    }
}
