package com.solrivan.interactivelauncher.device;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.EventReceivers;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.models.TodoItem;
import com.solrivan.interactivelauncher.android.IntentFactory;
import com.solrivan.interactivelauncher.android.LauncherUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AlarmScheduler {


    // makes sure the EventReceivers receiver is enabled
    static void disableReceiver() {
        PackageManager packageManager = App.appContext.getPackageManager();
        ComponentName receiver = new ComponentName(App.appContext, EventReceivers.class);
        packageManager.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void scheduleHealthCheck(long delay, int id) {
        Intent actionIntent = new Intent(App.appContext, HealthCheckerService.class);
        actionIntent.setAction("com.solrivan.interactivelauncher.health_service");
        // FLAG_NO_CREATE only looks up an existing PendingIntent and yields null when none
        // matches, so a new repeating alarm is armed only when that lookup comes back empty.
        PendingIntent pi = PendingIntent.getService(App.appContext, id,
                actionIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi == null) {
            AlarmManager alarmManager = (AlarmManager) App.appContext.getSystemService(Context.ALARM_SERVICE);
            // The lookup above uses the caller's id, while the alarm itself is registered under
            // request code 110000; FLAG_CANCEL_CURRENT replaces any PendingIntent already held
            // under that code.
            PendingIntent pendingIntent = PendingIntent.getService(App.appContext, 110000,
                    actionIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Calendar alarmStartTime = Calendar.getInstance();

            // The first run is due immediately, then every delay milliseconds in wall-clock time,
            // waking the device.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(),
                    delay, pendingIntent);
        }
    }

    public static void scheduleReminder(long whenInMilli, String message, boolean isMilliSecs, String repeatMode) {
        disableReceiver();
        List<TodoItem> todoItems = UserPreferenceManager.getInstance().getPreference().todoList;
        if (todoItems == null) {
            todoItems = new ArrayList<>();
        }
        // The id is day of month, hour, minute and second as one number: the 7th at 14:05:09 gives
        // "07140509" and x = 7140509. The largest possible value is 31235959, so it always fits an
        // int, and reminders created in the same second share an id.
        String id = new SimpleDateFormat("ddHHmmss", Locale.US).format(new Date());
        int x = Integer.parseInt(id);
        TodoItem todoItem = new TodoItem();
        boolean repeat = LauncherUtils.isRecurring(repeatMode);
        todoItem.id = x + "";
        todoItem.done = false;
        todoItem.message = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.ReminderFor), message);
        todoItem.title = message;
        todoItem.createdDate = System.currentTimeMillis();
        todoItem.isReminder = true;
        todoItem.reminderDate = whenInMilli;
        // The item is added to the shared list before time and isRepeated are set; it is the same
        // object, so those later fields are still present when the preferences are saved below.
        todoItems.add(todoItem);
        UserPreferenceManager.getInstance().getPreference().todoList = todoItems;
        long sysTime = 0, interval = 0;
        // With isMilliSecs, the wall-clock target is moved to the elapsed-realtime base that
        // ELAPSED_REALTIME_WAKEUP expects. A target 10 minutes ahead gives interval 600000 and
        // whenInMilli = elapsedRealtime() + 600000. Otherwise whenInMilli stays a wall-clock time
        // for RTC_WAKEUP. In both cases interval is the time left, negative if the target has
        // passed.
        if (isMilliSecs) {
            sysTime = System.currentTimeMillis();
            interval = whenInMilli - sysTime;
            whenInMilli = interval + SystemClock.elapsedRealtime();
        } else {
            interval = whenInMilli - System.currentTimeMillis();
        }
        todoItem.isRepeated = repeat;
        // Recurring reminders store the interval, and one-off reminders store the trigger time in
        // whichever base was chosen above.
        if (todoItem.isRepeated) {
            todoItem.time = interval;
        } else {
            todoItem.time = whenInMilli;
        }
        // Saving happens before the interval is clamped, so the stored time keeps the caller's
        // interval.
        UserPreferenceManager.getInstance().savePreferenceAsync(true);
        // intervals shorter than 20 minutes are set to 15 minutes
        if (interval > 0 && interval < (20 * 60 * 1000)) {
            // A 5-minute interval (300000) becomes 900000; zero or negative intervals are left as
            // they are, and only the recurring job uses the clamped value.
            interval = (15 * 60 * 1000);
        }
        int mode = isMilliSecs ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.RTC_WAKEUP;

        AlarmManager alarmManager = (AlarmManager) App.appContext.getSystemService(Context.ALARM_SERVICE);
        Intent flashIntent = new Intent(App.appContext, EventReceivers.class);
        flashIntent.putExtra("ALARM_SET", "ALARM_SET");
        flashIntent.putExtra("ALARM_ID", todoItem.id);
        flashIntent.putExtra("_ID", x);
        // Request code x is what ignore later uses to find this alarm; FLAG_ONE_SHOT lets the
        // PendingIntent fire once, and the extras carry the id to EventReceivers.
        PendingIntent pendingFlashIntent = PendingIntent.getBroadcast(App.appContext, x, flashIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // Without an AlarmManager nothing is armed, although the reminder is already saved.
        // One-off reminders get an exact alarm, allowed to fire while idle from API 23, and
        // return. Recurring reminders fall through to the job on any API level.
        if(alarmManager!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!repeat) {
                    alarmManager.setExactAndAllowWhileIdle(mode, whenInMilli, pendingFlashIntent);
                    return;
                }
            } else if(!repeat){
                alarmManager.setExact(mode, whenInMilli, pendingFlashIntent);
                return;
            }
            MyJobService.scheduleJob(x, interval);
        }
    }

    /**
     * Cancels the reminder's alarm, its spoken part (IntentFactory.scheduleIntent) and its job.
     */
    public static void ignore(String message) {
        // message must be the numeric reminder id; other text throws NumberFormatException before
        // anything is cancelled.
        int id = Integer.parseInt(message);
        AlarmManager alarmManager = (AlarmManager) App.appContext.getSystemService(Context.ALARM_SERVICE);
        // Rebuilds an intent with the same component and request code as scheduleReminder; extras
        // are not part of PendingIntent matching, so they are left out.
        alarmManager.cancel(PendingIntent.getBroadcast(App.appContext, id, new Intent(App.appContext, EventReceivers.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        alarmManager.cancel(IntentFactory.readReminderIntent(id, null));
        ((JobScheduler) App.appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(id);
    }
}
