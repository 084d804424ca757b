package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.chat.ChatBoard;
import com.solrivan.interactivelauncher.ai.chat.ChatMessage;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandInServer;

/** Job 15: a skill made, run, listed and deleted by what is typed on home, and more skills from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Launches.class)
public class SkillsTest {

    static ChatMessage lastMessage() {
        ChatBoard board = App.actionManager.ranking;
        // Index count - 1 is the newest message; on an empty board this asks for index -1.
        return board.getMessage(board.getMessageCount() - 1);
    }

    /** The chat card that shows the server's skills. */
    static ChatMessage skillsCard() {
        ChatBoard board = App.actionManager.ranking;
        // Walks from newest to oldest, so the latest skills card wins; null when no message
        // carries skills.
        for (int i = board.getMessageCount() - 1; i >= 0; i--) if (board.getMessage(i).skills != null) return board.getMessage(i);
        return null;
    }

    @Test
    public void skillIsMadeRunListedAndDeleted() {
        Home home = new Home();
        home.replies();
        home.type("when I say good night then open calculator");
        View modal = home.activity.findViewById(R.id.layout_new_skill);
        assertEquals(View.VISIBLE, modal.getVisibility());
        assertEquals("good night", ((EditText) modal.findViewById(R.id.skillTextPhrase)).getText().toString());
        assertEquals("open calculator", ((EditText) modal.findViewById(R.id.skillAction)).getText().toString());
        modal.findViewById(R.id.saveSkill).performClick();
        Home.idle(1);
        assertEquals("[Skill good night added]", home.replies().toString());

        // Cleared so that index 0 below is the launch caused by saying the trigger.
        Home.Launches.started.clear();
        home.type("good night");
        assertEquals("com.example.calculator", Home.Launches.started.get(0).getPackageName());

        home.type("show skills");
        // The listing is the newest chat message, and its choices include the saved trigger.
        assertTrue(lastMessage().choices.contains("good night"));

        home.type("delete skill good night");
        Home.Launches.started.clear();
        home.type("good night");
        // After deletion, saying the trigger launches nothing.
        assertTrue(Home.Launches.started.isEmpty());
    }

    @Test
    public void moreSkillsComeFromTheServer() {
        HttpServer server = StandInServer.start(8089);
        try {
            Home home = new Home();
            home.type("find more skills");
            // Up to ten idles; if the card never appears, card is null and the next line throws
            // NullPointerException.
            for (int i = 0; i < 10 && skillsCard() == null; i++) Home.idle(1);
            ChatMessage card = skillsCard();
            // Index 2 is the third skill in the list the server returns.
            assertEquals("story time", card.skills.get(2).key);
            assertEquals("tell me a story", card.skills.get(2).action);
        } finally {
            server.stop(0);
        }
    }
}
