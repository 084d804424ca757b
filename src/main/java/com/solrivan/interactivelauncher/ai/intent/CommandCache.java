/*
 * Holds one shared cache of token lists and string values keyed by string, created on the first
 * getInstance call. Only the pending-token map is reached through getTokens and putTokens under
 * the instance lock; callers use the two public maps directly, and clearAll empties all three
 * without taking that lock.
 */
package com.solrivan.interactivelauncher.ai.intent;

import android.util.ArrayMap;

import java.util.List;

public class CommandCache {
    private static CommandCache instance;

    public ArrayMap<String, List<Token>> tokensByKey;
    public ArrayMap<String, String> valuesByKey;
    private ArrayMap<String, List<Token>> pendingTokens;

    private CommandCache() {
        tokensByKey = new ArrayMap<>();
        valuesByKey = new ArrayMap<>();
        pendingTokens = new ArrayMap<>();
    }

    public static CommandCache getInstance() {
        if (instance == null) instance = new CommandCache();
        return instance;
    }

    public List<Token> getTokens(String key) {
        synchronized (this) {
            return pendingTokens.get(key);
        }
    }

    public List<Token> putTokens(String key, List<Token> tokens) {
        synchronized (this) {
            return pendingTokens.put(key, tokens);
        }
    }

    public void clearAll() {
        valuesByKey.clear();
        tokensByKey.clear();
        pendingTokens.clear();
    }

}
