package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import com.solrivan.interactivelauncher.EventReceivers;
import com.solrivan.interactivelauncher.Home;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The rules reminders rest on: when the alarm is set for a time of day, a delay or tomorrow, and what a busy reminder does. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    /** The reminder alarm the command sets. */
    static ScheduledAlarm set(Home home, String command) {
        // Subtracts the alarms present before the command from those after; exactly one must be
        // new.
        List<ScheduledAlarm> alarms = RemindersTest.reminderAlarms();
        RemindersTest.say(home, command);
        List<ScheduledAlarm> added = RemindersTest.reminderAlarms();
        added.removeAll(alarms);
        assertEquals(1, added.size());
        return added.get(0);
    }

    /** The wall clock time at the hour, days from today. */
    static long at(int hour, int days) {
        // At 22:30, at(9, 1) gives 09:00:00.000 tomorrow in the default time zone.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** A clock time that has passed today moves to tomorrow; a delay counts on the elapsed clock; "tomorrow" moves the day. */
    @Test
    public void alarmTimes() {
        Home home = new Home();
        // 5 pm today, or tomorrow if 17:00 has already passed; a run at 18:00 expects 17:00 the
        // next day.
        long fivePm = at(17, at(17, 0) < System.currentTimeMillis() ? 1 : 0);
        ScheduledAlarm atFive = set(home, "remind me to buy milk at 5 pm");
        // A time of day uses the wall clock (RTC); the delay below uses the elapsed clock, which
        // does not move when the wall clock is changed.
        assertEquals(AlarmManager.RTC_WAKEUP, atFive.type);
        assertEquals(fivePm, atFive.triggerAtTime);
        // The home screen reads the reminder aloud at the same time, not at a 5 pm already past.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm read : shadowOf(alarms).getScheduledAlarms()) {
            // Only read-aloud alarms are checked; if there are none, the loop asserts nothing.
            if ("ic.intent.assistant.read_messages".equals(shadowOf(read.operation).getSavedIntent().getAction())) {
                assertEquals(fivePm, read.triggerAtTime);
            }
        }

        long before = SystemClock.elapsedRealtime();
        ScheduledAlarm inTen = set(home, "remind me to water plants in 10 minutes");
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, inTen.type);
        // 10 × 60,000 = 600,000 ms.
        long tenMinutes = 10 * 60_000;
        // The trigger must lie between the elapsed clock before and after the command plus ten
        // minutes, with one second of slack below.
        assertTrue(inTen.triggerAtTime >= before + tenMinutes - 1000 && inTen.triggerAtTime <= SystemClock.elapsedRealtime() + tenMinutes);

        // Drains earlier replies so get(0) below belongs to this command.
        home.replies();
        // "tomorrow" moves the day even when 9 am has not yet passed today.
        assertEquals(at(9, 1), set(home, "remind me to call mom tomorrow at 9 am").triggerAtTime);
        assertEquals("Setting a reminder for call mom", home.replies().get(0).trim());
    }

    /** "i am busy" sets the ringer to vibrate; its reminder, when it fires, sets the ringer back to normal. */
    @Test
    public void busyReminderRestoresTheRinger() throws InterruptedException {
        Home home = new Home();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        ScheduledAlarm busy = set(home, "i am busy for 10 minutes");
        // Vibrate is set at once, before the alarm fires.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        // Fires the busy alarm by hand with the intent it carries.
        new EventReceivers().onReceive(RuntimeEnvironment.getApplication(), shadowOf(busy.operation).getSavedIntent());
        // The ringer is not restored at once, so real time passes and queued work runs before it
        // is checked.
        Thread.sleep(2500);
        Home.idle(5);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }
}
