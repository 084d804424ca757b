package com.solrivan.interactivelauncher.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.AssistantMessagingService;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.HomeActivity;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.android.AppBootstrap;
import com.solrivan.interactivelauncher.device.contact.ContactService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /** The device's contacts, and Carol once she is added. */
    public static class Contacts extends Home.Contacts {
        /**
         * Static, so the provider instance Robolectric creates sees the value the test sets; setUp
         * resets it.
         */
        static boolean carolAdded;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cast relies on the parent returning a MatrixCursor. The added row's five values
            // must match that cursor's column count, or addRow throws.
            MatrixCursor cursor = (MatrixCursor) super.query(uri, projection, selection, args, sort);
            if (carolAdded) cursor.addRow(new Object[]{3, 3, "Carol", "5550303", null});
            return cursor;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = Home.device();
        // Static state left by contactAddedRefreshesStore would otherwise carry into the next
        // test's health check.
        ContactService.running = false;
        Contacts.carolAdded = false;
    }

    private List<String> notifications() {
        List<String> shown = new ArrayList<>();
        // Each notification becomes "title|text" so a test can compare the whole list as one
        // string.
        for (Notification n : shadowOf((NotificationManager) App.notifier.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    /** The periodic health check restarts the messaging service (which takes no message from that), listens for device events and starts the contact watcher. */
    @Test
    public void healthCheck() {
        // Clears the app context so the health check runs with none left from earlier setup.
        App.appContext = null;
        Robolectric.buildService(HealthCheckerService.class, new Intent("com.solrivan.interactivelauncher.health_service")).create().startCommand(0, 1);
        // getNextStartedService pops in order, so the first pop is the messaging restart and the
        // second, below, is the contact watcher.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(AssistantMessagingService.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildService(AssistantMessagingService.class, restart).create().startCommand(0, 1);
        // No notification after the restarted service starts shows the restart intent carried no
        // message for it.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        Intent watcher = shadowOf(app).getNextStartedService();
        assertEquals("com.solrivan.interactivelauncher.contact_service", watcher.getAction());
        // The package makes the watcher intent explicit, which Android requires for starting
        // services since API 21.
        assertEquals(app.getPackageName(), watcher.getPackage());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));
    }

    /** A contact added on the device reaches the store through the contact watcher. */
    @Test
    public void contactAddedRefreshesStore() throws Exception {
        new Home();
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to the
        // Contacts class above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Robolectric.buildService(ContactService.class, new Intent("com.solrivan.interactivelauncher.contact_service")).create().startCommand(0, 1);
        assertNull(App.actionManager.searchFirst("carol", (short) 2));
        Contacts.carolAdded = true;
        // This notifies the observer the watcher registered. The store refresh finishes off the
        // main thread, hence the poll of up to 50 rounds of 100 ms, idling the looper each time.
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        for (int i = 0; i < 50 && App.actionManager.searchFirst("carol", (short) 2) == null; i++) {
            Home.idle(1);
            Thread.sleep(100);
        }
        assertEquals("5550303", App.actionManager.searchFirst("carol", (short) 2).mobileNumber);
    }

    /** A repeating reminder is a periodic job; each run shows the reminder and brings home forward with its stop button. */
    @Test
    public void repeatingReminderJob() {
        AppBootstrap.init(app);
        // The preference is a process-wide singleton, so a fresh list keeps earlier reminders out
        // of this test.
        UserPreferenceManager.getInstance().getPreference().todoList = new ArrayList<>();
        AlarmScheduler.scheduleReminder(System.currentTimeMillis() + 3600_000L, "drink water", true, "every hour");
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertTrue(job.isPeriodic());
        // The 1000 ms delta allows for the scheduler's own rounding of the interval.
        assertEquals(3600_000L, job.getIntervalMillis(), 1000);
        // JobParameters has no public constructor; a shadow instance with jobId set reflectively
        // lets onStartJob find the reminder scheduled for that job.
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        ReflectionHelpers.setField(params, "jobId", job.getId());
        // True from onStartJob means the job was handled and stays scheduled.
        assertTrue(Robolectric.buildService(MyJobService.class).create().get().onStartJob(params));
        assertEquals("[Notification|for drink water]", notifications().toString());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("ic.intent.action.show_stop_reminder_ic_home", home.getAction());
    }

    /** A repeating reminder whose todo is gone cancels its job and shows nothing. */
    @Test
    public void jobWithoutReminderCancelsItself() {
        AppBootstrap.init(app);
        UserPreferenceManager.getInstance().getPreference().todoList = new ArrayList<>();
        AlarmScheduler.scheduleReminder(System.currentTimeMillis() + 3600_000L, "drink water", true, "daily");
        UserPreferenceManager.getInstance().getPreference().todoList.clear();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        ReflectionHelpers.setField(params, "jobId", jobs.getAllPendingJobs().get(0).getId());
        // False with no pending jobs left means the job cancelled itself rather than only skipping
        // this run.
        assertFalse(Robolectric.buildService(MyJobService.class).create().get().onStartJob(params));
        assertEquals(0, jobs.getAllPendingJobs().size());
        assertEquals(0, notifications().size());
    }

    /** A one-off reminder is an exact alarm; when it fires, EventReceivers shows it once and drops the todo. */
    @Test
    public void firedReminderShown() {
        AppBootstrap.init(app);
        UserPreferenceManager.getInstance().getPreference().todoList = new ArrayList<>();
        // With the third argument true and no repeat text, the reminder becomes an exact
        // elapsed-realtime alarm 60 s out instead of a job.
        AlarmScheduler.scheduleReminder(System.currentTimeMillis() + 60_000L, "call mom", true, null);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The delta covers the gap between reading the wall clock when scheduling and reading
        // SystemClock here.
        assertEquals(SystemClock.elapsedRealtime() + 60_000L, alarm.triggerAtTime, 1000);
        // Firing delivers the alarm's PendingIntent, and the idle lets the receiver it targets
        // run.
        alarms.fireAlarm(alarm);
        Home.idle(1);
        assertEquals("[Notification|for call mom]", notifications().toString());
        assertEquals("ic.intent.action.show_stop_reminder_ic_home", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(0, UserPreferenceManager.getInstance().getPreference().todoList.size());
    }

    /** At a clock time the alarm goes by the wall clock; repeats come every stated interval, but not more often than every 15 minutes. */
    @Test
    public void reminderTimes() {
        AppBootstrap.init(app);
        long at = System.currentTimeMillis() + 2 * 3600_000L;
        // With the third argument false, the time is a wall-clock instant, so the RTC trigger
        // equals at exactly.
        AlarmScheduler.scheduleReminder(at, "meeting", false, null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(at, alarm.triggerAtTime);
        AlarmScheduler.scheduleReminder(System.currentTimeMillis() + 5 * 60_000L, "stretch", true, "\u0939\u0930 5 \u092e\u093f\u0928\u091f");
        // The earlier call set an alarm, not a job, so the only pending job is the stretch
        // reminder. Its requested five-minute repeat comes out as 15 minutes.
        assertEquals(15 * 60_000L, app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getIntervalMillis());
    }
}
