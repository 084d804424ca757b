package com.solrivan.interactivelauncher.ai.chat;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * CommandCache — static in-memory caches of command data. Provides helpers
 * for retrieving arguments from queued entries, storing aliases, and
 * resetting the command buffer.
 */
public class CommandCache {

    /**
     * Null until resetCommands() runs; extractArgument, findByType and addCommand all treat null
     * as an empty queue, and addCommand then drops the pair.
     */
    public static List<TaggedPair<String, String>> commands;
    public static ArrayMap<String, String> aliases;
    public static ArrayMap<String, String> responses = new ArrayMap<>();
    public static Pair<Integer, Integer> limits = new Pair<>(0, 500);
    /**
     * Holds at most 10 entries after any remember() call; trimming replaces the whole map.
     */
    private static ArrayMap<String, String> recent = new ArrayMap<>();

    /**
     * Returns the value stored for {@code key} in the rolling buffer and
     * removes it. Returns {@code null} when no value is stored.
     */
    public static String consume(String key) {
        // The entry is removed only when its value is non-null, so a key stored with a null value
        // stays in the buffer.
        String pending = recent.get(key);
        if (pending != null) recent.remove(key);
        return pending;
    }

    /**
     * Returns the queued value of the first token that has one. When
     * {@code removeKeyword} is true, only the leading match found by the text
     * helper is returned and the rest of the value is queued as a "string"
     * entry. Filler words ("for", "with", "to", etc.) are stripped from the
     * result when it starts with one of them.
     */
    public static String extractArgument(String[] tokens, boolean removeKeyword) {
        String withoutKeyword = "";
        String keyword = "";
        for (String t : tokens) {
            // A null queue makes every token miss, so the result is "" rather than an exception.
            if (commands == null) continue;
            for (TaggedPair<String, String> tp : commands) {
                if (tp.key == null || !tp.key.equals(t)) continue;
                if (TextUtils.isEmpty(tp.value)) continue;
                if (removeKeyword) {
                    String s = VoiceCommandTextHelper.matchFirstResult(tp.value);
                    // With an empty match this strips only a leading-space pattern " ", so the
                    // whole value is queued again as the remainder.
                    withoutKeyword = tp.value.replace(s + " ", "");
                    // An empty match leaves keyword unchanged, so the search goes on to the next
                    // token.
                    keyword = TextUtils.isEmpty(s) ? keyword : s;
                } else {
                    keyword = tp.value;
                }
                // Only the first entry whose key matches the token is used for that token.
                break;
            }
            if (!TextUtils.isEmpty(keyword)) break;
        }
        if (!TextUtils.isEmpty(withoutKeyword)) {
            // The remainder is queued after the loop, so it is never matched during this same
            // call.
            commands.add(new TaggedPair<>("string", withoutKeyword));
        }
        // Strip filler words
        String[] fillers = new String[]{"for", "with", "saying", "to", "at", "telling"};
        for (String filler : fillers) {
            // This is a prefix test, so "together" also matches "to"; replace() then removes every
            // "to " in the string, not only the leading one.
            if (keyword.startsWith(filler)) {
                keyword = keyword.replace(filler + " ", "");
            }
        }
        return keyword;
    }

    /** Returns the queued entries of the given type that have no key. */
    public static List<TaggedPair> findByType(Short type) {
        List<TaggedPair> result = new ArrayList<>();
        if (commands == null) return result;
        for (TaggedPair tp : commands) {
            if (tp.type != null && tp.type.equals(type) && tp.key == null) result.add(tp);
        }
        return result;
    }

    public static void resetCommands() {
        commands = new ArrayList<>();
    }

    public static void addCommand(TaggedPair<String, String> pair) {
        // Type 12 values are reduced to the helper's first match before queueing; a null type
        // throws here.
        if (pair.type.shortValue() == 12) {
            pair.value = VoiceCommandTextHelper.matchFirstResult(pair.value);
        }
        if (commands != null) commands.add(pair);
    }

    public static void putAlias(String key, String value) {
        // A self-alias is ignored, and an existing alias for the key is never overwritten.
        if (key.equals(value)) return;
        if (aliases == null) aliases = new ArrayMap<>();
        if (aliases.get(key) == null) aliases.put(key, value);
    }

    /**
     * Adds a (key, value) pair to the rolling buffer used by
     * {@link #consume(String)}. Once it holds more than 10 entries, only the
     * last few in iteration order and the newly added pair are kept.
     */
    public static void remember(String key, String value) {
        recent.put(key, value);
        if (recent.size() > 10) {
            int i = 0;
            ArrayMap<String, String> trimmed = new ArrayMap<>();
            for (ArrayMap.Entry<String, String> en : recent.entrySet()) {
                // With 11 entries, indices 7 through 10 pass (i > 6), so four entries survive, not
                // five.
                if (i > recent.size() - 5) trimmed.put(en.getKey(), en.getValue());
                i++;
            }
            trimmed.put(key, value);
            recent = trimmed;
        }
    }
}
