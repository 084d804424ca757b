package com.solrivan.interactivelauncher;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.activity.SpeechActivity;
import com.solrivan.interactivelauncher.adapter.ChatboardAdapter;
import com.solrivan.interactivelauncher.ai.AssistantActionType;
import com.solrivan.interactivelauncher.ai.Response;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.ai.intent.QueryParser;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.animate.ICAnimation;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.chatform.ChatResponder;
import com.solrivan.interactivelauncher.chatform.ChatResponse;
import com.solrivan.interactivelauncher.chatform.ConversationManager;
import com.solrivan.interactivelauncher.chatform.ResponseType;
import com.solrivan.interactivelauncher.chatform.SkillAliases;
import com.solrivan.interactivelauncher.chatform.SkillFormBuilder;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.chatform.SkillResult;
import com.solrivan.interactivelauncher.transliteration.Transliterator;
import com.solrivan.interactivelauncher.listener.SkillListener;
import com.solrivan.interactivelauncher.listener.SkillTrigger;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.util.GsonParser;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;
import java.lang.reflect.ParameterizedType;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Home screen that turns voice or typed commands into skills and AI responses. It keeps the
 * per-conversation state: the queued skills, the pending confirmation, and whether a
 * required-parameter form or multiple-match list is on screen.
 */
public class HomeActivity extends SpeechActivity {
    long idealTime;
    private boolean showingRequiredParams;
    private String previousRequiredParamName;
    public MessageHandler mHandler = null;

    public String rawString;
    private SkillListener pendingConfirmation;
    private String StringForConfirmation;
    private Runnable mMessageSender;
    private boolean appRatingProvided = false;
    private ConversationManager requestInterceptor;
    private Utterance previousActionRequest;
    ChatResponder chatBoat;
    private ChatboardAdapter searchItemsAdapter;
    public boolean hasContactsPermission = false;
    private LinearLayout auraListeningContainer;

    private String alreadyShownUserApps = "";

    @SuppressLint("ClickableViewAccessibility")
    private void enableVoiceButton() {
        initializeVoiceRecognition();
        ICAnimation imageView = findViewById(R.id.btnVoiceSearch);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View termView, MotionEvent motionEvent) {
                // Returning true for every action consumes the whole gesture, so the view's own
                // click handling never runs. Only ACTION_DOWN starts recognition, and its
                // fall-through into default is harmless.
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Recognition starts only once the listening container exists. Any
                        // multiple-match selection is abandoned and the processing indicator is
                        // hidden first.
                        if (auraListeningContainer != null)
                        {
                            showingMultipleMatch = false;
                            showProcessing(false, "");
                            startVoiceRecognitionActivity(true);
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        TextView t = findViewById(R.id.auraListeningText);
        t.setText(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.LISTENING_YOU));

    }

    private void executeChatBoat() {
        List<Token> mTokens = App.Lexicon.commandDictionary.tokenize(rawString);
        ChatResponse response = chatBoat.respond(rawString, mTokens, rawString);
        // AI_TASK and NOT_HANDLED responses keep the focused items. Every other type clears them
        // before the reply is shown.
        if (!response.type.equals(ResponseType.AI_TASK) && !response.type.equals(ResponseType.NOT_HANDLED))
            clearFocusedItems(true);
        // This switch is keyed on enum ordinals, so reordering ResponseType's constants changes
        // which branch runs. Ordinals 2 and 4 share the "don't understand" reply, and any ordinal
        // not listed does nothing.
        switch (response.type.ordinal()) {
            case 1:
                showMessage(response.text, Flag_shouldSpeak);
                break;
            case 3:
                showMessageWithSTT(response.text, true, true);
                break;
            case 2:
            case 4:
                UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.dont_understand) + rawString + "'");
                break;
        }
    }

    /**
     * Resets all conversation state (interceptor, adapter listener, pending flags, focus) so a new
     * command cannot be taken as an answer to the previous prompt. With a null command it only
     * resets.
     */
    private void executeFreshCommand(String rawCommand) {
        if (requestInterceptor != null)
            requestInterceptor.reset();
        if (this.searchItemsAdapter != null)
            searchItemsAdapter.clearListener();
        previousActionRequest = null;
        autoSuggestedResponse = false;
        showingRequiredParams = false;
        showingMultipleMatch = false;
        clearFocusedItems(true);
        if (rawCommand != null)
            UiMessenger.executeRaw(rawCommand);
    }


    private void executeNextSkill() {
        Bundle bundle = new Bundle();
        // The speak flag is copied into the bundle now, so the queued skill uses its value at
        // enqueue time, not at execution time.
        bundle.putBoolean("Flag_shouldSpeak", Flag_shouldSpeak);
        UiMessenger.enqueueMessage("EXECUTE_SKILLS", bundle);
    }

    private void executeSkills() {
        // Pops the head of the queue. remove(Object) drops the first equal element, which is the
        // one just read. A skill ending in " _ic_escape" is run without being split into further
        // skills.
        if (skills != null && skills.size() > 0) {
            rawString = skills.get(0);
            UiMessenger.queueSpeech(rawString);
            skills.remove(rawString);
            getSkillsRelatedToSkill(rawString, rawString.endsWith(" _ic_escape"));
        }
    }

    private void fillContacts() {
        // Contacts are loaded only with permission and only while GsonParser.hasExtraItems is
        // false.
        if (hasContactsPermission && !GsonParser.hasExtraItems) {
            App.getStore().loadContacts();
        }
    }

    List<String> skills = new ArrayList<>();
    String permissionRequest = "";

    private boolean fixUpgradeIssue() {
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            String errorLocationFile = prefs.getString("lastError", "");
            if (!TextUtils.isEmpty(errorLocationFile)) {
                Editor editor = prefs.edit();
                editor.remove("lastError");
                editor.apply();
                UserPreferenceManager.addTodo("ErrorMessage", errorLocationFile, false, System.currentTimeMillis());
            }
        }

        enableGlobalExceptionHandler(false);
        // One-time store migration for installs whose recorded version is below 47. Always returns
        // false.
        if (prefs.getInt("currentAppVersion", 0) < 47) {
            FileCache fileCache = new FileCache("ic_data.txt", App.appContext);
            String response = fileCache.readFile();
            // With no cached store there is nothing to migrate. The version is written
            // synchronously with commit() before returning.
            if (TextUtils.isEmpty(response))
            {
                Editor editor = prefs.edit();
                editor.putInt("currentAppVersion", 47);
                editor.commit();
                return false;
            }
            GsonParser googleJsonParserClient = new GsonParser();
            ParameterizedType type = googleJsonParserClient.newParameterizedType(ArrayMap.class, StoreItem.class);
            try {

                ArrayMap<String, StoreItem> appstore = (ArrayMap<String, StoreItem>) googleJsonParserClient.getObject(response, type);
                ArrayMap<String, StoreItem> newStore = new ArrayMap<>();
                // App entries are re-keyed as "application,<package>"
                for (Map.Entry<String, StoreItem> entry : appstore.entrySet()) {
                    String key = entry.getKey();
                    StoreItem storeItem = entry.getValue();
                    // Only type-1 entries are re-keyed. A package "com.example.app" becomes key
                    // "application,com.example.app", and other entries keep their key. If two
                    // entries produce the same key, the later one replaces the earlier.
                    if (1 == storeItem.storeItemType) {
                        storeItem.referencedStoreKey = "application" + "," + storeItem.packageName;
                        key = storeItem.referencedStoreKey;
                    }
                    newStore.put(key, storeItem);
                }

                fileCache.writeFile(googleJsonParserClient.toJson2(newStore));
                // The version is bumped only after a successful rewrite. If parsing throws, it
                // stays below 47 and the migration runs again next time.
                Editor editor = prefs.edit();
                editor.putInt("currentAppVersion", 47);
                editor.apply();
            } catch (Exception e) {
                App.logDebug("HomeActivity:fixUpgradeIssue:" + e.getMessage());
            }
        }
        return false;


    }


    private void getSkillsRelatedToSkill(String skill, boolean doNotFragmentCommand) {

        SkillFormBuilder skillFormBuilder = new SkillFormBuilder();
        // Escaped or parameterized skills skip splitting. Result code 4 expands the skill into its
        // listed matches instead.
        if (!doNotFragmentCommand && !skillFormBuilder.containsParameter(skill)) {
            SkillResult restulttemp = SkillManager.getInstance().matchQuery(VoiceCommandTextHelper.normalizeHindi(skill));
            if (restulttemp.resultCode == 4) {
                List<String> strings = restulttemp.matches;
                if (strings.size() > 0) {
                    List<String> result = new ArrayList<>();
                    for (String key : strings)
                        result.add(key);
                    if (result.size() > 0) {
                        // Matches are inserted at indexes 0, 1, 2… so they run, in order, before
                        // skills already queued. For example, queue [X] with matches [A, B]
                        // becomes [A, B, X].
                        int i = 0;
                        while (result.size() > 0) {
                            addToSkillsOnIndex(i, result.get(0));
                            result.remove(0);
                            i++;
                        }
                        executeNextSkill();
                        return;
                    }
                }
            }
        }
        // The " _ic_escape" marker is stripped only in the else branch. Parameterized and
        // app:/open/shortcut: commands reach the form builder with the text unchanged.
        if (skillFormBuilder.containsParameter(skill) ||
                skill.startsWith("app:") ||
                skill.startsWith("open") ||
                skill.startsWith("shortcut:")) {
            skillFormBuilder.startParameterizedCommand(skill);
        } else {
            skill = skill.replace(" _ic_escape", "");
            if (isCommandMethods(skill))
                return;
            String realCommand = skill;
            String consistentQuery = skill.toLowerCase();
            // The alias maps the lowercased, not-yet-normalized text to the original-cased
            // command. It must be recorded before the normalizers below rewrite the key text.
            SkillAliases.putAlias(consistentQuery, realCommand);
            consistentQuery = VoiceCommandTextHelper.normalizeHindi(consistentQuery);
            consistentQuery = VoiceCommandTextHelper.normalizeGreetings(consistentQuery);
            consistentQuery = VoiceCommandTextHelper.rewriteWhatsappCommand(consistentQuery);
            List<Token> queryInWorlds = App.Lexicon.commandDictionary.tokenize(consistentQuery);
            String finalCommand = VoiceCommandTextHelper.normalizeCommand(consistentQuery, queryInWorlds, null);
            UiMessenger.execute(finalCommand);
        }

    }

    private void handleAIResponse(Response response) {

        if (response.autoExecute) {
            // Past 100 uses without a rating, the support prompt replaces this response. "Yes"
            // opens the store and drops the response. "No" marks rating as provided, then handles
            // the same response again, which now reaches the counter branch.
            if (UserPreferenceManager.getInstance().getPreference().numberOfTimesAppUsed > 100 && !appRatingProvided) {
                try {
                    String name = UserPreferenceManager.getInstance().getPreference().name;
                    UiMessenger.queueSpeech(name + LocalizedStrings.getLocalizedByPrompt(VoicePrompt.ProvideSupport));
                    SkillTrigger interaction = new SkillTrigger(Flag_shouldSpeak) {
                        private void markRatingProvided() {

                            try {
                                SharedPreferences sp = getSharedPreferences("IL_AUSER 1.0.3", 0);
                                Editor editor = sp.edit();
                                editor.putBoolean("rating_key", true);
                                appRatingProvided = true;
                                editor.apply();
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onHomePressed() {
                            showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.ThankYou), false);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solrivan.interactivelauncher"));
                            startActivity(browserIntent);
                            markRatingProvided();
                            super.onHomePressed();
                        }

                        @Override
                        public void onRecentAppsPressed() {
                            showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.No_Asking_Message), false);
                            markRatingProvided();
                            handleAIResponse(response);
                            super.onRecentAppsPressed();
                        }
                    };
                    confirmBuilderScreen(
                            LocalizedStrings.getLocalizedByPrompt(VoicePrompt.NeedSupport),
                            MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SupportMessage), name)
                            ,
                            LocalizedStrings.getLocalizedByPrompt(VoicePrompt.Yes),
                            LocalizedStrings.getLocalizedByPrompt(VoicePrompt.No),
                            interaction);
                    // If building the prompt throws, the exception is swallowed and the response
                    // runs below without incrementing the use count.
                    return;
                } catch (Exception ex) {

                }
            } else {
                UserPreferenceManager.getInstance().getPreference().numberOfTimesAppUsed++;
                UserPreferenceManager.getInstance().saveThrottled();
            }
            if (response.intent != null) {
                if (AssistantActionType.START_ACTIVITY_FOR_RESULT.equals(response.followUp)) {
                    try {
                        // response.priority is used as the request code for the result.
                        startActivityForResult(response.intent, response.priority);
                    } catch (Exception ex) {
                        showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SystemError), false);
                    }
                } else {
                    showMessage(response.message, Flag_shouldSpeak);
                    if (response.followUp != null && response.followUp.equals(AssistantActionType.TURN_SPEAKER_ON)) {
                        DeviceManager.enabled = true;
                    }
                    // While speaking, the intent is launched 2000 ms after the message is shown,
                    // giving the spoken message time first. Speech is then turned off.
                    if (Flag_shouldSpeak) {
                        runHandler(new Runnable() {
                            @Override
                            public void run() {
                                executeIntent(response.intent);
                            }
                        }, 2000);
                        setShouldSpeak(false);
                    } else
                        executeIntent(response.intent);
                }
                permissionRequest = "";
            } else if (response.followUp != null) {
                try {
                    handleResponseCode(response);
                    permissionRequest = "";
                } catch (Exception ex) {
                    App.logDebug("HomeActivity:handleAiResponse:" + ex.getMessage());
                }
                if (!TextUtils.isEmpty(response.message))
                    showMessage(response.message, true);
            } else if (response.requiresPermission) {
                String message = TextUtils.isEmpty(response.message) ? LocalizedStrings.getLocalizedByPrompt(VoicePrompt.PermissionRequired) : response.message;
                showMessage(message, Flag_shouldSpeak);
                // Remembering the request text leaves permissionRequest non-empty, so
                // clearFocusedItems(false) keeps the focus further down.
                if (previousActionRequest != null)
                    permissionRequest = previousActionRequest.text;
            } else if (response.command != null) {
                UiMessenger.executeRaw(response.command);
                // Marking NO_ACTION stops executeNextSkill below, because the raw command now
                // drives what runs next.
                response.followUp = AssistantActionType.NO_ACTION;
            } else {
                showMessage(response.message, Flag_shouldSpeak);
                permissionRequest = "";
            }
            App.enqueueQuery(response.message, true, response.subtitle);
            if (AssistantActionType.OPEN_APP.equals(response.followUp)) {
                // The package is taken after the first space of the subtitle: "Open com.foo" gives
                // "com.foo". The contains check is a substring match against the already-shown
                // list.
                String pkg = response.subtitle;
                if (pkg.indexOf(" ") > -1) {
                    pkg = pkg.substring(pkg.indexOf(" ") + 1);
                }
                if (!alreadyShownUserApps.contains(pkg)) {
                    UserPreferenceManager.getInstanceWithLabels().addRecent(response);
                    updateRecentAppList();
                }
            } else {
                UserPreferenceManager.getInstanceWithLabels().addRecent(response);
            }
            clearFocusedItems(TextUtils.isEmpty(permissionRequest));
            setShouldSpeak(false);
            // The skill queue advances only when no confirmation is pending and the response did
            // not end with NO_ACTION.
            if (pendingConfirmation == null && !AssistantActionType.NO_ACTION.equals(response.followUp))
                executeNextSkill();
        } else {
            if (response.followUp != null && AssistantActionType.REQUIRE_VALUE_CONFIRMATION.equals(response.followUp)) {
                SkillTrigger interaction = new SkillTrigger(Flag_shouldSpeak) {
                    @Override
                    public void onHomePressed() {
                        // On "yes", the pending label is cleared and requiresNetwork is set before
                        // the label is re-run as a new utterance.
                        super.onHomePressed();
                        String command = response.pendingParam.label;
                        response.pendingParam.label = "";
                        response.pendingParam.requiresNetwork = true;
                        executeString(new Utterance(command));
                    }

                    @Override
                    public void onRecentAppsPressed() {
                        super.onRecentAppsPressed();
                        showRequiredParams(response.pendingParam.payload, response.pendingParam);
                        showingRequiredParams = true;

                    }
                };
                // A voice-only confirmation is used while speaking, and an on-screen yes/no
                // otherwise.
                if (Flag_shouldSpeak)
                    confirmBuilderNoUi(response.message, null, null, interaction, "", true);
                else
                    confirmBuilderScreen("", response.message, LauncherUtils.getStringWithLanguage(R.string.yes), LauncherUtils.getStringWithLanguage(R.string.no), interaction);
            } else if (response.pendingParam != null) {
                previousRequiredParamName = response.pendingParam.name;
                // Several candidate items switch to the multiple-match picker instead of the
                // parameter form. idealTime marks when the form was shown.
                if (response.storeItems != null && response.storeItems.size() > 0) {
                    handleMultipleMatch(response);
                    showingRequiredParams = true;
                    idealTime = SystemClock.elapsedRealtime();
                    return;
                }
                String paramNameCommand = response.pendingParam.label;

                // A label ending in .com or .org, or naming a popular app, is queued as an open
                // command at the end of the queue. A dotless name gets ".com" added, so "youtube"
                // becomes "open youtube.com" while "example.org" stays as it is.
                if (!TextUtils.isEmpty(paramNameCommand)
                        && (paramNameCommand.endsWith(".com") ||
                        paramNameCommand.endsWith(".org") ||
                        QueryParser.popularAppNames.indexOf(paramNameCommand) != -1)) {
                    skills.add("open " + response.pendingParam.label + (response.pendingParam.label.indexOf(".") == -1 ? ".com" : ""));
                    executeNextSkill();
                    clearFocusedItems(true);
                    return;
                }

                showRequiredParams(response.displayTitle, response.pendingParam);
                showingRequiredParams = true;
                idealTime = SystemClock.elapsedRealtime();
            } else if (response.isCancelled) {
                String message = response.message;
                showMessage(message, Flag_shouldSpeak);
                clearFocusedItems(true);
            } else if (response.isError) {
                // An error without a command falls back to the chatbot when there is a message,
                // and to the "can't help" prompt otherwise.
                if (response.command == null) {
                    if (!TextUtils.isEmpty(response.message)) {
                        executeChatBoat();
                    } else {
                        String m2 = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.CantHelp);
                        showMessage(m2, Flag_shouldSpeak);
                    }
                    clearFocusedItems(true);
                } else {
                    if (response.speakResult) {
                        final SkillTrigger interaction = new SkillTrigger(Flag_shouldSpeak) {
                            @Override
                            public void onHomePressed() {
                                super.onHomePressed();
                                pendingConfirmation = null;
                                // The search runs only if the confirmation text recorded elsewhere
                                // contains a yes word. That text is cleared either way.
                                if (StringForConfirmation != null) {
                                    if (VoiceCommandTextHelper.containsYesWord(StringForConfirmation)) {
                                        executeString(new Utterance("search " + response.command));
                                    }
                                    StringForConfirmation = null;
                                }
                            }

                            @Override
                            public void onRecentAppsPressed() {
                                super.onRecentAppsPressed();
                                showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.OkNoProblem), Flag_shouldSpeak);
                                clearFocusedItems(true);
                                pendingConfirmation = null;
                            }
                        };
                        interaction.enabled = true;

                        // A null rawString is treated as empty so tokenizing cannot fail here.
                        String spokenText = rawString == null ? "" : rawString;
                        List<Token> query = App.Lexicon.commandDictionary.tokenize(spokenText);
                        List<Token> tokens = App.Lexicon.commandDictionary.filterByType(query, (short) 7);
                        // If the first type-7 token (3 or more characters) matches a type-2 item
                        // by name, extra name, or full display name, the error becomes a call or a
                        // text instead of a search.
                        if (tokens.size() > 0 && tokens.get(0).word.length() >= 3) {
                            StoreItem specifiedContact = App.Lexicon.findItem(tokens.get(0).word, (short) 2);
                            if (specifiedContact != null) {
                                String[] displayName = specifiedContact.displayName.split(" ");
                                String[] extraNames = specifiedContact.extraNames != null ? specifiedContact.extraNames.split(" ") : new String[0];
                                if (new VoiceCommandTextHelper<String>().containsAny(displayName, new String[]{tokens.get(0).word}) ||
                                        new VoiceCommandTextHelper<String>().containsAny(extraNames, new String[]{tokens.get(0).word}) ||
                                        spokenText.equals(specifiedContact.displayName)) {
                                    pendingConfirmation = null;
                                    String command = spokenText;
                                    // Spoken text more than 5 characters longer than the name
                                    // counts as a message. For "sam", "sam" (3 ≤ 8) becomes "call
                                    // sam", and "sam i am late" (13 > 8) becomes "text sam sam i
                                    // am late".
                                    if (command.length() > tokens.get(0).word.length() + 5) {
                                        skills.add("text " + tokens.get(0).word + " " + spokenText);
                                    } else {
                                        skills.add("call " + tokens.get(0).word);
                                    }
                                    executeNextSkill();
                                    clearFocusedItems(true);
                                    return;
                                }
                            }
                        }

                        // Search commands run straight away without asking for confirmation.
                        if (response.command.startsWith("search")) {
                            clearFocusedItems(true);
                            onRawStringPipeLineFirst(response.command);
                        } else if (Flag_shouldSpeak) {
                            // Without a speech hint there is nothing to confirm, so only "don't
                            // understand" is spoken.
                            if (TextUtils.isEmpty(response.speechHint)) {
                                String noConfirm = LauncherUtils.getStringWithLanguage(R.string.dont_understand) + " " + rawString;
                                UiMessenger.queueSpeech(noConfirm);
                                clearFocusedItems(true);
                            } else {
                                confirmBuilderNoUi(spokenText, LocalizedStrings.getLocalizedByPrompt(VoicePrompt.Yes), LocalizedStrings.getLocalizedByPrompt(VoicePrompt.No), interaction, response.speechHint, false);
                            }
                        } else {
                            String title = spokenText + " " + response.speechHint;
                            confirmBuilderScreen("", title, "Search", LocalizedStrings.getLocalizedByPrompt(VoicePrompt.No), interaction);
                        }
                    } else {
                        // A non-spoken error result re-enters the pipeline with its command as a
                        // new utterance.
                        onRawString(new Utterance(response.command));
                    }
                }
            } else if (!TextUtils.isEmpty(response.message)) {
                showMessage(response.message, Flag_shouldSpeak);
                executeNextSkill();
                clearFocusedItems(true);
            }
        }
    }

    private Runnable getMessageProcessor() {
        return new Runnable() {
            @Override
            public void run() {
                checkAndExecuteMessages();
                // Reschedules itself every 500 ms through mMessageSender. This relies on mHandler
                // being non-null and mMessageSender holding this runnable.
                mHandler.postDelayed(mMessageSender, 500);
            }
        };
    }


    boolean showingMultipleMatch = false;
    boolean autoSuggestedResponse;

    private StringBuilder getChoosiResponse(Response response, StringBuilder sb) {
        List<StoreItem> items = response.storeItems;
        // The array is sized at least 3 so indexes 0–2 exist: 2 items give length 3, and 5 items
        // give length 5.
        String[] result = new String[items.size() > 3 ? items.size() : 3];
        int i = 0;

        for (StoreItem item : items) {
            result[i++] = App.useHindiNormalization ? Transliterator.transliterate(item.name) : item.name;
        }

        // The choice prompt is built only while a previous request is set, which also requires
        // requestInterceptor to be non-null. Otherwise sb is returned unchanged.
        if (previousActionRequest != null) {
            // Exactly three items use the three-choice prompt. Any other count uses the two-choice
            // prompt with the first two names.
            if (response.storeItems.size() == 3)
                sb = new StringBuilder(MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WhichOneToChoose3), result[0], result[1], result[2], requestInterceptor.getLastMessage()));
            else {
                sb = new StringBuilder(MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WhichOneToChoose2), result[0], result[1], requestInterceptor.getLastMessage()));
            }

        }
        return sb;
    }
}
