/*
 * Three named states; SuggestionStateHolder stores the current one.
 */
package com.solrivan.interactivelauncher.ilml.WordSuggestor;

public enum SuggestionMode {
    ChoosingFromMultiple,
    PickingCorrectValue,
    CorrectingValue,
}
