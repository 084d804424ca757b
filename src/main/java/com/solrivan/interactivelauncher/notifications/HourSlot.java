/*
 * Gson-mapped record of one scheduler hour: its number, label, whether it has run, and its due
 * task names.
 */
package com.solrivan.interactivelauncher.notifications;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HourSlot {
	
	@SerializedName("hour")
	public int hour;
	
	@SerializedName("hourStr")
	public String hourLabel;
	
	@SerializedName("done")
	public boolean done;
	
	@SerializedName("task")
	public List<String> tasks;	
}
