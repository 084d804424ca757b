/*
 * Resolves a chat response's pending parameter against candidate store items and learned
 * suggestions, and picks the mode in which the user is asked to choose or correct a value. resolve
 * saves the pending parameter and the candidate list in fields that later calls read.
 * findReferenceKey narrows that list by fuzzy name match, learnFromInput uses the saved query to
 * learn from a cancelled utterance, hasStoreItems reports whether candidates remain, and reset
 * clears both. When no targeted suggestion returns early, resolve feeds the response's tagged
 * words into the word suggestor and the learning store. Every returned non-null candidate list has
 * its duplicate display names made distinct.
 */
package com.solrivan.interactivelauncher.chatform;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.ai.Response;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.ai.skill.CommandDef;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.ilml.Learning.LearningStore;
import com.solrivan.interactivelauncher.ilml.Learning.LearningStoreItem;
import com.solrivan.interactivelauncher.ilml.WordSuggestor.AutoSuggestionModel;
import com.solrivan.interactivelauncher.ilml.WordSuggestor.AutoSuggestionStore;
import com.solrivan.interactivelauncher.ilml.WordSuggestor.SuggestionFinder;
import com.solrivan.interactivelauncher.ilml.WordSuggestor.SuggestionMode;
import com.solrivan.interactivelauncher.ilml.WordSuggestor.SuggestionStateHolder;
import com.solrivan.interactivelauncher.store.StoreIndex;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.util.StringSimilarity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuggestionResolver {
    /**
     * Candidate items of the last resolved response; findReferenceKey replaces it with a narrowed
     * list, and learnFromInput does nothing while it is non-null.
     */
    private List<StoreItem> storeItems;
    /**
     * Pending parameter of the last resolved response, kept so learnFromInput can link a cancelled
     * utterance to its label and kind.
     */
    private CommandDef currentQuery;

    AutoSuggestionStore wordSuggestor = AutoSuggestionStore.getInstance();
    LearningStore learningStore = LearningStore.getInstance();
    SuggestionResolver(){
    }

    // Repeated names get the last three digits of the mobile number (type 2) or a running counter appended.
    private void resolveDuplicateNames(Response response){
        // Names are collected in map order, so the first item with a name keeps it and only later
        // ones are renamed. The counter is shared by all names: Sam, Sam, Ann, Ann become Sam, Sam
        // 1, Ann, Ann 2.
        List<String> names = new ArrayList<>();
        int duplicateNamesCount = 1;
        ArrayMap<String, StoreItem> nameStoreItems = StoreIndex.indexByKey(response.storeItems);
        ArrayMap<String, StoreItem> oldStoreItems = new ArrayMap<>(nameStoreItems);
        for (Map.Entry<String, StoreItem> entry : nameStoreItems.entrySet()) {
            if( names.contains(entry.getValue().name) ){
                if(entry.getValue().storeItemType ==2){
                    // The suffix is the last three characters of the mobile number, so a type 2
                    // item needs a number at least three characters long; 5551234 turns Sam into
                    // Sam 234.
                    oldStoreItems.get(entry.getKey()).name = entry.getValue().name + " " + entry.getValue().mobileNumber.substring(entry.getValue().mobileNumber.length() - 3, entry.getValue().mobileNumber.length());
                }
                else{
                    oldStoreItems.get(entry.getKey()).name = entry.getValue().name + " " + duplicateNamesCount;
                    duplicateNamesCount++;
                }
            }
            else{
                names.add(entry.getValue().name);
            }
        }
    }

    Response resolve(Response<?> response){
            currentQuery = response.pendingParam;
            this.storeItems = response.storeItems;
            // Only kinds 7 and 17 get suggestion handling; any other query goes straight to
            // learning from the tagged words.
            if (currentQuery != null&&(currentQuery.kind==7||currentQuery.kind==17)) {
                // With persistence off, the suggestor is reloaded before it is queried.
                if(!wordSuggestor.persistEnabled){
                    wordSuggestor.reload();
                }
                if (response.storeItems != null && response.storeItems.size() > 0) {
                    response.suggestion = new SuggestionStateHolder();
                    // When candidates already exist, the label is replaced by the value learned
                    // most often for it. If nothing was learned, control falls through to the
                    // word-learning section, leaving the new suggestion holder in place with its
                    // state untouched.
                    LearningStoreItem suggestValue = learningStore.findMostFrequent(response.pendingParam.label,currentQuery.kind);
                    if(suggestValue!= null){
                        response.pendingParam.label = suggestValue.value;
                        response.suggestion.state = SuggestionMode.ChoosingFromMultiple;
                        resolveDuplicateNames(response);
                        return response;
                    }
                } else {
                    if (currentQuery != null && !TextUtils.isEmpty(currentQuery.label)) {
                        List<AutoSuggestionModel> autoSuggestion = wordSuggestor.findModels(currentQuery.label, currentQuery.kind);
                        // No match for the whole label: try its first word, then its second
                        if( autoSuggestion.size()  == 0){
                            String[] wordstokens = currentQuery.label.split(" ");
                            autoSuggestion = wordSuggestor.findModels(wordstokens[0],currentQuery.kind);
                            if(autoSuggestion.size()  == 0 && wordstokens.length > 1){
                                autoSuggestion = wordSuggestor.findModels(wordstokens[1],currentQuery.kind);
                            }
                        }
                        if (autoSuggestion.size() > 0) {
                            // The first matching model wins: its matchingValue drives a fresh
                            // search of that kind, and the result replaces both the response's
                            // candidates and this resolver's list.
                            response.storeItems = App.actionManager.searchByType(currentQuery.kind, autoSuggestion.get(0).matchingValue);
                            this.storeItems = response.storeItems;
                            response.suggestion = new SuggestionStateHolder();
                            response.suggestion.state = SuggestionMode.PickingCorrectValue;
                        } else {
                            // No learned model matched, so fuzzy suggestions for the whole label
                            // become the candidates and the user is asked to correct the value.
                            SuggestionFinder finder = new SuggestionFinder();
                            response.suggestion = new SuggestionStateHolder();
                            response.storeItems = StoreIndex.valuesOf(finder.findSuggestions(currentQuery.label,currentQuery.kind));
                            this.storeItems = response.storeItems;
                            response.suggestion.state = SuggestionMode.CorrectingValue;
                        }
                        resolveDuplicateNames(response);
                        return response;
                    }
                }
            }
            if (response.wordTypes != null) {
            for (Map.Entry<String, TaggedPair<String, Short>> word : response.wordTypes.entrySet()) {
                // Learning happens only with persistence on: the query label is linked to each
                // word, the word is recorded alone, and its tagged key and value are learned. The
                // rating boost applies either way.
                if (wordSuggestor.persistEnabled) {
                    if(currentQuery != null) wordSuggestor.recordUsage(currentQuery.label, word.getKey(), currentQuery.kind);
                    wordSuggestor.recordUsage(word.getKey(), null,null);
                    learningStore.learn(word.getKey(),word.getValue().key, word.getValue().value,true);
                }
                App.getStore().boostRating(word.getValue().key);
            }
        }
        if(response.storeItems!=null) {
            resolveDuplicateNames(response);
        }
        return response;
    }


    /**
     * Only items that share the word's first character are scored, so word must be non-empty. The
     * best key is returned when its score is above 0.5, otherwise an empty string. Items above 0.3
     * that don't beat the current best become the new storeItems, so each call narrows the next;
     * an item that sets a new best is not kept. Anna at 0.9 then Andy at 0.4 returns Anna's key
     * and leaves only Andy.
     */
    public String findReferenceKey(String word) {
        List<StoreItem> remaining = new ArrayList<>();
        Double maxMatch = 0.00;
        String key = "";
        for(StoreItem storeItem : storeItems){
            if(storeItem.name.startsWith(word.substring(0,1))){
                Double match = StringSimilarity.similarity(storeItem.name,word);
                if(match > maxMatch){
                    maxMatch = match;
                    key = storeItem.referencedStoreKey;
                }
                else if(match > 0.3){
                    remaining.add(storeItem);
                }
            }
        }
        storeItems = remaining;
        if(maxMatch  > 0.5){
            return key;
        }
        return  "";
    }

    void learnFromInput(Utterance currentUtternace) {
        // Runs only when storeItems is null, such as after reset.
        if(storeItems!= null) return;
        if(currentUtternace.isCancelled&&currentQuery!=null){
            // A cancelled utterance is treated as the user's correction. The text before any comma
            // is matched to tokens of the query's kind, and if the top token has that kind, its
            // word is recorded as a suggestion for the query label.
            String teatToProcess = currentUtternace.toString();
            if(teatToProcess.contains(",")){
                teatToProcess = teatToProcess.split(",")[0];
            }
            String[] tokens = teatToProcess.split(",");
            String subject = tokens.length>0?tokens[0]:teatToProcess;
            List<Token> suggestedTokens = App.actionManager.tokenIndex.suggestTokens(subject, currentQuery.kind);
            if(suggestedTokens.size() >0){
                if(suggestedTokens.get(0).tagId== currentQuery.kind){
                    wordSuggestor.recordUsage(currentQuery.label, suggestedTokens.get(0).word, currentQuery.kind);
                }
            }
        }
    }


    boolean hasStoreItems(){
        // Null and empty both count as having no candidates.
        return storeItems != null&&storeItems.size()>0;
    }
    /**
     * Clears what resolve saved, so learnFromInput can run again and the next resolve starts
     * fresh.
     */
    public void reset(){
        currentQuery = null;
        storeItems = null;
    }
}
