/*
 * Base callback whose onEvent ignores its item unless a subclass overrides it.
 */
package com.solrivan.interactivelauncher.listener;

public class ItemCallback {
    public void onEvent(Object item) {
    }
}
