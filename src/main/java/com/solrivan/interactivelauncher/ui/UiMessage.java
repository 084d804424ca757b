/*
 * Pairs a UI method name in text with its arguments in extras for UiMessenger's queue.
 */
package com.solrivan.interactivelauncher.ui;

import android.os.Bundle;

public class UiMessage {
    public String text;
    public Bundle extras;

    public UiMessage(String text, Bundle extras) {
        this.text = text;
        this.extras = extras;
    }
}
