/*
 * Drives touches on the home screen and checks what each gesture opens: a tap, a long press,
 * flings up and down, and swipes left and right. touch builds each gesture from a down, a move and
 * an up event, and the StatusBar shadow records a pulled-down notification shade. The test then
 * long-presses a home grid app and a skill chip, and checks that their menus mark the app for
 * de-addiction and delete the skill in UserPreferenceManager and SkillManager.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.chatform.Skill;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatusBarManager;

/** Job 21: flings, tap and long press on the home screen, and the long-press menus of apps and skills. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GesturesTest.StatusBar.class)
public class GesturesTest {

    /** The status bar, keeping whether its notification shade was pulled down. */
    @Implements(StatusBarManager.class)
    public static class StatusBar extends ShadowStatusBarManager {
        /**
         * Static, so the test can read it without the shadow instance; it is set by the shadowed
         * method and nothing here sets it back.
         */
        static boolean expanded;

        @Implementation
        protected void expandNotificationsPanel() {
            expanded = true;
        }
    }

    /** A finger going down at (x1, y1), then up at (x2, y2) after holdSeconds (0: a quick move). */
    static void touch(View v, float x1, float y1, float x2, float y2, int holdSeconds) {
        // All three events share the down time t, so the view treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // With holdSeconds 1 the finger stays down for a second, which counts as a long press;
        // with 0 the move comes at once.
        Home.idle(holdSeconds);
        long now = SystemClock.uptimeMillis();
        // A move to the midpoint, then the up 20 ms later. For example, 150,400 to 150,100 covers
        // 300 pixels within about 40 ms, which the screen reads as a fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, now + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, now + 40, MotionEvent.ACTION_UP, x2, y2, 0));
        // Idling lets the handlers that the gesture posted run before the assertions.
        Home.idle(1);
    }

    static int visibility(Home home, int id) {
        return home.activity.findViewById(id).getVisibility();
    }

    @Test
    public void gesturesOnHome() {
        Home home = new Home();
        home.started();
        View screen = home.activity.findViewById(R.id.home_container);

        // Down and up at the same point with no hold: a tap.
        touch(screen, 150, 200, 150, 200, 0);
        assertEquals("tap opens the search panel", View.VISIBLE, visibility(home, R.id.dynamicPopupLayout));
        touch(screen, 150, 200, 150, 200, 1);
        assertEquals("long press opens quick settings", View.VISIBLE, visibility(home, R.id.quickSettings));
        // y falls from 400 to 100: a fling up.
        touch(screen, 150, 400, 150, 100, 0);
        assertEquals("fling up opens the app drawer", "com.solrivan.interactivelauncher.AppDrawerActivity", home.started().get(0).getComponent().getClassName());
        touch(screen, 150, 100, 150, 400, 0);
        assertTrue("fling down pulls the notification shade", StatusBar.expanded);
        // x falls from 250 to 20: a swipe to the left.
        touch(screen, 250, 200, 20, 200, 0);
        assertEquals("a swipe to the left opens the to-do list", "ic_assistant.intent.todo_List", home.started().get(0).getAction());
        // The chat board is hidden first so that the next assertion shows the swipe bringing it
        // back.
        home.activity.findViewById(R.id.aiInteractions).setVisibility(View.GONE);
        touch(screen, 20, 200, 250, 200, 0);
        assertEquals("a swipe to the right shows the chat board", View.VISIBLE, visibility(home, R.id.aiInteractions));

        // Long press on an app of the home grid: its menu puts it under de-addiction.
        GridView grid = home.activity.findViewById(R.id.userApps);
        View whatsApp = grid.getChildAt(grid.getChildCount() - 1);
        // The touch lands 10 pixels inside the cell's top left corner and is held for a second.
        touch(grid, whatsApp.getLeft() + 10, whatsApp.getTop() + 10, whatsApp.getLeft() + 10, whatsApp.getTop() + 10, 1);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[Remove from home, De-addiction]", Arrays.toString(shadowOf(menu).getItems()));
        // Item 1, De-addiction, marks the app.
        shadowOf(menu).clickOnItem(1);
        assertNotNull(UserPreferenceManager.getInstance().getAddictionApp("application,com.whatsapp"));

        // Long press on a skill chip of the time of day: its menu deletes the skill.
        Skill skill = new Skill("calc time=open calculator during morning afternoon evening night", "=");
        SkillManager.getInstance().addSkill(skill);
        // Idling lets the chip row add the new skill as its last chip.
        Home.idle(1);
        ViewGroup chips = home.activity.findViewById(R.id.user_skills);
        View chip = chips.getChildAt(chips.getChildCount() - 1);
        assertEquals("calc time", chip.getContentDescription());
        chip.performLongClick();
        menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the skill menu deletes the skill, so the lookup by its key returns null.
        shadowOf(menu).clickOnItem(1);
        Home.idle(1);
        assertNull(SkillManager.getInstance().getSkillByKey("calc time"));
    }
}
