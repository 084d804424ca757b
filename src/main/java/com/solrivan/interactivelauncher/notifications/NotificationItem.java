/*
 * Gson-mapped notification entry: a numeric type choosing the dispatch action, its message text
 * and an optional URL.
 */
package com.solrivan.interactivelauncher.notifications;

import com.google.gson.annotations.SerializedName;

class NotificationItem {
	@SerializedName("type")
	public int type;
	
	@SerializedName("message")
	public String message;
	
	@SerializedName("url")
	public String url;
}
