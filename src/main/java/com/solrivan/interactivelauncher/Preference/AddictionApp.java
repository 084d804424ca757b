/*
 * Plain data record for one app entry, with JSON names that differ from the field names.
 */
package com.solrivan.interactivelauncher.Preference;

import com.google.gson.annotations.SerializedName;

public class AddictionApp {
	@SerializedName("applicationReference")
	public String packageName;
	
	@SerializedName("waitTime")
	public int waitTime;
}
