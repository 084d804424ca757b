/*
 * Keeps a process-wide list of suggestion models persisted as JSON, loaded through init.
 * findModels returns models of the same word type whose text is similar to the typed key, ranked
 * by frequency. recordUsage raises a model's count or adds one, and every fifth call writes the
 * list on a background thread. addModel and save synchronize on the list object; disable, clear
 * and reload change what is kept in memory and on disk.
 */
package com.solrivan.interactivelauncher.ilml.WordSuggestor;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.util.GsonParser;
import com.solrivan.interactivelauncher.util.StringSimilarity;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AutoSuggestionStore {
    FileCache prefs;
    GsonParser<List<AutoSuggestionModel>> serializer;
    List<AutoSuggestionModel> models;

    private static AutoSuggestionStore instance;

    /**
     * save writes only while this is true; disable sets it false and init sets it back to true.
     */
    public boolean persistEnabled = true;

    private static int saveCounter = 0;

    /**
     * Static switch: when it is false, findModels returns an empty list, but usage is still
     * recorded.
     */
    public static boolean enabled = true;

    public static AutoSuggestionStore getInstance() {

        if (instance == null) {
            instance = new AutoSuggestionStore();
        }

        return instance;
    }

    private AutoSuggestionStore() {
        init();
    }


    private void addModel(AutoSuggestionModel autoSuggestionModel) {
        synchronized (models) {
            models.add(autoSuggestionModel);
        }
    }

    private void init() {
        serializer = new GsonParser<List<AutoSuggestionModel>>(true);
        prefs = new FileCache("_information_store_item", App.appContext);

        List<AutoSuggestionModel> items;

        String json = prefs.readFile();

        // An empty read starts an empty list; otherwise the JSON is parsed as
        // List<AutoSuggestionModel>.
        if (!json.equals("")) {

            ParameterizedType type = serializer.newParameterizedType(List.class, AutoSuggestionModel.class);
            items = serializer.getObject(json, type);


        } else {
            items = new ArrayList<>();
        }

        models = items;
        persistEnabled = true;
    }

    public List<AutoSuggestionModel> findModels(String key, Short wordType) {
        List<AutoSuggestionModel> items = new ArrayList<>();

        if (!enabled) {
            return items;
        }

        // A running maximum: a match is kept only if its frequency is at least that of the matches
        // kept before it in list order. For example, frequencies 3, 1 and 5 keep 3 and 5.
        int frequency = 0;

        for (AutoSuggestionModel item: this.models) {

            if (item.wordType == wordType && StringSimilarity.similarity(key, item.text) > 0.7) {

                if (item.frequency >= frequency) {
                    items.add(item);
                    frequency = item.frequency;
                }

            }

        }

        Collections.sort(items, new Comparator<AutoSuggestionModel>() {
            @Override
            public int compare(AutoSuggestionModel lhs, AutoSuggestionModel rhs) {
                // Sorts in descending order, so the most used model comes first.
                return lhs.frequency > rhs.frequency ? -1 : lhs.frequency < rhs.frequency ? 1 : 0;
            }
        });

        return items;

    }

    // Adds ever longer prefixes of the text, growing in steps of 20% of its length
    public void addPrefixModels(AutoSuggestionModel item) {
        String key = item.text;
        int keyLength = key.length();
        // The step is 20% of the length, rounded up. Length 10 gives step 2 and prefixes of 2, 4,
        // 6, 8 and 10 characters; length 7 gives step 2 and prefixes of 2, 4 and 6 only.
        int words = (int) Math.ceil(20f * keyLength / 100);

        if (keyLength < words) {
            return;
        }

        StringBuilder builder = new StringBuilder(key.substring(0, words));
        addModel(new AutoSuggestionModel(builder.toString(), item.matchingValue, item.wordType, item.frequency));

        int start = words;

        // An empty text gives step 0, so one model with empty text is added and this guard skips
        // the loop.
        while (words > 0 && start + words <= keyLength) {
            builder.append(key.substring(start, start + words));
            addModel(new AutoSuggestionModel(builder.toString(), item.matchingValue, item.wordType, item.frequency));

            start += words;
        }
    }

    public void recordUsage(String key, String matchingValue, Short wordType) {

        int length = models.size();
        boolean found = false;

        for (int i = 0; i < length; i++) {
            AutoSuggestionModel item = models.get(i);
            // Matches on text alone, whatever the word type or value, and only the first match is
            // incremented.
            if (key.equals(item.text)) {
                found = true;
                item.frequency++;
                break;
            }
        }

        if (!found) {
            // A new model is added only when both matchingValue and wordType are given; otherwise
            // only the counter advances.
            if (matchingValue != null && wordType != null) {
                addModel(new AutoSuggestionModel(key, matchingValue, wordType, 1));
            }
        }

        // Counts every call, found or not: calls one to four raise it to 4, and the fifth reaches
        // 5, which resets it and triggers a save.
        AutoSuggestionStore.saveCounter++;

        if (AutoSuggestionStore.saveCounter >= 5) {
            AutoSuggestionStore.saveCounter = 0;

            // The file write runs on its own thread, so the caller does not wait for it.
            Thread saveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    save();
                }
            });

            ThreadUtils.prepareThread(saveThread).start();

        }

    }

    public void save() {
        if (persistEnabled) {
            // Locks the same list object as addModel, so no model is added through it while the
            // list is being serialized.
            synchronized (models) {
                String json = serializer.toJson2(models);
                prefs.writeFile(json);
            }
        }
    }

    public void clear() {
        // Replaces the list and saves it, which does nothing on disk while persistence is
        // disabled.
        models = new ArrayList<>();
        save();
    }

    public void disable() {
        this.persistEnabled = false;
        // Empties the list in memory only; the file keeps its contents because save is now
        // skipped.
        models.clear();
    }

    public void reload() {
        // Reads the file again and turns persistence back on.
        init();
    }


}
