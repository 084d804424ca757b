/*
 * One learned key/value pair with its word type, use count and millisecond timestamps.
 */
package com.solrivan.interactivelauncher.ilml.Learning;

public class LearningStoreItem {
    public String value;
    public short wordType;
    public String key;
    public int frequency;

    public long dateCreated;
    public long dateUpdated;
}
