/*
 * Receives the home and recent-apps events that HomeWatcher reports.
 */
package com.solrivan.interactivelauncher.listener;

public interface HomeListener {
    void onHome();
    void onRecentApps();
}
