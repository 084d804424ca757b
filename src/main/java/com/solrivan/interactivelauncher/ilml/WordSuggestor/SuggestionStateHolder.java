/*
 * Mutable holder for one SuggestionMode, which is null until it is assigned.
 */
package com.solrivan.interactivelauncher.ilml.WordSuggestor;

public class SuggestionStateHolder {
    public SuggestionMode state;
}
