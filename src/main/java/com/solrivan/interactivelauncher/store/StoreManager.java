/*
 * Manages the launcher's item store: a static StoreIndex persisted as JSON in ic_data.txt, plus a
 * map of scanned storage items cached in ic_files.txt. The constructor creates or reuses the index
 * and calls init, which either seeds it from installed launcher apps through removeStale when no
 * saved data exists, or loads the saved JSON and indexes type-2 item names on a background thread.
 * Ratings rise through boostRating and boostAndSave and reach disk through saveToFile or
 * saveItems. Most disk writes, scans and re-indexing run through ThreadUtils.runAsync, and
 * isScanningApps, pendingWrites and itemDatabase are static, so every instance shares them.
 */
package com.solrivan.interactivelauncher.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.AssistantActionType;
import com.solrivan.interactivelauncher.ai.Response;
import com.solrivan.interactivelauncher.ai.chat.CommandCache;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.app_launcher.FirstTimeActivity;
import com.solrivan.interactivelauncher.transliteration.Transliterator;
import com.solrivan.interactivelauncher.transliteration.Transliterator2;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.util.GsonParser;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreManager {
    /**
     * Set while removeStale runs and cleared at its end; a call made during a scan returns an
     * empty list at once.
     */
    private static boolean isScanningApps;
    /**
     * Rating changes not yet written; boostRating flushes at 15 and saveToFile resets it to zero
     * once its write finishes.
     */
    public static int pendingWrites;
    public boolean itemsLoaded = false;
    public boolean isSeeded = false;
    private StoreScanner itemLoader;
    /**
     * Storage items from the ic_files.txt cache or the scanner; null until loadItems fills it.
     */
    private ArrayMap<String, StoreItem> items;

    /**
     * Shared by every instance and the static helpers; the constructor creates it only while it is
     * still null.
     */
    static StoreIndex itemDatabase;

    public StoreManager() {
        // Cleared on each construction; rescanStore sets it back to true before syncing contacts.
        GsonParser.hasExtraItems = false;
        itemDatabase = (itemDatabase == null) ? new StoreIndex() : itemDatabase;
        itemLoader = new StoreScanner(this);
        init();
    }

    /**
     * Takes comma-separated contact ids and tries them in order, returning the first id that has a
     * photo stream with its decoded bitmap. For "12,40" where only 40 has a photo, the result is
     * ("40", bitmap). Returns null when no id has a photo or anything throws.
     */
    public static Pair<String, Bitmap> loadContactPhoto(String allContactIds) {
        try {
            String[] contactIds = allContactIds.split(",");
            if (contactIds.length > 0) {
                //check all ids until one matches
                for (String id : contactIds) {
                    Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
                    InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(App.appContext.getContentResolver(), contactUri);
                    if (inputStream != null) {
                        Bitmap photo = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
                        return new Pair<>(id, photo);
                    }
                }
            }
        } catch (Exception e) {


        }
        return null;
    }

    /**
     * Starts FirstTimeActivity as a new task with the launched_it_self extra, then exits the
     * process; if starting throws, the exit is never reached and the process keeps running.
     */
    public static void restartApp(Context context) {
        try {
            Intent intent = Intent.makeRestartActivityTask(new Intent(App.appContext, FirstTimeActivity.class).getComponent());
            intent.putExtra("launched_it_self", true);
            UiMessenger.startActivityWithContext(intent, context);
            Runtime.getRuntime().exit(0);
        } catch (Exception        e) {

        }
    }

    /**
     * Writes the map as JSON to ic_files.txt; a failed write is only logged.
     */
    public static void saveItems(ArrayMap<String, StoreItem> ke) {
        FileCache t = new FileCache("ic_files.txt", App.appContext);
        GsonParser gsonParser = new GsonParser();
        try {
            t.writeFile(gsonParser.toJson2(ke));
        } catch (Exception e) {
            App.logDebug("write file to store:" + e.getMessage());
        }

    }

    /**
     * Only type-2 items without an icon are tried. The item's id list is narrowed to the id that
     * had the photo, so "12,40" becomes "40". isImgSet is set even when no photo was found,
     * marking the attempt as made.
     */
    public static void loadContactIcons() {
        Map<String, StoreItem> data = itemDatabase.itemsOfType((short) 2);
        for (Map.Entry<String, StoreItem> stringStoreItemEntry : data.entrySet()) {
            StoreItem item = stringStoreItemEntry.getValue();
            if (item.icon == null) {
                Pair<String, Bitmap> photo = StoreManager.loadContactPhoto(item.id);
                if (photo != null) {
                    item.icon = photo.second;
                    if (!photo.first.equals(item.id)) {
                        item.id = photo.first;
                    }
                }
                item.isImgSet = true;
            }
        }
    }

    /**
     * Files are deleted in order, then home apps are cleared and saved at once before the restart;
     * an exception stops the sequence where it occurs and is only logged, so later steps are
     * skipped.
     */
    public static void recreateDatabase() {
        final FileCache dataDatabase = new FileCache("ic_data.txt", App.appContext);
        final FileCache learningFile = new FileCache("_information_learning_store_item", App.appContext);
        final FileCache userPrefFile = new FileCache("_information_store_item", App.appContext);
        final FileCache labelCache = new FileCache("appLabels", App.appContext);
        final FileCache itemFileCache = new FileCache("ic_files.txt", App.appContext);
        final FileCache smsStore = new FileCache("setting_sms_store", App.appContext);
        final FileCache scheduleStore = new FileCache("setting_schedule_store", App.appContext);
        FileCache localStore = new FileCache("_localized_strings", App.appContext);
        final FileCache skillFile = new FileCache("_information_learning_skills", App.appContext);
        try {
            dataDatabase.deleteFile();
            userPrefFile.deleteFile();
            learningFile.deleteFile();
            labelCache.deleteFile();
            itemFileCache.deleteFile();
            smsStore.deleteFile();
            scheduleStore.deleteFile();
            localStore.deleteFile();
            skillFile.deleteFile();
            UserPreferenceManager.getInstanceWithLabels().getPreference().homeApps = new ArrayList<>();
            UserPreferenceManager.getInstanceWithLabels().savePreferenceNow(true);
            restartApp(App.appContext);
        } catch (Exception e) {
            App.logDebug("reCreateDatabase:" + e.getMessage());
        }
    }

    // Each word of a multi-word name also becomes a token that points back to the whole name
    private void indexWords(String phrase) {

        if (phrase != null) {
            // A one-word phrase is skipped here, since the caller indexes the whole phrase itself.
            String words[] = phrase.split(" ");
            if (words.length > 1) {
                for (String word : words) {
                    // Numeric words and words under three characters are skipped; "john smith 2"
                    // yields tokens "john" and "smith", each with lemma "john smith 2".
                    if (!VoiceCommandTextHelper.isNumeric(word) && word.length() >= 3) {
                        Token w = new Token(word, (short) 7);
                        w.lemma = phrase;
                        App.actionManager.wordIndex.addWordIfAbsent(word, w);
                    }
                }
            }
        }
    }

    /**
     * Items already in memory are pushed without touching disk, and that path leaves itemsLoaded
     * unchanged. Otherwise the cache is used when non-empty, not "{}" and reported younger than
     * 120 by getFileAge; else storage is scanned and the cache rewritten.
     */
    private void loadItems() {
        FileCache fileCache = new FileCache("ic_files.txt", App.appContext);
        if (items != null) {
            App.actionManager.replaceItems(items);
            return;
        }
        String data = fileCache.readFile();
        if (!TextUtils.isEmpty(data) && !data.equals("{}") && fileCache.getFileAge() < 120.0) {
            GsonParser parser = new GsonParser();
            ParameterizedType type = parser.newParameterizedType(ArrayMap.class, StoreItem.class);
            items = (ArrayMap) parser.getObject(data, type);
            App.actionManager.replaceItems(items);

        } else {
            items = itemLoader.getStorageItems();
            App.actionManager.replaceItems(items);
            saveItems(items);
        }
        itemsLoaded = true;
    }

    private void indexItems() {
        // Runs on a background thread from init and rescanStore, adding type-2 item names and
        // their words to the word index.
        Map<String, StoreItem> data = itemDatabase.itemsOfType((short) 2);
        for (Map.Entry<String, StoreItem> stringStoreItemEntry : data.entrySet()) {
            StoreItem item = stringStoreItemEntry.getValue();
            String storeKey = item.name;

            // With the Hindi keyboard the transliterated display name and its words are indexed as
            // well as the raw name. Otherwise the words of the name are indexed only when
            // addWordIfAbsent reports the name as newly added.
            if (App.hindiKeyboardEnabled) {
                App.actionManager.wordIndex.addWordIfAbsent(item.displayName, new Token(item.displayName, (short) 7));
                indexWords(item.displayName);
                App.actionManager.wordIndex.addWordIfAbsent(storeKey, new Token(storeKey, (short) 7));
            } else if (App.actionManager.wordIndex.addWordIfAbsent(storeKey, new Token(storeKey, (short) 7))) {
                indexWords(storeKey);
            }


            if (item.extraNames != null && !item.extraNames.equals(item.displayName)) {
                String nicks[] = (item.extraNames != null) ? item.extraNames.split(",") : new String[]{};
                if (nicks.length > 1) {
                    // Starting at index 2 skips the first two entries; for "a,b,carl,jo" only
                    // "carl" is indexed, "jo" being too short. Entries equal to name or
                    // displayName are skipped.
                    for (int u = 2; u < nicks.length; u++) {
                        if (nicks[u].length() < 3 || item.name.equals(nicks[u])) {
                            continue;
                        }
                        if (!item.displayName.equals(nicks[u])) {
                            App.actionManager.wordIndex.addWordIfAbsent(nicks[u], new Token(nicks[u], (short) 7));
                            indexWords(nicks[u]);
                        }
                    }
                }
            }
        }


        // Contact icons are loaded in the same background pass, after all names are indexed.
        loadContactIcons();


    }

    /**
     * With no saved data the empty index is installed and written, then removeStale fills it with
     * launcher apps and saves again if anything changed. With saved data the index is installed at
     * once while names are indexed asynchronously, so lookups may briefly miss words. Both paths
     * leave App.isInitialized false.
     */
    public void init() {
        FileCache dataDatabase = new FileCache("ic_data.txt", App.appContext);
        String data = dataDatabase.readFile();

        if (TextUtils.isEmpty(data)) {
            App.actionManager.setIndex(itemDatabase);
            saveToFile();
            App.isInitialized = false;
            removeStale();
            isSeeded = true;
        } else {
            itemDatabase.loadJson(data);

            ThreadUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    indexItems();
                }
            });

            App.actionManager.setIndexQuietly(itemDatabase, false);
            App.isInitialized = false;
        }

    }

    public void boostRating(CharSequence key) {

        if (itemDatabase != null) {
            // Only the first type-0 match gains a point; the flush check below runs even when
            // nothing matched.
            List<StoreItem> item = itemDatabase.search(key.toString(), (short) 0);
            if (item != null && item.size() > 0) {
                item.get(0).rating++;
                pendingWrites++;
            }
        }
        if (pendingWrites >= 15) {
            saveToFile();
            pendingWrites = 0;
        }
    }

    public void putItem(String key, StoreItem item) {
        itemDatabase.addItem(key, item);
    }

    /**
     * Raises the first type-6 match, then hands the items map to the index as its special items
     * and rewrites ic_files.txt in the background; ic_data.txt is not written here, so
     * pendingWrites only grows.
     */
    public void boostAndSave(CharSequence key) {

        if (itemDatabase != null) {
            StoreItem item = App.actionManager.searchFirst(key.toString(), (short) 6);
            if (item != null) {
                item.rating++;
                pendingWrites++;
            }
        }
        itemDatabase.setSpecialItems(items);
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                saveItems(items);
            }
        });
    }

    public void removeItem(String key) {
        itemDatabase.removeItem(key);
    }

    /**
     * Scans all apps to see if any have been uninstalled
     */
    public List<String> removeStale() {
        if (isScanningApps) {
            return new ArrayList<>();
        }
        isScanningApps = true;
        UserPreferenceManager instance = UserPreferenceManager.getInstanceWithLabels();
        ArrayMap<String, String> installedApps = new ArrayMap<>();

        ArrayMap<String, String> appNameAndLabel = new ArrayMap<>();

        Intent startupIntent = new Intent(Intent.ACTION_MAIN, null);

        startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allApps = App.packageManager.queryIntentActivities(startupIntent, 0);


        boolean recordedNewApp = false;
        for (ResolveInfo resolveInfo : allApps) {
            final StoreItem app = new StoreItem();
            app.packageName = resolveInfo.activityInfo.packageName;
            app.activityName = resolveInfo.activityInfo.name;

            // For package "com.example.mail" the key is "application,com.example.mail"; removing
            // spaces and lowercasing keeps it matching keys stored earlier.
            String fastKey = "application," + app.packageName;

            fastKey = fastKey.replaceAll(" ", "").toLowerCase();
            StoreItem item = App.actionManager.searchFirst(fastKey, (short) 1);
            if (item == null) {
                recordedNewApp = true;
                // A new app gets its lowercased label as name, recorded by package plus activity
                // for saveAppLabels.
                app.name = resolveInfo.loadLabel(App.packageManager).toString().toLowerCase();
                appNameAndLabel.put(app.packageName + app.activityName, app.name);
                app.displayName = app.name;

                // After setup, non-Hindi labels get a transliterated display name, memoized in
                // CommandCache.responses under the lowercase label so each label is transliterated
                // once.
                if (App.setupDone && !Transliterator2.isHindi(app.displayName)) {
                    String cachedValue = CommandCache.responses.get(app.displayName);
                    if (cachedValue == null) {
                        String temp = app.displayName;
                        app.displayName = Transliterator.transliterate(app.displayName);
                        CommandCache.responses.put(temp, app.displayName);
                    } else {
                        app.displayName = cachedValue;
                    }
                }

                LauncherUtils.loadAppIcon(resolveInfo, App.packageManager, app.name);
                app.referencedStoreKey = fastKey;
                app.storeItemType = 1;

                // The new app is indexed under its key and an "Open <name>" command with OPEN_APP
                // follow-up is recorded.
                itemDatabase.addItem(fastKey, app);

                Response feedback = new Response<>();
                feedback.subtitle = "Open " + app.name;
                feedback.followUp = AssistantActionType.OPEN_APP;
                UserPreferenceManager.getInstance().recordCommand(feedback);


            } else {
                LauncherUtils.loadAppIcon(resolveInfo, App.packageManager, item.name);
                // For a known app, a package containing "weather" is checked before "clock"; its
                // store key goes to debugTag or errorTag respectively.
                if (item.packageName.toString().contains("weather")) {
                    App.LogTags.debugTag = item.referencedStoreKey;
                } else

                if (item.packageName.toString().contains("clock"))

                {
                    App.LogTags.errorTag = item.referencedStoreKey;
                }
            }
            // Every launchable app's key is recorded, including known ones, so the stale check
            // below sees it.
            installedApps.put(fastKey, "");
        }
        if (appNameAndLabel.size() > 0) {
            instance.saveAppLabels(appNameAndLabel);
        }

        List<String> toBeRemoved = new ArrayList<>();
        // Type-1 items whose key no launchable app produced are collected first and removed
        // afterwards, so the index is not changed while its search result is walked.
        for (StoreItem iii : App.actionManager.search(null, (short) 1)) {
            String key = iii.referencedStoreKey;
            if (installedApps.get(key) == null) {
                toBeRemoved.add(key);
            }
        }
        // remove stale items
        for (String app : toBeRemoved) {
            itemDatabase.removeItem(app);
        }
        // save
        if (toBeRemoved.size() > 0 || recordedNewApp) {
            saveToFile();
        }
        isScanningApps = false;
        return toBeRemoved;
    }

    /**
     * Items load off the calling thread; "FILES_LOADED," is queued only after loading finishes.
     */
    public void loadAsync() {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                loadItems();
                UiMessenger.queueSpeech("FILES_LOADED,");
            }
        });
    }

    /**
     * The index gets a fresh empty map while the old map is emptied in place, so any other holder
     * of it also sees it cleared.
     */
    public void clearItems() {
        App.actionManager.replaceItems(new ArrayMap<String, StoreItem>());
        if (items != null) {
            items.clear();
        }
    }

    public void loadFromStore() {
        loadItems();
    }

    /**
     * Loads items, then scans storage, then replaces items with the index's special items and
     * caches them before announcing the update.
     */
    public void refreshFiles() {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                loadFromStore();
                itemLoader.scanStorage();
                // The in-memory items are replaced by the index's special items as they stand after
                // the storage scan, and that is what gets cached.
                items = App.actionManager.index.getSpecialItems();
                saveItems(items);
                UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.files_updated));
            }
        });
    }

    /**
     * Contacts are synced before names are re-indexed, so new contacts become searchable; the
     * index is then reinstalled and written.
     */
    public void rescanStore() {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                GsonParser.hasExtraItems = true;
                itemLoader.syncContacts();
                indexItems();
                App.actionManager.setIndex(itemDatabase);
                saveToFile();
            }
        });
    }

    /**
     * The JSON is built on the background thread, so it reflects the index at write time rather
     * than at call time.
     */
    public void saveToFile() {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                FileCache dataDatabase = new FileCache("ic_data.txt", App.appContext);
                dataDatabase.writeFile(itemDatabase.toJson());
                pendingWrites = 0;
            }
        });
    }

    /**
     * Prunes contacts, then fills missing contact icons; any exception announces please_try_again
     * instead of contacts_updated.
     */
    public void refreshContacts() {

        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    itemLoader.pruneContacts();
                    loadContactIcons();
                    UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.contacts_updated));
                } catch (Exception e) {
                    UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.please_try_again));
                }
            }
        });
    }


}
