/*
 * Fetches notifications from the configured server at the two scheduled hours and hands them to a
 * new NotificationDispatcher. fetchForCurrentHour picks the morning or evening query by hour, each
 * query path carries the current language and a time tag, and the JSON reply is parsed into a
 * NotificationResponse.
 */
package com.solrivan.interactivelauncher.notifications;

import android.text.TextUtils;

import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.config.ConfigManager;
import com.solrivan.interactivelauncher.device.HttpClient;
import com.solrivan.interactivelauncher.util.GsonParser;

public class NotificationFetcher {
	
	private NotificationResponse fetchNotifications(String url) {
		// The path is appended to the config's notificationUrl; an empty reply yields null, which
		// dispatch still accepts and uses to mark the hour done.
		String result = HttpClient.getStringResponse(ConfigManager.getInstance().getConfig().notificationUrl+url, null);
		if(!TextUtils.isEmpty(result)){
			GsonParser<NotificationResponse> parser = new GsonParser<NotificationResponse>();
			return parser.fromJson2(result, NotificationResponse.class);
		}
		return null;
	}
	
	private void fetchEveningNotifications() {
		String url = "/notifications?lang="+LauncherUtils.getLanguage()+"&time=evening";
		NotificationResponse response = fetchNotifications(url);
		NotificationDispatcher dispatcher = new NotificationDispatcher();
		dispatcher.dispatch(response);
	}
	
	private void fetchMorningNotifications() {
		String url = "/notifications?lang="+LauncherUtils.getLanguage()+"&time=morning";
		NotificationResponse response = fetchNotifications(url);
		NotificationDispatcher dispatcher = new NotificationDispatcher();
		dispatcher.dispatch(response);
	}
	
	public void fetchForCurrentHour() {
		int hour = LauncherUtils.currentHour();
		if(hour == 8) {
			fetchMorningNotifications();
		} else if (hour == 20) {
			fetchEveningNotifications();
		}
	}
}
