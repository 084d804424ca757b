/*
 * Holds one on/off setting (its key, title, description and current value), which Gson maps to and
 * from JSON fields of the same names.
 */
package com.solrivan.interactivelauncher.Preference.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class BoolPreference {
    @SerializedName("key")
    public String key;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("value")
    public boolean value;

    /**
     * Gson can build the object through this empty constructor and then fill its fields; a field
     * absent from the JSON keeps its default, false or null.
     */
    @SuppressWarnings("unused")
    public BoolPreference() {
    }

    public BoolPreference(String key, String title, String description, boolean value) {
        this.key = key;
        this.title = title;
        this.description = description;
        this.value = value;
    }
}
