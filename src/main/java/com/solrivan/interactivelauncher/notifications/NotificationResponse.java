/*
 * Gson-mapped server reply holding the notification items under the key notificationItems.
 */
package com.solrivan.interactivelauncher.notifications;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationResponse {
	@SerializedName("notificationItems")
	public List<NotificationItem> items;
}
