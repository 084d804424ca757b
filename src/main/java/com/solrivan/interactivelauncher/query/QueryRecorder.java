package com.solrivan.interactivelauncher.query;

import com.solrivan.interactivelauncher.App;

/**
 * The query is logged exactly as typed, and this method never limits how often it runs.
 */
public class QueryRecorder {

    /**
     * Logs a typed search query; the caller rate-limits it.
     */
    public static void record(String query) {
        App.logInfo("search query: " + query);
    }
}
