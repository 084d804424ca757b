/*
 * Selects which stack id LaunchOptions.createOptions requests.
 */
package com.solrivan.interactivelauncher.android;

public enum LaunchType {
    APPLICATION,
    GAME,
    FREEFORM_HACK,
    CONTEXT_MENU
}
