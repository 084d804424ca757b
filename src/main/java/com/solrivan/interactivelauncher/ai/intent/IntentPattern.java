/*
 * Pairs word ids with an intent; classify uses it for both input and stored patterns.
 */
package com.solrivan.interactivelauncher.ai.intent;

import java.util.List;

public class IntentPattern {
    public List<Short> keywords;
    public IntentKind intent;
}
