/*
 * Acts as a static mailbox between application logic and the UI through two first-in-first-out
 * lists. One holds speech strings and the other holds UiMessage entries, each naming a UI method
 * such as "SHOW_MESSAGE" with its arguments in a Bundle. The helper methods build the Bundle under
 * fixed keys and enqueue it, and a consumer drains the lists with dequeueMessage and pollSpeech,
 * each of which returns the oldest entry or null. Activity launches and showSpeechMessage do not
 * use either list and act at once.
 */
package com.solrivan.interactivelauncher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

public class UiMessenger {
    private static List<String> speechQueue = new ArrayList<>();
    private static List<UiMessage> messageQueue = new ArrayList<>();



    public static void clearSpeechQueue() {
        speechQueue.clear();
    }
    public static void clearMessageQueue() {
        messageQueue.clear();
    }

    /**
     * Null or empty text is ignored. Only a repeat of the newest queued entry is dropped, so
     * "Hi","Hi" queues one item but "Hi","Bye","Hi" queues three. Once pollSpeech has drained the
     * list, the same text can be queued again.
     */
    public static void queueSpeech(final String speech) {
        if(TextUtils.isEmpty(speech))
            return;
        if(speechQueue.size() > 0) {
            String last = speechQueue.get(speechQueue.size() - 1);
            if(speech.equals(last))
                return;
        }
        speechQueue.add(speech);
        // Text containing "_" or ",", such as "SHOW_INTERACTIONS", goes only into the speech list.
        // Other text is also passed to App.enqueueQuery.
        if(!speech.contains("_") && !speech.contains(",")) {
            App.enqueueQuery(speech, true, "");
        }
    }

    public static void enqueueMessage(final String method, final Bundle extras) {
        messageQueue.add(new UiMessage(method, extras));
    }

    /**
     * Removing index 0 keeps arrival order, and an empty list gives null.
     */
    public static UiMessage dequeueMessage() {
        if (messageQueue.size() > 0) {
            UiMessage message = messageQueue.get(0);
            messageQueue.remove(0);
            return message;
        }
        return null;
    }

    public static void execute(final String command) {
        final Bundle bundle = new Bundle();
        bundle.putString("command", command);

        UiMessenger.enqueueMessage("METHOD_ON_EXECUTE", bundle);
    }

    /**
     * Uses the same "command" key as execute and differs only in the method name, which the
     * consumer uses to tell the two apart.
     */
    public static void executeRaw(final String command) {
        final Bundle bundle = new Bundle();
        bundle.putString("command", command);

        UiMessenger.enqueueMessage("METHOD_ON_RAW_EXECUTE", bundle);
    }

    public static void clearFocusedItems() {
        UiMessenger.enqueueMessage("METHOD_CLEAR_FOUSED_ITEMS", new Bundle());
    }

    public static void showInteractions() {
        // Goes to the speech list, not the message list, and the underscore keeps it out of
        // App.enqueueQuery.
        UiMessenger.queueSpeech("SHOW_INTERACTIONS");
    }

    public static void showMessage(final String message, final boolean speak) {
        final Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putBoolean("speak", speak);
        enqueueMessage("SHOW_MESSAGE", bundle);

    }

    public static void showConfirm(final String title, final String message, final String body, final String confirmCode, String yesMessage, String noMessage) {
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("body", body);
        bundle.putString("confirmCode", confirmCode);
        bundle.putString("yesMessage", yesMessage);
        bundle.putString("noMessage", noMessage);
        enqueueMessage("SHOW_CONFIRM", bundle);
    }

    public static void updateChatAdapter(int triggerType) {
        final Bundle bundle = new Bundle();
        // The trigger type is stored under the key "size", which is where the consumer reads it.
        bundle.putInt("size", triggerType);
        UiMessenger.enqueueMessage("METHOD_UPDATE_CHAT_ADAPTER", bundle);
    }

    public static void speakMessage(final String message) {
        final Bundle bundle = new Bundle();
        bundle.putString("message", message);
        enqueueMessage("METHOD_SPEAK_MESSAGE", bundle);
    }

    public static void showSpeechMessage(final String message) {
        // Does not use either list and hands the text straight to App.enqueueText.
        App.enqueueText(message, true);
    }

    public static void speakWithCallbackId(final String message, final String callbackId) {
        final Bundle bundle = new Bundle();
        bundle.putString("message", message);
        // The callback id is stored as "messageReaderId".
        bundle.putString("messageReaderId", callbackId);
        enqueueMessage("METHOD_SPEAK_WITH_CALLBACK_ID", bundle);
    }

    public static void startActivityWithContext(final Intent intent, final Context context) {
        if (intent == null)
            return;
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity. Note that it
            // changes the caller's intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignore) {
            // Any failure, including a null context, is reported as a silent SystemError message
            // rather than thrown.
            UiMessenger.showMessage(LauncherUtils.getStringWithLanguage(R.string.SystemError), false);
        }
    }

    public static void startActivityIntent(final Intent intent) {
        if (intent == null)
            return;
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses the current activity when there is one, and the application context otherwise.
            final Context context = App.activityContext != null ? App.activityContext : App.appContext;
            context.startActivity(intent);
        } catch (Exception ignore) {
            UiMessenger.showMessage(LauncherUtils.getStringWithLanguage(R.string.SystemError), false);
        }
    }

    public static void launchIntent(final Intent intent) {
        UiMessenger.startActivityIntent(intent);
    }

    public static void requestPermission(final String[] neededPermissions, final int permissionTypeRequest) {
        final Bundle bundle = new Bundle();
        bundle.putStringArray("permissions", neededPermissions);
        bundle.putInt("permissionCode", permissionTypeRequest);
        enqueueMessage("METHOD_REQUEST_PERMISSION", bundle);
    }

    /**
     * Returns and removes the oldest speech entry, or null when the list is empty.
     */
    public static String pollSpeech() {
        if (speechQueue.size() > 0) {
            final String speech = speechQueue.get(0);
            speechQueue.remove(0);
            return speech;
        }
        return null;
    }
}
