/*
 * Routes incoming Firebase Cloud Messaging messages by their notification title. "Settings
 * updated" makes ConfigManager save and check for changes, and nothing is shown. "IC Assistant not
 * registered" is shown under the title "Not Registered", and other titles are shown as they are.
 * "Notification" is shown as "Information", with a view intent attached when the body mentions
 * "http".
 */
package com.solrivan.interactivelauncher;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solrivan.interactivelauncher.android.AppBootstrap;
import com.solrivan.interactivelauncher.config.ConfigManager;

public class AssistantMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Bootstraps the app's static state before the branches below use App.notifier and
        // ConfigManager.
        AppBootstrap.init(getApplicationContext());
        String body = message.getNotification().getBody();
        String title = message.getNotification().getTitle();

        if(title.equals("Settings updated")){
            ConfigManager.saveAndCheckUpdate(getApplicationContext());
            return;
        }

        if (!title.equals("Notification")) {
            if (title.equals("IC Assistant not registered")) {
                App.notifier.showNotification("Not Registered", body,
                        null);
            } else {
                App.notifier.showNotification(title, body,
                        null);
            }
        } else {
            if (body != null && body.contains("http")) {
                String splitBy = "http";
                // Splitting on "http" leaves any leading text in urlParts[0]. Putting "http" back
                // in front of urlParts[1] rebuilds the address from its first occurrence up to any
                // later "http". For example, the body "see https:x" yields "https:x". The full
                // body is still used as the notification text.
                String[] urlParts = body.split(splitBy);
                String url = splitBy + urlParts[1];
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                App.notifier.showNotification("Information", body, i);
            } else {
                App.notifier.showNotification("Information", body,
                        null);
            }
        }
    }
}
