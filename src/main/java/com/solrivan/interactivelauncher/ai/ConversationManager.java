/*
 * Runs a spoken-command session: toRequest turns an Utterance into a CommandTemplate, and
 * handleRequest picks an IntentKind for it and routes it through respondToIntent to an action, a
 * query answer or a slot fill, returning a Response. The fields currentCandidate and
 * pendingResponse carry the session across calls. When an action still lacks a parameter, the
 * response holds pendingParam, and the next utterance passed through toRequest is marked
 * Value_Setter so that fillSlot can store it. Candidates are checked for permissions before
 * dispatch. reset clears the session after cancellation, errors, a switch to another action, or an
 * auto-executed result.
 */
package com.solrivan.interactivelauncher.ai;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Preference.Greetings;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.assistant.QueryResolver;
import com.solrivan.interactivelauncher.ai.skill.ActionCandidate;
import com.solrivan.interactivelauncher.ai.skill.CommandDef;
import com.solrivan.interactivelauncher.ai.skill.CommandRegistry;
import com.solrivan.interactivelauncher.ai.intent.IntentKind;
import com.solrivan.interactivelauncher.ai.intent.IntentPattern;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;
import com.solrivan.interactivelauncher.permissions.PermissionHelper;
import com.solrivan.interactivelauncher.permissions.PermissionStatus;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ConversationManager {
    private CommandParser extractor;
    private ActionExecutor handlers;
    /**
     * Last response returned while a candidate was being built; a non-null pendingParam on it
     * means the next utterance answers that parameter (see toRequest).
     */
    private Response pendingResponse;
    /**
     * Action awaiting parameters or dispatch; while it is non-null, handleRequest skips intent
     * classification.
     */
    private ActionCandidate currentCandidate;

    public ConversationManager() {
        extractor = new CommandParser();
        handlers = new ActionExecutor();
        // ActionRegistry is constructed only while CommandRegistry.keywords is null; the new
        // instance is not stored.
        if (CommandRegistry.keywords == null)
            new ActionRegistry();
    }

    /**
     * Returns null when the candidate needs no permissions or all are granted; otherwise returns a
     * response that stops dispatch. The message argument is keywords[0], so a candidate with
     * permissions must have at least one keyword.
     */
    private Response checkPermission(ActionCandidate match) {
        // A null match, or one with no permission list, passes straight through as null.
        if (match != null && match.permissions != null) {
            PermissionStatus status = PermissionHelper.requestPermissions(match.permissions, App.appContext, match.requestCode);
            // Overlay permission is tested before the general check, and its auto-executed
            // response carries the settings intent for the overlay screen.
            if (status.equals(PermissionStatus.NeedOverlayPermission)) {
                Response res = new Response(LauncherUtils.getStringWithLanguage(R.string.overlay_permission), true);
                res.intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                return res;
            }
            // Any other non-granted state yields an auto-executed message naming the first
            // keyword, with requiresPermission set.
            if (!status.equals(PermissionStatus.Granted)) {
                Response res = new Response(MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.permission_required), match.keywords[0]), true);
                res.requiresPermission = true;
                return res;
            }
        }
        return null;
    }

    private Response dispatchCandidate(ActionCandidate match, List<Token> tokens) {
        // Set before the permission check so the session keeps this candidate even when a
        // permission response is returned.
        currentCandidate = match;
        Response request = checkPermission(match);
        if (request != null)
            return request;

        // Parameters are scanned in order, and the first one that is locked and not network-bound
        // stops dispatch to ask for confirmation, so kind-15 parameters after it are not
        // normalized on this pass.
        for (CommandDef item : match.params) {
            if (item.locked && !item.requiresNetwork) {
                Response res = new Response(MessageFormat.format(item.helpText, item.label), false);
                res.followUp = AssistantActionType.REQUIRE_VALUE_CONFIRMATION;
                res.pendingParam = item;
                return res;
            }

            // Kind-15 labels carry spaces encoded as "##" by toRequest; for example, "buy##milk "
            // becomes "buy milk".
            if (item.kind == 15 && item.label != null) {
                item.label = item.label.replaceAll("##", " ");
                item.label = item.label.trim();
            }
        }
        // Each action string maps to one ActionExecutor method; only the adjuster, play and
        // dynamic actions also receive the slot tokens.
        switch (match.action) {
            case "SEND_MESSAGE":
                return this.handlers.sendMessage(match);
            case "SEND_EMAIL":
                return this.handlers.composeEmail(match);
            case "APPLICATION_LAUNCHER":
                return this.handlers.openApp(match);
            case "NAVIGATION":
                return this.handlers.navigate(match);
            case "CALL_PHONE":
                return this.handlers.makeCall(match);
            case "GOOGLE_SEARCH":
                return this.handlers.searchWeb(match);
            case "SET_REMINDER":
                return this.handlers.setReminder(match);
            case "OPEN_FILE":
                return this.handlers.openStoreItem(match);
            case "SET_ALARM":
                return this.handlers.setAlarm(match);
            case "ACTION_ADJUSTER":
                return this.handlers.adjustVolumeOrBrightness(match, tokens);
            case "ACTION_PLAY":
                return this.handlers.handlePlayMusic(match, tokens);
            case "DYNAMIC_ACTION":
                return this.handlers.execute(match, tokens);
            case "ADD_PLAIN_ACTION":
                return this.handlers.handleCameraOrScan(match);
            case "ADD_TODO":
                return this.handlers.handleNote(match);
            case "DEVICE_MANAGER":
                return this.handlers.toggleDevice(match);
            default:
                // An unknown action string gives an error response whose message is replaced by
                // the DONT_UNDERSTAND prompt after construction.
                Response response = new Response(match.text);
                response.isError = true;
                response.message = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.DONT_UNDERSTAND);
                return response;
        }
    }

    /**
     * Maps the chosen intent kind to a response: action kinds go through executeCandidate with
     * parameter filling on, Need_Information goes to answerQuery, and Value_Setter stores the
     * reply to the pending question.
     */
    private Response respondToIntent(String sentence, IntentKind intent, CommandTemplate tags, Token entity) {
        Response response = new Response();
        boolean sourcePreCond = false;
        switch (intent) {
            case Greeting:
                response.message = "Hello, " + UserPreferenceManager.getInstance().getPreference().name + " " + Greetings.getGreeting();
                break;
            case Action_Open:
                // Open requests return an auto-executed "open <sentence>" command without
                // consulting the registry.
                response.autoExecute = true;
                response.command = "open " + sentence;
                break;
            case Action:
            case Reminder:
            case Alarm_Reminder:
            case Action_Device:
            case Action_Adjuster:
            case Action_Play:
                return executeCandidate(sentence, tags, true);
            case Need_Information:
                return answerQuery(tags.slots, sentence);
            case Value_Setter:
                // fillSlot writes the reply into the pending parameter and the matching parameter
                // of currentCandidate. Then the first still-empty visible parameter is asked for,
                // or the candidate is dispatched once none remain.
                fillSlot(tags);
                List<CommandDef> ord = collectMissingParams(currentCandidate.params);
                if (ord != null && ord.size() > 0) {
                    response.pendingParam = ord.get(0);
                } else {
                    response = dispatchCandidate(currentCandidate, tags.slots);
                }
                // Stored in both cases so that the next call sees either the new pending question
                // or the dispatch result.
                pendingResponse = response;
                return response;
            case Action_Operation:
                // The type-4 token is the action word and the type-5 token is the verb; a missing
                // verb falls back to the dictionary entry for "take".
                Token action = extractor.findTokenByType((short) 4, tags.slots);
                Token verb = extractor.findTokenByType((short) 5, tags.slots);

                if (verb == null)
                    verb = App.actionManager.wordIndex.dictionary.get("take");
                // A "show" verb with no action word is routed to the skills for "open".
                if ("show".equals(verb.word) && action == null) {
                    action = App.actionManager.wordIndex.dictionary.get("open");
                    tags.definitions = CommandRegistry.findSkills(action.word);
                    return executeCandidate(sentence, tags, true);
                } else if (action != null) {
                    tags.definitions = CommandRegistry.findSkills(action.word);
                    if (tags.definitions != null) {
                        // Every found definition gets the action word as skillName, and the
                        // template label is set, so that executeCandidate copies it onto the
                        // chosen candidate.
                        for (int i = 0; i < tags.definitions.size(); i++) {
                            if (action != null) {
                                tags.definitions.get(i).skillName = action.word;
                                tags.label = action.word;
                            }
                        }
                    }
                    VoiceCommandTextHelper tu = new VoiceCommandTextHelper();
                    // Verbs listed in displayVerbs dispatch directly; other verbs first fill
                    // parameters from the sentence.
                    boolean isSingleArg = tu.containsAny(App.actionManager.wordIndex.displayVerbs, new String[]{verb.word});
                    sourcePreCond = !isSingleArg;
                    return executeCandidate(sentence, tags, sourcePreCond);
                } else {
                    response.isError = true;
                    response.message = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.DONT_UNDERSTAND);
                    break;
                }
            default:
                response.isError = true;
                // Unhandled kinds put the sentence into the FailedToUnderstand string at its #str#
                // marker.
                response.message = LauncherUtils.getStringWithLanguage(R.string.FailedToUnderstand).replace("#str#", sentence);
        }
        return response;
    }

    private Response executeCandidate(String query, CommandTemplate intent, boolean sourcePreCond) {
        // Takes the candidate with the fewest unfilled parameters; text keeps the processed query
        // and rawText keeps the template's raw response.
        ActionCandidate match = pickBestCandidate(intent);
        if (match != null) {
            match.text = query;
            match.rawText = intent.response;
        }
        // A null match passes the permission check and ends as an error response. A permission
        // response returns before the session fields are updated.
        Response request = checkPermission(match);
        if (request != null)
            return request;
        Response res = new Response();
        if (match != null) {
            match.skillName = intent.label;
            // With sourcePreCond, slots are filled from the sentence first, and the first missing
            // parameter is asked for instead of dispatching.
            if (sourcePreCond) {
                List<CommandDef> pendingParams;
                fillParameters(query, intent);
                pendingParams = collectMissingParams(match.params);
                if (pendingParams.size() == 0)
                    res = dispatchCandidate(match, intent.slots);
                else
                    res.pendingParam = pendingParams.get(0);
            } else {
                res = dispatchCandidate(match, intent.slots);
            }

        } else {
            res.isError = true;
        }
        // Both session fields are overwritten here, so a null match also clears currentCandidate.
        currentCandidate = match;
        pendingResponse = res;
        return res;
    }

    /**
     * Answers an information query through QueryResolver, choosing the text to resolve from a
     * fresh parse of the query.
     */
    private Response answerQuery(List<Token> queryTags, String query) {
        List<Token> queryTokens = App.actionManager.wordIndex.parse(query);
        // Entity text comes first from runs around the words weather, time, date and temperature,
        // then from tokens of types 15, 7 and 17, and finally from every token with non-empty
        // text.
        List<String> entities = App.actionManager.wordIndex.collectTextRuns(queryTokens, new Short[]{}, new String[]{"weather", "time", "date", "temperature"});
        if (entities.size() == 0)
            entities = App.actionManager.wordIndex.collectTextRuns(queryTokens, new Short[]{(short) 15, (short) 7, (short) 17}, new String[]{""});
        if (entities.size() == 0) {
            for (Token tag : queryTokens) {
                if (!TextUtils.isEmpty(tag.text))
                    entities.add(tag.text);
            }
        }

        Token verbToken = this.extractor.findTokenByType((short) 20, queryTokens);
        Token detailTag = this.extractor.findTokenByType((short) 39, queryTokens);
        Response action = new Response();
        // After setup, this synthetic type-20 token makes the early branch below run only for a
        // "define" detail word.
        if (App.setupDone)
            verbToken = new Token("the", (short) 20);

        if (entities.size() > 0) {
            String entity = entities.get(0);
            // "define" queries are resolved here even when a type-20 token is present
            if (detailTag != null && App.actionManager.wordIndex.filterByType(queryTokens, (short) 7).size() == 0
                    && (detailTag.word.equals("define") ? null : verbToken) == null) {
                // This early branch returns only when the resolver falls back to a search, and
                // that answer is shown but not spoken. Any other result is discarded and resolved
                // again below.
                String question = entity;
                // "tell" phrasing swaps in the second entity when one exists; for example,
                // entities ["tell me", "weather"] resolve "weather".
                if (question.contains("tell"))
                    if (entities.size() >= 2)
                        question = entities.get(1);
                // A trailing " now" is stripped before resolving, so "time now" is looked up as
                // "time".
                Response resolved = QueryResolver.resolveInfoQuery(question != null ? question.replace(" now", "") : question, queryTokens, query);
                if (resolved != null && resolved.command != null && resolved.command.equals("search")) {
                    resolved.isError = true;
                    resolved.command = "search " + VoiceCommandTextHelper.translateWords(query);
                    resolved.speakResult = false;
                    resolved.speechHint = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SearchOnGoogle);
                    resolved.showHint = true;
                    return resolved;
                }
            }
            if (entity.contains("tell"))
                if (entities.size() >= 2)
                    entity = entities.get(1);
            entity = entity != null ? entity.replace(" now", "") : entity;
            // Search fallbacks here are spoken, unlike in the early branch; speechHint and
            // showHint point the user to a web search of the translated query.
            Response resolved = QueryResolver.resolveInfoQuery(entity != null ? entity.replace(" now", "") : entity, queryTokens, query);
            if (resolved != null && resolved.command != null && resolved.command.equals("search")) {
                resolved.isError = true;
                resolved.command = "search " + VoiceCommandTextHelper.translateWords(query);
                resolved.speakResult = true;
                resolved.speechHint = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SearchOnGoogle);
                resolved.showHint = true;
            }
            // For question phrasing such as "what", "how to", "where" and "who", or a Devanagari
            // question word that is not at the start, the answer is shown but not spoken. A null
            // result from resolveInfoQuery falls through to the error response below.
            if (resolved != null && (query.startsWith("what") && !query.startsWith("what are") || query.startsWith("how to") ||
                    query.startsWith("where") && !query.startsWith("where are") ||
                    query.startsWith("who") || !query.startsWith("\u0915\u094d\u092f\u093e") &&
                    query.contains("\u0915\u094d\u092f\u093e") ||
                    !query.startsWith("\u0915\u0939\u093e\u0901") &&
                            query.contains("\u0915\u0939\u093e\u0901"))) {
                resolved.speakResult = false;
            }
            if (resolved != null)
                return resolved;
        }
        // Reached when no entity was found or the resolver returned null.
        action.autoExecute = false;
        action.message = LauncherUtils.getStringWithLanguage(R.string.FailedToUnderstand).replace("#str#", "");
        action.isError = true;
        return action;
    }

    /**
     * Lists parameters that have empty labels and are not hidden, in declaration order. For
     * example, [a="5", b="", hidden c=""] gives [b]. The result is never null but may be empty.
     */
    private List<CommandDef> collectMissingParams(ArrayList<CommandDef> commands) {
        Response response = new Response("");
        List<CommandDef> missing = new ArrayList<>();
        for (int i = 0; i < commands.size(); i++) {
            if (TextUtils.isEmpty(commands.get(i).label) && !commands.get(i).hidden) {
                response.pendingParam = commands.get(i);
                response.message = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.ProvideParam);
                missing.add(commands.get(i));
            }
        }
        return missing;
    }

    /**
     * Narrows the template's slots to the words after the action token and hands them to each
     * candidate definition for slot filling.
     */
    private void fillParameters(String sentence, CommandTemplate intent) {
        List<Token> queryTokens = new ArrayList<>();
        Token actionTag = extractor.findEntityToken(intent.slots);
        String remaining = "";

        boolean found = false;
        for (Token tag : intent.slots) {
            // "how to" sentences, and templates without an entity token, keep all slots and the
            // whole sentence.
            if (sentence.startsWith("how to")) {
                break;
            }
            if (actionTag == null) {
                break;
            }
            // Tokens equal to the action word are skipped; only later tokens are kept, plus
            // earlier tokens of type 7 or 17.
            if (tag.word.equals(actionTag.word)) {
                found = true;
                continue;
            }
            // After "set", type-48 tokens are dropped.
            if (actionTag.word.equals("set") && tag.wordId == 48)
                continue;
            if (found) {
                if (queryTokens.size() == 0) {
                    if (tag.word.equals("todo"))
                        continue;
                    boolean isSingleArg = extractor.typeFilter.containsAny(extractor.entityTypes, new Short[]{tag.wordId});
                    if (isSingleArg)
                        tag.wordId = 15;
                }

                queryTokens.add(tag);
                remaining += " " + tag.word;
            } else if (7 == tag.wordId || 17 == tag.wordId) {
                queryTokens.add(tag);
            }
        }
        // When nothing was kept and no action word was met, all slots and the full sentence are
        // used. Otherwise the sentence becomes the words after the action; for example, "call
        // home" with action "call" gives " home". The sentence becomes empty if only earlier
        // type-7 or type-17 tokens were kept.
        if (queryTokens.size() == 0 && !found)
            queryTokens = intent.slots;
        else
            sentence = remaining;

        for (ActionCandidate match : intent.definitions) {
            // After setup, a definition with exactly one parameter that slot filling left empty
            // takes the remaining sentence as its label.
            if (App.setupDone) {
                extractor.fillSlots(match, queryTokens, sentence.trim());
                if (match.params != null && match.params.size() == 1) {
                    if (TextUtils.isEmpty(match.params.get(0).label)) {
                        match.params.get(0).label = sentence;
                    }

                }
            } else
                extractor.fillSlotsForward(match, queryTokens, sentence.trim());
        }
    }

    /**
     * Rank is the count of unfilled parameters; the lowest rank below 10 wins, and ties keep the
     * earlier definition. For example, A with 3 params and 1 filled ranks 2, while B with 2 params
     * both filled ranks 0, so B is chosen. If every rank is 10 or more, the first definition is
     * used. Null definitions give null.
     */
    private ActionCandidate pickBestCandidate(CommandTemplate intent) {
        ActionCandidate topRank = null;
        if (intent.definitions != null) {
            int min = 10;
            for (ActionCandidate candidate : intent.definitions) {
                int rank = candidate.params.size() - candidate.filled;
                if (min > rank) {
                    min = rank;
                    topRank = candidate;
                }
            }
            if (topRank == null)
                topRank = intent.definitions.get(0);
        }
        return topRank;
    }

    /**
     * Handles each template from toRequest: decides the intent kind, handles cancel and unknown
     * input, looks up skills for the action word, and resets the session around respondToIntent as
     * needed.
     */
    public Response handleRequest(CommandTemplate intentTags) {
        String intentSentence = intentTags.prompt;
        boolean sourcePreconditionFailed = false;
        if (intentSentence.equals("can you") || intentSentence.equals("can you please"))
            return new Response(null, "What do you want me to perform?", true);

        // Classification runs only when no candidate is pending. Need_Information is accepted only
        // while no type is set. Any other kind must be non-zero and either be the first accepted
        // or beat the best confidence strictly. CancelThis is never accepted here because
        // currentCandidate is null in this block. For example, Action at 0.6 followed by
        // Need_Information at 0.8 keeps Action.
        if (currentCandidate == null) {
            Double highConfidence = 0.0;
            for (IntentPattern mPattern : intentTags.options) {
                Pair<IntentKind, Double> intentMatch = App.actionManager.phraseIndex.classify(mPattern);

                if (intentMatch != null && intentMatch.second >= highConfidence && intentMatch.second != 0) {
                    if (IntentKind.Need_Information.equals(intentMatch.first) && intentTags.type == null ||
                            (IntentKind.Need_Information.equals(intentMatch.first)) == sourcePreconditionFailed &&
                                    ((highConfidence == 0.0 ? 1 : 0) | (highConfidence.equals(intentMatch.second) ? 0 : 1)) != 0 &&
                                    (!IntentKind.CancelThis.equals(intentMatch.first) || currentCandidate != null)) {
                        highConfidence = intentMatch.second;
                        intentTags.type = intentMatch.first;
                    }
                }
            }
        }
        // Outside value setting and alarms, the first slot token whose type is an entity type
        // other than 5 and maps to an intent kind overrides the classified type.
        if (!intentSentence.contains("set_value") && !IntentKind.Alarm_Reminder.equals(intentTags.type)) {
            for (Token tag : intentTags.slots) {
                IntentKind type;
                VoiceCommandTextHelper tu = new VoiceCommandTextHelper();
                boolean isSingleArg = tu.containsAny(extractor.entityTypes, new Short[]{tag.wordId});
                if (isSingleArg && tag.wordId != 5 &&
                        (type = App.actionManager.phraseIndex.intentForId(tag.wordId)) != null) {
                    intentTags.type = type;
                    break;
                }
            }
        }

        // Cancels on CancelThis, on an optional template while a candidate is pending, or on a
        // sentence ending in "cancel it" with either separator.
        if (intentTags.type == IntentKind.CancelThis || currentCandidate != null && intentTags.optional || intentSentence != null && (intentSentence.endsWith("cancel it") || intentSentence.endsWith("cancel##it"))) {
            reset();
            Response response = new Response(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.CancellingCurrent));
            response.isCancelled = true;
            return response;
        }
        if (intentTags.type == null) {
            Response response = new Response(null, LocalizedStrings.getLocalizedByPrompt(VoicePrompt.DONT_UNDERSTAND) + intentSentence, false);
            response.isError = true;
            response.isUnknown = true;
            // A lone type-17 token gets an "open <word>" command alongside the error.
            if(intentTags.slots.size() == 1 && intentTags.slots.get(0).wordId == 17) {
                response.command = "open " + intentTags.slots.get(0).word;
            }
            return response;
        }
        // The action token's skills become the template's definitions. An empty but non-null
        // result turns the request into an information query.
        Token actionToken = this.extractor.findActionToken(intentTags.type, App.actionManager.phraseIndex.filterByIds(intentTags.slots));
        if (actionToken != null) {
            intentTags.definitions = CommandRegistry.findSkills(actionToken.word);
            intentTags.label = actionToken.word;
        }
        if (intentTags.definitions != null && intentTags.definitions.size() == 0) {
            intentTags.type = IntentKind.Need_Information;
        }

        // A new action word that is not among the pending candidate's keywords abandons the old
        // session with a notice before continuing.
        if (currentCandidate != null && actionToken != null && !new VoiceCommandTextHelper<String>().containsAny(currentCandidate.keywords, actionToken.word)) {
            App.showMessage(LauncherUtils.getStringWithLanguage(R.string.CancelingAndExecuting) + " " + intentTags.prompt, false);
            reset();
        }

        // An open question forces Value_Setter, overriding any kind chosen above, so the utterance
        // is taken as the answer.
        if (pendingResponse != null && pendingResponse.pendingParam != null)
            intentTags.type = IntentKind.Value_Setter;

        Response response = respondToIntent(intentSentence, intentTags.type, intentTags, null);
        // An auto-executed result that asks no question ends the session.
        if (response.autoExecute && response.pendingParam == null) {
            reset();
            return response;
        }

        // Questions and store listings keep the session, and pendingParam is mirrored into
        // pendingResponse.
        if ((response.pendingParam != null) || (response.storeItems != null)) {
            pendingResponse.pendingParam = response.pendingParam;

            if (response.pendingParam != null)
                pendingResponse.pendingParam = response.pendingParam;

            return response;
        }

        // Other successful results return without a reset, so currentCandidate stays set; errors
        // clear the session.
        if (!response.isError)
            return response;
        reset();
        return response;
    }

    /**
     * Builds the template for an utterance. When a parameter answer is awaited, the utterance is
     * rewritten as "set_value <value>" and typed Value_Setter.
     */
    public CommandTemplate toRequest(Utterance utter) {
        IntentKind type = null;
        if (pendingResponse != null && pendingResponse.pendingParam != null) {
            if (pendingResponse.pendingParam.kind == 15 || pendingResponse.pendingParam.kind == 51) {
                // For parameters named by the skillAction or textPhrase strings, rawText replaces
                // text.
                if (pendingResponse.pendingParam.name.equals(LauncherUtils.getStringWithLanguage(R.string.skillAction))
                        || pendingResponse.pendingParam.name.equals(LauncherUtils.getStringWithLanguage(R.string.textPhrase)))
                    utter.text = utter.rawText;

                // Kind-15 and kind-51 answers encode spaces as "##" so they stay one value. For
                // example, text "buy milk" gives value "buy##milk" and prompt "set_value
                // buy##milk", which fillSlot turns back into "buy milk" for kind 15.
                if (!TextUtils.isEmpty(utter.text))
                    utter.value = utter.text.replaceAll(" ", "##");
                else if (!TextUtils.isEmpty(utter.value))
                    utter.value = utter.value.replaceAll(" ", "##");
            } else
                utter.value = utter.toString();

            utter.text = "set_value";
            type = IntentKind.Value_Setter;
        }

        CommandTemplate tag = this.extractor.buildTemplate(utter);
        tag.prompt = utter.toString();
        tag.type = type;
        tag.response = utter.rawText;
        return tag;
    }

    /**
     * Reset session
     */
    public void reset() {
        pendingResponse = null;
        currentCandidate = null;
    }

    /**
     * Stores the current utterance as the pending parameter's label and copies it to the
     * same-named parameter of currentCandidate. That parameter is returned, or null if none
     * matches. Both pendingResponse.pendingParam and currentCandidate must be set.
     */
    public CommandDef fillSlot(CommandTemplate intentTags) {
        if (pendingResponse.pendingParam.kind == 15) {
            pendingResponse.pendingParam.label = intentTags.prompt.replaceAll("##", " ").replace("set_value ", "");
        } else {
            this.extractor.fillSlot(currentCandidate, intentTags.slots, intentTags.prompt, pendingResponse.pendingParam);
        }
        CommandDef filledDef = null;
        for (CommandDef def : currentCandidate.params) {
            if (def.name.equals(pendingResponse.pendingParam.name)) {
                def.label = pendingResponse.pendingParam.label;
                filledDef = def;
                break;
            }
        }
        CommandDef skillDef = null;
        // The last kind-15 parameter is taken as the skill text.
        for (CommandDef def : currentCandidate.params) {
            if (15 == def.kind) {
                skillDef = def;
            }
        }
        // When a kind-7 answer contains a comma, its words before the first comma are removed from
        // the first three words of the skill text. For example, time "tomorrow morning,8" and
        // skill "tomorrow morning buy milk" leave "buy milk"; matches after the third word stay.
        if (7 == pendingResponse.pendingParam.kind && pendingResponse.pendingParam.label != null && pendingResponse.pendingParam.label.contains(",") &&
                skillDef != null && !TextUtils.isEmpty(skillDef.label)) {
            String skillLabel = skillDef.label;
            int low = 3;
            String[] timeWords = pendingResponse.pendingParam.label.split(",")[0].split(" ");
            String[] skillWords = skillLabel.split(" ");
            // Fewer than three skill words narrows the scan to their count, so indexing stays in
            // range.
            if (skillWords.length <= 3)
                low = skillWords.length;

            StringBuilder updatedSkill = new StringBuilder();
            for (String tw : timeWords) {
                for (int i = 0; i < low; i++) {
                    if (tw.equals(skillWords[i])) {
                        skillWords[i] = "";
                    }
                }
            }
            for (String sw : skillWords) {
                if (!TextUtils.isEmpty(sw)){
                    updatedSkill.append(sw);
                    updatedSkill.append(" ");
                }
            }
            skillDef.label = updatedSkill.toString().trim();
        }
        return filledDef;
    }

    /**
     * Check if there is any pending action.
     *
     * @return true if an action is pending
     */
    public boolean hasPending() {
        return currentCandidate != null;
    }

    /**
     * Get pending action name
     *
     * @return action name
     */
    public String pendingName() {
        // Returns keywords[0], so a pending candidate needs at least one keyword.
        if (currentCandidate != null)
            return currentCandidate.keywords[0];
        return "";
    }
}
