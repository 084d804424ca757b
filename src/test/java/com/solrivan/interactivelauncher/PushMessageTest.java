package com.solrivan.interactivelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 31: push messages from the server become notifications; one with a link opens it. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** Delivers the message as Firebase does, to a process that may not have run home yet, and returns the notification it posted. */
    private static Notification push(String title, String body) {
        // Uses only device() as the context, so home never runs and the service must work without
        // it.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(Home.device(), AssistantMessagingService.class)
                .putExtra("title", title).putExtra("body", body);
        // Start flags 0 and start id 1.
        Robolectric.buildService(AssistantMessagingService.class, message).create().startCommand(0, 1);
        for (Notification n : shadowOf((NotificationManager) App.notifier.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Matched by body, because titles are rewritten, for example "Notification" becomes
            // "Information".
            if (body.equals(shadowOf(n).getContentText().toString())) return n;
        }
        throw new AssertionError("no notification for " + body);
    }

    @Test
    public void notificationOpensTheLinkInTheMessage() {
        Notification posted = push("Notification", "New skills at https://www.launcher.example/skills");
        assertEquals("Information", shadowOf(posted).getContentTitle().toString());
        // The intent the PendingIntent would send when the notification is tapped.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.launcher.example/skills", open.getDataString());
    }

    /** The server's "not registered" message gets a short title; a notice without a link opens nothing. */
    @Test
    public void messagesWithoutLinkOpenNothing() {
        Notification unregistered = push("IC Assistant not registered", "Please reinstall");
        assertEquals("Not Registered", shadowOf(unregistered).getContentTitle().toString());
        Notification notice = push("Notification", "Skills are back");
        assertEquals("Information", shadowOf(notice).getContentTitle().toString());
        assertNull(notice.contentIntent);
    }
}
