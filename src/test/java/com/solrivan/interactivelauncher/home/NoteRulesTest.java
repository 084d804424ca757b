/*
 * Drives notes through Home and the JS bridge of ActivityTodo, opened with NotesTest.openNotes
 * from a launched or built intent. Each test changes the list through the bridge or a typed
 * command and reads it back with NotesTest.list. Reminders are set with RemindersTest.say and
 * checked through RemindersTest.reminderAlarms.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.ActivityTodo;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.ai.models.TodoItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules notes rest on: "show notes" adds nothing, empty text ticks a note off, deleting a reminder cancels its alarm. */
@RunWith(RobolectricTestRunner.class)
public class NoteRulesTest {

    @Test
    public void showNotesAddsNothingAndEmptyTextTogglesDone() {
        Home home = new Home();
        // Both results are dropped so that the assertions below see only what "show notes"
        // produced.
        home.started();
        home.replies();
        home.type("show notes");
        assertEquals("[Here are your notes]", home.replies().toString());
        ActivityTodo.TodoJsBridge bridge = NotesTest.openNotes(home.started().get(0));
        assertEquals(0, NotesTest.list(bridge).size());

        bridge.addTodoItem("pay rent", 1000L);
        String id = NotesTest.list(bridge).get(0).id;
        // Empty text keeps the message "pay rent" and flips done, so the first call ticks the note
        // and the second call clears it.
        bridge.updateTodo(id, "");
        TodoItem ticked = NotesTest.list(bridge).get(0);
        assertTrue(ticked.done);
        assertEquals("pay rent", ticked.message);
        bridge.updateTodo(id, "");
        assertFalse(NotesTest.list(bridge).get(0).done);
    }

    @Test
    public void deletingAReminderCancelsItsAlarm() {
        Home home = new Home();
        RemindersTest.say(home, "remind me to buy milk at 5 pm");
        assertEquals(1, RemindersTest.reminderAlarms().size());
        // The list is opened from a freshly built intent with the to-do action, not from a launch,
        // because typing the reminder starts no notes screen.
        ActivityTodo.TodoJsBridge bridge = NotesTest.openNotes(new Intent("ic_assistant.intent.todo_List"));
        bridge.deleteTodo(NotesTest.list(bridge).get(0).id);
        assertEquals(0, NotesTest.list(bridge).size());
        assertEquals(0, RemindersTest.reminderAlarms().size());
    }

    @Test
    public void firstNoteIsKeptWhenNoListWasSaved() {
        Home home = new Home();
        // A null list stands for a store with no saved notes, so adding the first note must create
        // the list.
        UserPreferenceManager.getInstance().getPreference().todoList = null;
        home.type("add note buy eggs");
        assertEquals("buy eggs", UserPreferenceManager.getInstance().getPreference().todoList.get(0).message);
    }
}
