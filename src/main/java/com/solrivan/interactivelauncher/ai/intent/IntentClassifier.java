/*
 * Maps a command's word ids to an IntentKind by comparing them with a fixed table of keyword-id
 * patterns. The constructor fills that table once. classify then checks every pattern against a
 * sorted copy of the input ids and returns the kind of the highest-scoring pattern that matched in
 * full. filterByIds and containsId test ids against the same keyword-id array, and intentForId
 * gives a single-id lookup that does not use the pattern table.
 */
package com.solrivan.interactivelauncher.ai.intent;

import android.util.Pair;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.solrivan.interactivelauncher.ai.intent.IntentKind.*;

/**
 * This class tries to classify the words in a text
 * and tries to extract the {@link IntentKind} of the text.
 */
public class IntentClassifier {


    /**
     * Filled by loadPatterns; each entry pairs a sorted id list with the IntentKind it signals.
     */
    private List<IntentPattern> patterns;

    /**
     * Ids accepted as intent keywords by filterByIds and containsId; it includes every id used in
     * loadPatterns and every case of intentForId.
     */
    private Short[] keywordIds = new Short[]{39, 15, 12, 53, 22, 41, 1, 33, 17, 7, 2,6,35,3,19,18,11,48,23,5,4,10,32,57,14};

    /**
     * Read here only by containsId; filterByIds asks the idSet of the app-wide phrase index
     * instead.
     */
    private VoiceCommandTextHelper<Short> idSet = new VoiceCommandTextHelper<>();

    /**
     * Constructor for setting up Intent classifier and loading
     * pre-defined sets of "Phrases" or patterns to identify IntentKind.
     */
    public IntentClassifier() {
        loadPatterns();
    }

    /**
     * Helper method.
     *
     * @param words - array items
     * @return - List of Word Ids.
     */
    private List<Short> toSortedList(Short... words) {
        List<Short> wordList = new ArrayList<>();
        wordList.addAll(Arrays.asList(words));
        // Example: ids (19, 3) become the list [3, 19].
        Collections.sort(wordList);
        return wordList;
    }

    /**
     * All the pre-defined custom patterns created to identify actions
     * and requests in a command.
     */
    private void loadPatterns() {
        // A kind can have both short and long patterns, such as [22] and [22, 41], so input that
        // holds more of a kind's ids earns a higher score for it.
        patterns = new ArrayList<>();
        addPattern(toSortedList((short)39), Need_Information);
        addPattern(toSortedList((short)15), Need_Information);
        addPattern(toSortedList((short)12), Need_Information);
        addPattern(toSortedList((short)39,(short)15), Need_Information);
        addPattern(toSortedList((short)53), Value_Setter);
        addPattern(toSortedList((short)22), Greeting);
        addPattern(toSortedList((short)22,(short)41), Greeting);
        addPattern(toSortedList((short)1), Action);
        addPattern(toSortedList((short)1,(short)33,(short)17), Action);
        addPattern(toSortedList((short)2), Action_Play);
        addPattern(toSortedList((short)2,(short)35), Action_Play);
        addPattern(toSortedList((short)3), Action_Adjuster);
        addPattern(toSortedList((short)3,(short)19), Action_Adjuster);
        addPattern(toSortedList((short)18,(short)19), Action_Adjuster);
        addPattern(toSortedList((short)19,(short)57), Action_Adjuster);
        addPattern(toSortedList((short)19,(short)14), Action_Adjuster);
        addPattern(toSortedList((short)18,(short)11), Alarm_Reminder);
        addPattern(toSortedList((short)11), Alarm_Reminder);
        addPattern(toSortedList((short)48), Reminder);
        addPattern(toSortedList((short)5,(short)48), Reminder);
        addPattern(toSortedList((short)18,(short)48), Reminder);
        addPattern(toSortedList((short)48,(short)23), Reminder);
        addPattern(toSortedList((short)4), Action_Operation);
        addPattern(toSortedList((short)5,(short)4), Action_Operation);
        addPattern(toSortedList((short)5,(short)15), Action_Operation);
        addPattern(toSortedList((short)10,(short)33), Action_Device);
        addPattern(toSortedList((short)10,(short)23), Action_Device);
        addPattern(toSortedList((short)6,(short)10), Action_Device);
        addPattern(toSortedList((short)6,(short)33), Action_Device);
        addPattern(toSortedList((short)6,(short)33,(short)10), Action_Device);
        addPattern(toSortedList((short)32,(short)15), CancelThis);
    }

    private void addPattern(List<Short> word, IntentKind intent) {
        IntentPattern pat = new IntentPattern();
        pat.keywords = word;
        pat.intent = intent;
        patterns.add(pat);
    }

    /**
     * Identifies which pattern is closest and identifies the
     * corresponding IntentKind, together with its score.
     */
    public Pair<IntentKind,Double> classify(IntentPattern text) {
        List<Pair<IntentKind,Double>> possibilities = new ArrayList<>();
        // Sorted copy so the caller's list is left as is; each pattern below works on its own
        // fresh copy, because matched ids are removed from it.
        List<Short> copyy = new ArrayList<>(text.keywords);
        Collections.sort(copyy);
        for (IntentPattern ip : patterns) {
            List<Short> copyText = new ArrayList<>(copyy);
            List<Short> AllKeys = new ArrayList<>(ip.keywords);
            double points = 0.0;
            int index = 0;
            // Each matched pattern id consumes one equal id from the text copy. remove gets the
            // Short object, so it removes by value, not by position. index advances only on a
            // miss, because removing the current key shifts the next key into the same slot.
            while (index < AllKeys.size() && copyText.size() > 0) {
                Short currentKey = AllKeys.get(index);
                if (copyText.contains(currentKey)) {
                    AllKeys.remove(currentKey);
                    copyText.remove(currentKey);
                    points += 1.0;
                } else {
                    index++;
                }
            }
            // A pattern counts only if every one of its ids was consumed, so its score always
            // equals its size. Example: input [15, 39] matches [39], [15] and [39, 15], which
            // score 1, 1 and 2.
            if (AllKeys.size() == 0) {
                possibilities.add(new Pair(ip.intent, points));
            }
        }
        double high = 0.0;
        IntentKind best = null;
        for (Pair<IntentKind, Double> possibility : possibilities) {
            // With <=, a later pattern with an equal score replaces an earlier one, so ties go to
            // the pattern added last. Example: input [4, 5, 48] scores 2 for [5, 48] and for [5,
            // 4], and Action_Operation wins. If nothing matches, the result is (null, 0.0).
            if (high <= possibility.second) {
                high = possibility.second;
                best = possibility.first;
            }
        }
        return new Pair<>(best, high);
    }

    // Keeps only the tokens whose word id is one of the keyword ids.
    public List<Token> filterByIds(List<Token> tokens) {
        List<Token> newTokens = new ArrayList<>();
        for (Token token : tokens) {
            // Each token's id is wrapped in a one-element array and checked on its own; kept
            // tokens retain their order and identity.
            boolean found = App.actionManager.phraseIndex.idSet.containsAny(keywordIds, new Short[]{token.wordId});
            if (found) {
                newTokens.add(token);
            }
        }
        return newTokens;
    }

    public boolean containsId(Short wordId) {
        return idSet.containsAny(keywordIds, new Short[]{wordId});
    }

    /**
     * Method quickly identifies the IntenKind based on a WordId.
     */
    public IntentKind intentForId(Short id) {
        // Ids with no case, such as 15, return null, even though 15 alone is a Need_Information
        // pattern in loadPatterns.
        IntentKind intent = null;
        switch (id) {
            case 22:
                intent = Greeting;
                break;
            case 53:
                intent = Value_Setter;
                break;
            case 39:
                intent = Need_Information;
                break;
            case 1:
            case 17:
            case 7:
                intent = Action;
                break;
            case 2:
                intent = Action_Play;
                break;
            case 3:
                intent = Action_Adjuster;
                break;
            case 4:
            case 5:
                intent = Action_Operation;
                break;
            case 11:
                intent = Alarm_Reminder;
                break;
            case 6:
                intent = Action_Device;
                break;
            case 48:
                intent = Reminder;
                break;
        }
        return intent;
    }

}
