/*
 * Gson model of the remote configuration JSON, with each field mapped by SerializedName.
 * ConfigManager parses it from the network or the file cache and serialises it back to that cache.
 */
package com.solrivan.interactivelauncher.config;

import com.google.gson.annotations.SerializedName;

public class RemoteConfig {
    @SerializedName("currentAppVersion")
    public int currentAppVersion;

    @SerializedName("encryptKey")
    public String encryptKey;

    @SerializedName("enableOnlineMusicSearch")
    public boolean enableOnlineMusicSearch = false;

    @SerializedName("enableWordSearch")
    public boolean enableWordSearch = false;

    @SerializedName("songSearchUrl")
    public String songSearchUrl;

    /**
     * The JSON key uses the capitalised spelling "wordSearchURL", unlike the field name.
     */
    @SerializedName("wordSearchURL")
    public String wordSearchUrl;

    @SerializedName("lastTimeUpdated")
    public long lastTimeUpdated;

    @SerializedName("proDownloadUrl")
    public String proDownloadUrl;

    /**
     * The field apiUrl maps to the JSON key "api".
     */
    @SerializedName("api")
    public String apiUrl;

    @SerializedName("notificationUrl")
    public String notificationUrl;
}
