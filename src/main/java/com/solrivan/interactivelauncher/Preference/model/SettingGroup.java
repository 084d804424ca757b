/*
 * Gson-mapped group of boolean preference items, shown under a title and tied to one setting key.
 */
package com.solrivan.interactivelauncher.Preference.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SettingGroup {
    @SerializedName("title")
    public String title;

    @SerializedName("settingKey")
    public String settingKey;

    @SerializedName("items")
    public BoolPreference[] items;

    /**
     * An icon name absent from the JSON keeps "default", because Gson builds the object through
     * its implicit constructor.
     */
    @SerializedName("iconName")
    public String iconName = "default";
}
