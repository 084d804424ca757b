/*
 * Reacts to home and recent-apps presses, reports whether it is enabled, and can cancel.
 */
package com.solrivan.interactivelauncher.listener;

public interface SkillListener {
    void onHomePressed();
    void onRecentAppsPressed();
    boolean isEnabled();
    void cancel();
}
