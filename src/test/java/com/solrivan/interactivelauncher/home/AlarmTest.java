/*
 * Types alarm commands into Home and checks the ACTION_SET_ALARM intent that goes to the clock
 * app: its hour, its minutes and its optional weekdays, plus the reply shown to the user. alarm
 * polls for that intent, because it may be started after a delay.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.provider.AlarmClock;
import com.solrivan.interactivelauncher.Home;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: "set alarm at time" asks the clock app for an alarm at that hour and minute, on the weekdays named. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Types the command, then looks through the started intents up to 20 times with a second of
     * idling between tries. It gives up after about 20 seconds.
     */
    static Intent alarm(Home home, String command) {
        home.type(command);
        for (int i = 0; i < 20; i++) {
            for (Intent intent : home.started()) {
                if (AlarmClock.ACTION_SET_ALARM.equals(intent.getAction())) return intent;
            }
            Home.idle(1);
        }
        throw new AssertionError("no alarm for " + command);
    }

    @Test
    public void alarmGoesToTheClockApp() {
        Home home = new Home();
        // Reads the replies once before typing, because the assertion at the end expects the alarm
        // reply alone.
        home.replies();
        Intent alarm = alarm(home, "set alarm at 7 am");
        assertEquals(7, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(0, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        // With no weekday in the command, no EXTRA_DAYS extra is set at all.
        assertFalse(alarm.hasExtra(AlarmClock.EXTRA_DAYS));
        assertEquals("[Setting an alarm for 7 am]", home.replies().toString());

        Intent weekly = alarm(home, "set alarm at 6:30 am on monday and friday");
        assertEquals(6, weekly.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(30, weekly.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        // "monday and friday" become Calendar day constants, in the order they were typed.
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY), weekly.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS));
    }
}
