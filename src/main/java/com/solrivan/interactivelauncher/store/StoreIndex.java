/*
 * Holds launcher entries in a key-to-item map, a separate map for type 6 entries, and a list of
 * types that unfiltered searches may return. search calls searchItems and retries after
 * exceptions. searchItems returns the item stored under the exact pattern key if there is one;
 * otherwise items whose key, display name or an extra name starts with the pattern come before
 * items that only contain it, each group sorted by descending rating. An empty pattern goes to
 * defaultResults, which lists items of the requested types by rating. Items arrive through
 * setItems, addItem or loadJson and leave through removeItem.
 */
package com.solrivan.interactivelauncher.store;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.transliteration.Transliterator;
import com.solrivan.interactivelauncher.transliteration.Transliterator2;
import com.solrivan.interactivelauncher.util.GsonParser;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StoreIndex {
    /**
     * Type 6 entries, kept apart from items and consulted only when the search type or the filter
     * asks for type 6.
     */
    private ArrayMap<String,StoreItem> specialItems;
    /**
     * Consecutive failed searches; reset by any success and again after the fallback.
     */
    int failureCount;
    private ArrayMap<String,StoreItem> items;
    /**
     * Types a searchType of 0 may return; starts as types 2 and 1 only, and setTypes replaces the
     * whole list.
     */
    private List<Short> typeFilter = new ArrayList<Short>() {{
        add((short) 2);
        add((short) 1);
    }};
    /**
     * Only findByKeyPart takes this lock, on its write side.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    StoreIndex() {
        failureCount = 0;
        items = new ArrayMap<>();
    }

    /**
     * Later items with the same referencedStoreKey replace earlier ones.
     */
    public static ArrayMap<String, StoreItem> indexByKey(List<StoreItem> items) {
        ArrayMap<String, StoreItem> map = new ArrayMap<>();
        for (StoreItem item : items) {
            map.put(item.referencedStoreKey, item);
        }
        return map;
    }

    /**
     * Linear scan for the first item whose referencedStoreKey equals the key, or null.
     */
    public static StoreItem findByKey(List<StoreItem> storeItems, String key) {
        for (StoreItem storeItem : storeItems) {
            if (storeItem.referencedStoreKey.equals(key))
                return storeItem;
        }
        return null;
    }

    public static List<StoreItem> valuesOf(ArrayMap<String, StoreItem> mapItems){
        List<StoreItem> items=new ArrayList<>();
        for(Map.Entry<String, StoreItem> entry:mapItems.entrySet()){
            items.add(entry.getValue());
        }
        return items;
    }
    private List<StoreItem> searchItems(String pattern, short searchType, boolean withShuffle) {
        // A pattern holding both a space and a comma has its spaces turned into underscores, as
        // addItem does with keys, e.g. "a b,c" becomes "a_b,c".
        if (pattern != null && pattern.contains(" ") && pattern.contains(",")) {
            pattern = pattern.replaceAll(" ", "_");
            if (pattern.startsWith(" ") || pattern.endsWith(" ")) {
                pattern = pattern.trim();
            }
        }
        ArrayList<StoreItem> exactmatches = new ArrayList<>();
        ArrayList<StoreItem> prefixmatches = new ArrayList<>();

        // The most-used action phrase counts as an empty query, so it lists the default results.
        if (Utterance.mostUsedAction.equals(pattern))
            pattern = "";

        // If pattern is empty, then return the default items of given type
        if (TextUtils.isEmpty(pattern))
            return defaultResults(searchType);
        List<StoreItem> results = new ArrayList<>();
        // first check if the map contains a key which matches the entire
        // query once
        StoreItem value = items.get(pattern);

        // items of type 6 are kept in specialItems
        if ((searchType == 6 || searchType == 0)
                && (value == null && specialItems != null && typeFilter.contains((short) 6)
                || 6 == searchType))
            value = specialItems.get(pattern);
        // An exact key hit is returned alone, skipping all ranking. For searchType 0 the special
        // map is asked only when no regular item has the key, the special map exists and the
        // filter holds 6; for searchType 6 it is always asked.
        if (value != null) {
            results.add(value);
            return results;
        }

        // a search type of 0 covers every type in the filter,
        // any other search type only items of that type
        if (searchType == 2 || searchType == 1
                || typeFilter.contains((short) 2)
                || typeFilter.contains((short) 1)) {
            // The scan runs when the search type is 1 or 2 or the filter holds either. With
            // searchType 0 the filter decides for each item; otherwise only items of exactly that
            // type count. A prefix hit skips the containment test, so no item lands in both lists.
            for (Map.Entry<String, StoreItem> entries : items.entrySet()) {
                value = entries.getValue();

                if (searchType == 0) {
                    if (typeFilter.contains(value.storeItemType)) {
                        // first check if pattern is a prefix of the key,
                        // display name or one of the extra names
                        if (startsWithText(value, pattern)) {
                            prefixmatches.add(value);
                            continue;
                        }
                        // if pattern is contained in any of below, matching condition is met
                        // for this item. Add it to candidate list
                        if (matchesAnywhere(value, pattern))
                            exactmatches.add(value);
                    }
                } else {
                    if (value.storeItemType != searchType)
                        continue;
                    if (pattern == null || startsWithText(value, pattern)) {
                        prefixmatches.add(value);
                        continue;
                    }
                    // check if pattern is contained in key or display names of items
                    if (matchesAnywhere(value, pattern))
                        exactmatches.add(value);
                }
            }
        }
        // Prefix matches are sorted by rating, highest first; equal ratings keep map order because
        // the sort is stable.
        if (prefixmatches.size() > 0) {
            Collections.sort(prefixmatches, new Comparator<StoreItem>() {
                @Override
                public int compare(StoreItem lhs, StoreItem rhs) {
                    return compareByRating(lhs, rhs);
                }

                private int compareByRating(StoreItem lhs, StoreItem rhs) {
                    if (lhs.rating > rhs.rating)
                        return -1;
                    else if (lhs.rating < rhs.rating)
                        return 1;
                    else
                        return 0;
                }
            });
        }
        // Special items join the same lists. A key equal to the pattern or a file name starting
        // with it counts as a prefix match, a file name containing it as a containment match, and
        // a key merely containing it also as a prefix match. They are added after the sort above,
        // so they follow the rated prefix matches unsorted.
        if ((searchType == 6 || searchType == 0)
                && typeFilter.contains((short) 6) || 6 == searchType)
            if (specialItems != null) {
                // pick entries from special items that match key or file name
                if (pattern != null)
                    for (Map.Entry<String, StoreItem> entry : specialItems
                            .entrySet()) {
                        StoreItem item = entry.getValue();
                        String fileName = item.fileName();
                        if (item.referencedStoreKey.equals(pattern)
                                || fileName.startsWith(pattern)) {
                            prefixmatches.add(entry.getValue());
                        } else if (fileName.contains(pattern))
                            exactmatches.add(entry.getValue());
                        else if (item.referencedStoreKey.contains(pattern))
                            prefixmatches.add(entry.getValue());
                    }
            }
        // Final order is all prefix matches, then all containment matches. Example: "mail" (rating
        // 5) and "maps" (rating 2) match pattern "ma" by prefix and "gmail" only by containment,
        // giving mail, maps, gmail.
        results.addAll(prefixmatches);

        if (exactmatches.size() > 0) {
            Collections.sort(exactmatches, new Comparator<StoreItem>() {
                @Override
                public int compare(StoreItem lhs, StoreItem rhs) {
                    return compareByRating(lhs, rhs);
                }

                private int compareByRating(StoreItem lhs, StoreItem rhs) {
                    return Integer.compare(rhs.rating, lhs.rating);
                }
            });
        }
        results.addAll(exactmatches);
        return results;
    }
    /**
     * Plain substring test on the key, the display name, or the whole comma-joined extraNames
     * string, so a pattern can match across a comma.
     */
    public static boolean matchesAnywhere(StoreItem storeItem,String pattern){
        if (storeItem.referencedStoreKey.contains(pattern))
            return true;
        else if (storeItem.displayName != null
                && storeItem.displayName
                .contains(pattern))
            return true;
        else if (storeItem.extraNames != null
                && storeItem.extraNames.contains(pattern))
            return true;
        return false;
    }
    /**
     * Lists items when there is no pattern. With searchType 0 it takes type 1 and type 2 items the
     * filter allows; otherwise only items whose type equals a search type of 1 or 2. Type 2 and
     * type 6 items are each capped at the 100 best-rated when searchType is 0.
     */
    private List<StoreItem> defaultResults(short searchType){
        List<StoreItem> prefixmatches= new ArrayList<>();
        List<StoreItem> automatches = new ArrayList<>();
        if (searchType == 0) {
            if (typeFilter.contains((short) 1)
                    || typeFilter.contains((short) 2)) {
                for (Map.Entry<String, StoreItem> entry : items.entrySet()) {
                    StoreItem item = entry.getValue();
                    if (1 == item.storeItemType
                            && typeFilter.contains((short) 1)) {
                        prefixmatches.add(item);
                    } else if (2 == item.storeItemType
                            && typeFilter.contains((short) 2))
                        automatches.add(item);
                }
            }
        } else {
            for (Map.Entry<String, StoreItem> entry : items.entrySet()) {
                StoreItem item = entry.getValue();
                if (1 == searchType
                        && 1 == item.storeItemType)
                    prefixmatches.add(item);
                else if (2 == searchType
                        && 2 == item.storeItemType)
                    automatches.add(item);
            }
        }
        if (automatches.size() > 0) {
            Collections.sort(automatches, new Comparator<StoreItem>() {
                @Override
                public int compare(StoreItem lhs, StoreItem rhs) {
                    return compareByRating(lhs, rhs);
                }

                private int compareByRating(StoreItem lhs, StoreItem rhs) {
                    return Integer.compare(rhs.rating, lhs.rating);
                }
            });
            List<StoreItem> subList = new ArrayList<>();
            // Example: 250 type 2 items with searchType 0 keep the 100 highest rated; with
            // searchType 2 all 250 stay.
            int resultCount = Math.min(automatches.size(), 100);
            if (searchType != 0)
                resultCount = automatches.size();
            for (int i = 0; i < resultCount; i++) {
                subList.add(automatches.get(i));
            }
            prefixmatches.addAll(subList);
        }
        if (typeFilter.contains((short) 6) && searchType == 0)
        {
            // if the search type is 0 and filter includes type 6 entries
            // then fill in their display names lazily
            List<StoreItem> specialItemsList = new ArrayList<>();
            if (typeFilter.contains((short) 6)
                    || 6 == searchType) {
                for (Map.Entry<String, StoreItem> entry : specialItems
                        .entrySet()) {
                    specialItemsList.add(entry.getValue());
                }
            }
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0, size = specialItemsList.size(); i < size; i++) {
                        StoreItem item = specialItemsList.get(i);
                        if (item.displayName == null)
                            item.fileName();
                    }
                }
            });
            Collections.sort(specialItemsList, new Comparator<StoreItem>() {
                @Override
                public int compare(StoreItem lhs, StoreItem rhs) {
                    return compareByRating(lhs, rhs);
                }

                private int compareByRating(StoreItem lhs, StoreItem rhs) {
                    return Integer.compare(rhs.rating, lhs.rating);
                }
            });
            // At most the 100 best-rated special items join the result.
            for (int i = 0, count = Math.min(specialItemsList.size(), 100); i < count; i++) {
                prefixmatches.add(specialItemsList.get(i));
            }
        }
        // The final sort by descending rating interleaves apps, type 2 items and special items, so
        // the caps above limit how many appear, not where they appear.
        Collections.sort(prefixmatches, new Comparator<StoreItem>() {
            @Override
            public int compare(StoreItem lhs, StoreItem rhs) {
                return compareByRating(lhs, rhs);
            }

            private int compareByRating(StoreItem lhs, StoreItem rhs) {
                if (lhs.rating > rhs.rating)
                    return -1;
                else if (lhs.rating < rhs.rating)
                    return 1;
                else
                    return 0;
            }
        });
        return prefixmatches;
    }

    /**
     * The extra names are split on each call, so extraNames "bob,rob" matches pattern "ro" through
     * its second name.
     */
    public static boolean startsWithText(StoreItem storeItem, String pattern) {
        // check if pattern is a prefix of the key, display name
        // or one of the extra names

        if (storeItem.referencedStoreKey
                .startsWith(pattern))
            return true;
        else if (storeItem.displayName != null
                && storeItem.displayName
                .startsWith(pattern))
            return true;
        else if (storeItem.extraNames != null) {
            String[] namesList = storeItem.extraNames
                    .split(",");
            for (String name : namesList) {
                if (name.startsWith(pattern))
                    return true;
            }
        }
        return false;
    }
    /**
     * Returns the live map, not a copy; AppStore.indexSuggestions iterates it directly.
     */
    ArrayMap<String, StoreItem> getItems() {
        return items;
    }
    /**
     * New map holding only items of the given type, under their stored keys.
     */
    public ArrayMap<String, StoreItem> itemsOfType(short itemType){
        ArrayMap<String, StoreItem> map=new ArrayMap<>();
        for(Map.Entry<String, StoreItem> entry:items.entrySet()){
            if(entry.getValue().storeItemType==itemType){
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }
    /**
     * First entry in map order whose key contains the given part, or null; the scan runs under the
     * write lock.
     */
    StoreItem findByKeyPart(String keyPart) {
        Lock lock = this.lock.writeLock();
        lock.lock();
        try {
            for (Map.Entry<String, StoreItem> entry : items.entrySet()) {
                if (entry.getKey().contains(keyPart))
                    return entry.getValue();
            }
        } finally {
            lock.unlock();
        }
        return null;
    }

    /**
     * Stores the item under the key with spaces turned into underscores, sets its
     * referencedStoreKey and display name, and returns the key actually used.
     */
    String addItem(String key, StoreItem item) {
        key = key.replaceAll(" ", "_");
        item.referencedStoreKey = key;
        item.displayName = item.name;
        // After setup, non-Hindi names get a transliterated display name. Type 2 items also append
        // it to extraNames, so "robert" becomes "robert," plus the display name, and an empty
        // value becomes the display name alone.
        if (App.setupDone && !Transliterator2.isHindi(item.name)) {
            item.displayName = Transliterator.transliterate(item.name);
            if (2 == item.storeItemType) {
                String alternateName = TextUtils.isEmpty(item.extraNames) ? "" : item.extraNames + ",";
                item.extraNames = alternateName + item.displayName;
            }
        }
        // On a key clash the item goes under "2" plus the key, e.g. "bob" becomes "2bob", while
        // referencedStoreKey keeps "bob"; callers need the returned key to remove the item.
        if (items.get(key)!=null)
            key = "2" + key;
        items.put(key, item);
        return key;
    }

    /**
     * Each exception bumps failureCount and retries while the count is below 4. The fourth failure
     * resets the count and searches once more as type 1, or returns an empty list if the search
     * was already type 1. Any success resets the count.
     */
    List<StoreItem> search(String pattern, short searchType) {
        List<StoreItem> results=null;
        try {
            results=searchItems(pattern, searchType, true);
            failureCount = 0;
        } catch (Exception e) {
            App.logDebug("Store:searchStoreItem:"+e.getMessage());
            failureCount++;
            if(failureCount<4)
                return search(pattern,searchType);
            failureCount = 0;
            if (searchType == 1)
                return new ArrayList<>();
            return search(pattern,(short) 1);
        }
        return results;
    }

    /**
     * True when any key contains keyPart, e.g. "camera" matches "application,com.example.camera".
     */
    public boolean hasKeyContaining(String keyPart, StoreFilter filter) {
        for (Map.Entry<String, StoreItem> entry : items.entrySet()) {
            if (entry.getKey().contains(keyPart))
                return true;

        }
        return false;
    }

    /**
     * Serializes only the main map; the special items are left out, and null is returned if
     * serialization throws.
     */
    String toJson() {
        GsonParser<ArrayMap<String, StoreItem>> mapParser = new GsonParser<>();
        try {
            return mapParser.toJson2(items);
        }catch (Exception e){
            App.logDebug("store: toJSonString:"+e.getMessage());
        }
        return null;
    }
    /**
     * Keeps the caller's map itself, so AppStore's static items and this index share the same
     * entries.
     */
    void setItems(ArrayMap<String, StoreItem> items) {
        this.items = items;
    }
    /**
     * Replaces the main map with the parsed one; on a parse error the old map stays in place.
     */
    void loadJson(String json){
        GsonParser<ArrayMap> mapParser = new GsonParser<>();
        ParameterizedType type = mapParser.newParameterizedType(
                ArrayMap.class, StoreItem.class);
        try {
            this.items=mapParser.getObject(json, type);
        }catch (Exception e){
            App.logDebug("Store:fromJSONString:"+e.getMessage());
        }
    }

    /**
     * A null or empty list restores types 1 and 2, plus 6 in debug mode; any other list is kept as
     * given.
     */
    public void setTypes(List<Short> types) {
        if (types == null
                || (types != null && types.size() == 0)) {
            types = new ArrayList<>();
            types.add((short) 1);
            types.add((short) 2);
            if(App.getInstance().debugMode)
                types.add((short) 6);
        }
        this.typeFilter = types;
    }

    public ArrayMap<String, StoreItem> getSpecialItems() {
        return specialItems;
    }
    /**
     * Replaces the whole type 6 map used by searchItems and defaultResults.
     */
    public void setSpecialItems(ArrayMap<String, StoreItem> specialItems) {
        this.specialItems = specialItems;
    }

    void removeItem(String key){
        items.remove(key);
    }
}
