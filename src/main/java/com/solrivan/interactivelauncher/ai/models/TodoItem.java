/*
 * Holds one to-do or reminder entry as mapped by Gson, whose SerializedName annotations set each
 * JSON key equal to its field name. Keys missing from the JSON leave the Java defaults: null, 0 or
 * false.
 */
package com.solrivan.interactivelauncher.ai.models;

import com.google.gson.annotations.SerializedName;

public class TodoItem {
    @SerializedName("id")
    public String id;

    @SerializedName("createdDate")
    public long createdDate;

    @SerializedName("title")
    public String title;

    @SerializedName("message")
    public String message;

    @SerializedName("reminderDate")
    public long reminderDate;

    @SerializedName("time")
    public long time;

    @SerializedName("isList")
    public boolean isList;

    @SerializedName("isRepeated")
    public boolean isRepeated;

    @SerializedName("isReminder")
    public boolean isReminder;

    @SerializedName("done")
    public boolean done;
}
