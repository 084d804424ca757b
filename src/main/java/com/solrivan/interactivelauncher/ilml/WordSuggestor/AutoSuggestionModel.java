/*
 * Plain data for one suggestion: the typed text, the value it leads to, its word type and its use
 * count. The two-argument constructor leaves the value null and the count at zero.
 */
package com.solrivan.interactivelauncher.ilml.WordSuggestor;

public class AutoSuggestionModel {

    public String text;
    public String matchingValue;
    public short wordType;
    public int frequency;

    public AutoSuggestionModel() {

    }

    public AutoSuggestionModel(String key, String value, short wordType, int frequency) {
        this.text = key;
        this.matchingValue = value;
        this.wordType = wordType;
        this.frequency = frequency;
    }

    public AutoSuggestionModel(String key, short wordType) {
        this.text = key;
        this.wordType = wordType;
    }
}
