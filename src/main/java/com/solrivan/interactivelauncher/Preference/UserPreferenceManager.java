/*
 * Owns the single UserPreference instance and the app-label map, both loaded lazily from files on
 * first access. Mutating methods change the shared preference object in place and then persist it
 * in one of three ways. savePreferenceAsync serializes on the caller's thread and writes on a
 * background thread. saveThrottled writes only after many calls. savePreferenceNow writes on the
 * caller's thread. Some mutators, such as addHomeApp and removeRecent, do not save, so the caller
 * must trigger a save. The labels map is set only through getInstanceWithLabels, so that call must
 * run before getAppLabel or saveAppLabels.
 */
package com.solrivan.interactivelauncher.Preference;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Preference.model.Notice;
import com.solrivan.interactivelauncher.ai.Response;
import com.solrivan.interactivelauncher.ai.models.TodoItem;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.util.GsonParser;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserPreferenceManager {
	private static UserPreferenceManager instance;
	private UserPreference preference;
	public static boolean dirty;
	public String label;
	public String lastDialedNumber;
	private ArrayMap<String,String> appLabels;
	/**
	 * Counts saveThrottled calls since the last write; savePreferenceAsync resets it.
	 */
	private int saveCounter=0;
	private final Object saveLock = new Object();
	/**
	 * saveGeneration numbers each async save and writtenGeneration records the newest one written.
	 * If save 2 writes first, save 1 then sees 1 < 2 and skips, so an older snapshot cannot
	 * overwrite a newer one.
	 */
	private int saveGeneration=0;
	private int writtenGeneration=0;

	private UserPreferenceManager() {}

	public static UserPreferenceManager getInstance()
	{
		if(instance==null) instance=new UserPreferenceManager();
		// Every call goes through getPreference, which fills a blank name and a zero icon size
		// again before returning.
		instance.preference = instance.getPreference();
		return instance;
	}

	private void addRecent(Notice notice)
	{
		List<Notice> temp = new ArrayList<>();
		List<Notice> old = new ArrayList<>();

		// Duplicates are matched by message across all types, not just the new notice's type.
		for(Notice n: preference.recent)
		{
			if(n.message.equals(notice.message))
				return; // not adding same thing again and again
		}

		for(Notice n: preference.recent)
		{
			if(n.type==notice.type) temp.add(n);
			else old.add(n);
		}
		//trim; notices of type 6 keep a longer history
		int trimCount = 4;
		if(notice.type == 6) trimCount = 10;
		// Only one entry is removed before the add. A list that grows one at a time therefore
		// holds at most 5 notices per type, or 11 for type 6. Notices of the new type are moved to
		// the end after the other types, newest last.
		if(temp.size()>trimCount) temp.remove(0);
		temp.add(notice);
		old.addAll(temp);
		preference.recent = old;
	}

	public static void addTodo(String title,String message,boolean done,long dueDate)
	{
		TodoItem item = new TodoItem();
		// The dueDate argument is stored in createdDate.
		item.id = VoiceCommandTextHelper.randomUuid();
		item.done = done;
		item.title = title;
		item.message = message;
		item.createdDate = dueDate;
		getInstance().preference.todoList.add(item);
		getInstance().savePreferenceAsync(true);
	}

	public static UserPreferenceManager getInstanceWithLabels()
	{
		if(instance==null) instance=new UserPreferenceManager();
		// Labels are reloaded from the file only while the map is missing or empty.
		if(instance.appLabels==null || instance.appLabels.size()==0)
			instance.appLabels = instance.loadAppLabels();
		return instance;
	}

	private UserPreference loadPreference()
	{
		FileCache cache = new FileCache("preference", App.appContext);
		String str = cache.readFile();
		UserPreference temp = new GsonParser<UserPreference>().fromJson2(str,UserPreference.class);
		return temp==null? new UserPreference():temp;
	}

	private ArrayMap<String,String> loadAppLabels()
	{
		ArrayMap<String,String> labels = new ArrayMap<>();
		FileCache cache = new FileCache("appLabels", App.appContext);
		String str = cache.readFile();
		if(!TextUtils.isEmpty(str))
		{
			// Format is "package,label#" per entry; a package containing ',' or a label containing
			// '#' will not round-trip, and an entry without ',' is skipped.
			String[] items = str.split("#");
			for (String item : items) {
				String[] sub = item.split(",", 2);
				if (sub.length < 2) continue;
				labels.put(sub[0],sub[1]);
			}
		}
		return labels;
	}

	public String readTodoMessage(String todoId,boolean keepTodo)
	{
		// When keepTodo is false, a matched item is removed and saved through saveThrottled, so
		// the removal may reach the file only on a later write. An unknown id returns an empty
		// string.
		List<TodoItem> items = UserPreferenceManager.getInstance().getPreference().todoList;
		if(items!=null)
		{
			for(int i=0;i<items.size();i++)
			{
				TodoItem item = items.get(i);
				if(item.id.equals(todoId))
				{
					if(!keepTodo) {
						UserPreferenceManager.getInstance().getPreference().todoList.remove(i);
						UserPreferenceManager.getInstance().saveThrottled();
					}
					return LauncherUtils.replaceUserTokens(item.message);
				}
			}
		}
		return "";
	}

	public ArrayList<Notice> getRecentByType(int type)
	{
		ArrayList<Notice> recent = new ArrayList<>();
		// Walks from the end, so the newest notices of that type come first.
		for(int i=preference.recent.size()-1;i>=0;i--)
		{
			Notice notice = preference.recent.get(i);
			if(notice.type==type) recent.add(notice);
		}
		return recent;
	}

	public List<String> setHomeApps(List<String> tempHomeApps)
	{
		List<String> newHomeApps = new ArrayList<>();
		boolean needSavePreference = false;
		if(tempHomeApps!=null) {
			// The first occurrence of each item is kept. For example, a, b, a becomes a, b and
			// triggers a save.
			for (String item : tempHomeApps) {
				// Preference is updated only when something was dropped; otherwise the
				// deduplicated list is just returned.
				if (!newHomeApps.contains(item)) {
					newHomeApps.add(item);
				} else {
					needSavePreference = true;
				}
			}
		}
		if(needSavePreference)
		{
			preference.homeApps = newHomeApps;
			savePreferenceAsync(true);
		}
		return newHomeApps;
	}

	public void saveAppLabels(ArrayMap<String, String> labels)
	{
		// Merges the new labels with the loaded ones and rewrites the whole file in the
		// "package,label#" format that loadAppLabels reads.
		appLabels.putAll(labels);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> item : appLabels.entrySet())
		{
			sb.append(item.getKey()+","+item.getValue()+"#");
		}
		FileCache cache = new FileCache("appLabels", App.appContext);
		cache.writeFile(sb.toString());
	}

	public void recordCommand(Response response)
	{
		if(response.followUp==null || TextUtils.isEmpty(response.subtitle)) return;

		if(preference.recent==null)
		{
			preference.recent = new ArrayList<>();
		}
		// notice types: 1 play, 2 call, 3 open app, 6 anything else
		Notice notice;
		switch (response.followUp)
		{
			case PLAY:
				notice = new Notice(1,response.subtitle,System.currentTimeMillis());
				break;
			case CALL:
				notice = new Notice(2,response.subtitle,System.currentTimeMillis());
				break;
			case OPEN_APP:
				notice = new Notice(3,response.subtitle,System.currentTimeMillis());
				break;
			default:
				notice = new Notice(6,response.subtitle,System.currentTimeMillis());
				break;
		}
		addRecent(notice);
		savePreferenceAsync(true);
	}

	public void removeHomeApp(String appPrefix)
	{
		try
		{
			String packageName = "";
			// The last matching entry wins when several share the prefix. Any exception is
			// swallowed.
			for (String app : preference.homeApps)
			{
				if(app.startsWith(appPrefix))
					packageName = app;
			}
			preference.homeApps.remove(packageName);
			UserPreferenceManager.getInstanceWithLabels().savePreferenceAsync(true);
		}
		catch (Exception e)
		{
		}
	}

	public void updateTodo(String todoId, String newText)
	{
		TodoItem oldItem = null;
		for (TodoItem item: preference.todoList)
		{
			if(item.id.equals(todoId))
			{
				oldItem =item;
				break;
			}
		}

		// Empty text toggles done instead of editing; an unknown id is ignored.
		if(oldItem==null) return;
		if(TextUtils.isEmpty(newText))
		{
			oldItem.done = !oldItem.done;
		}
		else
			oldItem.message = newText;
		getInstance().savePreferenceAsync(true);
	}

	/**
	 * saveNow is ignored. Resets the throttle counter since a full write follows; writes run on
	 * separate threads, and an older snapshot never overwrites a newer one.
	 */
	public void savePreferenceAsync(boolean saveNow)
	{
		saveCounter=0;
		// The JSON is built before the thread starts, so the write holds the state at call time
		// even if the preference changes afterwards.
		final String str = new GsonParser<UserPreference>().toJson2(preference);
		final int generation = ++saveGeneration;
		ThreadUtils.prepareThread(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if(!TextUtils.isEmpty(str))
				{
					synchronized (saveLock)
					{
						if(generation < writtenGeneration) return;
						writtenGeneration = generation;
						FileCache cache = new FileCache("preference",App.appContext);
						cache.writeFile(str);
					}
				}
			}
		})).start();
		dirty = true;
	}

	public String getAppLabel(String packageName)
	{
		return appLabels.get(packageName);
	}

	public void savePreferenceNow(boolean saveNow)
	{
		// Writes on the calling thread outside saveLock and without a generation; saveNow is not
		// read.
		String str = new GsonParser<UserPreference>().toJson2(preference);

		if(!TextUtils.isEmpty(str))
		{
			FileCache cache = new FileCache("preference",App.appContext);
			cache.writeFile(str);
		}
		dirty = true;
	}

	public int getPendingTodoCount() {
		int pendingCount = 0;
		if(preference.todoList!=null)
		{
			for(TodoItem item: preference.todoList)
			{
				// Reminders and completed items are excluded from the count.
				if(!item.done && !item.isReminder)
				{
					++pendingCount;
				}
			}
		}
		return pendingCount;
	}

	/**
	 * Returns false for a duplicate. Nothing is saved here.
	 */
	public boolean addHomeApp(String app) {
		if (preference.homeApps.contains(app)) {
			return false;
		} else {
			synchronized (preference.homeApps) {
				preference.homeApps.add(app);
			}
			return true;
		}
	}

	public UserPreference getPreference() {

		if(preference==null)
		{
			preference=loadPreference();
		}
		if(TextUtils.isEmpty(preference.name)) preference.name="Master";
		// Defaults are applied to the in-memory object on every call but are saved only when some
		// later save runs.
		if(preference.iconSize ==0) preference.iconSize =45;
		return preference;
	}

	public AddictionApp getAddictionApp(String packageName)
	{
		// Creates the list when it is missing, and returns null when no entry matches.
		if(preference.addictionApps==null) preference.addictionApps= new ArrayList<>();

		for(AddictionApp app:preference.addictionApps)
		{
			if(app.packageName.equals(packageName))
			{
				return app;
			}
		}
		return null;
	}

	public void enableFullVersion()
	{
		getPreference().isFullVersion = true;
		savePreferenceAsync(true);
	}

	public void removeAddictionApp(String packageName)
	{
		if(preference.addictionApps==null) return;

		AddictionApp getApp = null;
		// The last match is removed, and the save runs even when nothing was found.
		for(AddictionApp app:preference.addictionApps)
		{
			if(app.packageName.equals(packageName))
				getApp=app;
		}
		if(getApp!=null) preference.addictionApps.remove(getApp);
		savePreferenceAsync(true);
	}

	public void saveThrottled()
	{
		// The counter is checked before it is incremented, so the first write comes on the 12th
		// call after a reset and every 11th call after that. The JSON is built on the background
		// thread, outside saveLock and without a generation.
		if(saveCounter>10)
		{
			saveCounter=0;
			ThreadUtils.prepareThread(new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					String str = new GsonParser<UserPreference>().toJson2(preference);
					FileCache cache = new FileCache("preference",App.appContext);
					cache.writeFile(str);
				}
			})).start();
		}
		dirty = true;
		++saveCounter;
	}

	public void addAddictionApp(String packageName)
	{
		// When the list is missing the package is not added; getAddictionApp creates the list.
		if(preference.addictionApps==null) {
			return;
		}

		for(AddictionApp app:preference.addictionApps)
		{
			if(app.packageName.equals(packageName))
			{
				return;
			}
		}

		AddictionApp app = new AddictionApp();
		app.waitTime=0;
		app.packageName=packageName;
		preference.addictionApps.add(app);
		savePreferenceAsync(true);
	}

	public void resetAddictionWaitTimes()
	{
		if(preference.addictionApps!=null)
		{
			for(AddictionApp app:preference.addictionApps)
			{
				app.waitTime=0;
			}
		}
		savePreferenceAsync(true);
	}

	public boolean removeRecent(String message)
	{
		Notice temp = null;
		for(Notice item: preference.recent)
		{
			// Matches the first notice whose message contains the text. It is removed only from
			// memory, and the result tells whether anything was removed.
			if(item.message.contains(message))
			{
				temp = item;
				break;
			}
		}
		if(temp!=null)
		{
			preference.recent.remove(temp);
		}
		return temp!=null;
	}
}
