/*
 * Checks three rules of typed skills. A '*' in the trigger captures the rest of what is said for
 * the action's @(name), commands joined by "and" run one after another, and an empty trigger is
 * refused with no card. makeSkill types the sentence, replaces the card's action when one is
 * given, saves and idles once. Launches are recorded by the Home.Launches shadow, whose started
 * list is cleared before checks.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules skills rest on: a '*' in the trigger, commands joined by "and", a trigger left empty. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Launches.class)
public class SkillRulesTest {

    /** Says "when I say ...", puts the given action (if any) in the new-skill card and saves it. */
    static void makeSkill(Home home, String sentence, String action) {
        home.type(sentence);
        View card = home.activity.findViewById(R.id.layout_new_skill);
        // With a null action the card keeps the action taken from the sentence, such as "open
        // calculator and open youtube".
        if (action != null) ((EditText) card.findViewById(R.id.skillAction)).setText(action);
        card.findViewById(R.id.saveSkill).performClick();
        Home.idle(1);
    }

    @Test
    public void starTakesTheRestOfWhatIsSaid() {
        Home home = new Home();
        // The card's action becomes "call @(name)", so the call action in the sentence is not
        // used.
        makeSkill(home, "when I say ring * then call alice", "call @(name)");
        home.started();
        // The words after "ring" fill @(name), and the call intent below holds the number those
        // words resolve to.
        home.type("ring bob stone");
        Intent call = home.started().get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550202", call.getDataString());
    }

    @Test
    public void commandsJoinedByAndRunInTurn() {
        Home home = new Home();
        makeSkill(home, "when I say work then open calculator and open youtube", null);
        // Drops launches recorded while the skill was made, so that indexes 0 and 1 are the two
        // commands run by "work".
        Home.Launches.started.clear();
        home.type("work");
        // Three idle rounds give the second command time to run after the first.
        Home.idle(3);
        assertEquals("com.example.calculator", Home.Launches.started.get(0).getPackageName());
        assertEquals("com.example.youtube", Home.Launches.started.get(1).getPackageName());
    }

    @Test
    public void emptyTriggerIsRefused() {
        Home home = new Home();
        home.replies();
        home.type("when I say then open calculator");
        assertEquals("[I can not add this skill.]", home.replies().toString());
        // A null lookup shows that no new-skill card was added.
        assertNull(home.activity.findViewById(R.id.layout_new_skill));
    }
}
