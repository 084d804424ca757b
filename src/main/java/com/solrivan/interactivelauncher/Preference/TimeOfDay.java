/*
 * The four day buckets that Greetings maps hours and strings onto.
 */
package com.solrivan.interactivelauncher.Preference;

public enum TimeOfDay {
	GOOD_MORNING,
	GOOD_AFTERNOON,
	GOOD_EVENING,
	GOOD_NIGHT,
}
