/*
 * Chooses a greeting for the current local hour. Hours are bucketed into a TimeOfDay, and the
 * localized greeting strings are loaded lazily into a static map on first use. A translated key
 * word or a night flag can be returned in place of the greeting.
 */
package com.solrivan.interactivelauncher.Preference;

import android.util.ArrayMap;

import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.transliteration.WordDictionary;

import java.util.Calendar;
import java.util.Date;

public class Greetings
{
	/**
	 * Filled once by loadGreetings, so the strings keep the language in effect at first use.
	 */
	static ArrayMap<TimeOfDay,String> greetings = new ArrayMap<>();

	public static TimeOfDay getTimeOfDay()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		// Later checks overwrite earlier ones. The buckets are 0–3 night, 4–11 morning, 12–16
		// afternoon, 17–21 evening and 22–23 night; for example, hour 15 passes the 12 check but
		// not the 17 check, giving afternoon.
		TimeOfDay tempTime = TimeOfDay.GOOD_MORNING;
		if(hours >= 0) tempTime=TimeOfDay.GOOD_NIGHT;
		if(hours >= 4) tempTime=TimeOfDay.GOOD_MORNING;
		if(hours >= 12) tempTime=TimeOfDay.GOOD_AFTERNOON;
		if(hours >= 17) tempTime=TimeOfDay.GOOD_EVENING;
		if(hours >= 22) tempTime=TimeOfDay.GOOD_NIGHT;


		return tempTime;
	}

	public static String getGreeting()
	{
		if(greetings.size()==0) loadGreetings();

		TimeOfDay time = getTimeOfDay();
		switch (time)
		{
			default:
				return greetings.get(time);
		}
	}

	public static String getGreetingKey()
	{
		if(greetings.size()==0) loadGreetings();

		TimeOfDay time = getTimeOfDay();
		String result="";
		switch (time)
		{
			case GOOD_MORNING:
				result= "morning";
				break;
			case GOOD_AFTERNOON:
				result= "afternoon";
				break;
			case GOOD_EVENING:
				result= "evening";
				break;
			case GOOD_NIGHT:
				result= "night";
				break;
		}
		// The English key word is passed through WordDictionary.translate rather than returned as
		// is.
		return WordDictionary.translate(result);
	}

	private static void loadGreetings()
	{
		greetings.put(TimeOfDay.GOOD_MORNING,LauncherUtils.getStringWithLanguage(R.string.good_morning));
		greetings.put(TimeOfDay.GOOD_AFTERNOON,LauncherUtils.getStringWithLanguage(R.string.good_afternoon));
		greetings.put(TimeOfDay.GOOD_EVENING,LauncherUtils.getStringWithLanguage(R.string.good_evening));
		greetings.put(TimeOfDay.GOOD_NIGHT,LauncherUtils.getStringWithLanguage(R.string.good_night));
	}


	public static boolean isNight() {
		TimeOfDay time = getTimeOfDay();
		int hour = LauncherUtils.currentHour();
		// This is wider than the GOOD_NIGHT bucket. For example, hour 20 falls in the evening
		// bucket but still counts as night, and hour 5 is morning but also night.
		return time.equals(TimeOfDay.GOOD_NIGHT) || hour<7 || (hour>19 && hour < 22);
	}
}
