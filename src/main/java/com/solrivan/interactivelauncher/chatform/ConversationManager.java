/*
 * Front end of a dialog that can resolve follow-up choices. handleRequest first lets the
 * SuggestionResolver learn from the utterance. When the resolver holds candidate store items, it
 * asks the ai ConversationManager to fill a slot, and if the filled label maps to a stored
 * reference key, it restarts with that key as a new utterance. Otherwise resolveRequest runs the
 * command, and when the resolved response has exactly one store item and isn't auto-executed, it
 * re-enters handleRequest with that item's key. reset clears both collaborators.
 */
package com.solrivan.interactivelauncher.chatform;

import android.text.TextUtils;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.ai.CommandTemplate;
import com.solrivan.interactivelauncher.ai.Response;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.ai.skill.CommandDef;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.transliteration.Transliterator2;

import java.util.List;

public class ConversationManager {

    private com.solrivan.interactivelauncher.ai.ConversationManager assistant = new com.solrivan.interactivelauncher.ai.ConversationManager();
    private SuggestionResolver dialogState = new SuggestionResolver();
    int singleChoiceRetries = 0;

    /**
     * The resolver's result replaces the assistant's response only when the assistant's response
     * isn't marked autoExecute.
     */
    private Response resolveRequest(CommandTemplate request) {
        Response response = assistant.handleRequest(request);
        Response executeCommand = dialogState.resolve(response);
        if (!response.autoExecute) {
            List<StoreItem> results = executeCommand.storeItems;
            if (hasSingleResult(executeCommand)
                    && results != null
                    && results.size() > 0) {
                // The single item's referencedStoreKey is parsed into tokens and handled like
                // fresh user input.
                Utterance request2 = new Utterance(results.get(0).referencedStoreKey);
                request2.tokens = App.actionManager.wordIndex.parse(request2.toString());
                return handleRequest(request2);
            }
            response = executeCommand;
        }
        return response;
    }

    /**
     * Any response with exactly one store item counts as a single result.
     */
    private boolean hasSingleResult(Response response) {
        if (response.storeItems != null && response.storeItems.size() == 1) {
            return true;
        }
        // A suggestion with a single item is accepted once, then the counter resets
        if (response.suggestion != null && response.storeItems != null && response.storeItems.size() == 1) {
            if (singleChoiceRetries < 1) {
                singleChoiceRetries++;
                return true;
            } else {
                singleChoiceRetries = 0;
            }
        }
        return false;
    }

    public Response handleRequest(Utterance request) {

        dialogState.learnFromInput(request);


        CommandTemplate pendingCommand = assistant.toRequest(request);

        // nestedDepth allows at most three nested slot-resolution passes before the call falls
        // back to resolveRequest.
        if (dialogState.hasStoreItems() && nestedDepth < 3) {
            nestedDepth++;
            CommandDef command = assistant.fillSlot(pendingCommand);

            if (command != null && !TextUtils.isEmpty(command.label)) {
                // Labels in Hindi script are replaced by a transliterated spelling so that
                // findReferenceKey can match them; the label stays as is if no variant qualifies.
                if (App.CURRENT_USER_PREFERRED_LANGUAGE && Transliterator2.isHindi(command.label)) {
                    String[] arr = Transliterator2.transliterate(command.label);
                    for (String word : arr) {
                        List<Token> tokens = App.actionManager.wordIndex.lookupWord(word, command.kind);
                        // Uses the first transliteration whose first token isn't word 15; assumes
                        // lookupWord is non-empty.
                        if (tokens.get(0).wordId != 15) {
                            command.label = word;
                            break;
                        }
                    }
                }

                String referenceKey = dialogState.findReferenceKey(command.label);
                if (!TextUtils.isEmpty(referenceKey)) {
                    // The resolver is cleared before recursing, so the new utterance starts
                    // without the old candidates.
                    dialogState.reset();
                    Utterance request2 = new Utterance(referenceKey);
                    request2.tokens = App.actionManager.wordIndex.parse(request2.toString());
                    return handleRequest(request2);
                }
            }
        }
        nestedDepth = 0;
        return resolveRequest(pendingCommand);
    }

    public void reset() {
        dialogState.reset();
        assistant.reset();
    }

    /**
     * Any exception from disabling the word suggestor is swallowed.
     */
    public void releaseResources() {
        try {
            dialogState.wordSuggestor.disable();
        } catch (Exception ignored) {

        }
    }

    public boolean isAvailable() {
        return assistant.hasPending();
    }

    /**
     * Recursion counter for handleRequest; reset to 0 whenever a call reaches resolveRequest.
     */
    int nestedDepth = 0;

    public String getLastMessage() {
        return assistant.pendingName();
    }
}
