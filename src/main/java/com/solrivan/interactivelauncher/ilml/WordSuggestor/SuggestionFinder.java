/*
 * Ranks store items of one word type by how closely their names match a typed key. Each item's
 * name and comma-separated extraNames are scored against the key with StringSimilarity, trying
 * whole names first and then their space-separated words. The first score above 0.5 represents the
 * item, and the eight best-scoring items are returned keyed by referencedStoreKey.
 */
package com.solrivan.interactivelauncher.ilml.WordSuggestor;

import android.util.ArrayMap;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.util.StringSimilarity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SuggestionFinder {

    public ArrayMap<String, StoreItem> findSuggestions(String key, Short wordType) {
        List<TaggedPair<Double, StoreItem>> itemsToSort = new ArrayList<>();
        Map<String, StoreItem> items = App.actionManager.searchMap(wordType, null);

        // Each item is added at most once: the first name or word scoring above 0.5 supplies its
        // score, even if a later name would score higher.
        for (Map.Entry<String, StoreItem> storeEntry : items.entrySet()) {
            String potentialNames = storeEntry.getValue().name;
            if (storeEntry.getValue().extraNames != null) {
                potentialNames = potentialNames + "," + storeEntry.getValue().extraNames;
            }

            for (String name : potentialNames.split(",")) {
                double distance = StringSimilarity.similarity(name, key);
                if (distance > .5) {
                    itemsToSort.add(new TaggedPair<>(distance, storeEntry.getValue()));
                    break;
                } else {
                    // Used only when the whole name scores 0.5 or less; for example, a name "Photo
                    // Editor" then tries "Photo" and "Editor" in turn.
                    boolean foundPartially = false;
                    for (String partialName : name.split(" ")) {
                        distance = StringSimilarity.similarity(partialName, key);
                        if (distance > .5) {
                            itemsToSort.add(new TaggedPair<>(distance, storeEntry.getValue()));
                            foundPartially = true;
                            break;
                        }
                    }
                    if (foundPartially) {
                        break;
                    }
                }
            }
        }

        Collections.sort(itemsToSort, new Comparator<TaggedPair<Double, StoreItem>>() {
            @Override
            public int compare(TaggedPair<Double, StoreItem> lhs, TaggedPair<Double, StoreItem> rhs) {
                // Sorts by descending score, so the best matches come first.
                return lhs.key > rhs.key ? -1 : lhs.key < rhs.key ? 1 : 0;
            }
        });

        ArrayMap<String, StoreItem> out = new ArrayMap<>();

        // At most eight items are taken. Items sharing a referencedStoreKey overwrite each other,
        // so fewer entries can result, and ArrayMap orders entries by key hash rather than by
        // score.
        for (int i = 0; i < 8 && i < itemsToSort.size(); i++) {
            TaggedPair<Double, StoreItem> doubleStoreItemTaggedPair = itemsToSort.get(i);
            out.put(doubleStoreItemTaggedPair.value.referencedStoreKey, doubleStoreItemTaggedPair.value);
        }

        return out;
    }

}
