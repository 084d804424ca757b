/*
 * Keeps one process-wide map from an action text to its alias; the first alias stored for a text
 * is kept and later ones are ignored.
 */
package com.solrivan.interactivelauncher.chatform;

import android.util.ArrayMap;

public class SkillAliases {
    static private ArrayMap<String, String> aliases = new ArrayMap<String, String>();

    static public String getAlias(String original) {
        return aliases.get(original);
    }

    static public void putAlias(String original, String alias) {
        if (aliases.get(original) == null) {
            aliases.put(original, alias);
        }
    }
}
