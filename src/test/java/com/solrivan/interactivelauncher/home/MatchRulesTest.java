package com.solrivan.interactivelauncher.home;

import static com.solrivan.interactivelauncher.home.MatchesTest.homeWith;
import static com.solrivan.interactivelauncher.home.MatchesTest.pick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.store.StoreItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules several matches rest on: a choice learned from picks, an answer typed to the list, names that repeat. Each test has its own names, as the app keeps what it learned. */
@RunWith(RobolectricTestRunner.class)
public class MatchRulesTest {

    @Test
    public void choicePickedFiveTimesIsOffered() {
        Home home = homeWith(new String[]{"Bob Stone", "5550202"}, new String[]{"Bob Marley", "5550303"});
        // Five picks of the same contact from the list of two.
        for (int i = 0; i < 5; i++) {
            home.type("call bob");
            pick(home, "bob_marley,5550303");
        }
        // Lets the picks be recorded before the next command.
        Home.idle(3);
        // Read the launches so far, so only the call confirmed below is seen.
        home.started();
        home.type("call bob");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Shall I call bob marley?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.idle(3);
        assertEquals("tel:5550303", home.started().get(0).getDataString());
    }

    /** The answer is typed with a slip that matches nothing in the store, yet is close to one of the list. */
    @Test
    public void typedAnswerPicksFromTheList() {
        Home home = homeWith(new String[]{"Dan Stone", "5550404"}, new String[]{"Dan Brown", "5550505"});
        home.type("call dan");
        // "dab" is one letter off "dan", and close to one row of the list just shown.
        home.type("dab brown");
        assertEquals("tel:5550505", home.started().get(0).getDataString());
    }

    @Test
    public void repeatedNamesGetTheNumbersEnd() {
        // Same name with different numbers.
        Home home = homeWith(new String[]{"Carol King", "5550606"}, new String[]{"Carol King", "5550999"});
        home.type("call carol");
        ListView list = home.activity.findViewById(R.id.optionGrid);
        assertEquals("carol king", ((StoreItem) list.getAdapter().getItem(0)).name);
        // Only the second gets the last three digits of its number: 5550999 gives "carol king
        // 999".
        assertEquals("carol king 999", ((StoreItem) list.getAdapter().getItem(1)).name);
    }
}
