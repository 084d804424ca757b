/*
 * Builds the launcher's searchable catalog of installed apps and offers search, help text and
 * small helper objects over it. The constructor first settles which activities count as home apps
 * (saved preferences, or a seed list of activity-name suffixes when none are saved).
 * loadLauncherItems then queries every launcher activity, fills the static items map and the word
 * index, and initIndex hands that same map to a StoreIndex. Searches go through search, which
 * creates the index if it is missing; searchByType, searchMap and TokenIndex translate tags 7 and
 * 17 to item types 2 and 1. setIndex swaps in another index and rebuilds the auto-suggestions from
 * it.
 */
package com.solrivan.interactivelauncher.store;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.Preference.model.Notice;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.chat.ChatBoard;
import com.solrivan.interactivelauncher.ai.chat.CommandCache;
import com.solrivan.interactivelauncher.ai.intent.IntentClassifier;
import com.solrivan.interactivelauncher.ai.intent.QueryParser;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.transliteration.Transliterator;
import com.solrivan.interactivelauncher.transliteration.Transliterator2;
import com.solrivan.interactivelauncher.ilml.Learning.LearningStore;
import com.solrivan.interactivelauncher.ilml.WordSuggestor.AutoSuggestionModel;
import com.solrivan.interactivelauncher.ilml.WordSuggestor.AutoSuggestionStore;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppStore {

    /**
     * Static, so each new AppStore replaces the map for every reader. Keys are "application," plus
     * the package name, all lowercased, so two launcher activities of one package share a key and
     * the later one replaces the earlier.
     */
    public static ArrayMap<String, StoreItem> items;
    /**
     * Package names of all launcher activities, filled on the first load while the list is empty
     * and never refreshed by later loads; a package appears once per launcher activity.
     */
    public static List<String> launcherPackages=new ArrayList<>();
    public ChatBoard ranking;
    public QueryParser wordIndex;
    public IntentClassifier phraseIndex;
    /**
     * Help text per feature label, built on first use by buildHelpEntries and dropped by release;
     * insertion order is the order getHelpKeys returns.
     */
    LinkedHashMap<String, String[]> helpEntries;
    /**
     * Activity-name suffixes, or saved activity names, that mark an app as a home app when
     * loadLauncherItems matches them with endsWith.
     */
    List<String> homeAppNames=new ArrayList<>();
    StoreIndex index;
    /**
     * True when no home apps were saved, so loading adds up to ten matching apps to the saved list
     * and then saves the preference.
     */
    boolean seedDefaults=false;
    /**
     * Read by UsageHistory, where each repeated entry counts as one more use.
     */
    public List<StoreItem> recentContacts=new ArrayList<>();
    public UsageHistory usageHistory=new UsageHistory();
    public CommandHandler commandHandler=new CommandHandler();
    public Dispatcher dispatcher=new Dispatcher();
    public TokenIndex tokenIndex=new TokenIndex();
    List<StoreItem> searchResult;
    public AppStore(PackageManager packageManager) {
        List<String> homeApps=UserPreferenceManager.getInstance().getPreference().homeApps;
        // With no saved home apps, matching falls back to this fixed list of activity-name
        // suffixes.
        if(homeApps.size()==0){
            seedDefaults=true;
            homeAppNames.add("messaging");
            homeAppNames.add("DialtactsActivityAlias");
            homeAppNames.add("ConversationList");
            homeAppNames.add("DialtactsActivity");
            homeAppNames.add("PeopleActivity");
            homeAppNames.add("PeopleActivityAlias");
            homeAppNames.add("com.whatsapp.Main");
            homeAppNames.add("CameraApp");
            homeAppNames.add("Camera");
            homeAppNames.add("chrome.Main");
            homeAppNames.add("com.whatsapp.Main");
            homeAppNames.add("AssetBrowserActivity");
            homeAppNames.add("ConversationListActivityGmail");
            homeAppNames.add("MapsActivity");
            homeAppNames.add("com.android.settings.Settings");
            homeAppNames.add("SettingsActivity");
            homeAppNames.add("com.google.android.youtube.app.honeycomb.Shell$HomeActivity");
            homeAppNames.add("com.google.android.apps.photos.home.HomeActivity");
        }else{
            for(String homeApp:homeApps){
                // Saved entries are written by loadLauncherItems as store key, semicolon, activity
                // name, so "application,com.example;com.example.Main" yields "com.example.Main";
                // entries without a semicolon are used whole.
                if(homeApp.contains(";")){
                    homeAppNames.add(homeApp.split(";")[1]);
                }else {
                    homeAppNames.add(homeApp);
                }
            }
        }
        // The word index must exist before loadLauncherItems adds app names to it, and initIndex
        // must follow the load because it wraps the map the load fills.
        this.ranking=new ChatBoard();
        this.wordIndex=new QueryParser();
        this.phraseIndex=new IntentClassifier();
        loadLauncherItems(packageManager);
        initIndex();
    }
    /**
     * Turns each activity that answers MAIN with the LAUNCHER category into a type 1 item. Its
     * label comes from the label cache or the package manager, its display name may be
     * transliterated, its key is built from the package, icons load for home and recent apps, and
     * its names go into the word index. Labels read from the package manager are saved in one
     * batch at the end.
     */
    private void loadLauncherItems(PackageManager packageManager) {
        items = new ArrayMap<>();
        // The label cache is looked up by package name and activity name joined with no separator.
        UserPreferenceManager userPreferenceManager=UserPreferenceManager.getInstanceWithLabels();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(i, 0);
        if(launcherPackages.size()==0){
            for (ResolveInfo ri : availableActivities) {
                launcherPackages.add(ri.activityInfo.packageName);
            }
        }
        ArrayMap<String,String> offlineLabels=new ArrayMap<>();
        List<String> homeApps=UserPreferenceManager.getInstance().getPreference().homeApps;
        // Recent notices of type 3. Each message loses its first word to give an app name, e.g.
        // "open camera" gives "camera"; a one-word message is kept whole.
        ArrayList<Notice> recents=UserPreferenceManager.getInstance().getRecentByType(3);
        List<String> recentNames=new ArrayList<>();
        for(int i1=0;i1<recents.size();i1++){
            String msg=recents.get(i1).message;
           if(msg.indexOf(" ")>-1){
               msg=msg.substring(msg.indexOf(" ")+1);
           }
            recentNames.add(msg);
        }
        for (ResolveInfo ri : availableActivities) {
            StoreItem item=new StoreItem();
            item.packageName = ri.activityInfo.packageName;
            item.activityName = ri.activityInfo.name;
            item.name=userPreferenceManager.getAppLabel(item.packageName+item.activityName);
            if(TextUtils.isEmpty(item.name)) {
                // Cached labels are used as stored, while labels read from the package manager are
                // lowercased and queued in offlineLabels to be saved.
                item.name = ri.loadLabel(packageManager).toString().toLowerCase();
                offlineLabels.put(item.packageName+item.activityName,item.name);
            }
            item.storeItemType=1;
            item.displayName=item.name;
            // Once setup is done, non-Hindi names get a transliterated display name. The result is
            // memoised in CommandCache.responses under the plain name, so a label seen before
            // reuses the stored result.
            if(App.setupDone && !Transliterator2.isHindi(item.name)){
                String cmd=CommandCache.responses.get(item.name);
                if(cmd==null){
                    item.displayName=Transliterator.transliterate(item.name);
                    CommandCache.responses.put(item.name,item.displayName);
                }else
                    item.displayName = cmd;
            }
            // Spaces are removed for the word-index key, so "google maps" is indexed under
            // "googlemaps".
            String name=item.name.replaceAll(" ","");
            String key="application,"+item.packageName;
            key=key.toLowerCase();
            item.referencedStoreKey=key;
            // Suffix match on the activity name. The first matching home entry loads the icon and,
            // while seeding, records the app as "store key;activity name" until the saved list
            // holds ten entries.
            for(String homeApp:homeAppNames){
                if(item.activityName.endsWith(homeApp)){
                    LauncherUtils.loadAppIcon(ri, packageManager,item.name);
                    if(seedDefaults && homeApps.size()<10){
                        homeApps.add(item.referencedStoreKey+";"+item.activityName);
                    }
                    break;
                }
            }
            // Recently used apps get their icons loaded even when they are not home apps; the
            // match is on the exact label.
            if(recentNames.contains(item.name)){
                LauncherUtils.loadAppIcon(ri,packageManager,item.name);
            }
            items.put(key, item);

            // The item named "play music" stays out of the word index, though it is still stored
            // in items and found by search.
            if(!"play music".equals(item.name)) {
                // Tag 17 marks app tokens, the same tag that searchByType maps to item type 1.
                wordIndex.addWordIfAbsent(name, new Token(item.name, (short) 17));
                wordIndex.addWordIfAbsent(item.displayName, new Token(item.displayName, (short) 17));
                // With the Hindi keyboard on, the spaceless name also maps to the whole display
                // name and to each of its words. Each word token carries the full display name as
                // its lemma.
                if(App.hindiKeyboardEnabled){
                    wordIndex.addWordIfAbsent(name, new Token(item.displayName, (short) 17));
                    String[] words=item.displayName.split(" ");
                    for(String word:words){
                        Token token=new Token(word, (short) 17);
                        token.lemma=item.displayName;
                        wordIndex.addWordIfAbsent(name, token);
                    }
                }
            }
        }
        // Labels are saved only when at least one came from the package manager during this load.
        if(offlineLabels.size()>0)
            userPreferenceManager.saveAppLabels(offlineLabels);
        // Persists the seeded home apps that were added to the preference's own list above.
        if(seedDefaults){
            UserPreferenceManager.getInstance().savePreferenceAsync(true);
        }
    }
    /**
     * Wraps the static items map itself rather than a copy, so later changes to either are seen by
     * both.
     */
    private void initIndex() {
        index = new StoreIndex();
        index.setItems(items);
    }
    /**
     * Rebuilds the auto-suggestion store from the current index. Type 1 items become tag 17
     * suggestions and type 2 items tag 7 suggestions, both by display name; other types add
     * nothing. Suggestions are switched off during the rebuild and back on after save, and if the
     * app is already initialized the old suggestions and learning data are cleared first.
     */
    private void indexSuggestions() {
        ArrayMap<String,StoreItem> items=index.getItems();
        AutoSuggestionStore autoSuggestionStore=AutoSuggestionStore.getInstance();
        if(App.isInitialized){
            autoSuggestionStore.clear();
            LearningStore.getInstance().clear();
        }
        AutoSuggestionStore.enabled=false;
        for(Map.Entry<String,StoreItem> entry:items.entrySet()){
            StoreItem item=entry.getValue();
            AutoSuggestionModel suggestionModel=null;
            switch (item.storeItemType){
                case 1:
                    suggestionModel=new AutoSuggestionModel(item.displayName,item.displayName,(short)17,0);
                    break;
                case 2:
                    // When extraNames differs from the display name, each comma-separated extra
                    // name that isn't numeric also becomes a tag 7 suggestion, e.g.
                    // "bob,9876,robert" adds "bob" and "robert".
                    if(!item.displayName.equals(item.extraNames)){
                        String[] names=new String[]{};
                        if(item.extraNames!=null){
                            names=item.extraNames.split(",");
                        }
                        for (String name:names){
                            if(!VoiceCommandTextHelper.isNumeric(name) ){
                                autoSuggestionStore.addPrefixModels(new AutoSuggestionModel(name,name,(short)7,0));
                            }
                        }
                    }
                    suggestionModel=new AutoSuggestionModel(item.displayName,item.displayName,(short)7,0);
                    break;
            }
            if(suggestionModel!=null)
                autoSuggestionStore.addPrefixModels(suggestionModel);
        }
        autoSuggestionStore.save();
        AutoSuggestionStore.enabled=true;
    }
    /**
     * Keys are the localized feature labels from LauncherUtils.getStringWithLanguage, so lookups
     * in getHelpFor must use the same language; each key maps to a one-element array of help text.
     * After release the map is rebuilt on the next call.
     */
    private LinkedHashMap<String, String[]> buildHelpEntries() {
        if (helpEntries != null)
            return helpEntries;

        // Build helpEntries the first time it's used, and then return it.
        helpEntries=new LinkedHashMap<>();
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.do_call),new String[]{LauncherUtils.getStringWithLanguage(R.string.call_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.send_message),new String[]{LauncherUtils.getStringWithLanguage(R.string.send_message_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.do_video_call),new String[]{LauncherUtils.getStringWithLanguage(R.string.do_video_call_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.play_music),new String[]{LauncherUtils.getStringWithLanguage(R.string.play_music_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.play_video),new String[]{LauncherUtils.getStringWithLanguage(R.string.play_video_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.add_new_contact),new String[]{LauncherUtils.getStringWithLanguage(R.string.add_new_contact_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.add_note),new String[]{LauncherUtils.getStringWithLanguage(R.string.add_note_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.show_news),new String[]{LauncherUtils.getStringWithLanguage(R.string.show_news_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.create_list),new String[]{LauncherUtils.getStringWithLanguage(R.string.create_list_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.create_skill),new String[]{LauncherUtils.getStringWithLanguage(R.string.create_skill_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.create_web_launcher_skill),new String[]{LauncherUtils.getStringWithLanguage(R.string.create_web_launcher_skill_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.create_app_launcher_skill),new String[]{LauncherUtils.getStringWithLanguage(R.string.create_app_launcher_skill_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.create_skill),new String[]{LauncherUtils.getStringWithLanguage(R.string.create_skill_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.show_skills),new String[]{LauncherUtils.getStringWithLanguage(R.string.show_skills_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.delete_skill),new String[]{LauncherUtils.getStringWithLanguage(R.string.delete_skill_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.setBusyReminder),new String[]{LauncherUtils.getStringWithLanguage(R.string.setBusyReminder_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.update_contacts),new String[]{LauncherUtils.getStringWithLanguage(R.string.update_contacts_help)});
        helpEntries.put(LauncherUtils.getStringWithLanguage(R.string.update_files),new String[]{LauncherUtils.getStringWithLanguage(R.string.update_files_help)});
        return helpEntries;
    }

    /**
     * Creates the index if it is missing, and turns any exception into an empty list. The result
     * is never null, since StoreIndex.search also always returns a list.
     */
    public List<StoreItem> search(String pattern, short type) {
        try{
            if(index==null){
                initIndex();
            }
            return index.search(pattern, type);
        }catch (Exception e){
            // fall back to an empty result
        }
        return  new ArrayList<>();
    }
    /**
     * Maps outside tags to item types: 7 becomes 2 and 17 becomes 1. Any other tag returns null
     * rather than an empty list, so callers must check for it.
     */
    public List<StoreItem> searchByType(short type, String pattern){
        int sType=0;
        switch (type){
            case 7:
                sType=2;
                break;
            case 17:
                sType=1;
                break;
            default:
                return null;
        }
        return search(pattern, (short)sType);
    }
    /**
     * Restores the default type filter through StoreIndex.setTypes: types 1 and 2, plus 6 in debug
     * mode.
     */
    public void resetTypes(){
        index.setTypes(null);
    }
    /**
     * Puts the given map into the index's special (type 6) slot, replacing the previous one; the
     * regular items are left as they are.
     */
    public void replaceItems(ArrayMap<String,StoreItem> items){
        index.setSpecialItems(items);
    }
    /**
     * Swaps in another index, then rebuilds the auto-suggestions from that index's items through
     * indexSuggestions.
     */
    void setIndex(StoreIndex index1){
        this.index=index1;
        ThreadUtils.runOnMainThread(new Thread(new Runnable() {
            @Override
            public void run() {
                indexSuggestions();
            }
        })).start();
    }

    /**
     * Swaps the index without rebuilding suggestions, so the suggestion store keeps reflecting the
     * previous items.
     */
    void setIndexQuietly(StoreIndex index1,boolean isclock){
        this.index=index1;
    }
    /**
     * A null or empty list restores the default filter instead of filtering everything out.
     */
    public void setTypes(List<Short> types){
        index.setTypes(types);
    }

    /**
     * Creates the index on demand like search; true when any stored key contains the suggestion.
     */
    public boolean hasMatchingKey(String suggestion,StoreFilter storeFilter){
        if (index==null)
            initIndex();
        return index.hasKeyContaining(suggestion, storeFilter);
    }
    /**
     * Linear scan for an exact label match; an unknown feature yields a one-element array holding
     * an empty string, not null.
     */
    public String[] getHelpFor(String feature){
        for (Map.Entry<String, String[]> entry:buildHelpEntries().entrySet()){
            if(entry.getKey().equals(feature))
                return entry.getValue();
        }
        return new String[]{""};
    }
    /**
     * Same tag mapping as searchByType, but it goes through App.actionManager rather than this
     * instance. It returns null for unsupported tags, and a result whose referencedStoreKey repeats
     * keeps only the last such item.
     */
    public ArrayMap<String, StoreItem> searchMap(short type, String pattern) {
        ArrayMap<String,StoreItem> map=new ArrayMap<>();
        List<StoreItem> search=null;
        switch (type){
            case 7:
                search = App.actionManager.search(pattern,(short)2);
                break;
            case 17:
                search = App.actionManager.search(pattern,(short)1);
                break;
        }
        if(search!=null){
            for(StoreItem storeItem:search){
                map.put(storeItem.referencedStoreKey,storeItem);
            }
            return map;
        }
        return null;
    }
    /**
     * Returns the best-ranked match, or null when nothing matches.
     */
    public StoreItem searchFirst(String pattern, short type) {
        List<StoreItem> items=search(pattern,type);
        if(items!=null && items.size()>0)
            return items.get(0);
        return null;
    }
    /**
     * Labels in insertion order, rebuilding the help map first if release dropped it.
     */
    public List<String> getHelpKeys() {
        List<String> keys=new ArrayList<>();
        LinkedHashMap<String, String[]> helpEntryMap =  buildHelpEntries();
        for(Map.Entry<String, String[]> entry:helpEntryMap.entrySet()){
            keys.add(entry.getKey());
        }
        return keys;
    }
    /**
     * Drops the help cache so it can be rebuilt later, and trims ranking messages on
     * App.actionManager.
     */
    public void release(){
        // Clearing before dropping the reference also empties the map for any caller still holding
        // it from buildHelpEntries.
        if(helpEntries!=null){
            helpEntries.clear();
            helpEntries=null;
        }
        if(App.actionManager.ranking!=null)
            App.actionManager.ranking.trimMessages();
    }
    public void setSearchResult(List<StoreItem> searchResult){
        this.searchResult=searchResult;
    }
    /**
     * The contacts called through the assistant (recentContacts), each once, most called first.
     */
    public class UsageHistory {
        /**
         * Collects distinct contacts in first-seen order, then sorts them by how often each
         * appears in recentContacts. The sort is stable, so ties keep first-seen order. Example:
         * [A, B, B, C, A, B] gives [B, A, C]. Each comparison recounts the whole list.
         */
        public List<StoreItem> getMostUsed(){
            List<StoreItem> mostUsed=new ArrayList<>();
            for(StoreItem item:recentContacts){
                if(!mostUsed.contains(item))
                    mostUsed.add(item);
            }
            Collections.sort(mostUsed, new Comparator<StoreItem>() {
                @Override
                public int compare(StoreItem lhs, StoreItem rhs) {
                    return Collections.frequency(recentContacts, rhs) - Collections.frequency(recentContacts, lhs);
                }
            });
            return mostUsed;
        }
    }
    /**
     * Offered each transcript until setup is done (App.setupDone, the Hindi mode): Devanagari
     * speech turns it on, and the romanised Hindi words then go into the word index.
     */
    public class CommandHandler {
        public boolean canHandle(String transcript){
            return Transliterator2.isHindi(transcript);
        }
        public void handle(){
            wordIndex.loadHindiIfNeeded();
        }
    }
    public class Dispatcher {
        /**
         * Restores the index's default type filter.
         */
        public void reset(){
            resetTypes();
        }
    }
    public class TokenIndex {
        /**
         * Tokens for the store names of the kind (7 contacts, 17 apps) that match the text, tagged
         * with the kind; other kinds give an empty list.
         */
        public List<Token> suggestTokens(String text, short kind){
            // Empty when the kind is neither 7 nor 17, because searchByType then returns null;
            // each token is given the kind for both tag arguments.
            List<Token> tokens=new ArrayList<>();
            List<StoreItem> items=searchByType(kind, text);
            if(items!=null){
                for(StoreItem item:items){
                    tokens.add(new Token(item.displayName, kind, kind));
                }
            }
            return tokens;
        }
    }
}
