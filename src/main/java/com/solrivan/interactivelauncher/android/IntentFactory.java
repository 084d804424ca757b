package com.solrivan.interactivelauncher.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.AssistantConfig;
import com.solrivan.interactivelauncher.HomeActivity;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.ai.models.TodoItem;

import java.util.List;

public class IntentFactory {

    /**
     * NEW_TASK, because it is also started from a notification or a non-activity context.
     */
    public static Intent createViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * The spoken part of the reminder AlarmScheduler.scheduleReminder has just added as the last
     * todo: at timeMillis the home screen reads its text aloud; a time already past (the callers
     * pass the unshifted time) is read at the todo's reminderDate, the next day. A reminder
     * holding an action is run when it fires (EventReceivers), not read.
     */
    public static void scheduleIntent(String message, long timeMillis) {
        // String.valueOf turns a null message into "null", so this check cannot throw.
        if (String.valueOf(message).contains(AssistantConfig.actionPrefix.toLowerCase())) return;
        List<TodoItem> todos = UserPreferenceManager.getInstance().getPreference().todoList;
        TodoItem todo = todos.get(todos.size() - 1);
        ((AlarmManager) App.appContext.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, Math.max(timeMillis, todo.reminderDate),
                readReminderIntent(Integer.parseInt(todo.id), todo.message));
    }

    /**
     * The home screen's ic.intent.assistant.read_messages action, under the reminder's id, so
     * AlarmScheduler.ignore can cancel it.
     */
    public static PendingIntent readReminderIntent(int reminderId, String message) {
        Intent read = new Intent(App.appContext, HomeActivity.class).setAction("ic.intent.assistant.read_messages")
                .putExtra("message", message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // FLAG_UPDATE_CURRENT swaps in the new message for an earlier intent with the same id, so
        // each reminder id keeps one pending intent.
        return PendingIntent.getActivity(App.appContext, reminderId, read, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
