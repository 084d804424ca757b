/*
 * Outcomes reported by the permission helper's check and request methods.
 */
package com.solrivan.interactivelauncher.permissions;

public enum PermissionStatus {
	Granted, Requested, failed, NotRequired, NeedOverlayPermission
}
