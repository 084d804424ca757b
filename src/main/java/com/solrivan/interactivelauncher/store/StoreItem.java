/*
 * Holds one launcher store entry: its names, icon, package and activity, type code and rating.
 * fileName derives a readable name from referencedStoreKey and caches it in displayName, so later
 * calls return the cached value. filePath only decodes "%20" to spaces. Being transient, icon is
 * skipped by Gson serialization.
 */
package com.solrivan.interactivelauncher.store;

import android.graphics.Bitmap;

import com.solrivan.interactivelauncher.transliteration.Transliterator;

public class StoreItem {

    public transient Bitmap icon;
    public String displayName;
    public String id;
    public String name;

    public String extraNames;
    public String mobileNumber;
    public CharSequence packageName;
    public String activityName;
    public boolean isImgSet = false;
    public short storeItemType;
    public int rating;

    /**
     * For example "music/My%20Song2.mp3" becomes "my%20song2.mp3", then "my song2.mp3", then "my
     * song2", then "my song" before transliteration; with no "." the cut throws and is skipped.
     */
    public String fileName() {
        if (displayName != null) {
            return displayName;
        }
        String s = this.referencedStoreKey;
        if (s.contains("/")) {
            s = s.substring(s.lastIndexOf("/") + 1, s.length());
        }
        s = s.toLowerCase();
        try {
            s = s.replaceAll("%20", " ");
            s = s.substring(0, s.lastIndexOf("."));
        } catch (Exception e) {

        }
        s = s.replaceAll("[0-9.]", "").trim();
        this.displayName = s;
        this.displayName = Transliterator.transliterate(this.displayName);
        return this.displayName;
    }

    public String filePath() {
        return this.referencedStoreKey.replaceAll("%20", " ");
    }

    public String referencedStoreKey;

}
