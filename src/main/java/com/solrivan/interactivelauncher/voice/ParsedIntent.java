/*
 * Gson-mapped fields of a parsed voice command; MusicPlayer reads type (36 means video), name, by
 * and application.
 */
package com.solrivan.interactivelauncher.voice;

import com.google.gson.annotations.SerializedName;

public class ParsedIntent {
    @SerializedName("type")
    public short type;

    @SerializedName("name")
    public String name = "";

    @SerializedName("adverb")
    public String adverb = "";

    @SerializedName("by")
    public String by = "";

    @SerializedName("application")
    public String application;

    @SerializedName("of")
    public String of = "";
}
