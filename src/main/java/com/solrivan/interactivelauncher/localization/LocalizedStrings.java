/*
 * Holds server-provided translations in a lazily created singleton, keyed by Android
 * string-resource entry name and persisted in a FileCache file. Construction reads that file as a
 * JSON list of "key___value" strings into an in-memory map. Lookups by resource id, VoicePrompt or
 * resource name all end in getLocalizedById, which returns the bundled string when the map is
 * empty or has no value for the key. saveLocalizedStrings overwrites the file and rebuilds the
 * instance from it.
 */
package com.solrivan.interactivelauncher.localization;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.util.GsonParser;

import java.util.ArrayList;
import java.util.List;

public class LocalizedStrings {
    private static LocalizedStrings instance;
    private ArrayMap<String, String> cache = new ArrayMap<>();

    private LocalizedStrings() {
        try {
            storage = new FileCache("_localized_strings", App.appContext);
            final String cached = storage.readFile();
            // An empty file gives an empty list, and lookups then fall back to bundled resources.
            final List<String> items = TextUtils.isEmpty(cached) ? new ArrayList<>() : new GsonParser<ArrayList>().fromJson2(cached, ArrayList.class);
            if (items != null) {
                for (String item : items) {
                    // "hello___Bonjour" gives key "hello" and value "Bonjour". Parts after a
                    // second "___" are dropped. An item with no separator throws at split[1], and
                    // the catch below ends loading with only the entries read before it.
                    final String[] split = item.split("___");
                    cache.put(split[0], split[1]);
                }
            }
        } catch (Exception e) {
        }
    }

    FileCache storage;

    public static String getLocalizedById(int resId) {
        ensureInstance();
        // With no translations loaded, the resource-name lookup is skipped.
        if (instance.cache.size() == 0)
            return App.appContext.getString(resId);

        // The key is the entry name, so R.string.SystemError looks up "SystemError".
        final String key = App.appContext.getResources().getResourceEntryName(resId);
        final String value = instance.cache.get(key);
        return TextUtils.isEmpty(value) ? App.appContext.getString(resId) : value;
    }

    public static String getLocalizedByPrompt(VoicePrompt promptId) {
        // getIdentifier returns 0 when no string resource has that name, and getString then throws
        // for id 0.
        final int resId = App.appContext.getResources().getIdentifier(promptId.toString(), "string", App.appContext.getPackageName());
        return getLocalizedById(resId);
    }

    public static String getLocalizedByName(String resName) {
        final int resId = App.appContext.getResources().getIdentifier(resName, "string", App.appContext.getPackageName());
        return getLocalizedById(resId);
    }

    private static void ensureInstance() {
        if (instance == null) {
            instance = new LocalizedStrings();
        }
    }

    public static void saveLocalizedStrings(String localizedJson) {
        // Creating the instance first gives access to its storage before the write.
        ensureInstance();
        // Writes the raw response, then replaces the instance with a new one that rereads the file.
        instance.storage.writeFile(localizedJson);
        // reload data
        instance = new LocalizedStrings();
    }
}
