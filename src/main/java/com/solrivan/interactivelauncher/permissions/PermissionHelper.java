/*
 * Maps short permission names such as "CALL_PHONE" to Android manifest permission strings and uses
 * them to check or request runtime permissions, returning a PermissionStatus. The check methods
 * stop at the first ungranted permission; the request methods gather ungranted ones on API 23 and
 * above and request them either through UiMessenger or directly on a given Activity, with the
 * overlay permission reported separately. It also stores true-only boolean flags in a shared
 * preferences file.
 */
package com.solrivan.interactivelauncher.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.ArrayMap;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.ui.UiMessenger;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
	/**
	 * Predefined groups of short names, passed to the check and request methods and translated
	 * through toAndroidPermission.
	 */
	public static String[] callPermissions = { "CALL_PHONE", "READ_CONTACTS",  "MODIFY_AUDIO_SETTINGS"};
	public static String[] storagePermissions = {"READ_EXTERNAL_STORAGE"};
	public static String[] contactsPermissions = {"READ_CONTACTS"};
	/**
	 * Short name to manifest permission string; built on the first lookup by toAndroidPermission.
	 */
	static ArrayMap<String, String> permissionMap;
	/**
	 * check whether specified permissions are granted
	 */
	public static PermissionStatus checkPermissions(String[] androidPermissionIdentifiers) {
		// Returns failed at the first identifier whose mapped permission is not granted, and
		// Granted for an empty array; the check runs against the application context.
		for(String item : androidPermissionIdentifiers) {
		   if(App.appContext.checkSelfPermission(toAndroidPermission(item)) != PackageManager.PERMISSION_GRANTED) {
			   return PermissionStatus.failed;
		   }
		}
		return PermissionStatus.Granted;
	}
	
	/**
	 * Same loop as checkPermissions, but checked against the caller's context.
	 */
	public static PermissionStatus checkPermissionsWithContext(String[] androidPermissionIdentifiers, Context context) {
		for(String item : androidPermissionIdentifiers) {
		   if(context.checkSelfPermission(toAndroidPermission(item)) != PackageManager.PERMISSION_GRANTED) {
			   return PermissionStatus.failed;
		   }
		}
		return PermissionStatus.Granted;
	}
	
	/**
	 * Requesting permissions
	 * @param androidPermissionIdentifiers permission keys
	 * @param context context
	 * @param requestCode - request code to register
	 */
	public static PermissionStatus requestPermissions(String[] androidPermissionIdentifiers, Context context, int requestCode) {
		// Collects only permissions that are still missing; a null identifier array means nothing
		// to request and gives Granted.
		List<String> permsToRequest = new ArrayList<String>();		
		if(androidPermissionIdentifiers != null) {
			for(int i = 0; i < androidPermissionIdentifiers.length; i++) {
				String permission = toAndroidPermission(androidPermissionIdentifiers[i]);
				// Below API 23 this condition is false for every entry, so the list stays empty
				// and the method reports Granted without checking.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					// The overlay permission does not go through the runtime dialog: if drawing
					// over other apps is not allowed, the method returns NeedOverlayPermission at
					// once and drops any entries gathered so far.
					if(androidPermissionIdentifiers[i].equals("SYSTEM_ALERT_WINDOW")){
						if(!Settings.canDrawOverlays(App.appContext)){
						return PermissionStatus.NeedOverlayPermission;
						}
					}
					else{
					permsToRequest.add(permission);
					}
				}
			}
		}
		if(permsToRequest.size()>0){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The dialog is raised via UiMessenger, so Requested only means the request was
				// sent; the grant result arrives later under requestCode.
				UiMessenger.requestPermission(permsToRequest.toArray(new String[permsToRequest.size()]), requestCode);
			}
			return PermissionStatus.Requested;
		}else{
			return PermissionStatus.Granted;
		}
	}
	
	/**
	 * Same logic as requestPermissions, except the dialog is started on the given Activity instead
	 * of through UiMessenger.
	 */
	public static PermissionStatus requestPermissionsWithActivity(String[] androidPermissionIdentifiers, Context context, int requestCode, Activity activity) {
		List<String> permsToRequest = new ArrayList<String>();		
		if(androidPermissionIdentifiers != null) {
			for(int i = 0; i < androidPermissionIdentifiers.length; i++) {
				String permission = toAndroidPermission(androidPermissionIdentifiers[i]);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					if(androidPermissionIdentifiers[i].equals("SYSTEM_ALERT_WINDOW")){
						if(!Settings.canDrawOverlays(App.appContext)){
						return PermissionStatus.NeedOverlayPermission;
						}
					}
					else{
					permsToRequest.add(permission);
					}
				}
			}
		}
		if(permsToRequest.size()>0){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				activity.requestPermissions(permsToRequest.toArray(new String[permsToRequest.size()]), requestCode);
			}
			return PermissionStatus.Requested;
		}else{
			return PermissionStatus.Granted;
		}
	}
	
	public static String toAndroidPermission(String identifier) {
		if(permissionMap == null) {
			initPermissionMap();
		}
		// An identifier absent from the map yields null.
		return permissionMap.get(identifier);
	}
	
	private static void initPermissionMap() {
		permissionMap = new ArrayMap<String, String>();
		permissionMap.put("READ_CALENDAR", Manifest.permission.READ_CALENDAR);
		permissionMap.put("READ_CONTACTS",Manifest.permission.READ_CONTACTS);
		permissionMap.put("WRITE_CONTACTS",Manifest.permission.WRITE_CONTACTS);
		permissionMap.put("READ_LOGS",Manifest.permission.READ_LOGS);
		permissionMap.put("READ_PHONE_NUMBERS",Manifest.permission.READ_PHONE_NUMBERS);
		permissionMap.put("CALL_PHONE",Manifest.permission.CALL_PHONE);
		permissionMap.put("SET_ALARM",Manifest.permission.SET_ALARM);
		permissionMap.put("WAKE_LOCK",Manifest.permission.WAKE_LOCK);
		permissionMap.put("BLUETOOTH",Manifest.permission.BLUETOOTH);
		permissionMap.put("BLUETOOTH_ADMIN",Manifest.permission.BLUETOOTH_ADMIN
			);
		permissionMap.put("CHANGE_WIFI_STATE",Manifest.permission.CHANGE_WIFI_STATE
			);
		permissionMap.put("ACCESS_WIFI_STATE",Manifest.permission.ACCESS_WIFI_STATE);
		permissionMap.put("ACCESS_NETWORK_STATE",Manifest.permission.ACCESS_NETWORK_STATE);
		permissionMap.put("RECORD_AUDIO",Manifest.permission.RECORD_AUDIO);
		permissionMap.put("CAMERA",Manifest.permission.CAMERA);
		// FLASHLIGHT uses a literal string rather than a Manifest constant.
		permissionMap.put("FLASHLIGHT","android.permission.FLASHLIGHT");
        permissionMap.put("READ_EXTERNAL_STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionMap.put("INTERNET", Manifest.permission.INTERNET);
        permissionMap.put("MODIFY_AUDIO_SETTINGS", Manifest.permission.MODIFY_AUDIO_SETTINGS);
        permissionMap.put("VIBRATE", Manifest.permission.VIBRATE);
        permissionMap.put("ACCESS_FINE_LOCATION", Manifest.permission.ACCESS_FINE_LOCATION);
        permissionMap.put("SYSTEM_ALERT_WINDOW", Manifest.permission.SYSTEM_ALERT_WINDOW);
	}
	
	public static boolean readFlag(Context appCtx ,String key) {
		// Flags live in the private GENERIC_PREFERENCES file; an unset key reads as false.
		SharedPreferences preference = appCtx.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
		return preference.getBoolean(key, false);
	}
	
	public static void writeFlag(Context appCtx, String key) {
		// Only ever writes true, and commit stores it synchronously before returning.
		SharedPreferences.Editor editor = appCtx.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, true);
		editor.commit();
	}
	
	
}
