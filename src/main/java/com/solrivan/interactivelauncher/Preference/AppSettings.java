/*
 * Keeps the SMS setting group as a list of boolean preferences in a file. Each time the app
 * process starts, the first load reads the file and compares its key list with the defaults. When
 * the lists differ, the stored group is replaced by the defaults and written back. Certain keys
 * are then copied into the static boolean fields for quick reads. findSetting looks a key up in a
 * group and appends the matching default when the key is missing. saveSettings serializes a whole
 * group back to the file that matches its index.
 */
package com.solrivan.interactivelauncher.Preference;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.Preference.model.BoolPreference;
import com.solrivan.interactivelauncher.Preference.model.SettingGroup;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.util.GsonParser;

import java.util.Arrays;

public class AppSettings
{
	/**
	 * File names passed to FileCache; index 0 in saveSettings uses the SMS file and index 1 uses
	 * the schedule file.
	 */
	private static String smsStoreKey = "setting_sms_store";
	private static String scheduleStoreKey = "setting_schedule_store";

	public static SettingGroup smsSettings;
	public static SettingGroup scheduleSettings;

	/**
	 * These flags are assigned only inside loadSettings, which runs its body only while
	 * smsSettings is null. They therefore hold the values from the first load, or their
	 * initializers when no matching key exists.
	 */
	public static boolean disableTaggedApps;
	public static boolean enableVoiceResponse;
	public static boolean showAddedSkillsWithTaggedApps;
	public static boolean alwaysShowWeatherDetails = true;
	public static boolean hideAppLabel;
	public static boolean enableDarkColor;
	public static boolean launchApplicationUsingSkillsOnly;
	public static boolean hideTime;
	public static int defaultIconSize = 45;
	public static boolean hideBottomPanels;
	public static int maxSpeed = 9;

	/**
	 * Returns the preference whose key matches, or null when the key is neither stored nor among
	 * the defaults.
	 */
	public static BoolPreference findSetting(String key,SettingGroup settingGroup)
	{
		// The load only fills the static fields; the settingGroup argument keeps referring to
		// whatever the caller passed in.
		if(settingGroup==null || settingGroup.items == null)
		{
			loadSettings();
		}
		if(settingGroup!=null)
		{
			for(BoolPreference bp: settingGroup.items)
			{
				if(bp.key.equals(key)) return bp;
			}

			// Key missing from a stored group: the matching default, if any, is appended to its
			// items and the group is saved to its own file.
			for(BoolPreference d: createDefaultSettings())
			{
				if(d.key.equals(key))
				{
					settingGroup.items = Arrays.copyOf(settingGroup.items, settingGroup.items.length + 1); // adding new setting to the list;
					settingGroup.items[settingGroup.items.length - 1] = d;
					// The file is chosen by reference identity: only the exact scheduleSettings
					// object goes to index 1, and every other group is written as index 0.
					saveSettings(settingGroup == scheduleSettings ? 1 : 0);
					break;
				}
			}

			// A second pass finds the default that was just appended. When the key has no default,
			// nothing is appended or saved, and the method falls through to null.
			if(settingGroup.items!=null)
			{
				for(BoolPreference b: settingGroup.items)
				{
					if(b.key.equals(key)) return b;
				}
			}
		}
		return null;
	}

	public static SettingGroup parseSettingGroup(String str)
	{
		GsonParser<SettingGroup> parser = new GsonParser<>();
		return  parser.fromJson2(str,SettingGroup.class);
	}

	private static String serializeSettingGroup(SettingGroup item)
	{
		GsonParser<SettingGroup> parser = new GsonParser<>();
		return  parser.toJson2(item);
	}

	public static void loadSettings()
	{
		// Loading happens once per process; later calls do nothing while smsSettings is set.
		if(smsSettings == null)
		{
			FileCache fileCache = new FileCache(smsStoreKey, App.appContext);
			String group = fileCache.readFile();
			smsSettings = parseSettingGroup(group);

			SettingGroup newSettings = createDefaultSmsSettings();
			// Keys are compared in order. For example, a stored A,B against defaults A,B,C counts
			// as a change, so all stored values are dropped for the defaults and saved.
			boolean hasChanges = smsSettings==null || !hasSameKeys(newSettings.items,smsSettings.items);
			if(hasChanges)
			{
				smsSettings = newSettings;
				saveSettings(0);
			}

			// Keys without a case here, such as MAKE_YOUTUBE_DEFAULT_PLAYER, stay only in the
			// group and are read through findSetting.
			for(BoolPreference p: smsSettings.items)
			{
				switch (p.key)
				{
					case "ENABLE_VOICE_RESPONSE":
						enableVoiceResponse = p.value;
						break;
					case "LAUNCH_APPLICATION_USING_SKILLS_ONLY":
						launchApplicationUsingSkillsOnly = p.value;
						break;
					case "SHOW_ADDED_SKILLS_WITH_TAGGED_APPS":
						showAddedSkillsWithTaggedApps=p.value;
						break;
					case "ENABLE_DARK_COLOR":
						enableDarkColor=p.value;
						break;
					case "DISABLE_TAGGED_APPS":
						disableTaggedApps=p.value;
						break;
					case "ALWAYS_SHOW_WEATHER_DETAILS":
						alwaysShowWeatherDetails=p.value;
						break;
					case "HIDE_TIME":
						hideTime=p.value;
						break;
					case "HIDE_BOTTOM_PANELS":
						hideBottomPanels=p.value;
						break;
					case "HIDE_APP_LABEL":
						hideAppLabel=p.value;
						break;
				}
			}
		}
	}

	/**
	 * key selects the group: 0 for SMS, 1 for schedule; any other value returns without writing.
	 */
	public static void saveSettings(int key)
	{
		FileCache fileCache = null;
		SettingGroup group = null;
		if(key==0) {
			fileCache = new FileCache(smsStoreKey, App.appContext);
			group = smsSettings;
		}
		else if(key==1){
			fileCache = new FileCache(scheduleStoreKey, App.appContext);
			group = scheduleSettings;
		}
		else return;
		String newInput = serializeSettingGroup(group);
		fileCache.writeFile(newInput);
	}

	/**
	 * Joins each array's keys into a single string and compares the results, so order and count
	 * both matter but values are ignored.
	 */
	private static boolean hasSameKeys(BoolPreference[] x,BoolPreference[] y)
	{
		StringBuilder sb1 = new StringBuilder();
		for(BoolPreference p:x)
		{
			sb1.append(p.key);
		}

		StringBuilder sb2 = new StringBuilder();
		for(BoolPreference p:y)
		{
			sb2.append(p.key);
		}
		return sb1.toString().equals(sb2.toString());
	}

	public static SettingGroup getSmsSettings()
	{
		if(smsSettings==null)
			loadSettings();
		return smsSettings;
	}

	private static SettingGroup createDefaultSmsSettings()
	{
		SettingGroup settings = new SettingGroup();
		settings.title ="";
		settings.settingKey="SMS_SETTINGS";
		settings.items = createDefaultSettings();
		return settings;
	}

	/**
	 * Builds new objects with localized labels on every call. Their order is the order that
	 * hasSameKeys checks, so reordering or adding entries resets stored SMS settings at the next
	 * load.
	 */
	private static BoolPreference[] createDefaultSettings()
	{
		BoolPreference[] settings = new BoolPreference[]{
			new BoolPreference("MAKE_YOUTUBE_DEFAULT_PLAYER", LauncherUtils.getStringWithLanguage(R.string.MakeYoutubeDefaultPlayer),"",true),
			new BoolPreference("SHOULD_CONFIRM_BEFORE_SENDING_MESSAGE", LauncherUtils.getStringWithLanguage(R.string.confirmForSendingMsg),
				LauncherUtils.getStringWithLanguage(R.string.confirmForSendingMsgDesc),true),
			new BoolPreference("DISABLE_HINDI_KEYBOARD",LauncherUtils.getStringWithLanguage(R.string.disable_hindi),"",true),
			new BoolPreference("SHOULD_I_CHOOSE", LauncherUtils.getStringWithLanguage(R.string.disable_shall_i_choose),"",false),
			new BoolPreference("DISABLE_SPEAKER_ICON",LauncherUtils.getStringWithLanguage(R.string.disable_speaker_icon),"",false),
			new BoolPreference("ALWAYS_SHOW_WEATHER_DETAILS",LauncherUtils.getStringWithLanguage(R.string.always_display_weather_details),"",true),
			new BoolPreference("DISABLE_TAGGED_APPS",LauncherUtils.getStringWithLanguage(R.string.DISABLE_TAGGED_APPS),"",false),
			new BoolPreference("USE_AS_A_ASSISTANT_ONLY",LauncherUtils.getStringWithLanguage(R.string.USE_AS_A_ASSISTANT_ONLY),"",false),
			new BoolPreference("SHOW_ADDED_SKILLS_WITH_TAGGED_APPS",LauncherUtils.getStringWithLanguage(R.string.SHOW_ADDED_SKILLS_WITH_TAGGED_APPS),"",true),
			new BoolPreference("HIDE_APP_LABEL",LauncherUtils.getStringWithLanguage(R.string.HIDE_APP_LABEL),"",false),
			new BoolPreference("ENABLE_DARK_COLOR",LauncherUtils.getStringWithLanguage(R.string.enable_dark_color),"",false),
			new BoolPreference("LAUNCH_APPLICATION_USING_SKILLS_ONLY",LauncherUtils.getStringWithLanguage(R.string.launch_application_using_skills_only),"",false),
			new BoolPreference("HIDE_TIME",LauncherUtils.getStringWithLanguage(R.string.hide_time),"",false),
			new BoolPreference("HIDE_BOTTOM_PANELS",LauncherUtils.getStringWithLanguage(R.string.hide_bottom_panels),"",false),
			new BoolPreference("ENABLE_VOICE_RESPONSE",LauncherUtils.getStringWithLanguage(R.string.enable_voice_Response),"",true),
		};
		return settings;
	}
}
