package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.solrivan.interactivelauncher.EventReceivers;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.ai.models.TodoItem;
import com.solrivan.interactivelauncher.device.MyJobService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

/** Job 7: "remind me to x at time" stores a reminder todo with an alarm; when the alarm fires the reminder is shown. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /** The reminder alarms the app has set for EventReceivers. */
    static List<ScheduledAlarm> reminderAlarms() {
        // alarm.operation is the PendingIntent. Alarms with no explicit component, or aimed at
        // another class, are skipped.
        List<ScheduledAlarm> alarms = new ArrayList<>();
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(EventReceivers.class.getName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** Types the command and waits for its reminder alarm, which takes a while the first time dates are parsed. */
    static void say(Home home, String command) {
        // Count before typing. The loop stops as soon as the count changes, or after 30 idles if
        // no alarm appears.
        int before = reminderAlarms().size();
        home.type(command);
        for (int i = 0; i < 30 && reminderAlarms().size() == before; i++) Home.idle(1);
        // Two more idle rounds after the alarm appears, so that work queued with it, such as the
        // reply, has run.
        Home.idle(2);
    }

    @Test
    public void reminderIsStoredAndShownWhenItFires() {
        Home home = new Home();
        // Drops start-up replies so that the assertion below sees only this command's reply.
        home.replies();
        say(home, "remind me to buy milk at 5 pm");
        assertEquals("[Setting a reminder for buy milk]", home.replies().toString());
        TodoItem todo = null;
        for (TodoItem item : UserPreferenceManager.getInstance().getPreference().todoList) {
            if (item.isReminder && "buy milk".equals(item.title)) todo = item;
        }
        List<ScheduledAlarm> alarms = reminderAlarms();
        // Robolectric resets system services between tests, so only this command's alarm is
        // counted.
        assertEquals(1, alarms.size());
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(todo.id, fired.getStringExtra("ALARM_ID"));
        // Read now so that get(0) below is the activity started by the receiver.
        home.started();

        // Hands the saved intent straight to a new receiver, as the alarm would when it fires.
        new EventReceivers().onReceive(RuntimeEnvironment.getApplication(), fired);
        assertEquals("ic.intent.action.show_stop_reminder_ic_home", home.started().get(0).getAction());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> shown = new ArrayList<>();
        // The content text of every posted notification is gathered so that the failure message
        // lists all of them.
        for (Notification n : shadowOf(notifications).getAllNotifications()) shown.add(shadowOf(n).getContentText().toString());
        assertTrue(shown.toString(), shown.contains("for buy milk"));
        assertTrue(UserPreferenceManager.getInstance().getPreference().todoList.indexOf(todo) < 0);
    }

    /** "every day" makes the reminder a repeating MyJobService job, which shows it at each run. */
    @Test
    public void everyDayReminderRepeats() {
        Home home = new Home();
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        home.type("remind me to water the plants every day at 9 am");
        // Polls until a job is pending; get(0) below assumes there is one.
        Until.done(() -> !jobs.getAllPendingJobs().isEmpty());
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        // JobParameters cannot be built through public API, so Robolectric creates an instance and
        // the jobId field is set by reflection to the scheduled job's id.
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        ReflectionHelpers.setField(params, "jobId", job.getId());
        // Two runs, each on a newly built service, check that the reminder is shown again on the
        // second run and not only the first.
        for (int run = 0; run < 2; run++) {
            home.started();
            // onStartJob returning true tells the scheduler that the job's work goes on after the
            // call returns.
            assertTrue(Robolectric.buildService(MyJobService.class).create().get().onStartJob(params));
            assertEquals("ic.intent.action.show_stop_reminder_ic_home", home.started().get(0).getAction());
        }
    }
}
