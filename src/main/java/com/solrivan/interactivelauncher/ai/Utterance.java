/*
 * One user input, kept as lowercased text, raw text and an optional value, which toString joins.
 */
package com.solrivan.interactivelauncher.ai;

import android.text.TextUtils;

import com.solrivan.interactivelauncher.chatform.SkillAliases;
import com.solrivan.interactivelauncher.ai.intent.Token;

import java.util.List;

public class Utterance {
    public static String mostUsedAction = "show_most_used_item";
    public String text;
    public String value;
    public String rawText;
    public String source;
    public boolean isConfirmed;
    public List<Token> tokens;
    public boolean isCancelled;


    public Utterance() {

    }
    /**
     * Null or empty text leaves every field null. Otherwise the lowercased text is also stored as
     * rawText, and the original casing is registered with SkillAliases.
     */
    public Utterance(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.text = text.toLowerCase();
            this.rawText = this.text;
            SkillAliases.putAlias(this.text, text);
        }
    }

    /**
     * Create a new instance
     *
     * @param text text query
     * @param value value query
     */
    public Utterance(String text, String value) {
        this.text = text;
        this.value = value;
    }

    /**
     * Joins text and value with one space, dropping empty parts; for example, text "set_value" and
     * value "a##b" give "set_value a##b".
     */
    public String toString() {
        return ((TextUtils.isEmpty(this.text) ? "" : text) + (TextUtils.isEmpty(this.value) ? "" : " " + value)).trim();
    }
}
