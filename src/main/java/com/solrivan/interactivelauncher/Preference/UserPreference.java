package com.solrivan.interactivelauncher.Preference;

import android.util.Pair;

import com.solrivan.interactivelauncher.Preference.model.Notice;
import com.solrivan.interactivelauncher.ai.models.TodoItem;

import java.util.ArrayList;
import java.util.List;

public class UserPreference {
	public String name;
	public String temperature;
	public List<Pair<TimeOfDay, String>> musicLikes = new ArrayList<>();
	public long numberOfTimesAppUsed;
	public List<String> homeApps = new ArrayList<>();
	public List<AddictionApp> addictionApps = new ArrayList<>();
	public List<Notice> recent = new ArrayList<>();
	public List<TodoItem> todoList = new ArrayList<>();
	public boolean isFullVersion;
	public String UUID;
	/**
	 * Zero means unset; getPreference replaces it with 45.
	 */
	public int iconSize = 0;
	public int speechSpeed=10;
	public Pair<Double,Double> location;
	public TimeOfDay volumeSetForTime;
	public long temperatureLastUpdated;
	public String temperatureDesc;
}
