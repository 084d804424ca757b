/*
 * Receives broadcasts, initializes the app through AppBootstrap, and acts on reminder alarms whose
 * ALARM_SET extra equals "ALARM_SET". The alarm's to-do text is looked up by ALARM_ID. Text
 * holding the action prefix is run as a command through doesMessageHoldsAction, other non-empty
 * text starts a reminder, and empty text cancels the alarm. A static timer can be stopped through
 * CancelSpeakingTimer.
 */
package com.solrivan.interactivelauncher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.android.AppBootstrap;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.device.WakeLockManager;
import com.solrivan.interactivelauncher.ui.UiMessenger;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class EventReceivers extends BroadcastReceiver {

    public static Timer timer;
    private TelephonyManager telephonyManager;
    private boolean startedCall = false;
    long whenCallStarted = 0;
    int counter = 0;

    /**
     * Cancels and clears the shared timer; calling it again with no timer does nothing.
     */
    public static void CancelSpeakingTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns true whenever the message contains the lowercased action prefix, even when nothing
     * follows the prefix, so the caller then skips the normal reminder. The check and the split
     * are case-sensitive, and split reads the prefix as a regular expression. With prefix P, "call
     * P open camera" splits into "call " and " open camera", and " open camera" is executed.
     */
    public static boolean doesMessageHoldsAction(String message, Context context) {
        if (message.contains(AssistantConfig.actionPrefix.toLowerCase())) {
            String[] parts = message.split(AssistantConfig.actionPrefix.toLowerCase());
            if (parts.length > 1) {
                try {
                    // The wake lock is held until the delayed command has run; a failure while
                    // setting up releases it at once.
                    WakeLockManager.acquireWakeLock(context);
                    App.notifier.showNotification(LauncherUtils.getStringWithLanguage(R.string.notification), message, null);
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("launched_it_self", true);
                    UiMessenger.startActivityWithContext(intent, context);
                    // Runs the command on a Timer thread 2000 ms later, after HomeActivity has
                    // been asked to come forward.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                UiMessenger.execute(parts[1]);
                                WakeLockManager.releaseWakeLock();
                            } catch (Exception ignored) {
                            }
                        }
                    }, 2000);
                } catch (Exception ignored) {
                    WakeLockManager.releaseWakeLock();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Initializes on every broadcast, since a receiver can run in a process where nothing else
        // has started.
        AppBootstrap.init(context);
        if (intent != null) {
            Bundle extras = intent.getExtras();

            String action = intent.getAction();
            if (action != null && intent.getAction() != null) {
                switch (action) {
                    case Intent.ACTION_BOOT_COMPLETED:
                        break;
                }
            }

            if (extras != null && extras.get("ALARM_SET") != null && Objects.equals(extras.get("ALARM_SET"), "ALARM_SET")) {
                String todoId = extras.getString("ALARM_ID");
                String message =  UserPreferenceManager.getInstance().readTodoMessage(todoId, false);
                if (doesMessageHoldsAction(message, context)) {
                    return;
                }
                if (!TextUtils.isEmpty(message)) {
                    LauncherUtils.startReminder(context, LauncherUtils.formatReminderText(message), 30000L);
                } else {
                    try {
                        AlarmManager alarmMgr = (AlarmManager) App.appContext.getSystemService(Context.ALARM_SERVICE);
                        // Rebuilds a PendingIntent from this same intent and the _ID request code
                        // (0 when absent) so AlarmManager.cancel matches the alarm that fired.
                        // Failures are ignored.
                        int id = 0;
                        if (extras.get("_ID") != null)
                            id = extras.getInt("_ID");
                        PendingIntent alarmIntent = PendingIntent.getBroadcast(App.appContext, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        alarmMgr.cancel(alarmIntent);
                    } catch (Exception ignored) { }
                }
            }
        }
    }
}
