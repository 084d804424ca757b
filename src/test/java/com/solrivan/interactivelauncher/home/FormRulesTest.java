/*
 * Each test gets a Home from FormsTest.home(), opens or starts a form, answers it with
 * FormsTest.say, and then checks the outcome: what the local StandInServer on port 8089 recorded,
 * the last spoken line, a chat reply, the ringer mode, the launched package or the new-skill card.
 * The server is started before each test and stopped after it, so every form URL and post in a
 * test reaches a fresh relay on the same port. RECEIVED is a static map in StandInServer, and
 * nothing here clears it.
 */
package com.solrivan.interactivelauncher.home;

import static com.solrivan.interactivelauncher.home.FormsTest.home;
import static com.solrivan.interactivelauncher.home.FormsTest.openForm;
import static com.solrivan.interactivelauncher.home.FormsTest.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.chatform.SkillFormBuilder;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInServer;

/** The rules chat forms rest on: JSON forms, a page that is no form, a post that fails, and what each local form does with its answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Launches.class)
public class FormRulesTest {

    private HttpServer server;

    @Before
    public void setUp() {
        server = StandInServer.start(8089);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static String lastSpoken() {
        // Reads the newest entry of Home.spoken(); an empty list would throw
        // IndexOutOfBoundsException.
        return Home.spoken().get(Home.spoken().size() - 1);
    }

    @Test
    public void jsonFormIsPostedAsJsonAndItsReplyRead() {
        Home home = home();
        // For name.json the server lists each field of the form with postType "url" and a
        // postAction of /forms/callback/formResponse, so the two answers below are posted there as
        // JSON.
        openForm(home, "/forms/callback.json");
        say(home, "5550909");
        say(home, "after six");
        // The server parses the JSON body into an insertion-ordered map, and Map.equals ignores
        // order, so only the keys and values must match. get(0) takes this as the first callback
        // post RECEIVED holds.
        assertEquals(Map.of("entry.2001", "5550909", "entry.2002", "after six"), StandInServer.RECEIVED.get("callback").get(0));
        // The server builds this text as the title, the answer count (2), the values joined by ",
        // ", and "response" with the size of RECEIVED's callback list after adding. The 1 holds
        // only while this is the sole callback post the server has recorded.
        assertEquals("Request a call back: received 2 answers (5550909, after six), response 1", lastSpoken());
    }

    @Test
    public void pageWithoutFormIsNotRead() {
        Home home = home();
        // Without a lang parameter, /skills comes back as an HTML list page with no form element,
        // so the chat has nothing to fill.
        openForm(home, "/skills");
        assertTrue(home.replies().contains("I could not read this form"));
    }

    @Test
    public void failedPostIsReported() {
        Home home = home();
        openForm(home, "/forms/callback");
        say(home, "5550909");
        // stop closes both the inner server and the relay's listening socket, so the post that the
        // second answer triggers cannot connect.
        server.stop(0);
        say(home, "after six");
        assertTrue(home.replies().contains("Could not submit the details"));
    }

    @Test
    public void busyReminderFormSilencesThePhone() {
        Home home = home();
        say(home, "i am busy");
        say(home, "5");
        // Lets queued work run before the ringer mode is read from the application's AudioManager.
        Home.idle(2);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void typeCommandFormRunsTheCommand() {
        Home home = home();
        ArrayList<View> buttons = new ArrayList<>();
        // findViewsWithText matches by containment and ignores case, and get(0) takes the first
        // button found.
        home.activity.getWindow().getDecorView().findViewsWithText(buttons, "type command", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        Home.idle(3);
        // Clears launches made while the form opened, so get(0) below is the launch the typed
        // command causes.
        Home.Launches.started.clear();
        say(home, "open calculator");
        assertEquals("com.example.calculator", Home.Launches.started.get(0).getPackageName());
    }

    @Test
    public void createSkillFormOpensTheNewSkillCard() {
        Home home = home();
        home.type("create skill");
        say(home, "good night");
        say(home, "open calculator");
        say(home, "yes");
        View card = home.activity.findViewById(R.id.layout_new_skill);
        assertEquals("good night", ((TextView) card.findViewById(R.id.skillTextPhrase)).getText().toString());
        assertEquals("open calculator", ((TextView) card.findViewById(R.id.skillAction)).getText().toString());
    }

    @Test
    public void launcherSkillFormOpensTheNewSkillCard() {
        Home home = home();
        say(home, "create web launcher skill");
        say(home, "cricket");
        say(home, "cricbuzz.com");
        say(home, "yes");
        say(home, "yes");
        View card = home.activity.findViewById(R.id.layout_new_skill);
        assertEquals("cricket", ((TextView) card.findViewById(R.id.skillTextPhrase)).getText().toString());
        assertEquals("open cricbuzz.com", ((TextView) card.findViewById(R.id.skillAction)).getText().toString());
    }

    @Test
    public void deleteSkillFormDeletesTheSkill() {
        Home home = home();
        say(home, "delete skill");
        say(home, "torch on");
        assertTrue(home.replies().contains("Skill deleted"));
        // After deletion, the key no longer resolves to a skill.
        assertNull(SkillManager.getInstance().getSkillByKey("torch on"));
    }

    @Test
    public void formWithAnIntentActionHandsItsAnswersOn() {
        Home home = home();
        // Builds the form straight from JSON with postType "intent", so answering it starts an
        // intent with the action com.example.SHARE. Each field's answer goes in as an extra named
        // after the field.
        new SkillFormBuilder().parseFormResponse("{\"titleMessage\":\"Share\",\"postType\":\"intent\",\"postAction\":\"com.example.SHARE\",\"fields\":[{\"name\":\"note\",\"errorMessage\":\"note\"}]}");
        Home.idle(5);
        // The result is dropped so that the started() read after the answer holds only the intent
        // that answer starts.
        home.started();
        say(home, "see you");
        Intent share = home.started().get(0);
        assertEquals("com.example.SHARE", share.getAction());
        assertEquals("see you", share.getStringExtra("note"));
    }
}
