/*
 * Opens a link through BrowsableActivity as a browser would, checks that it passes the link on to
 * HomeActivity, and answers home's confirmation dialog. Apps launched are read from the Launches
 * shadow that the class's Config enables.
 */
package com.solrivan.interactivelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 30: a link opened in the browser asks home for confirmation, then runs the link's action. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Launches.class)
public class DeepLinkTest {

    /** Opens the link as the browser does and returns home's confirmation dialog. */
    private static AlertDialog open(Home home, Uri uri) {
        home.started();
        // Launches.started is static, so it is cleared to hold only launches caused by this link.
        Home.Launches.started.clear();
        BrowsableActivity browsable = Robolectric.buildActivity(BrowsableActivity.class, new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)).setup().get();
        assertTrue(browsable.isFinishing());
        assertEquals(HomeActivity.class.getName(), home.started().get(0).getComponent().getClassName());
        // Idling lets home show its dialog; the latest alert dialog is then taken as the
        // confirmation.
        Home.idle(2);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        return confirm;
    }

    private static Uri link(String action, String value) {
        return new Uri.Builder().scheme("https").authority("www.launcher.example").path("skill").appendQueryParameter("action", action).appendQueryParameter("value", value).build();
    }

    @Test
    public void confirmedLinkRunsItsAction() {
        Home home = new Home();
        AlertDialog confirm = open(home, link("action", "open calculator"));
        // Nothing runs before the user confirms.
        assertTrue(Home.Launches.started.isEmpty());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.idle(3);
        assertEquals("com.example.calculator", Home.Launches.started.get(0).getPackageName());
    }

    @Test
    public void rejectedLinkRunsNothing() {
        Home home = new Home();
        open(home, link("action", "open calculator")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Home.idle(3);
        // Checks both launch paths, LauncherApps and startActivity, while home answers with its
        // rejection reply.
        assertTrue(Home.Launches.started.isEmpty());
        assertTrue(home.started().isEmpty());
        assertTrue(home.replies().contains(home.activity.getString(R.string.no_problem_i_will_reject_this)));
    }

    /** An add_skill link stores the skill it carries: saying its words then runs its action. */
    @Test
    public void addSkillLinkTeachesASkill() {
        Home home = new Home();
        open(home, link("add_skill", "{\"key\":\"neon lights\",\"action\":\"open calculator\"}")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.idle(3);
        // Accepting an add_skill link stores the skill without running its action; only typing its
        // key phrase runs it.
        assertTrue(Home.Launches.started.isEmpty());
        home.type("neon lights");
        assertEquals("com.example.calculator", Home.Launches.started.get(0).getPackageName());
    }
}
