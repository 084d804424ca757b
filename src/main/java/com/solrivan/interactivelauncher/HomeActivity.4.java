package com.solrivan.interactivelauncher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.Preference.model.BoolPreference;
import com.solrivan.interactivelauncher.activity.SpeechActivity;
import com.solrivan.interactivelauncher.adapter.SearchItemAdapter;
import com.solrivan.interactivelauncher.ai.AssistantActionType;
import com.solrivan.interactivelauncher.ai.Response;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.ai.intent.CommandCache;
import com.solrivan.interactivelauncher.ai.intent.KeyValue;
import com.solrivan.interactivelauncher.ai.skill.CommandDef;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.TextMatcher;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.config.ConfigManager;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.chatform.ChatResponse;
import com.solrivan.interactivelauncher.chatform.SkillFormBuilder;
import com.solrivan.interactivelauncher.chatform.WordSuggestor.SuggestionMode;
import com.solrivan.interactivelauncher.listener.SkillListener;
import com.solrivan.interactivelauncher.listener.SkillTrigger;
import com.solrivan.interactivelauncher.localization.LocalizationLoader;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.transliteration.Transliterator;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.voice.MusicPlayer;
import com.solrivan.interactivelauncher.voice.ParsedIntent;
import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends SpeechActivity {

    private LinearLayout auraListeningContainer;
    private LinearLayout responseLayout;
    private boolean showingRequiredParams;
    private SkillListener pendingConfirmation;
    boolean listeningForListItem = true;
    private Utterance previousActionRequest;
    boolean showingMultipleMatch = false;
    private EditText search = null;

    private void handleMultipleMatch(Response response) {
        String message = "";

        // Cleared at the start and set again only once a list of matches is on screen. An early
        // return therefore leaves it false.
        showingMultipleMatch = false;
        StringBuilder sb1 = new StringBuilder(response.message);

        if (response.suggestion != null && response.suggestion.mode != null && response.suggestion.mode.equals(SuggestionMode.ChoosingFromMultiple)) {
            showingRequiredParams = true;
            this.search.setText(response.pendingParam.value);

            final String text = sb1.toString();

            // This local trigger shadows the field of the same name. onHomePressed accepts the
            // suggested match and re-runs the search field's text. onRecentAppsPressed declines it
            // and shows the full list of matches instead.
            SkillTrigger pendingConfirmation = new SkillTrigger(Flag_shouldSpeak) {
                @Override
                public void onHomePressed() {
                    super.onHomePressed();

                    sendPendingConfirmation(null);

                    onRawString(new Utterance(search.getText().toString()));
                }

                @Override
                public void onRecentAppsPressed() {
                    super.onRecentAppsPressed();
                    HomeActivity.this.pendingConfirmation = null;

                    StringBuilder resp = getChoosiResponse(response, new StringBuilder(text));

                    App.enqueueQuery(text, true, "");

                    if (Flag_shouldSpeak) {
                        speak(resp.toString(), "START_LISTENING");
                        findViewById(R.id.aiInteractions).setVisibility(View.GONE);
                        showHideSearchGroups(true, false);
                    }

                    ListView listView = (ListView) (responseLayout.findViewById(R.id.optionGrid));
                    SearchItemAdapter adapter = new SearchItemAdapter(HomeActivity.this, response.storeItems);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Utterance ace = new Utterance();
                            ace.value = view.getContentDescription().toString();

                            stopSpeaking();
                            onRawString(ace);
                        }
                    });

                    listView.setAdapter(adapter);

                    showResponseLayout(true);
                    showingMultipleMatch = true;
                }
            };

            String name = "";

            // Finds the display name of the first store item whose key equals the pending value.
            // If nothing matches, name stays "" and the prompt is built with an empty name.
            for (StoreItem storeItem : response.storeItems) {
                if (storeItem.referencedStoreKey.equals(response.pendingParam.value)) {
                    name = storeItem.name;
                    break;
                }
            }

            if (App.setupDone) {
                name = Transliterator.transliterate(name);
            }

            String verb = "";
            String action = "";

            // The verb in the prompt follows the earlier request: "call" gives a call prompt, and
            // "message" or "send" gives a message prompt. With no earlier request, or no match,
            // the generic "choose" verb is used.
            if (previousActionRequest != null) {
                action = TextMatcher.findFirstMatch(new String[]{"call", "message", "send"}, previousActionRequest.text);
            }

            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "call":
                        verb = LocalizedStrings.getLocalizedByName("call");
                        message = MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SHALL_I_CHOOSE), name, verb);
                        break;

                    case "message":
                    case "send":
                        verb = LocalizedStrings.getLocalizedByName("message");
                        message = MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SHALL_I_CHOOSE), name, verb);
                        break;
                }
            } else {
                verb = LocalizedStrings.getLocalizedByName("choose");
                message = MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SHALL_I_CHOOSE), name, verb);
            }

            BoolPreference choose = AppSettings.findSetting("SHOULD_I_CHOOSE", AppSettings.smsSettings);
            boolean shouldChoose = false;
            // Only an existing setting whose value is true skips the question. When the setting is
            // missing, shouldChoose stays false and the user is asked to confirm.
            if (choose != null && (choose == null || choose.value)) {
                shouldChoose = true;
            }

            // Accepts the suggestion straight away without asking, through the same path as a
            // spoken or tapped "yes".
            if (shouldChoose) {
                pendingConfirmation.onHomePressed();
                return;
            }

            if (Flag_shouldSpeak) {
                confirmBuilderNoUi(message, LauncherUtils.getStringWithLanguage(R.string.yes), LauncherUtils.getStringWithLanguage(R.string.no), pendingConfirmation, "", false);
            } else {
                confirmBuilderScreen("", message, LauncherUtils.getStringWithLanguage(R.string.yes), LauncherUtils.getStringWithLanguage(R.string.no), pendingConfirmation);
            }

            return;
        }

        // The spoken list of choices is added only for three items or fewer. Longer lists are only
        // shown on screen.
        if (response.storeItems.size() <= 3) {
            sb1 = getChoosiResponse(response, sb1);
        }

        if (Flag_shouldSpeak) {
            speak(sb1.toString(), "START_LISTENING");
            App.enqueueQuery(sb1.toString(), true, "");
        }

        ListView listView = (ListView) (responseLayout.findViewById(R.id.optionGrid));
        SearchItemAdapter adapter = new SearchItemAdapter(HomeActivity.this, response.storeItems);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Utterance ace = new Utterance();
                ace.value = view.getContentDescription().toString();

                onRawString(ace);
            }
        });

        listView.setAdapter(adapter);

        // The layout is shown only when there is at least one item to pick.
        showResponseLayout(response.storeItems.size() > 0);

        View multiResults = findViewById(R.id.dynamicPopupLayout);
        LauncherUtils.setViewMargins(multiResults, 0, 0, 0, AssistantConfig.minWidth);

        showingMultipleMatch = true;
    }

    private void handleNewIntent(Intent newIntent) {
        // The message handler is checked before any intent is handled, because the cases below
        // post speech and messages through it.
        checkAndInitMessageHandler();

        if (newIntent != null) {
            String intent = newIntent.getAction();

            if (intent != null) {
                switch (intent) {
                    case Intent.ACTION_ASSIST:
                    case "ic.intent.action.start_listening":
                    case Intent.ACTION_MEDIA_BUTTON:
                        findViewById(R.id.auraListeningContainer).bringToFront();
                        TextView fullScreenText = (TextView) findViewById(R.id.fullScreenText);

                        String prompt = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.HOW_CAN_I_HELP);
                        prompt = MessageFormat.format(prompt, UserPreferenceManager.getInstance().getPreference().name);

                        fullScreenText.setText(prompt);
                        fullScreenText.setVisibility(View.VISIBLE);
                        // The white navigation bar together with setDarkColor matches the
                        // full-screen listening overlay brought to the front above.
                        getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
                        this.setDarkColor();
                        startVoiceRecognitionActivity(true);

                        break;

                    case "ic.open_quick_launch":
                        showKeyBoard();
                        break;

                    case Intent.ACTION_MAIN:
                        // Intents this activity sent to itself are ignored, so relaunching does
                        // not start listening again.
                        if (newIntent.getBooleanExtra("launched_it_self", false)) return;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Debuggable builds stop here, so a launch from the IDE does not open
                            // the microphone.
                            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                                break;
                            }
                        }

                        if (newIntent.getCategories() == null) {
                            return;
                        }

                        Set<String> flags = newIntent.getCategories();
                        // Only the first category returned by the iterator is checked. Listening
                        // starts only for a plain launcher start.
                        if (flags.size() > 0 && Intent.CATEGORY_LAUNCHER.equals(flags.iterator().next())) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    applicationFirstEvent();

                                    showHideSearchGroups(true, false);

                                    startVoiceRecognitionActivity(true);
                                }
                            };

                            // Runs 200 ms later instead of inline with intent delivery.
                            runHandler(runnable, 200);
                        }

                        break;

                    case Intent.ACTION_SEND:
                        if (newIntent.getType().startsWith("text/")) {
                            String txtReceived = newIntent.getStringExtra(Intent.EXTRA_TEXT);
                            String subject = newIntent.getStringExtra(Intent.EXTRA_SUBJECT);

                            // The subject is remembered even when it is null.
                            CommandCache.remember("title", subject);

                            if (txtReceived != null) {
                                showScannerResult(txtReceived);
                            }
                        }
                        break;

                    case "ic.intent.action.open_app":
                        // Kept final so the runnable can read the extras 100 ms later.
                        final Bundle bundle = newIntent.getExtras();

                        if (bundle != null) {
                            Runnable appRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    String appName = bundle.getString("app");
                                    executeString(new Utterance("open", appName));
                                }
                            };

                            runHandler(appRunnable, 100);
                        }
                        break;

                    case "ic.intent.action.show_stop_reminder_ic_home":
                        Button btnCancelReminder = (Button) findViewById(R.id.btnCancelReminder);
                        btnCancelReminder.setVisibility(View.VISIBLE);
                        btnCancelReminder.bringToFront();

                        btnCancelReminder.setText(LauncherUtils.getStringWithLanguage(R.string.stop_reminder) + "\n" + App.lastQuery);

                        break;

                    case "ic.intent.action.load_dynamic_form":
                        Bundle formBundle = newIntent.getExtras();
                        if (formBundle != null) {
                            setShouldSpeak(true);
                            String url = formBundle.getString("form_url");
                            SkillFormBuilder formBuilder = new SkillFormBuilder();
                            formBuilder.fetchAndParseForm(url);
                        }
                        break;

                    case "ic.intent.action.update_language":
                        LocalizationLoader.fetchLocalizedData();
                        break;

                    case "ic.intent.assistant.read_messages":
                        Bundle messageToPlay = newIntent.getExtras();
                        if (messageToPlay != null) {
                            String msg = messageToPlay.getString("message");
                            String callbackId = messageToPlay.getString("callbackId");

                            // A callback id takes priority. A message without one is spoken only
                            // when it is not empty, and it turns speech output on.
                            if (!TextUtils.isEmpty(callbackId)) {
                                UiMessenger.speakWithCallbackId(msg, callbackId);
                            } else {
                                if (!TextUtils.isEmpty(msg)) {
                                    setShouldSpeak(true);
                                    UiMessenger.speakMessage(msg);
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    private boolean handleQuickChatBoatResponse(ChatResponse quickResponse) {
        switch (quickResponse.type) {
            case I_AM_BUSY:
                if (!TextUtils.isEmpty(quickResponse.payload)) {
                    clearFocusedItems(true);

                    UiMessenger.execute("snooze the phone");
                    // Strips "next " so that "next 2 hours" becomes "set reminder 2 hours for
                    // <actionPrefix>turn phone normal", which restores the phone after the snooze.
                    quickResponse.payload = quickResponse.payload.replace("next ", "");

                    UiMessenger.execute("set reminder " + quickResponse.payload + " for " + AssistantConfig.actionPrefix + "turn phone normal");
                }
                // Returns true even when the payload is empty, so the caller treats the response
                // as handled.
                return true;

            case SHOW_HELP:
                Intent intent = new Intent(HomeActivity.this, HowToActivity.class);
                executeIntent(intent);
                showMessage(quickResponse.text, Flag_shouldSpeak);
                return true;

            case GREETING_OPEN_MIC:
                showMessageWithSTT(quickResponse.text, Flag_shouldSpeak, true);
                return true;

            case GREETING_MESSAGE_TO_USER:
            case MESSAGE_TO_USER: {
                showMessage(quickResponse.text, Flag_shouldSpeak);
                return true;
            }

            case OPEN_URL: {
                if (!quickResponse.text.contains("http") && !quickResponse.text.contains("https")) {
                    quickResponse.text = "https://" + quickResponse.text;
                }

                String payload = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.Opening), quickResponse.text);
                UiMessenger.queueSpeech(payload);
                loadURL(quickResponse.text);
                return true;
            }

            case AI_TASK: {
                executeString(new Utterance(quickResponse.text));
                return true;
            }
        }

        // False means this type is not a quick response and the caller must handle it some other
        // way.
        return false;
    }

    private void handleResponseCode(Response response) {
        boolean bTorch = false;
        String msg = "";
        CommandDef def = null;
        switch (response.followUp) {
            case TURN_ON_HOTSPOT:
            case TURN_OFF_HOTSPOT:
            case TURN_ON_WIFI:
            case TURN_OFF_WIFI: {
                DeviceManager.enableDisableWifi(response.followUp, HomeActivity.this);
                break;
            }

            case MUTE_PHONE:
                DeviceManager.setRingerMode(true, HomeActivity.this);
                break;

            case UNMUTE_PHONE:
                DeviceManager.setRingerMode(false, HomeActivity.this);
                break;

            // Falls through on purpose: the "on" case sets bTorch to true, and both cases share
            // the setTorch call.
            case TURN_ON_FLASHLIGHT:
                bTorch = true;
            case TURN_OFF_FLASHLIGHT:
                DeviceManager.setTorch(bTorch, HomeActivity.this);
                break;

            case SEND_MESSAGE: {
                // Each recipient is a KeyValue whose key is the name and whose value is a KeyValue
                // holding the address. The prompt names only the first recipient, while
                // sendMessage receives the whole list.
                final List recipients = (List) response.payload;

                String message = MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.MessageFor),
                        ((KeyValue) ((KeyValue) recipients.get(0)).value).value,
                        App.setupDone ? Transliterator.transliterate((String) ((KeyValue) recipients.get(0)).key) : (String) ((KeyValue) recipients.get(0)).key);

                // onHomePressed sends the message and onRecentAppsPressed cancels it. Both clear
                // the activity's pending confirmation.
                SkillTrigger pendingConfirmation = new SkillTrigger(Flag_shouldSpeak) {
                    @Override
                    public void onHomePressed() {
                        super.onHomePressed();
                        showMessage(MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SendingMesageTo), ((KeyValue) recipients.get(0)).key), Flag_shouldSpeak);

                        HomeActivity.this.pendingConfirmation = null;

                        DeviceManager.sendMessage(recipients, Flag_shouldSpeak);
                    }

                    @Override
                    public void onRecentAppsPressed() {
                        super.onRecentAppsPressed();
                        HomeActivity.this.pendingConfirmation = null;
                        showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.OkNoProblem), Flag_shouldSpeak);
                    }
                };

                // Confirmation is the default. It is skipped only when the setting exists and is
                // false.
                BoolPreference confirmMsg = AppSettings.findSetting("SHOULD_CONFIRM_BEFORE_SENDING_MESSAGE", AppSettings.smsSettings);
                boolean shouldConfirmSendMessage = true;
                if (confirmMsg != null && !confirmMsg.value) {
                    shouldConfirmSendMessage = false;
                }

                if (!shouldConfirmSendMessage) {
                    pendingConfirmation.onHomePressed();
                    return;
                }

                if (Flag_shouldSpeak) {
                    // The spoken path passes null button labels and asks the send question
                    // separately. The screen path joins both into one text with "Send" and
                    // "Cancel" buttons.
                    confirmBuilderNoUi(message, null, null, pendingConfirmation, LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SHOUD_SEND_THIS), true);
                } else {
                    confirmBuilderScreen("", message + ". " + LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SHOUD_SEND_THIS), "Send", "Cancel", pendingConfirmation);
                }

                break;
            }

            case DECREASE_VOLUME:
            case INCREASE_VOLUME: {
                // The payload must be an Integer for these types, or the cast throws.
                DeviceManager.adjustVolume(response.followUp == AssistantActionType.INCREASE_VOLUME, (Integer) response.payload, true);
                break;
            }

            case INCREASE_BRIGHTNESS:
            case DECREASE_BRIGHTNESS: {
                DeviceManager.adjustBrightness(response.followUp == AssistantActionType.INCREASE_BRIGHTNESS, (Integer) response.payload);
                break;
            }

            case TURN_ON_BLUETOOTH:
            case TURN_OFf_BLUETOOTH: {
                DeviceManager.setBluetoothEnabled(response.followUp == AssistantActionType.TURN_ON_BLUETOOTH);
                break;
            }

            case LIST_ITEM_NEW:
                msg = LauncherUtils.getStringWithLanguage(R.string.firstListItem);
                showMessage(msg, false);

                speak(LauncherUtils.getStringWithLanguage(R.string.firstListItem), "START_LISTENING_LIST_ITEM");

                response.message = "";
                listeningForListItem = true;

                msg = LauncherUtils.getStringWithLanguage(R.string.firstListItem);

                def = new CommandDef("", (short) 15, "");
                showRequiredParams(msg, def);
                break;

            case NEXT_LIST_ITEM:
                msg = LauncherUtils.getStringWithLanguage(R.string.nextItem);
                showMessage(msg, false);

                speak(LauncherUtils.getStringWithLanguage(R.string.nextItem), "START_LISTENING_LIST_ITEM");

                response.message = "";
                listeningForListItem = true;
                msg = LauncherUtils.getStringWithLanguage(R.string.nextItem);

                def = new CommandDef("", (short) 15, "");
                showRequiredParams(msg, def);
                break;

            case OPEN_URL:
                loadURL(response.subtitle);
                break;

            case PLAY: {
                // Playback runs on a background-priority thread. Any failure is logged and
                // reported to the user, and no exception escapes the thread.
                Thread songThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ParsedIntent parsedIntent = (ParsedIntent) response.payload;
                            MusicPlayer.getInstance().playSong(parsedIntent, MusicPlayer.getInstance().getSearchQuery(parsedIntent));
                        } catch (Exception e) {
                            App.logDebug("HomeActivity: handleAiResponse:Play:" + e.getMessage());
                            App.postMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.ISSUE_WHILE_PLAYING_SONG), true);
                            try {
                                // An exception from hiding the progress indicator is ignored, so
                                // the error message already posted still stands.
                                showProcessing(false, "");
                            } catch (Exception ex) {
                            }
                        }
                    }
                });

                ThreadUtils.withBackgroundPriority(songThread).start();
                break;
            }

            case SCAN_CODE:
            case SCAN_TEXT:
                Intent startScanner = new Intent(HomeActivity.this, ScannerActivity.class);
                startScanner.setAction(response.followUp == AssistantActionType.SCAN_CODE ? "START_SCANNER" : "START_TEXT_SCANNER");
                // Request code 1003 marks this scan when its result comes back. The action string
                // chooses code or text scanning.
                startActivityForResult(startScanner, 1003);
                break;
        }
    }

    /**
     * Posts the search through runHandler with no delay instead of calling searchText directly, so
     * the search runs after the current text-change callback returns.
     */
    private void handleTextChangeEvent(CharSequence s, Short action) {
        final CharSequence chars = s;
        final Short act = action;

        Runnable r2 = new Runnable() {
            @Override
            public void run() {
                searchText(chars, act);
            }
        };

        runHandler(r2, 0);
    }

    private void hideKeyboard(View v) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mgr != null) {
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void hideSearchView() {
        WebView searchView = (WebView) findViewById(R.id.searchView);

        // History is cleared on every call, even when the view is already hidden.
        searchView.clearHistory();

        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
            // Before API 18 the page is cleared with clearView. From API 18 on, clearView is
            // deprecated, so an empty URL is loaded instead.
            if (Build.VERSION.SDK_INT < 18) {
                searchView.clearView();
            } else {
                searchView.loadUrl("");
            }
        }

        findViewById(R.id.searchViewBrowser).setVisibility(View.GONE);
    }

    private void hideSoftKeyboard() {
        WebView kb = (WebView) findViewById(R.id.webViewKeyboard);

        if (kb != null) {
            kb.setVisibility(View.GONE);
            // Calls the keyboard page's clear() function so the next time it is shown it starts
            // empty.
            kb.loadUrl("javascript:clear()");
        }
    }

    private boolean ifLanguageChanged(SharedPreferences prefs) {
        // Clearing the store cache lets lookups be rebuilt for the new language. The method always
        // reports a change.
        App.clearStoreCache();
        return true;
    }

    private void initCommonScheduleServices() {
        // One-shot reload of the config and scheduled notifications 10 s after start. It runs on
        // the Timer's own thread, not the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ConfigManager.load(App.appContext);
                processScheduledNotifications();
            }
        }, 10000);

        // The first weather and config run waits 75 s while skills are still loading, otherwise 45
        // s. It then repeats at a fixed rate of 30 * 60 * 1000 = 1,800,000 ms, every 30 minutes.
        long delay = App.isLoadingSkills ? 75000 : 45000;

        weatherCheckerTimer = new Timer();

        weatherCheckerTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Every exception is swallowed. An uncaught exception in a TimerTask ends the
                // Timer thread and stops all later runs.
                try {
                    weatherChecker();

                    ConfigManager.load(App.appContext);

                    processScheduledNotifications();
                } catch (Exception ex) {

                }
            }
        }, delay, 30 * 60 * 1000);
    }

    Timer weatherCheckerTimer;

}
