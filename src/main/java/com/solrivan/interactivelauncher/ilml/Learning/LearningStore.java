/*
 * Keeps a process-wide list of learned entries, each with a key, value, word type and use count,
 * loaded from a JSON file on first use. learn either raises the count of an entry with the same
 * value and word type or adds a new one, writing to disk in batches. findItems and
 * findMostFrequent read the list, widening each entry's keys with names taken from the first
 * App.actionManager search hit on its value. save and clear rewrite the whole file.
 */
package com.solrivan.interactivelauncher.ilml.Learning;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.util.GsonParser;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class LearningStore {

    FileCache prefs;
    GsonParser<List<LearningStoreItem>> serializer;
    List<LearningStoreItem> items;

    private static LearningStore instance;

    /**
     * Static, so the batch count is kept across calls to learn.
     */
    static int pendingSaves = 0;

    /**
     * Created lazily on the first call; later calls return the same instance and its in-memory
     * list.
     */
    public static LearningStore getInstance() {

        if (instance == null) {
            instance = new LearningStore();
        }

        return instance;
    }

    private LearningStore() {
        serializer = new GsonParser<List<LearningStoreItem>>(true);
        prefs = new FileCache("_information_learning_store_item", App.appContext);

        List<LearningStoreItem> items;

        String json = prefs.readFile();

        // An empty read starts an empty list; otherwise the JSON is parsed with a parameterized
        // List type so Gson knows the element class.
        if (!json.equals("")) {

            ParameterizedType type = serializer.newParameterizedType(List.class, LearningStoreItem.class);
            items = serializer.getObject(json, type);


        } else {
            items = new ArrayList<>();
        }

        this.items = items;
    }

    /**
     * wordType must be non-null because it is dereferenced below. A search runs once for every
     * stored entry.
     */
    public List<LearningStoreItem> findItems(String key, Short wordType) {
        List<LearningStoreItem> items = new ArrayList<>();

        for (LearningStoreItem item: this.items) {

            String[] checkingKeys = new String[] { item.key };

            // Word type 7 is searched as type 2, and any other word type as type 1.
            List<StoreItem> storeItems = App.actionManager.search(item.value,
                    wordType.equals((short) 7) ? (short) 2 : (short) 1);

            if(storeItems.size() > 0) {
                StoreItem storeItem = storeItems.get(0);
                // The first hit replaces the entry's own key with its referencedStoreKey plus
                // extraNames; for example, "a" with extras "b,c" gives the keys a, b and c.
                checkingKeys = (storeItem.referencedStoreKey + (storeItem.extraNames != null ?  "," + storeItem.extraNames : "" )).split(",");
            }

            for (String checkingKey: checkingKeys) {
                // The contains clause also covers exact equality, so an entry matches when any
                // checking key or its value contains the key and the word types are equal.
                if (
                        ((checkingKey.equals(key) || item.value.equals(key)) && item.wordType == wordType)
                                || ((checkingKey.contains(key) || item.value.contains(key)) && item.wordType == wordType)
                        ) {
                    items.add(item);
                    // The break makes sure each entry is added at most once.
                    break;
                }
            }

        }

        return items;
    }

    public void addItem(LearningStoreItem item) {
        // Both timestamps are overwritten here, whatever the caller set.
        item.dateCreated = System.currentTimeMillis();
        item.dateUpdated = System.currentTimeMillis();

        items.add(item);
    }

    public void learn(String key, String value, short wordType, boolean doImmediateSave) {

        LearningStoreItem item = new LearningStoreItem();

        item.key = key;
        item.value = value;
        item.wordType = wordType;

        boolean found = false;

        for(LearningStoreItem learningStoreItem: items) {
            // Matching uses value and word type, not key, so a repeat keeps the key it was first
            // learned with.
            if (item.value.equals(learningStoreItem.value) && learningStoreItem.wordType == wordType) {
                learningStoreItem.frequency++;
                learningStoreItem.dateUpdated = System.currentTimeMillis();

                found = true;
                break;
            }
        }

        if (!found) {
            item.frequency = 1;
            addItem(item);
        }

        // When doImmediateSave is false, the call is neither counted nor saved. From 0, five
        // counted calls only increment the counter; the sixth finds 5, saves and resets it to 0.
        if (doImmediateSave) {

            // Writes to disk only once every few learned items
            if (pendingSaves >= 5) {
                save();
                pendingSaves = 0;
            } else {
                pendingSaves++;
            }
        }

    }

    public LearningStoreItem findMostFrequent(String key, Short wordType) {
        List<LearningStoreItem> items = findItems(key, wordType);
        // Starting at 4 means only entries used five or more times qualify. On equal counts the
        // earlier entry wins, and null is returned if none qualify.
        int frequency = 4;

        LearningStoreItem outItem = null;

        for (LearningStoreItem item: items) {
            if (item.frequency > frequency) {
                frequency = item.frequency;
                outItem = item;
            }
        }

        return outItem;
    }


    public void save() {
        // Serializes the whole list, replacing the file's previous contents.
        String json = serializer.toJson2(items);
        prefs.writeFile(json);
    }

    public void clear() {
        // The empty list is written out at once, so the file is wiped as well.
        items = new ArrayList<>();
        save();
    }
}
