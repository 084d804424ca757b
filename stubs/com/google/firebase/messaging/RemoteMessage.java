// Stands in for Firebase Messaging's RemoteMessage: a push message whose notification has a title and a body (extras "title" and "body").
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        notification = new Notification(bundle.getString("title"), bundle.getString("body"));
    }

    /**
     * Never null here; Firebase gives null for data-only messages.
     */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
