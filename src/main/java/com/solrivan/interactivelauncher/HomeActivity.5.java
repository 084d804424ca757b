package com.solrivan.interactivelauncher;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.solrivan.interactivelauncher.activity.SpeechActivity;
import com.solrivan.interactivelauncher.adapter.ChatboardAdapter;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.ai.skill.CommandRegistry;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.animate.ICAnimation;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.chatform.ConversationManager;
import com.solrivan.interactivelauncher.chatform.SkillFormBuilder;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.listener.SpeechRecognitionHandler;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.permissions.PermissionHelper;
import com.solrivan.interactivelauncher.permissions.PermissionStatus;
import com.solrivan.interactivelauncher.util.StringSimilarity;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends SpeechActivity {
    private ICAnimation auraListening;
    private boolean fromUI = false;
    private LinearLayout auraListeningContainer;
    boolean listeningForListItem = true;
    boolean showingMultipleMatch = false;
    com.solrivan.interactivelauncher.chatform.ChatResponder chatBoat;
    private SpeechRecognitionHandler speechRecognitionListener;
    private Intent mSpeechRecognizerIntent;
    private SpeechRecognizer mSpeechRecognizer;
    Timer speechRecognitionDelayTracker;
    private boolean webpackLoaded = false;
    private RecyclerView recyclerView;
    private ChatboardAdapter searchItemsAdapter;
    private com.solrivan.interactivelauncher.listener.SkillListener pendingConfirmation;
    private ConversationManager requestInterceptor;





    private void initializeVoiceRecognition() {
        // The recognizer and intent are built once per activity. Later calls do nothing, so the
        // language preference is read only at creation.
        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, RecognizerIntent.EXTRA_PREFER_OFFLINE);

            String Language = prefs.getString("languageCode", LauncherUtils.getLanguage());
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Language);

            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE);

            // Each of the three silence/length thresholds is 2000 ms.
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 2000);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 2000);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 2000);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());

            // Partial results are required: they feed the verb capture and the on-screen text that
            // the error path falls back on.
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            speechRecognitionListener = new SpeechRecognitionHandler(mSpeechRecognizer, mSpeechRecognizerIntent, new com.solrivan.interactivelauncher.listener.SpeechCallbackAdapter() {
                private String commandPrefix;

                @Override
                public void onReadyForSpeech() {
                    // Reset the captured verb at the start of each listening session so a verb
                    // from the previous utterance never leaks into this one.
                    commandPrefix = "";
                    super.onReadyForSpeech();
                    DeviceManager.vibrate(20);
                    showProcessing(false, "");
                    showHideGroup(auraListeningContainer, true, R.color.dark_black);
                    auraListening.resume();
                    if (!showingMultipleMatch)
                        showInteractions();
                    getWindow().setNavigationBarColor(tempMore);
                }

                @Override
                public void onErrorMessage(String message) {
                    listeningForListItem = false;
                    if (!TextUtils.isEmpty(message))
                        HomeActivity.this.showMessage(message, false);
                    showHideGroup(auraListeningContainer, false, 0);
                    HomeActivity.this.findViewById(R.id.fullScreenText).setVisibility(View.GONE);
                    if (auraListening != null) auraListening.pause();
                    if (speechRecognitionDelayTracker != null)
                        speechRecognitionDelayTracker.cancel();
                    // On error, any text already shown as a partial result is processed as if it
                    // were final, so speech cut off by an error is not lost.
                    TextView tv = (TextView) findViewById(R.id.partialResultText);
                    String EmergencyTranscript = "";
                    if (tv.getText() != null)
                        EmergencyTranscript = tv.getText().toString();
                    if (!TextUtils.isEmpty(EmergencyTranscript)) { // some speech was there
                        processSpeech(EmergencyTranscript);
                    }
                }

                @Override
                public void onResults(ArrayList<String> result) {
                    TextView tv = (TextView) findViewById(R.id.partialResultText);
                    findViewById(R.id.fullScreenText).setVisibility(View.GONE);
                    tv.setText(null);
                    if (speechRecognitionDelayTracker != null)
                        speechRecognitionDelayTracker.cancel();
                    if (auraListening != null) auraListening.pause();
                    showHideGroup(auraListeningContainer, false, 0);
                    String transcript = result.get(0).trim().toLowerCase();
                    // The verb captured from partial results is restored when the final result
                    // dropped it. For example, a partial of "play some jazz" followed by a final
                    // "some jazz" yields "play some jazz".
                    if (!TextUtils.isEmpty(commandPrefix) && !transcript.startsWith(commandPrefix))
                        transcript = commandPrefix + transcript;
                    processSpeech(transcript);
                }

                private void processSpeech(String transcript) {
                    // While a confirmation is pending, short recognitions are read as yes / no
                    if (pendingConfirmation != null && transcript.length() <= 5 && transcript.endsWith("s")) {
                        transcript = "yes";
                    }
                    // Only 1–2 character results ending in "o" or "t" become the localized "no",
                    // e.g. "no" or "nt"; a 3-character "not" is left as it is.
                    if (pendingConfirmation != null && transcript.length() <= 2 && (transcript.endsWith("o") || transcript.endsWith("t"))) {
                        transcript = LauncherUtils.getStringWithLanguage(R.string.no);
                    }
                    transcript = transcript.replaceAll("%", " % ");
                    setShouldSpeak(true);
                    // The transcript is queued here before the "not"/"than" rewrites below, so the
                    // queued text keeps the words as recognized.
                    if ((requestInterceptor != null && requestInterceptor.isAvailable())) {
                        App.enqueueQuery(transcript, false, "");
                    } else App.enqueueQuery(transcript, false, transcript);
                    if (transcript.startsWith("not ")) {
                        // String.replace rewrites every "not " in the text, not just the leading
                        // one: "not buy not milk" becomes "note buy note milk".
                        transcript = transcript.replace("not ", "note ");
                    }
                    if (transcript.contains("when i say") && transcript.contains(" than ")) {
                        transcript = transcript.replace(" than ", " then ");
                    }
                    // Until setup is done, each transcript is offered to the setup handler, and it
                    // is handled only when canHandle accepts it. Once done, the flag is re-read
                    // from App.isSetupDone() on each utterance.
                    if (!App.setupDone) {
                        App.setupDone = App.actionManager.commandHandler.canHandle(transcript);
                        if (App.setupDone)
                            App.actionManager.commandHandler.handle();
                    } else {
                        App.setupDone = App.isSetupDone();
                    }
                    showInteractions();
                    if (listeningForListItem && !(transcript.contains("notes") || transcript.contains("note") || transcript.contains("list") || transcript.contains("लिस्ट"))) {
                        onRawString(new Utterance("todo " + transcript));
                    }else onRawStringPipeLineFirst(transcript);
                    listeningForListItem = false;
                }

                @Override
                public void onEndOfSpeech() {
                    if (speechRecognitionDelayTracker != null)
                        speechRecognitionDelayTracker.cancel();

                    // This is an 8000 ms watchdog started at end of speech. onResults and
                    // onErrorMessage cancel it; if neither arrives in time, the recognizer is
                    // cancelled and the timeout and retry prompts are queued. Any earlier timer is
                    // cancelled first so only one watchdog is live.
                    speechRecognitionDelayTracker = new Timer();
                    speechRecognitionDelayTracker.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, and SpeechRecognizer must
                            // be driven from the main thread, hence the hop to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSpeechRecognizer.cancel();
                                    UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.ERROR_NETWORK_TIMEOUT));
                                    UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.RetryOptions));
                                }

                            });
                        }
                    }, 8000); // 8 seconds
                    speechRecognitionDelayTracker.purge();
                }

                @Override
                public void onPartialResults(ArrayList<String> partial) {
                    // Both partial and final handlers read element 0 without a size check, so they
                    // rely on the recognizer delivering at least one hypothesis.
                    String transcript = partial.get(0).trim().toLowerCase();
                    // Remember the command verb so a final result missing it can be completed
                    if (TextUtils.isEmpty(commandPrefix)) {
                        if (transcript.startsWith("play ")) {
                            commandPrefix = "play ";
                        } else if (transcript.startsWith("search ")) {
                            commandPrefix = "search ";
                        } else if (transcript.startsWith("message ")) {
                            commandPrefix = "message ";
                        } else if (transcript.startsWith("call ")) {
                            commandPrefix = "call ";
                        }
                    }
                    ((TextView) findViewById(R.id.partialResultText)).setText(transcript);
                }
            });
            mSpeechRecognizer.setRecognitionListener(speechRecognitionListener);
        }
    }

    private boolean isCommandMethods(String text) {
        if (StringSimilarity.equalsIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.update_contacts)))
            text = "update contacts";
        // Matching is fuzzy and the first matching branch wins, so branch order decides which
        // command handles phrases that resemble more than one.
        if (StringSimilarity.isSimilarIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.create_skill))) {
            new com.solrivan.interactivelauncher.chatform.SkillFormBuilder().startCreateSkill("", "", false);
            return true;
        } else if (StringSimilarity.isSimilarIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.create_web_launcher_skill)) || StringSimilarity.isSimilarIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.create_app_launcher_skill))) {
            new SkillFormBuilder().startLauncherSkill(text);
            return true;
        } else if (StringSimilarity.isSimilarIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.more_plus))) {
            // Dropping the adapter makes the next showInteractions build the list fresh instead of
            // reusing the old search items.
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
                searchItemsAdapter = null;
            }
            App.showGuide(false);
            showInteractions();
            return true;
        } else if (StringSimilarity.isSimilarIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.show_skills))) {
            App.showGuide(true);
            showInteractions();
            return true;
        } else if (StringSimilarity.isSimilarIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.delete_skill))) {
            new SkillFormBuilder().startDeleteSkill();
            return true;
        } else if (StringSimilarity.isSimilarIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.find_more_skill))) {
            SkillManager.getInstance().fetchServerSkills();
            return true;
        } else if (StringSimilarity.isSimilarIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.setBusyReminder))) {
            new SkillFormBuilder().startBusyReminder();
            return true;
        } else if (StringSimilarity.isSimilarIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.type_command))) {
            if (requestInterceptor != null && requestInterceptor.isAvailable()) {
                clearFocusedItems(true);
            }
            new SkillFormBuilder().startCommandName();
            return true;
        }
        return false;
    }

    private void loadKeyboard() {
        WebView webViewKeyboard = (WebView) findViewById(R.id.webViewKeyboard);
        // WebView settings and the "keyboard" bridge are applied once per activity instance, but
        // the page is reloaded on every call.
        if (!webpackLoaded) {
            if (App.isHindiKeyboardEnabled())
                LauncherUtils.setWebViewHeight(webViewKeyboard, 340);
            WebChromeClient webChromeClient = new WebChromeClient();
            webViewKeyboard.setWebChromeClient(webChromeClient);
            webViewKeyboard.getSettings().setJavaScriptEnabled(true);
            webViewKeyboard.getSettings().setDomStorageEnabled(true);
            webViewKeyboard.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webpackLoaded = true;
            webViewKeyboard.addJavascriptInterface(new JavascriptBridge(App.appContext), "keyboard");
            // setWebContentsDebuggingEnabled exists from API 19. Remote debugging follows the
            // app's debuggable flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                boolean isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
                if (isDebuggable) {
                    WebView.setWebContentsDebuggingEnabled(true);
                } else {
                    WebView.setWebContentsDebuggingEnabled(false);
                }
            }
        }
        webViewKeyboard.loadUrl("file:///android_asset/keyboard.html");
    }

    private boolean isSearchVisible() {
        if (findViewById(R.id.dynamicPopupLayout) == null)
            return false;
        return findViewById(R.id.dynamicPopupLayout).getVisibility() == View.VISIBLE;
    }

    private boolean isKeyboardVisible() {
        return findViewById(R.id.webViewKeyboard).getVisibility() == View.VISIBLE;
    }

    private void loadQuickSettings() {
        ViewStub viewStubQuickSetting = (ViewStub) findViewById(R.id.viewStubQuickSettings);
        // After the first inflate the stub leaves the view hierarchy and this lookup returns null,
        // so repeated calls never inflate twice. The panel is then left hidden.
        if (viewStubQuickSetting != null) {
            viewStubQuickSetting.inflate();
        }
        ViewGroup quickSettingsLayout = (ViewGroup) findViewById(R.id.quickSettings);
        if (quickSettingsLayout != null) {
            showHideGroup(quickSettingsLayout, false, R.color.dark_green_grey);
        }}

    private void loadURL(String url) {
        WebView webviewSearch = (WebView) findViewById(R.id.searchView);
        webviewSearch.loadUrl(url);
        webviewSearch.setVisibility(View.VISIBLE);
        findViewById(R.id.searchViewBrowser).setVisibility(View.VISIBLE);
    }


    private boolean isHindiSelected() {
        String Language = prefs.getString("languageCode", LauncherUtils.getLanguage());
        return Language.equals(AssistantConfig.greeting);
    }

    private boolean isConfirmCancel() {
        // Returns false unless a skill form is in progress; otherwise it starts listening and asks
        // whether to cancel, returning true to report the input as consumed.
        if (CommandRegistry.dynamicForm == null || !com.solrivan.interactivelauncher.chatform.SkillFormBuilder.formInProgress)
            return false;
        startVoiceRecognitionActivity(false);
        com.solrivan.interactivelauncher.listener.SkillTrigger cancel = new com.solrivan.interactivelauncher.listener.SkillTrigger(Flag_shouldSpeak) {
            @Override
            public void onHomePressed() {
                super.onHomePressed();
                CommandRegistry.dynamicForm = null;
                SkillFormBuilder.formInProgress = false;
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }

            @Override
            public void onRecentAppsPressed() {
                super.onRecentAppsPressed();
            }
        };
        confirmBuilderScreen("", LauncherUtils.getStringWithLanguage(R.string.should_i_cancek), LauncherUtils.getStringWithLanguage(R.string.yes), LauncherUtils.getStringWithLanguage(R.string.no), cancel);
        return true;
    }

    private boolean isDbUpdateCommand(com.solrivan.interactivelauncher.ai.Utterance message) {
        if (!TextUtils.isEmpty(message.text)) {
            // This is an exact, case-sensitive match against the localized string, unlike the
            // fuzzy matching in isCommandMethods.
            if (message.text.equals(LauncherUtils.getStringWithLanguage(R.string.update_contacts))) {
                // The contacts update runs only if the permission is granted, but the command is
                // reported as handled either way, so it is consumed without a refresh.
                if (PermissionStatus.Granted.equals(PermissionHelper.toAndroidPermission(PermissionHelper.permissionGroupA)))
                    App.getStore().updateContacts();
                return true;
            } else if (message.text.equals("update files")) {
                App.getStore().updateFiles();
                return true;
            }
        }
        return false;
    }

    private boolean isUserConfirmationString(boolean checkConfirmationPrompt, com.solrivan.interactivelauncher.ai.Utterance message) {
        // With checkConfirmationPrompt false, a pending confirmation is answered even when
        // isEnabled() reports false.
        if (pendingConfirmation != null && (!checkConfirmationPrompt || pendingConfirmation.isEnabled())) {
            com.solrivan.interactivelauncher.chatform.ResponseType responseType = chatBoat.checkConfirmation(message.text);
            switch (responseType) {
                case CONFIRMATION_YES:
                    if (pendingConfirmation != null) pendingConfirmation.onHomePressed();
                    break;
                case CONFIRMATION_NO:
                    if (pendingConfirmation != null) pendingConfirmation.onRecentAppsPressed();
                    break;
                // A rejected answer drops the pending confirmation and resets the interceptor but
                // returns false. The caller therefore treats the text as not being a confirmation
                // reply.
                case CONFIRMATION_REJECTED:
                    if (pendingConfirmation != null)
                        showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.CancellingPrevious), Flag_shouldSpeak);
                    pendingConfirmation = null;
                    if (requestInterceptor != null) requestInterceptor.reset();
                    fromUI = false;
                    return false;
                // Any other response leaves pendingConfirmation in place and returns false.
                default:
                    return false;
            }
            // Reached only after a yes or no; the confirmation is consumed and the text is
            // reported as handled.
            pendingConfirmation = null;
            fromUI = false;
            return true;
        } else return false;
    }
}
