/*
 * Turns a tokenised utterance into a command template and fills the parameters (CommandDef) of a
 * chosen action candidate. buildTemplate finds an entity token, lets assignSlots record
 * keyword/value pairs in the static CommandCache, joins consecutive type 15 tokens, may move the
 * first entity tokens to the front, links the tokens through next/previous, and derives prefix
 * keyword patterns through groupTokens and mergeTokens. fillSlotsForward and fillSlots write label
 * and enabled into the candidate's params in place, taking a type 23 synonym's value from the
 * words after or before it, while fillSlot fills one def. fillSlot's CommandCache.extractArgument
 * calls read whatever the latest assignSlots or collectValues call stored, since both clear the
 * cache first. Every method reads the shared dictionaries through App.actionManager.
 */
package com.solrivan.interactivelauncher.ai;

import android.text.TextUtils;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.ai.chat.CommandCache;
import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.ai.skill.ActionCandidate;
import com.solrivan.interactivelauncher.ai.skill.CommandDef;
import com.solrivan.interactivelauncher.ai.skill.CommandRegistry;
import com.solrivan.interactivelauncher.ai.intent.IntentKind;
import com.solrivan.interactivelauncher.ai.intent.IntentPattern;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.transliteration.Transliterator2;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.util.ArrayList;
import java.util.List;

public class CommandParser {

    /**
     * Shared helper for containsAny checks of a token's type against a Short array;
     * findEntityToken, buildTemplate and the query pass of fillSlotsForward use it.
     */
    VoiceCommandTextHelper<Short> typeFilter = new VoiceCommandTextHelper<>();
    /**
     * Word types that make a token an entity candidate in findEntityToken and in buildTemplate's
     * reordering; only membership matters, so their order plays no part.
     */
    Short[] entityTypes = {(short) 1, (short) 2, (short) 3, (short) 4, (short) 18, (short) 48, (short) 5, (short) 6, (short) 11,
            (short) 4};

    /**
     * Builds a keyword pattern for every growing prefix of the tokens, keeping only the first action token
     */
    private List<IntentPattern> groupTokens(Token[] input) {
        // Example, assuming every type is a phraseIndex id: kept tokens of types 1, 7, 7, 4 give
        // the patterns [1], [1, 15], [1, 15], [1, 15, 4], because mergeTokens folds the 7 run into
        // one 15.
        List<IntentPattern> tokenForest = new ArrayList<>();
        List<Token> tokens = new ArrayList<>();
        VoiceCommandTextHelper<Short> commandTypes = new VoiceCommandTextHelper<>();
        // Stays 0 when no token's type is a command type, or when the only command types present
        // are 5; that 0 selects the second branch of the next loop.
        short commandType = 0;

        for (Token token : input) {
            // The first command-type token that is not type 5 wins; a type 5 token does not end
            // the search, so a later command type can still be chosen.
            if (commandTypes.containsAny(App.actionManager.wordIndex.commandTypes, new Short[]{token.wordId})) {
                if (token.wordId != 5) {
                    commandType = token.wordId;
                    break;
                }
            }
        }

        boolean actionCollected = false;

        // With commandType set, only later tokens of that exact type are dropped after the first,
        // and other command types pass. With it 0, every command-type token after the first is
        // dropped, type 5 included.
        for (Token token : input) {
            if (commandType != 0) {
                if (token.wordId == commandType) {
                    if (actionCollected) {
                        // continue skips the phraseIndex check too, so a dropped token adds
                        // neither a token nor a pattern.
                        continue;
                    }
                    actionCollected = true;
                }
            } else {
                if (commandTypes.containsAny(App.actionManager.wordIndex.commandTypes, new Short[]{token.wordId})) {
                    if (actionCollected) {
                        continue;
                    }
                    actionCollected = true;
                }
            }
            // Tokens whose type is not a phraseIndex keyword id are left out of every pattern,
            // but they do not stop the prefix from growing.
            if (App.actionManager.phraseIndex.containsId(token.wordId)) {
                // tokens only ever grows, so each pattern covers every kept token so far, and the
                // list holds one pattern per kept token; with no kept token the result is empty.
                tokens.add(token);
                IntentPattern tokenBlock = mergeTokens(tokens);
                StringBuilder builder = new StringBuilder();
                for (Short type : tokenBlock.keywords) {
                    builder.append(type);
                }
                tokenForest.add(tokenBlock);
            }
        }
        return tokenForest;
    }

    // a run of type 7 and 15 tokens becomes a single 15 in the pattern
    private IntentPattern mergeTokens(List<Token> tokens) {
        // inRun marks an open run of type 7/15 tokens; builder gathers their words joined by
        // spaces, and its being non-null at the end tells that a run reached the last token.
        List<Short> keywords = new ArrayList<>();
        StringBuilder builder = null;
        boolean inRun = false;
        for (Token token : tokens) {
            // Type 32 tokens skip the run logic and are added directly without closing an open
            // run: types [7, 32, 4] give [32, 15, 4], since the 15 is only written when the 4
            // arrives.
            if (token.wordId != 32) {
                if (token.wordId == 7 || token.wordId == 15) {
                    inRun = true;
                    if (builder == null) {
                        builder = new StringBuilder(token.word);
                        continue;
                    }
                    builder.append(" ");
                    builder.append(token.word);
                    continue;
                }
                // The first other token after a run writes the 15 placeholder and then its own
                // type, so the run keeps its place in the order.
                if (inRun) {
                    keywords.add((short) 15);
                    keywords.add(token.wordId);
                    builder = null;
                    inRun = false;
                    continue;
                }
            }
            keywords.add(token.wordId);
        }
        // Closes a run that reached the end; without this, types [1, 7] would give [1] instead of
        // [1, 15]. An empty token list yields an empty keyword list.
        if (builder != null) {
            keywords.add((short) 15);
        }
        IntentPattern pattern = new IntentPattern();
        pattern.keywords = keywords;
        return pattern;
    }

    /**
     * Clears CommandCache and records pairs only when an entity token exists; with a null
     * entityToken the cache is left empty. The first pass uses the first skill found for the
     * entity word: a type 23 token equal to a synonym of one of its params takes the words after
     * it up to the next type 23 token. The second pass adds every token as an untagged pair, plus
     * pairs for "saying", "telling" and type 33 tokens.
     */
    private void assignSlots(String input, Token entityToken, List<Token> tokens) {
        CommandCache.resetCommands();
        int i;
        if (entityToken != null) {
            // Only the first ActionCandidate is used; with no candidate the first pass is skipped
            // but the second pass still runs.
            List<ActionCandidate> options = CommandRegistry.findSkills(entityToken.word);
            if (options.size() > 0) {
                ActionCandidate option = options.get(0);
                for (i = 0; i < tokens.size(); i++) {
                    Token token = tokens.get(i);
                    if (token.wordId == 23) {
                        for (CommandDef def : option.params) {
                            if (def.synonyms != null) {
                                for (String value : def.synonyms) {
                                    if (token.word.equals(value)) {
                                        StringBuilder slotValue = new StringBuilder();
                                        // Each word is preceded by one space: after "to", the
                                        // tokens "john" and "smith" give " john smith". Only the
                                        // lookups below trim it; the stored pair keeps the leading
                                        // space.
                                        int j = i + 1;
                                        for (; j < tokens.size(); j++) {
                                            Token temp = tokens.get(j);
                                            boolean tokenFilled = temp.wordId == 23;
                                            if (tokenFilled) {
                                                break;
                                            }
                                            slotValue.append(" ").append(temp.word);
                                        }
                                        // Empty when the synonym is the last token or is directly
                                        // followed by another type 23 token; then nothing is
                                        // stored and i stays put.
                                        if (!TextUtils.isEmpty(slotValue)) {
                                            if (def.flags != 0) {
                                                boolean stopFlag = false;
                                                // Flags 17 and 7 need a searchFirst hit, with lookup
                                                // type 2 for flag 7 and 1 for flag 17; flag 13 needs
                                                // non-empty text from matchFirstResult. Flag 0 and
                                                // other flags accept any value.
                                                if (17 == def.flags || 7 == def.flags) {
                                                    if (App.actionManager.searchFirst(slotValue.toString().trim(), def.flags == 7 ? (short) 2 : (short) 1) == null) {
                                                        stopFlag = true;
                                                    }
                                                } else if (13 == def.flags) {
                                                    String r = VoiceCommandTextHelper.matchFirstResult(slotValue.toString());
                                                    if (r.length() == 0) {
                                                        stopFlag = true;
                                                    }
                                                }
                                                if (stopFlag) {
                                                    // This break leaves only the synonym loop; the other
                                                    // params are still tried against the same token.
                                                    break;
                                                }
                                            }
                                            CommandCache.addCommand(new TaggedPair<>(token.word, slotValue.toString()));
                                            // The outer i++ then lands on j, the type 23 token
                                            // that ended the value (or the end of the list), so
                                            // that token can start its own value.
                                            i = j - 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs whether or not the first pass found a skill or stored anything.
            i = 0;
            while (i < tokens.size()) {
                Token token = tokens.get(i);
                // Added directly to the commands list, not through addCommand, with a null key and
                // the token's wordId as the third argument.
                CommandCache.commands.add(new TaggedPair<>(null, token.word, token.wordId));
                if (token.word.equals("saying") || token.word.equals("telling")) {
                    // The value is the raw input after the first occurrence of the word: input
                    // "tell mom saying i am late" stores " i am late" tagged type 23. The loop
                    // then stops, so later tokens get no untagged pairs.
                    int start = input.indexOf(token.word);
                    String value = input.substring(start + token.word.length(), input.length());
                    TaggedPair<String, String> tp = new TaggedPair<>(token.word, value);
                    tp.type = (short) 23;
                    CommandCache.addCommand(tp);
                    break;
                }
                // A type 33 token is paired with the next token's word; the last token is excluded
                // so get(i + 1) stays in range.
                if (token.wordId == 33 && i < tokens.size() - 1) {
                    CommandCache.addCommand(new TaggedPair<>(token.word, tokens.get(i + 1).word));
                }
                i = i + 1;
            }
        }
    }

    /**
     * Clears CommandCache and stores each keyword token with the words next to it, stopping at a
     * type 23 token; words match keywords by exact equality. App.setupDone picks the direction:
     * when set it scans from the end and takes the words before each keyword, otherwise from the
     * start and takes the words after. A keyword with no words beside it stores nothing.
     */
    public static void collectValues(String query, List<Token> tokens, String[] keywords) {
        CommandCache.resetCommands();
        if (App.setupDone) {
            // Example with keyword "on": tokens "play", "jazz", "on" give j from 1 down to 0,
            // building "play jazz " with a trailing space, then i = -1 ends the scan.
            for (int i = tokens.size() - 1; i >= 0; i--) {
                Token token = tokens.get(i);
                for (String keyword : keywords) {
                    if (token.word.equals(keyword)) {
                        StringBuilder slotValue = new StringBuilder();
                        int j = i - 1;
                        for (; j >= 0; j--) {
                            Token temp = tokens.get(j);
                            boolean tokenFilled = temp.wordId == 23;
                            if (tokenFilled) {
                                break;
                            }
                            // Inserting at the front keeps the spoken order; each word is followed
                            // by one space.
                            slotValue.insert(0, temp.word + " ");
                        }
                        if (!TextUtils.isEmpty(slotValue)) {
                            CommandCache.addCommand(new TaggedPair<>(token.word, slotValue.toString()));
                            // After i = j the loop's i-- resumes at j - 1, so the type 23 token at
                            // j that ended the value is not examined as a keyword.
                            i = j;
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < tokens.size(); i++) {
                Token token = tokens.get(i);
                for (String keyword : keywords) {
                    if (token.word.equals(keyword)) {
                        StringBuilder slotValue = new StringBuilder();
                        int j = i + 1;
                        for (; j < tokens.size(); j++) {
                            Token temp = tokens.get(j);
                            boolean tokenFilled = temp.wordId == 23;
                            if (tokenFilled) {
                                break;
                            }
                            // Here each word is preceded by a space, unlike the trailing space of
                            // the backward branch.
                            slotValue.append(" ").append(temp.word);
                        }
                        if (!TextUtils.isEmpty(slotValue)) {
                            CommandCache.addCommand(new TaggedPair<>(token.word, slotValue.toString()));
                            // The outer i++ then lands on j, so the type 23 token that ended the
                            // value is checked as a keyword next.
                            i = j - 1;
                        }
                    }
                }
            }
        }
    }

    // fill slots from the words that follow each preposition
    ActionCandidate fillSlotsForward(ActionCandidate candidate, List<Token> tokens, String input) {
        // Single pass over the tokens: a type 23 token equal to a free param's synonym takes the
        // words after it, a type 56 token gives the next word to a free kind 56 param, and tokens
        // of types 7, 17, 10, 33, 11 and 35 can become a free param's label themselves. Remaining
        // words gather in builder as free text, cut into values at each type 56 assignment. Later
        // passes fill the first kind 15 param, one empty param and a "time" param, and the same
        // candidate is returned.
        int size = tokens.size();
        List<String> values = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        // The label lets an accepted value jump straight to the next token from inside the nested
        // loops.
        tokenLoop:
        for (int i = 0; i < size; i++) {
            Token token = tokens.get(i);
            if (TextUtils.isEmpty(token.word)) {
                continue;
            }
            if (token.wordId == 23) {
                VoiceCommandTextHelper<String> lookupTextHelper = new VoiceCommandTextHelper<>();
                for (CommandDef commandDef : candidate.params) {
                    // Params already enabled, not of kind 23, or without synonyms are skipped, so
                    // each param gets at most one value in this loop.
                    if (commandDef.enabled || commandDef.kind != 23 || commandDef.synonyms == null) {
                        continue;
                    }
                    for (String preposition : commandDef.synonyms) {
                        if (!token.word.equals(preposition)) {
                            continue;
                        }
                        // A flag 33 param puts the word itself into the first param named "state"
                        // and collects nothing after it; without a "state" param the normal
                        // collection below runs.
                        if (commandDef.flags != 0 && 33 == commandDef.flags) {
                            for (CommandDef stateDef : candidate.params) {
                                if (stateDef.name.equals("state")) {
                                    stateDef.label = token.word;
                                    stateDef.enabled = true;
                                    continue tokenLoop;
                                }
                            }
                        }
                        // collect the following words, for known names only as far as they still match
                        String slotValue = "";
                        String lastMatch = null;
                        // start holds the synonym's index, resumeAt where the outer loop continues
                        // after an accepted value, and matchedEnd the last index of the longest
                        // value searchFirst found.
                        int next = i + 1;
                        int start = i;
                        int matchedEnd = 0;
                        int resumeAt;
                        while (true) {
                            // At the end of the list i already points at the last consumed token,
                            // so resumeAt takes that and i returns to start.
                            if (next >= tokens.size()) {
                                resumeAt = i;
                                i = start;
                                break;
                            }
                            Token following = tokens.get(next);
                            // A following type 23 token ends the value unless it is itself one of
                            // this param's synonyms, in which case its word is absorbed into the
                            // value.
                            if (23 == following.wordId) {
                                resumeAt = i;
                                if (!lookupTextHelper.containsAny(commandDef.synonyms, new String[]{following.word})) {
                                    i = next - 1;
                                    break;
                                }
                            }
                            slotValue = slotValue + " " + following.word;
                            // For flags 17 and 7 the value grows while searchFirst keeps hitting.
                            // Example: after the synonym, " spotify" hits and " spotify please"
                            // misses, so the value rolls back to " spotify" and resumeAt moves to
                            // that word, leaving "please" for the outer loop. With no hit at all
                            // the full run is kept.
                            if (17 == commandDef.flags || 7 == commandDef.flags) {
                                // The lookup type here comes from the value kind, as in the
                                // validation in assignSlots and fillSlots.
                                if (App.actionManager.searchFirst(slotValue.trim(), commandDef.flags == 7 ? (short) 2 : (short) 1) != null) {
                                    lastMatch = slotValue;
                                    matchedEnd = next;
                                } else if (lastMatch != null) {
                                    slotValue = lastMatch;
                                    i = start;
                                    resumeAt = matchedEnd;
                                    break;
                                }
                            }
                            // i trails next, so when the loop stops, i (or resumeAt) names the
                            // last consumed token.
                            i = next;
                            next++;
                        }

                        // Same checks as in assignSlots, except that a value of exactly "speaker"
                        // passes for flags 17 and 7 even without a search hit.
                        boolean stopFlag = false;
                        if (commandDef.flags != 0) {
                            if (17 == commandDef.flags || 7 == commandDef.flags) {
                                // "speaker" passes as an app does, as the parser makes "on speaker" a preposition.
                                if (App.actionManager.searchFirst(slotValue.trim(), commandDef.flags == 7 ? (short) 2 : (short) 1) == null && !slotValue.trim().equals("speaker")) {
                                    stopFlag = true;
                                }
                            } else if (13 == commandDef.flags) {
                                String r = VoiceCommandTextHelper.matchFirstResult(slotValue);
                                if (r.length() == 0) {
                                    stopFlag = true;
                                }
                            }
                        }
                        if (stopFlag) {
                            // break leaves only the synonym loop; other params are still tried
                            // against this token, and if none accepts it the word is added to
                            // values below.
                            break;
                        }
                        commandDef.label = slotValue.trim();
                        commandDef.enabled = true;
                        // The outer i++ then continues after the consumed words, or after the last
                        // matched word when the value was rolled back.
                        i = resumeAt;
                        continue tokenLoop;
                    }
                }
                // An unclaimed type 23 word becomes a value on its own and still reaches the
                // free-text check below, so it can also be appended to builder.
                values.add(token.word);
            } else if (token.wordId == 56) {
                // The first free kind 56 param takes the following token's word, which ++i
                // consumes; the free text so far becomes one value and builder starts fresh. As
                // the last token it enables the param but leaves its label unchanged.
                boolean assigned = false;
                for (CommandDef commandDef : candidate.params) {
                    if (commandDef.kind != token.wordId || commandDef.enabled) {
                        continue;
                    }
                    commandDef.enabled = true;
                    if (++i < size) {
                        commandDef.label = tokens.get(i).word;
                    }
                    values.add(builder.toString());
                    builder = new StringBuilder();
                    assigned = true;
                    break;
                }
                if (assigned) {
                    continue;
                }
            } else if ((token.wordId == 7 || token.wordId == 17 || token.wordId == 10
                    || token.wordId == 33 || token.wordId == 11 || token.wordId == 35) && !token.word.equals("and")) {
                VoiceCommandTextHelper<String> voiceCommandTextHelper = new VoiceCommandTextHelper<>();
                // nextFlag is false only for a type 17 token while skillName is one of send, text,
                // message, sms or call and the word is not whatsapp, phone or messages; such a
                // token is not assigned and goes to free text.
                boolean nextFlag = !(17 == token.wordId
                        && voiceCommandTextHelper.containsAny(new String[]{"send", "text", "message", "sms", "call"}, new String[]{candidate.skillName})
                        && !voiceCommandTextHelper.containsAny(new String[]{"whatsapp", "phone", "messages"}, new String[]{token.word}));
                boolean assigned = false;
                if (nextFlag) {
                    for (CommandDef commandDef : candidate.params) {
                        if (commandDef.kind == token.wordId && !commandDef.enabled) {
                            // The word "message" is never taken as a label here, whatever its
                            // type.
                            if (!token.word.equals("message")) {
                                commandDef.enabled = true;
                                commandDef.label = tokens.get(i).word;
                                assigned = true;
                                break;
                            }
                        }
                    }
                }
                if (assigned) {
                    continue;
                }
            }
            // a preposition naming a free slot is kept out of the free text
            boolean slotWord = false;
            // A type 23 word stays out of free text when a free param has exactly that name, or
            // when a free kind 12 param exists and the next token is type 12.
            if (token.wordId == 23) {
                for (CommandDef commandDef : candidate.params) {
                    if (!commandDef.enabled && (commandDef.name.equals(token.word)
                            || commandDef.kind == 12 && i < tokens.size() - 1 && tokens.get(i + 1).wordId == 12)) {
                        slotWord = true;
                        break;
                    }
                }
            }
            if (!slotWord) {
                builder.append(token.word).append(" ");
            }
        }
        // Free text left after the last split becomes the final value.
        if (builder.length() > 0) {
            values.add(builder.toString());
        }

        // Free-text segments end with a space, so the comparisons below work on trimmed copies.
        List<String> val2 = new ArrayList<>();
        for (String str : values) {
            val2.add(str.trim());
        }

        //fill queries and conversations
        for (CommandDef commandDef : candidate.params) {
            // Because of the breaks below, only the first kind 15 param is handled. It takes the
            // longest value whose first parsed token is not a context type and which is not "me"
            // or "my"; a longer value that fails the filter does not raise size1, so a shorter one
            // can still win.
            if (commandDef.kind != 15) {
                continue;
            }
            int size1 = 0;
            for (String str : val2) {
                if (str.length() > size1) {
                    // Spaces become underscores before parsing, and only the first parsed token's
                    // type is checked.
                    List<Token> words = App.actionManager.wordIndex.parse(str.replaceAll(" ", "_"));
                    if (!typeFilter.containsAny(App.actionManager.wordIndex.contextTypes, new Short[]{words.get(0).wordId})
                            && !str.equals("me") && !str.equals("my")) {
                        size1 = str.length();
                        commandDef.label = str;
                        commandDef.enabled = true;
                    }
                }
            }
            // A label "text me the text" becomes "text me the text " here; replace below removes
            // every occurrence, not just the prefix, so after trim it is "me the".
            if (!TextUtils.isEmpty(commandDef.label)) {
                commandDef.label = commandDef.label + " ";
            }
            if (commandDef.enabled && commandDef.label != null) {
                if (commandDef.label.startsWith("saying")) {
                    String m = commandDef.label;
                    commandDef.label = m.replace("saying", "");
                    commandDef.label = commandDef.label.trim();
                } else if (commandDef.label.startsWith("telling")) {
                    String m = commandDef.label;
                    commandDef.label = m.replace("telling", "");
                    commandDef.label = commandDef.label.trim();
                }
            }
            // This strip runs whether or not the param was enabled, so a label from an earlier
            // assignment is also cut.
            if (commandDef.label != null) {
                if (commandDef.label.startsWith("message")) {
                    String m = commandDef.label;
                    commandDef.label = m.replace("message", "");
                    commandDef.label = commandDef.label.trim();
                    break;
                }
                if (commandDef.label.startsWith("sms")) {
                    String m = commandDef.label;
                    commandDef.label = m.replace("sms", "");
                    commandDef.label = commandDef.label.trim();
                    break;
                }
                if (commandDef.label.startsWith("text")) {
                    String m = commandDef.label;
                    commandDef.label = m.replace("text", "");
                    commandDef.label = commandDef.label.trim();
                    break;
                }
            }
            break;
        }

        //fill rest properties
        for (CommandDef commandDef : candidate.params) {
            // Only the first param that is not hidden and still has an empty label is handled
            // (break below). The longest value, minus "message", is cut to its first word: "mom
            // please" gives "mom". Kind 12 takes it only if matchFirstResult finds something, kind
            // 7 takes it always, and neither is marked enabled.
            if (commandDef.hidden || !TextUtils.isEmpty(commandDef.label)) {
                continue;
            }
            int size1 = 0;
            for (String str : val2) {
                if (str.length() > size1) {
                    size1 = str.length();
                    String word = str;
                    if (word.startsWith("message")) {
                        word = word.replace("message", "");
                    }
                    if (word.split(" ").length > 1) {
                        String[] split = word.split(" ");
                        word = split[0];
                    }
                    if (12 == commandDef.kind) {
                        String r = VoiceCommandTextHelper.matchFirstResult(word);
                        if (!TextUtils.isEmpty(r)) {
                            commandDef.label = word;
                            continue;
                        }
                    }
                    if (7 == commandDef.kind) {
                        commandDef.label = word;
                    }
                }
            }
            break;
        }
        for (CommandDef commandDef : candidate.params) {
            // This compares the name's text, so any name equal to "time" matches.
            if ("time".equals(commandDef.name) && !commandDef.enabled) {
                // The whole input is matched, so a time anywhere in the utterance fills the first
                // free "time" param that yields a result.
                String r = VoiceCommandTextHelper.matchFirstResult(input);
                if (!TextUtils.isEmpty(r)) {
                    commandDef.label = r;
                    commandDef.enabled = true;
                    break;
                }
            }
        }
        return candidate;
    }

    /**
     * Type 2, 1 or 3 tokens are searched for the play, action and adjuster intents, fixed new
     * tokens are built for device, reminder and alarm, and other intents get null. For an adjuster
     * with no type 3 token, a type 19 token together with any type 18, 57 or 14 token returns the
     * dictionary entry "set_brightness" when its word is "brightness", otherwise "set_volume".
     */
    public Token findActionToken(IntentKind intent, List<Token> tokens) {
        Token actionToken = null;
        switch (intent) {
            default:
                break;
            case Action_Play:
                actionToken = findTokenByType((short) 2, tokens);
                break;
            case Action:
                actionToken = findTokenByType((short) 1, tokens);
                break;
            case Action_Device:
                actionToken = new Token("turn", (short) 6);
                break;
            case Reminder:
                return new Token("reminder", (short) 48);
            case Alarm_Reminder:
                return new Token("alarm", (short) 11);

            case Action_Adjuster:
                actionToken = findTokenByType((short) 3, tokens);
                if (actionToken == null) {
                    Token adjusterToken = findTokenByType((short) 19, tokens);
                    if (adjusterToken != null && (findTokenByType((short) 18, tokens) != null ||
                            findTokenByType((short) 57, tokens) != null || findTokenByType((short) 14, tokens) != null)) {
                        return adjusterToken.word.equals("brightness") ? App.actionManager.wordIndex.dictionary.get("set_brightness") : App.actionManager.wordIndex.dictionary.get("set_volume");
                    }
                }
                break;
        }
        return actionToken;
    }

    /**
     * Returns the first token whose type is an entity type, skipping any whose word's dictionary
     * entry has type 5; null when none qualifies or the list is empty.
     */
    public Token findEntityToken(List<Token> tokens) {
        Token entityToken = null;
        for (Token token : tokens) {
            if (typeFilter.containsAny(entityTypes, new Short[]{token.wordId})) {
                Token dictionaryToken = App.actionManager.wordIndex.dictionary.get(token.word);
                if (dictionaryToken != null && 5 == dictionaryToken.wordId) {
                    continue;
                }
                entityToken = token;
                break;
            }
        }
        return entityToken;
    }

    /**
     * Linear scan returning the first token of the given type, or null.
     */
    public Token findTokenByType(short type, List<Token> tokens) {
        Token filledToken = null;
        for (Token token : tokens) {
            if (token.wordId == type) {
                filledToken = token;
                break;
            }
        }
        return filledToken;
    }

    public CommandTemplate buildTemplate(Utterance utterance) {
        // The utterance's token objects are reused: their next and previous fields are written
        // below, though the list itself is not reordered.
        List<Token> tokens = utterance.tokens;
        Token entityToken = findEntityToken(tokens);
        // assignSlots gets utterance.toString() as the raw input, so its "saying"/"telling"
        // extraction reads that text.
        assignSlots(utterance.toString(), entityToken, tokens);
        CommandTemplate templateCandidate = new CommandTemplate();
        Token head = null;
        List<Token> r = new ArrayList<>();
        // consecutive type 15 words are joined into one token
        for (Token token : tokens) {
            // Any type 32 token marks the whole template optional.
            if (token.wordId == 32) {
                templateCandidate.optional = true;
            }
            // Consecutive type 15 tokens merge into one new type 15 token: "red" and "car" become
            // "red car". Any other token resets head, so a later 15 starts a new merged token, and
            // the originals are left unchanged.
            if (token.wordId != 15) {
                r.add(token);
                head = null;
                continue;
            }
            if (head == null) {
                head = new Token(token.word, (short) 15);
                r.add(head);
            } else {
                head.word = head.word + " " + token.word;
            }
        }
        List<Token> artistsSongs = new ArrayList<>();

        if (App.setupDone) {
            for (Token token : r) {
                // When setup is done, up to two tokens of an entity type or type 31 are collected
                // in order.
                if (typeFilter.containsAny(entityTypes, new Short[]{token.wordId}) || 31 == token.wordId) {
                    artistsSongs.add(token);
                    if (artistsSongs.size() == 2) {
                        break;
                    }
                }
            }

            Token pToken = null;
            // Each collected token moves to index i. Example: [A(1), B(4), C(31)] gives [B, A, C],
            // then [B, C, A]. When the second has the same type as the first it is removed
            // instead: [A, B(4), C(4)] ends as [B, A].
            for (int i = 0; i < artistsSongs.size(); i++) {
                if (pToken != null && pToken.wordId == artistsSongs.get(i).wordId) {
                    r.remove(artistsSongs.get(i));
                    break;
                }
                pToken = artistsSongs.get(i);
                r.remove(artistsSongs.get(i));
                r.add(i, artistsSongs.get(i));
            }
        }
        Token prev = null;
        // Links neighbours in the final order; the first token's previous and the last token's
        // next are not set here.
        for (Token token : r) {
            if (prev != null) {
                prev.next = token;
                token.previous = prev;
            }
            prev = token;
        }
        templateCandidate.slots = r;
        templateCandidate.options = new ArrayList<>();
        // Patterns are built from the final ordered, merged list.
        List<IntentPattern> forest = groupTokens(templateCandidate.slots.toArray(new Token[templateCandidate.slots.size()]));
        templateCandidate.options.addAll(forest);
        return templateCandidate;
    }

    // fill a single slot
    void fillSlot(ActionCandidate candidate, List<Token> tokens, String input, CommandDef def) {
        // r is the text after the candidate's keywords and values its words; each kind branch
        // derives slotValue, which is then cleaned, checked and stored, and candidate.filled
        // counts each stored value.
        String slotValue = "";
        String r = VoiceCommandTextHelper.extractValueAfterKeyword(candidate.keywords, input, tokens);
        String[] values = r.split(" ");

        // Kind 7 prefers "__" plus the prefix from extractWordPrefix, then the first phrase of
        // type 7 tokens (also type 15 once the def has a label), then r when it is a single word.
        // A first phrase containing a comma drops the prefix, and "to" or "message" are rejected.
        if (def.kind == 7) {
            String w = (String) VoiceCommandTextHelper.extractWordPrefix(r, 7).first;
            List<String> bounded_words;
            if (!TextUtils.isEmpty(def.label))
                bounded_words = App.actionManager.wordIndex.collectPhrasesOfTypes(tokens, new Short[]{(short) 15, (short) 7});
            else
                bounded_words = App.actionManager.wordIndex.collectPhrasesOfTypes(tokens, new Short[]{(short) 7});
            if (bounded_words.size() > 0 && bounded_words.get(0).contains(",")) {
                w = "";
            }
            if (!TextUtils.isEmpty(w))
                slotValue = "__" + w;
            else if (bounded_words.size() > 0)
                slotValue = bounded_words.get(0);
            else if (values.length == 1)
                slotValue = values[0];

            if (slotValue.equals("to") || slotValue.equals("message")) {
                slotValue = "";
            }
        } else if (def.kind == 15 || def.kind == 51) {
            // With several params the value comes from cached arguments: a leading label of a "to"
            // or "application" param is stripped, a "message" param falls back to the "for"
            // argument unless it equals the time label, and a single-word r is the last resort. A
            // candidate with only one param uses r directly.
            if (candidate.params.size() != 1) {
                slotValue = CommandCache.extractArgument(new String[]{"with", "saying", "telling", "to", "string"}, false);
                for (CommandDef commandDef1 : candidate.params) {
                    if (commandDef1.name.equals("to") || commandDef1.name.equals("application")) {
                        if (commandDef1.label != null && slotValue.startsWith(commandDef1.label)) {
                            slotValue = slotValue.replace(commandDef1.label, "");
                            slotValue = slotValue.trim();
                            break;
                        }
                    }
                }
                if (def.name.equals("message") && TextUtils.isEmpty(slotValue)) {
                    slotValue = CommandCache.extractArgument(new String[]{"for"}, false);
                    for (CommandDef commandDef1 : candidate.params) {
                        if (commandDef1.name.equals("time")) {
                            // A "time" def with no label yet is skipped.
                            if (commandDef1.label != null && commandDef1.label.equals(slotValue)) {
                                slotValue = "";
                            }
                        }
                    }
                }
                if (TextUtils.isEmpty(slotValue) && values.length == 1) {
                    slotValue = r;
                }
            } else {
                slotValue = r;
            }
            if (!TextUtils.isEmpty(slotValue)) {
                slotValue = slotValue.replaceAll("  ", " ").trim();
                String[] keywords = {"with", "saying", "telling", "to", "for", "at", "string"};
                for (String keyword : keywords) {
                    // replace drops "keyword " wherever it occurs, not just at the start: "to go
                    // to school" becomes "go school".
                    if (slotValue.startsWith(keyword)) {
                        slotValue = slotValue.replace(keyword + " ", "");
                    }
                }
            }
        } else if (def.kind == 17) {
            // Kind 17 uses the first type 17 token; failing that, the first phrase of type 15
            // tokens (plus 17 once labelled), which a hidden def replaces with a typed token
            // lookup, blank if none.
            Token token = findTokenByType((short) 17, tokens);
            if (token != null) {
                slotValue = token.word;
            } else {
                List<String> phrases;
                if (!TextUtils.isEmpty(def.label))
                    phrases = App.actionManager.wordIndex.collectPhrasesOfTypes(tokens, new Short[]{(short) 15, (short) 17});
                else
                    phrases = App.actionManager.wordIndex.collectPhrasesOfTypes(tokens, new Short[]{(short) 15});
                if (phrases.size() > 0) {
                    slotValue = phrases.get(0);
                    if (def.hidden) {
                        Token typedToken = findTokenByType(def.kind, tokens);
                        if (typedToken == null) {
                            slotValue = "";
                        } else {
                            slotValue = typedToken.word;
                        }
                    }
                } else {
                    slotValue = "";
                }
            }
        } else if (def.kind == 23) {
            // The cached argument is looked up by the def's own name, with r as fallback.
            slotValue = CommandCache.extractArgument(new String[]{def.name}, false);
            if (TextUtils.isEmpty(slotValue)) {
                slotValue = r;
            }
        } else if (def.kind == 12) {
            VoiceCommandTextHelper<String> keywordHelper = new VoiceCommandTextHelper<>();
            // The keywords are "at" plus "for" when the candidate's keywords include alarm or
            // reminder, otherwise "at" plus "in".
            String timeText = CommandCache.extractArgument(new String[]{"at", keywordHelper.containsAny(candidate.keywords, new String[]{"alarm", "reminder"}) ? "for" : "in"}, true);
            timeText = VoiceCommandTextHelper.matchFirstResult(timeText);
            if (!TextUtils.isEmpty(timeText)) {
                slotValue = timeText;
            } else {
                // Fallback over runs of type 15, 41 and 12 tokens with am/pm; the loop does not
                // stop, so the last run with a match wins.
                List<String> tokText = App.actionManager.wordIndex.collectTextRuns(tokens, new Short[]{(short) 15, (short) 41, (short) 12}, new String[]{"am", "pm"});
                for (String t : tokText) {
                    timeText = VoiceCommandTextHelper.matchFirstResult(t);
                    if (!TextUtils.isEmpty(timeText)) {
                        slotValue = timeText;
                    }
                }
            }
        } else {
            // Any other kind takes the word of the first token of that kind, or stays empty.
            Token token = findTokenByType(def.kind, tokens);
            if (token != null) {
                slotValue = token.word;
            }
        }

        if (!TextUtils.isEmpty(slotValue)) {
            if (slotValue.contains("##")) {
                slotValue = slotValue.replaceAll("##", " ");
            }
        }

        if (slotValue.contains("on speaker")) {
            // Only " on speaker" with its leading space is cut.
            slotValue = slotValue.replace(" on speaker", "");
        }

        // Hidden defs pass even with an empty value, so they are stored and counted in filled.
        if (!TextUtils.isEmpty(slotValue) || def.hidden) {

            {
                List<Token> tokList = App.actionManager.wordIndex.parse(slotValue);
                // A value that parses to one token of type 23, 30, 56 or 1 is blanked: "to" alone
                // becomes "", yet the def is still stored and counted.
                if (tokList.size() == 1) {
                    for (Token token : tokList) {
                        if (token.wordId == 23 || token.wordId == 30 || token.wordId == 56 || token.wordId == 1) {
                            slotValue = "";
                            break;
                        }
                    }
                }
            }

            if (slotValue != null) {
                def.label = slotValue.trim();
                // With the Hindi keyboard on, kind 7 searches type 2 and kind 17 type 1; with no
                // hit the label becomes the first transliteration. The alias maps the stored label
                // to the text before transliteration, even when unchanged.
                if ((def.kind == 7 || def.kind == 17) && App.hindiKeyboardEnabled) {
                    String alias = def.label;
                    Short type = (short) 0;
                    if (def.kind == 17)
                        type = (short) 1;
                    else if (def.kind == 7)
                        type = (short) 2;
                    if (App.actionManager.search(def.label, type.shortValue()).size() == 0) {
                        def.label = Transliterator2.transliterate(def.label)[0];
                    }
                    CommandCache.putAlias(def.label, alias);
                }
            }
            candidate.filled++;
        } else {
            // A value that fails leaves an empty label and does not count in filled.
            def.label = "";
        }
    }

    // fill slots from the words before each preposition
    ActionCandidate fillSlots(ActionCandidate candidate, List<Token> tokens, String input) {
        // Fills params like fillSlotsForward, but a type 23 synonym takes the words before it,
        // which are then removed from the free text. First it rewrites transliterable type 15
        // tokens in the caller's list, then runs a value pass, a query pass, a pass matching
        // tokens to param kinds, a pass for one empty param and a time pass. The same candidate is
        // returned with its params changed in place.
        VoiceCommandTextHelper<String> lookupTextHelper = new VoiceCommandTextHelper<>();

        // replace transliterable type 15 words with the first dictionary token outside the context types
        for (Token token : tokens) {
            VoiceCommandTextHelper<Object> voiceCommandTextHelper = new VoiceCommandTextHelper<>();
            // For a Hindi type 15 token, the first transliteration whose first lookup result is
            // neither type 15 nor a context type replaces the token's word and wordId in place.
            if (Transliterator2.isHindi(token.word) && 15 == token.wordId) {
                String[] wordList = Transliterator2.transliterate(token.word);
                for (String transliterated : wordList) {
                    List<Token> actionTokens = App.actionManager.wordIndex.lookupWord(transliterated, (short) 0);
                    if (15 != actionTokens.get(0).wordId) {
                        if (!voiceCommandTextHelper.containsAny(App.actionManager.wordIndex.contextTypes, new Object[]{actionTokens.get(0).wordId})) {
                            token.wordId = actionTokens.get(0).wordId;
                            token.word = actionTokens.get(0).word;
                            break;
                        }
                    }
                }
            }
        }

        int size = tokens.size();
        List<String> values = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        int pos = 0;
        while (pos < size) {
            Token token = tokens.get(pos);
            if (!TextUtils.isEmpty(token.word)) {
                if (token.wordId == 23) {
                    // A flag 33 synonym copies the word into the first "state" param, but unlike
                    // fillSlotsForward the value search below still runs for the same token.
                    for (CommandDef commandDef : candidate.params) {
                        if (commandDef.enabled || commandDef.kind != 23 || commandDef.synonyms == null) {
                            continue;
                        }
                        for (String preposition : commandDef.synonyms) {
                            if (token.word.equals(preposition) && commandDef.flags != 0 && 33 == commandDef.flags) {
                                for (CommandDef commandDef1 : candidate.params) {
                                    if (commandDef1.name.equals("state")) {
                                        commandDef1.label = token.word;
                                        commandDef1.enabled = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // a preposition right after an already assigned value is skipped
                    boolean consumed = false;
                    // Example: if "mom" is already some param's label, the type 23 token right
                    // after "mom" is neither assigned nor kept as a value.
                    if (pos > 0) {
                        String previous = tokens.get(pos - 1).word;
                        for (CommandDef commandDef : candidate.params) {
                            if (previous.equals(commandDef.label)) {
                                consumed = true;
                                break;
                            }
                        }
                    }

                    if (!consumed) {
                        defLoop:
                        for (CommandDef commandDef : candidate.params) {
                            if (commandDef.enabled || commandDef.kind != 23 || commandDef.synonyms == null) {
                                continue;
                            }
                            for (String preposition : commandDef.synonyms) {
                                if (token.word.equals(preposition)) {
                                    String slotValue = "";
                                    if (pos < size && pos >= 0) {
                                        // Walks back from the token before the synonym, prepending
                                        // words: tokens "play", "jazz", "on" give "jazz", then
                                        // "play jazz" at k == 0. It stops before a type 23 token
                                        // that is not this param's synonym, or for "on" with flag
                                        // 17 once searchFirst hits the value so far (lookup type 2
                                        // only for kind 7).
                                        for (int k = pos - 1; k >= 0; k--) {
                                            if (TextUtils.isEmpty(slotValue)) {
                                                slotValue = tokens.get(k).word;
                                            } else {
                                                slotValue = tokens.get(k).word + " " + slotValue;
                                            }
                                            if (k == 0) {
                                                break;
                                            }
                                            Token temp = tokens.get(k - 1);
                                            boolean tokenFilled = temp.wordId == 23 && !lookupTextHelper.containsAny(commandDef.synonyms, new String[]{temp.word});
                                            if (tokenFilled || (preposition.equals("on") && 17 == commandDef.flags
                                                    && App.actionManager.searchFirst(slotValue.trim(), commandDef.kind == 7 ? (short) 2 : (short) 1) != null)) {
                                                break;
                                            }
                                        }
                                        // The words used as the value are cut from the free text:
                                        // builder "play jazz " with value "jazz" becomes "play",
                                        // cut at the first occurrence.
                                        String current = builder.toString().trim();
                                        slotValue = slotValue.trim();
                                        if (current.endsWith(slotValue)) {
                                            String s = current.substring(0, current.indexOf(slotValue));
                                            builder = new StringBuilder(s.trim());
                                        }
                                    }

                                    boolean stopFlag = false;
                                    if (commandDef.flags != 0) {
                                        if (17 == commandDef.flags || 7 == commandDef.flags) {
                                            if (App.actionManager.searchFirst(slotValue.trim(), commandDef.flags == 7 ? (short) 2 : (short) 1) == null) {
                                                stopFlag = true;
                                            }
                                        } else if (13 == commandDef.flags) {
                                            String r = VoiceCommandTextHelper.matchFirstResult(slotValue);
                                            if (r.length() == 0) {
                                                stopFlag = true;
                                            }
                                        }
                                    }
                                    if (stopFlag) {
                                        // A failed check leaves the whole def loop, so no other
                                        // param is tried and the token's word is added to values.
                                        break defLoop;
                                    }
                                    commandDef.label = slotValue.trim();
                                    commandDef.enabled = true;
                                    consumed = true;
                                    break defLoop;
                                }
                            }
                        }
                        // Unlike fillSlotsForward, an unclaimed type 23 word goes only to values,
                        // never into builder.
                        if (!consumed) {
                            String value = token.word;
                            values.add(value);
                        }
                    }
                } else if (token.wordId == 56) {
                    // The first free kind 56 param takes the next token's word, which pos++
                    // consumes; the free text so far becomes one value. An unassigned type 56 word
                    // joins the free text.
                    boolean assigned = false;
                    for (CommandDef commandDef : candidate.params) {
                        if (commandDef.kind == token.wordId) {
                            if (commandDef.enabled) {
                                continue;
                            }
                            commandDef.enabled = true;
                            pos++;
                            if (pos < size) {
                                Token parentToken = tokens.get(pos);
                                commandDef.label = parentToken.word;
                            }
                            String currentValue = builder.toString();
                            values.add(currentValue);
                            builder = new StringBuilder();
                            assigned = true;
                            break;
                        }
                    }
                    if (!assigned) {
                        builder.append(token.word).append(" ");
                    }
                } else if ((token.wordId == 7 || token.wordId == 17 || token.wordId == 10
                        || token.wordId == 33 || token.wordId == 11 || token.wordId == 35) && !token.word.equals("and")) {

                    VoiceCommandTextHelper<String> voiceCommandTextHelper = new VoiceCommandTextHelper<>();
                    boolean nextFlag = !(17 == token.wordId
                            && voiceCommandTextHelper.containsAny(new String[]{"send", "text", "message", "sms", "call"}, new String[]{candidate.skillName})
                            && !voiceCommandTextHelper.containsAny(new String[]{"whatsapp", "phone", "messages"}, new String[]{token.word}));

                    boolean assigned = false;
                    if (nextFlag) {
                        for (CommandDef commandDef : candidate.params) {
                            if (commandDef.kind == token.wordId && !commandDef.enabled) {
                                if (!token.word.equals("message")) {
                                    commandDef.enabled = true;
                                    commandDef.label = tokens.get(pos).word;
                                    if (pos < tokens.size() - 1) {
                                        // next comes from buildTemplate's links: when the token
                                        // after the following one is type 23, pos++ skips the
                                        // following token.
                                        Token afterNeighbor = tokens.get(pos + 1).next;
                                        if (afterNeighbor != null && 23 == afterNeighbor.wordId) {
                                            pos++;
                                        }
                                    }
                                    assigned = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!assigned) {
                        builder.append(token.word).append(" ");
                    }
                } else {
                    // All other words are free text.
                    builder.append(token.word).append(" ");
                }
            }
            pos++;
        }
        if (builder.length() > 0) {
            values.add(builder.toString());
        }

        List<String> val2 = new ArrayList<>();
        for (String str : values) {
            val2.add(str.trim());
        }

        //fill queries and conversations
        for (CommandDef commandDef : candidate.params) {
            // Only the first kind 15 param that is not enabled is handled (break below). It takes
            // the longest value, or the part after "saying" when present: "tell mom saying hi"
            // gives " hi". With nothing after "saying" the label is left as it was but still
            // enabled; there is no context-type filter here.
            if (commandDef.kind != 15 || commandDef.enabled) {
                continue;
            }
            int size1 = 0;
            for (String str : val2) {
                if (str.length() > size1) {
                    size1 = str.length();
                    if (str.contains("saying")) {
                        String[] spl = str.split("saying");
                        if (spl.length > 1) {
                            commandDef.label = spl[1];
                        }
                    } else {
                        commandDef.label = str;
                    }
                    commandDef.enabled = true;
                }
            }
            if (!TextUtils.isEmpty(commandDef.label)) {
                commandDef.label = commandDef.label + " ";
            }
            if (commandDef.enabled && commandDef.label != null) {
                if (commandDef.label.startsWith("saying")) {
                    String m = commandDef.label;
                    commandDef.label = m.replace("saying", "");
                    commandDef.label = commandDef.label.trim();
                } else if (commandDef.label.startsWith("telling")) {
                    String m = commandDef.label;
                    commandDef.label = m.replace("telling", "");
                    commandDef.label = commandDef.label.trim();
                }
            }
            if (commandDef.label != null) {
                if (commandDef.label.startsWith("message")) {
                    String m = commandDef.label;
                    commandDef.label = m.replace("message", "");
                    commandDef.label = commandDef.label.trim();
                    break;
                }
                if (commandDef.label.startsWith("sms")) {
                    String m = commandDef.label;
                    commandDef.label = m.replace("sms", "");
                    commandDef.label = commandDef.label.trim();
                    break;
                }
                if (commandDef.label.startsWith("text")) {
                    String m = commandDef.label;
                    commandDef.label = m.replace("text", "");
                    commandDef.label = commandDef.label.trim();
                    break;
                }
            }
            break;
        }

        // Each free param takes any token of its kind (not type 23) whose word is not already some
        // param's label; later matches overwrite earlier ones, so the last distinct match wins.
        for (CommandDef commandDef : candidate.params) {
            if (commandDef.enabled) {
                continue;
            }
            for (Token token : tokens) {
                if (token.wordId == commandDef.kind && 23 != token.wordId) {
                    boolean exists = false;
                    for (CommandDef def1 : candidate.params) {
                        if (token.word.equals(def1.label)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        commandDef.label = token.word;
                        commandDef.enabled = true;
                    }
                }
            }
        }

        //fill rest properties
        for (CommandDef commandDef : candidate.params) {
            // Same as in fillSlotsForward: only the first non-hidden param with an empty label is
            // handled, and kind 12 or 7 takes the first word of the longest value without being
            // marked enabled.
            if (commandDef.hidden || !TextUtils.isEmpty(commandDef.label)) {
                continue;
            }
            int size1 = 0;
            for (String str : val2) {
                if (str.length() > size1) {
                    size1 = str.length();
                    String word = str;
                    if (word.startsWith("message")) {
                        word = word.replace("message", "");
                    }
                    if (word.split(" ").length > 1) {
                        String[] split = word.split(" ");
                        word = split[0];
                    }
                    if (12 == commandDef.kind) {
                        String r = VoiceCommandTextHelper.matchFirstResult(word);
                        if (!TextUtils.isEmpty(r)) {
                            commandDef.label = word;
                            continue;
                        }
                    }
                    if (7 == commandDef.kind) {
                        commandDef.label = word;
                    }
                }
            }
            break;
        }
        for (CommandDef commandDef : candidate.params) {
            // The first free "time" param with a match in the whole input is filled, and the loop
            // stops there.
            if ("time".equals(commandDef.name) && !commandDef.enabled) {
                String r = VoiceCommandTextHelper.matchFirstResult(input);
                if (!TextUtils.isEmpty(r)) {
                    commandDef.label = r;
                    commandDef.enabled = true;
                    break;
                }
            }
        }
        return candidate;
    }


}
