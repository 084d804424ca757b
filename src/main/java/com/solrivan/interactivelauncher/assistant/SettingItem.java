/*
 * Mutable holder for one setting's key, label, summary and string value.
 */
package com.solrivan.interactivelauncher.assistant;

public class SettingItem {
    public String key, summary, label;
    public String value;

}
