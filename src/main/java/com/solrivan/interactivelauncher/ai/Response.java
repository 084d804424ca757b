/*
 * Mutable result of one conversation step: message and flags tell the caller what to show, speak
 * or run, and pendingParam marks an action still waiting for a parameter value. Fields are public
 * and set directly after one of the constructors.
 */
package com.solrivan.interactivelauncher.ai;

import android.content.Intent;
import android.util.ArrayMap;

import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.ai.skill.CommandDef;
import com.solrivan.interactivelauncher.ilml.WordSuggestor.SuggestionStateHolder;
import com.solrivan.interactivelauncher.store.StoreItem;

import java.util.List;

public class Response<T> {
    public String command;
    public boolean autoExecute;
    public String message;
    public AssistantActionType followUp;
    public Intent intent;
    public int priority;
    public T payload;
    public ArrayMap<String, TaggedPair<String, Short>> wordTypes;
    public boolean isError;
    public boolean isCancelled;
    public boolean isUnknown;
    public String subtitle;
    public String displayTitle;
    public SuggestionStateHolder suggestion;
    public List<StoreItem> storeItems;
    /**
     * ConversationManager reads a non-null value here to treat the next utterance as the answer to
     * this parameter.
     */
    public CommandDef pendingParam;
    public boolean requiresPermission;
    public boolean speakResult = false;
    public String speechHint = "";
    public boolean showHint = false;

    public Response() {

    }

    Response(String message) {
        this.message = message;
    }

    public Response(String message, boolean execute) {
        this.message = message;
        this.autoExecute = execute;
    }

    public Response(Intent intent, String query, boolean isCommand) {
        this.intent = intent;
        this.message = query;
        this.autoExecute = isCommand;
    }
}
