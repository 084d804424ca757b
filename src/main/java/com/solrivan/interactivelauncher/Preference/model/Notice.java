/*
 * Gson-mapped notice record holding a type code, message text and creation timestamp. The empty
 * constructor gives Gson a way to build instances, and the other one is for code.
 */
package com.solrivan.interactivelauncher.Preference.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Notice {
    @SerializedName("createdDate")
    public long createdDate;

    @SerializedName("message")
    public String message;

    @SerializedName("type")
    public int type;

    @SuppressWarnings("unused")
    public Notice() {
    }

    /**
     * The arguments come in a different order from the fields: type, then message, then timestamp.
     */
    public Notice(int type, String message, long createdDate) {
        this.createdDate = createdDate;
        this.message = message;
        this.type = type;
    }
}
