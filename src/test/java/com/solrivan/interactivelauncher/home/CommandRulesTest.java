package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.model.BoolPreference;
import com.solrivan.interactivelauncher.ai.intent.Token;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules under jobs 3-6: tokenizing, slot filling, prompts for missing values, an unknown contact, a raw number, the send confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Launches.class)
public class CommandRulesTest {

    @Before
    public void freshBoard() {
        // The chat board outlives a test in this class's sandbox; a new process starts it empty.
        if (App.actionManager != null) App.actionManager.ranking.reset();
        Home.Launches.started.clear();
    }

    static String tokens(String text) {
        List<String> words = new ArrayList<>();
        for (Token t : App.actionManager.wordIndex.parse(text)) words.add(t.word + "/" + t.wordId);
        return String.join(" ", words);
    }

    @Test
    public void tokenizing() {
        new Home();
        // "call" before a state word is the phone, and the next "call" is a call again.
        assertEquals("phone/10 off/33", tokens("call off"));
        // "on" before "speaker" is a preposition; a misspelt app is looked up fuzzily; "dial" is "call" and a number is marked raw.
        assertEquals("call/1 alice/7 on/23 speaker/15", tokens("call alice on speaker"));
        assertEquals("open/1 calculator/17", tokens("open calculater"));
        assertEquals("call/1 __5551234/7", tokens("dial 5551234"));
        assertEquals("call/1 bob stone/7", tokens("call bob stone"));
        assertEquals("email/1 hi/52 to/23 bob@example.com/15 for/23 lunch/15", tokens("email hi to bob@example.com for lunch"));
    }

    @Test
    public void missingValuesArePromptedFor() {
        Home home = new Home();
        assertTrue(home.type("call").replies().contains("Whom do you want to call?"));
        assertEquals("tel:5550101", home.type("alice").started().get(0).getData().toString());

        // The answer keeps the action that asked: "uninstall", not "open".
        assertTrue(home.type("uninstall").replies().contains("Which app?"));
        Intent delete = home.type("calculator").started().get(0);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertTrue(Home.Launches.started.isEmpty());

        assertTrue(home.type("email alice").replies().contains("Whom should I email?"));
        assertTrue(home.type("bob at example dot com").replies().contains("What is the subject?"));
        Intent mail = home.type("lunch").started().get(0);
        assertEquals("mailto:bob@example.com", mail.getData().toString());
        assertEquals("lunch", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void unknownContactAndRawNumber() {
        Home home = new Home();
        assertTrue(home.type("call zed").replies().contains("No zed found for Whom do you want to call?"));
        assertTrue(home.started().isEmpty());
        assertTrue(home.type("cancel").replies().contains("Cancelling the current task"));

        // Ten digits are a local number, even when they begin with 91.
        assertEquals("tel:9123456789", home.type("call 9123456789").started().get(0).getData().toString());
    }

    @Test
    public void sendConfirmationFollowsTheSetting() {
        Home home = new Home().type("send message to alice see you");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Home.idle(3);
        assertTrue(home.started().isEmpty());
        assertTrue(home.replies().contains("OK, no problem"));

        // "whatsapp <contact> <text>" is a WhatsApp message and needs no confirmation.
        Intent whatsapp = home.type("whatsapp alice see you").started().get(0);
        assertEquals("https://api.whatsapp.com/send?phone=5550101&text=see+you", whatsapp.getData().toString());

        BoolPreference confirm = AppSettings.findSetting("SHOULD_CONFIRM_BEFORE_SENDING_MESSAGE", AppSettings.getSmsSettings());
        confirm.value = false;
        try {
            ShadowAlertDialog.reset();
            Intent sms = home.type("text bob see you").started().get(0);
            assertEquals("smsto:5550202", sms.getData().toString());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            confirm.value = true;
        }
    }
}
