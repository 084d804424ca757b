/*
 * Gson-mapped persisted scheduler state: the hour slots and the day stamp used to detect a new
 * day.
 */
package com.solrivan.interactivelauncher.notifications;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Scheduler settings
 */

public class SchedulerSettings {
	@SerializedName("hours")
	public List<HourSlot> hours;
	
	@SerializedName("dateCreated")
	public String dateCreated;

}
