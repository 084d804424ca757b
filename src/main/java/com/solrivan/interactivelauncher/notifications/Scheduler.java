/*
 * Keeps a persisted per-day schedule of hourly task slots in a file cache and reports which tasks
 * are due. A lazily created singleton loads the saved JSON or builds 24 default slots;
 * getPendingTasks rebuilds the defaults when the stored day stamp differs from today, then
 * collects tasks from unfinished slots up to the given hour. markDone flags slots as finished and
 * writes the settings back, the only point where a freshly built schedule is saved.
 */
package com.solrivan.interactivelauncher.notifications;

import android.text.TextUtils;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.util.GsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Scheduler {
	private static Scheduler instance;
	private  SchedulerSettings settings;
	private final String settingsKey = "scheduler_settings";
	
	private Scheduler(){
		loadSettings(false);
	}
	
	private String toJson(SchedulerSettings settings) {
		GsonParser<SchedulerSettings> parser = new GsonParser<SchedulerSettings>();
		return parser.toJson2(settings);
	}
	
	
	/**
	 * Builds slots for hours 1 through 24; only 8 and 20 carry a CHECK_NOTIFICATION task, the rest
	 * keep null tasks.
	 */
	private List<HourSlot> createDefaultHours() {
		List<HourSlot> hours = new ArrayList<HourSlot>();
		for(int i = 1; i<25; i++) {
			HourSlot hour = new HourSlot();
			hour.done = false;
			hour.hour = i;
			hour.hourLabel = ""+i;
			if(i == 8) {
				hour.tasks = new ArrayList<String>(){
					{
						add("CHECK_NOTIFICATION");
					}
				};
			}
			if(i == 20) {
				hour.tasks = new ArrayList<String>(){
					{
						add("CHECK_NOTIFICATION");
					}
				};
			}
			hours.add(hour);
		}
		return hours;
	}
	
	public static List<String> getPendingTasks(int currentHour) {
		if(instance == null) {
			instance = new Scheduler();
		}
		return instance.collectTasks(currentHour);
	}
	
	private void loadSettings(boolean forceReinit) {
		String json = loadSettingsJson(forceReinit);
		settings = new GsonParser<SchedulerSettings>().fromJson2(json, SchedulerSettings.class); 
	}
	
	private String loadSettingsJson(boolean forceRecreaction) {
		FileCache cache = new FileCache(settingsKey, App.appContext);
		String json = cache.readFile();
		if(TextUtils.isEmpty(json) || forceRecreaction) {
			SchedulerSettings config = new SchedulerSettings();
			config.hours = createDefaultHours();
			Date now = new Date();
			config.dateCreated = now.getMonth()+"//"+now.getDate()+"//"+now.getYear();			
			json = toJson(config);
		}
		return json;
	}
	
	private void reloadSettings(){
		loadSettings(true);
	}
		
	public static void markDone(int hourNumber) {
		if(instance == null){
			instance = new Scheduler();
		}	
		for(HourSlot slot : instance.settings.hours) {
			// Every slot at or before the hour is flagged, so markDone(9) also closes an
			// unfinished 8 o'clock slot.
			if(slot.hour <= hourNumber) {
				slot.done = true;
			}
		}
		instance.saveSettings(instance.settings);
	}
	
	private void saveSettings(SchedulerSettings settings){
		String json = toJson(settings);
		FileCache cache = new FileCache(settingsKey, App.appContext);
		cache.writeFile(json);
	}
	
	private List<String> collectTasks(int currentHour) {
		Date now = new Date();
		String today = now.getMonth()+"//"+now.getDate()+"//"+now.getYear();
		// A stamp from another day triggers a rebuild with fresh undone slots; that state stays in
		// memory until markDone saves it.
		if(!today.equals(settings.dateCreated)) {
			reloadSettings();
		}
		List<String> tasks = new ArrayList<String>();
		for(HourSlot hour : settings.hours) {
			// Stopping early relies on slots being stored in ascending hour order. For hour 9 with
			// slot 8 undone, the result is [CHECK_NOTIFICATION].
			if(hour.hour > currentHour)
				break;
			if(hour.hour <= currentHour && !hour.done && (hour.tasks != null)) {
				for(String task : hour.tasks) {
					if(!tasks.contains(task))
						tasks.add(task);
				}
			}
		}
		return tasks;
	}
		
}
