/*
 * A plain field holder with no constructor or methods; its fields are package-private, so only
 * classes in this package can fill or read them.
 */
package com.solrivan.interactivelauncher.ai;

import com.solrivan.interactivelauncher.ai.intent.IntentKind;
import com.solrivan.interactivelauncher.ai.intent.IntentPattern;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.ai.skill.ActionCandidate;

import java.util.List;

public class CommandTemplate {
    String response;
    String prompt;
    String label;
    List<IntentPattern> options;
    List<Token> slots;
    IntentKind type;
    boolean optional;
    List<ActionCandidate> definitions;
}
