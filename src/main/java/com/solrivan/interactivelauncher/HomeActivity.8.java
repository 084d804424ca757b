package com.solrivan.interactivelauncher;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.nex3z.flowlayout.FlowLayout;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.UserPreference;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.Preference.model.Notice;
import com.solrivan.interactivelauncher.activity.SpeechActivity;
import com.solrivan.interactivelauncher.ai.Response;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.animate.ICAnimation;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.chatform.ChatResponder;
import com.solrivan.interactivelauncher.chatform.ChatResponse;
import com.solrivan.interactivelauncher.chatform.ConversationManager;
import com.solrivan.interactivelauncher.chatform.ResponseType;
import com.solrivan.interactivelauncher.chatform.Skill;
import com.solrivan.interactivelauncher.chatform.SkillFormBuilder;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.listener.SkillListener;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;
import com.solrivan.interactivelauncher.location.LocationProvider;
import com.solrivan.interactivelauncher.location.WeatherService;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeActivity extends SpeechActivity {

    private Intent mSpeechRecognizerIntent;
    private SpeechRecognizer mSpeechRecognizer;
    private LinearLayout auraListeningContainer;
    private ICAnimation auraListening;
    private AlertDialog alert;
    private Utterance previousActionRequest;
    private SkillListener pendingConfirmation;
    private ConversationManager requestInterceptor;
    private LinearLayout responseLayout;
    boolean autoSuggestedResponse;
    ChatResponder chatBoat;
    Thread currentlyRunningTask;
    /**
     * Last activity time from elapsedRealtime, so clock changes do not affect it.
     */
    long idealTime;
    public String rawString;
    CharSequence lastViewDescription = "";
    String permissionRequest = "";
    private boolean FLAG_handleAIResponse = true;
    /**
     * True when the confirmation is a dialog and false when it is spoken.
     */
    private boolean fromUI = false;

    private String previousTaggedSkills = "";

    private void showTaggedApps(String stringWithLanguage) {
        FlowLayout layout = (FlowLayout) findViewById(R.id.user_skills);
        String[] split = stringWithLanguage.split(";");

        // The input must hold at least two ';'-separated fields; the second field is the action
        // whose skills are listed.
        List<Skill> skills = SkillManager.getInstance().findSkillsByAction(split[1]);
        List<Skill> auras = new ArrayList<>(skills);

        String orText = " " + LauncherUtils.getStringWithLanguage(R.string.or) + " ";

        StringBuilder tagged = new StringBuilder();
        for (Skill skill : auras) {
            tagged.append(skill.command);
        }

        // The key is the skill commands joined in order, so the same skills in the same order skip
        // the rebuild.
        if (tagged.toString().equals(previousTaggedSkills)) {
            return;
        }

        // The key is stored before the disableTaggedApps check, so a list suppressed while that
        // setting is on is not redrawn until the skills change.
        previousTaggedSkills = tagged.toString();
        if (AppSettings.disableTaggedApps) return;

        layout.removeAllViews();

        layout.setVisibility(View.VISIBLE);

        for (final Skill auraItem : auras) {
            TextView view = new TextView(HomeActivity.this);
            view.setTextAppearance(R.style.tagged_skills);
            if (AppSettings.enableDarkColor) {
                view.setBackground(getDrawable(R.drawable.suggested_app_design_dark));
                view.setTextColor(getColor(R.color.temp10));
            } else {
                view.setBackground(getDrawable(R.drawable.suggested_app_design));
                view.setTextColor(getColor(R.color.rainbow_white));
            }


            String item = auraItem.command;
            view.setContentDescription(auraItem.command);
            View.OnLongClickListener longClickListener = null;
            // "__skill" entries get the item menu. All other entries get the skill menu with the
            // full command, read back from the content description.
            if (item.contains("__skill")) {
                item = item.split(";")[0];
                if (item.contains(orText)) {
                    item = item.split(orText)[0];
                }
                longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LauncherUtils.showItemMenu(v, true, HomeActivity.this);
                        return true;
                    }
                };
            } else {
                longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LauncherUtils.showSkillMenu(v.getContentDescription().toString(), HomeActivity.this);
                        return true;
                    }
                };
            }

            view.setOnLongClickListener(longClickListener);

            item = item.replace("__skill", "");
            // The label is truncated before "open " is removed, so "open " counts toward the 15
            // characters. For example, "open calculator app" becomes "open calculator..", then
            // "calculator..", then "Calculator..".
            if (item.length() > 15) {
                item = item.substring(0, 15) + "..";
            }
            if (item.startsWith("open ")) {
                // replace() removes every "open " in the label, not only the leading one.
                item = item.replace("open ", "");
            }
            // The label must keep at least one character after the trimming above, or substring(0,
            // 1) throws.
            item = item.substring(0, 1).toUpperCase() + item.substring(1);

            view.setText(" " + item + " ");

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = ((TextView) v).getContentDescription().toString();
                    if (tag.contains("__skill")) {
                        tag = tag.split("__skill")[0];
                        if (tag.contains(orText)) {
                            tag = tag.split(orText)[0];
                        }
                    }
                    onRawStringPipeLineFirst(tag);
                }
            });
            layout.addView(view);
        }
    }

    private void startListening(boolean shouldListen,
                                boolean facedMobilePermission) {
        if (App.isRunning) {
            return;
        }
        // Without a recognizer there is nothing to start or cancel.
        if (mSpeechRecognizer == null) return;
        if (!shouldListen) {
            try {
                showHideGroup(auraListeningContainer, false, 0);
                if (auraListening != null) {
                    auraListening.pause();
                }
            } catch (Exception e) {
                App.logDebug("HomeActivity: StartVoiceRecognitionAcitivty:" + e.getMessage());
                // If hiding the listening UI fails, this returns before cancelling the recognizer.
                return;
            }
            try {
                mSpeechRecognizer.cancel();
            } catch (Exception e) {
                // a failed cancel leaves nothing to clean up
            }
            return;
        }
        try {
            // Starting to listen counts as activity for the idle timer.
            idealTime = SystemClock.elapsedRealtime();
            // Speech output is stopped first so the recognizer does not pick up the device's own
            // voice.
            stopSpeaking();
            if (!facedMobilePermission)
                DeviceManager.setMuted(true, true);
            mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
        } catch (Exception e) {
            try {
                showMessage(LauncherUtils.getStringWithLanguage(R.string.AudioConnectionError), false);
            } catch (Exception e1) {
                App.logDebug("HomeActivity: StartVoiceRecognitionAcitivty:" + e1.getMessage());
            }
        }
    }

    private void startVoiceRecognitionActivity(boolean shouldListen) {
        startListening(shouldListen, false);
    }

    private void updateRecentAppList() {
        LinearLayout liner = (LinearLayout) findViewById(R.id.recentApps);
        liner.removeAllViews();
        ArrayList<Notice> notices = UserPreferenceManager.getInstance().getRecentByType(3);
        List<String> upcomings = new ArrayList<>();
        for (int s = 0; s < notices.size(); s++) {
            String title = notices.get(s).title;
            // Only the text after the first space is kept, so "Opened Maps" gives "Maps". The icon
            // lookup uses the lowercased form of that text.
            if (title.indexOf(" ") > -1)
                title = title.substring(title.indexOf(" ") + 1);
            upcomings.add(title);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LauncherUtils.dpToPx(35), LauncherUtils.dpToPx(35));
        // The row is cleared before this check, so with no recent notices it stays empty.
        if (upcomings.size() == 0) return;
        for (int i = 0; i < upcomings.size(); i++) {
            ImageView icon = new ImageView(liner.getContext());
            icon.setContentDescription(upcomings.get(i));
            icon.setImageDrawable(LauncherUtils.getCachedIcon(upcomings.get(i).toLowerCase()));
            icon.setLayoutParams(params);
            liner.addView(icon);
            // Every icon after the first gets a 5dp left gap.
            if (i != 0) {
                LauncherUtils.setViewMargins(icon, LauncherUtils.dpToPx(5), 0, 0, 0);
            }
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView = ((ImageView) v);
                    Utterance utterance = new Utterance("open " + imageView.getContentDescription().toString());
                    HomeActivity.this.onRawString(utterance);
                }
            });
        }
    }

    private void updateTime() {
        String day = new SimpleDateFormat("EEEE").format(new Date());
        boolean hindi = App.hindiKeyboardEnabled;
        String msg;
        msg = new SimpleDateFormat("dd MMMM").format(new Date());
        ((TextView) findViewById(R.id.monthYear)).setText(MessageFormat.format(getString(R.string.and_time_string), day, msg));

        TextView hour = (TextView) findViewById(R.id.hour);
        // The time is in "h:mm" form, such as "3:07". The same string is stored as
        // App.lastCommand.
        msg = new SimpleDateFormat("h:mm").format(new Date());
        hour.setText(msg);
        App.lastCommand = msg;
    }

    private void updateUserPreference() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubNotifications);
        // findViewById finds the stub only until it is inflated, so this block and its listeners
        // run once per activity.
        if (viewStub != null) {
            viewStub.inflate();
            findViewById(R.id.weatherContainerPanel).setVisibility(AppSettings.alwaysShowWeatherDetails ? View.VISIBLE : View.GONE);
            findViewById(R.id.weatherContainerPanel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(App.LogTags.debugTag)) {
                        executeString(new Utterance("open " + App.LogTags.debugTag));
                    }
                }
            });

            findViewById(R.id.read_contentImg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findViewById(R.id.read_contentImg).setVisibility(View.GONE);
                    findViewById(R.id.read_content).setVisibility(View.VISIBLE);
                }
            });

            if (!AppSettings.hideTime) {
                findViewById(R.id.hour).setVisibility(View.VISIBLE);
                findViewById(R.id.monthYear).setVisibility(View.VISIBLE);
                findViewById(R.id.hour).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(App.LogTags.errorTag)) {
                            executeString(new Utterance("open " + App.LogTags.errorTag));
                        }
                    }
                });
            }
        }

        UserPreference preference = UserPreferenceManager.getInstance().getPreference();
        // The temperature is shown only after a description has been stored. Until then a loading
        // text is shown.
        if (!TextUtils.isEmpty(preference.temperatureDesc))
            ((TextView) findViewById(R.id.weatherContainer)).setText(" " + preference.temperature + " \u00b0C");
        else
            ((TextView) findViewById(R.id.weatherContainer)).setText(" " + getString(R.string.loading_weather_info));
    }


    private void weatherChecker() {
        UserPreference preference = UserPreferenceManager.getInstance().getPreference();
        double elapsedTime = VoiceCommandTextHelper.minutesBetween(preference.temperatureLastUpdated, System.currentTimeMillis());
        // A refresh happens when there is no description yet or the last update is more than 30
        // minutes old.
        if (TextUtils.isEmpty(preference.temperatureDesc) || elapsedTime > 30) {
            LocationProvider provider = new LocationProvider(App.appContext);
            Location location = provider.getLastLocation();
            if (location != null) {
                preference.location = new Pair<>(location.getLatitude(), location.getLongitude());
                // The location goes through the throttled save, while a weather result is saved at
                // once.
                UserPreferenceManager.getInstance().saveThrottled();
            }
            if (preference.location != null) {
                TaggedPair weather = WeatherService.getWeatherByCoords(preference.location);
                if (weather != null) {
                    preference.temperatureDesc = (String) weather.second;
                    // Only values longer than two characters are cut to their first two, so "23.5"
                    // gives "23" and "-5" stays as it is.
                    if (((String) weather.first).length() > 2) {
                        preference.temperature = ((String) weather.first).substring(0, 2);
                    }
                    preference.temperatureLastUpdated = System.currentTimeMillis();
                    UserPreferenceManager.getInstance().savePreferenceNow(true);
                }
            }
            // The dirty flag is set on every refresh attempt, even when no location or weather was
            // found.
            UserPreferenceManager.dirty = true;
        }
    }

    public void auraClicked(View v, MotionEvent event) {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubSuggestions);
        if (viewStub != null) {
            viewStub.inflate();
        }
        // A null view opens the search panel with the most used action. A real view opens the
        // keyboard.
        if (v == null) {
            handleTextChangeEvent(Utterance.mostUsedAction, null);
            showHideSearchGroups(true, false);
            findViewById(R.id.dynamicPopupLayout).bringToFront();
            LauncherUtils.setViewMargins(findViewById(R.id.dynamicPopupLayout), 0, 0, 0, AssistantConfig.minHeight);
            findViewById(R.id.aiInteractions).setVisibility(View.GONE);
            return;
        }
        showKeyBoard();
    }

    public void blueIconClicked(View v) {
        if (isSearchVisible()) {
            showKeyBoard();
        } else {
            lastViewDescription = "";
            handleTextChangeEvent(Utterance.mostUsedAction, null);
            showHideSearchGroups(true, false);
            findViewById(R.id.dynamicPopupLayout).bringToFront();
            LauncherUtils.setViewMargins(findViewById(R.id.dynamicPopupLayout), 0, 0, 0, AssistantConfig.minHeight);
            findViewById(R.id.aiInteractions).setVisibility(View.GONE);
        }


    }

    public void confirmBuilderNoUi(String ActionRequest, String text, String negativeString, SkillListener func, final String ActionText, boolean disableUI) {
        idealTime = SystemClock.elapsedRealtime();
        // The listener stays pending until an answer clears it. The delayed prompt below is
        // skipped if it was already cleared.
        this.pendingConfirmation = func;
        fromUI = false;
        try {
            int delay = 1000;
            if (!TextUtils.isEmpty(ActionText)) {
                // With an action text, the request is shown first and the action text is spoken
                // after the delay: 2000 ms when the UI is disabled, otherwise 1000 ms.
                if (disableUI) {
                    delay = 2000;
                }
                showMessage(ActionRequest, false);
                ActionRequest = ActionText;
            }
            final String finalText = ActionRequest;
            runHandler(new Runnable() {
                @Override
                public void run() {
                    if (pendingConfirmation != null) {
                        showMessageWithSTT(finalText, true, true);
                    }
                }
            }, delay);
        } catch (Exception e) {
            App.logDebug("HomeActivity:confirmBuild" + e.getMessage());
            if (text != null && !TextUtils.isEmpty(text)) {
                // "stop" cancels through onRecentAppsPressed and drops the pending listener.
                if (text.equals("stop")) {
                    showMessage("Canceling", true);
                    if (pendingConfirmation != null) {
                        pendingConfirmation.onRecentAppsPressed();
                        pendingConfirmation = null;
                    }
                }
            }
        }
    }


    public void confirmBuilderScreen(final String ActionRequest, String text, String positiveString, String negativeString, SkillListener func) {
        idealTime = SystemClock.elapsedRealtime();
        fromUI = true;
        try {
            AlertDialog.Builder startAction = new AlertDialog.Builder(this, 3);
            pendingConfirmation = func;
            startAction.setMessage(text);
            if (func != null) {

                startAction.setPositiveButton(TextUtils.isEmpty(positiveString) ? LauncherUtils.getStringWithLanguage(R.string.yes) : positiveString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only "Need support" calls the listener directly. Any other request sends
                        // yes or no back through onRawString, so the pending conversation gets the
                        // answer as if it were spoken.
                        if ("Need support".equals(ActionRequest)) {
                            func.onHomePressed();
                            pendingConfirmation = null;
                        } else {
                            onRawString(new Utterance(LauncherUtils.getStringWithLanguage(R.string.yes)));
                        }
                    }
                });
                startAction.setNegativeButton(TextUtils.isEmpty(negativeString) ? LauncherUtils.getStringWithLanguage(R.string.no) : negativeString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The label and the click target are cut differently: the label keeps text
                        // before the first ';', while a click sends the content description cut
                        // before "__skill" and then before the "or" separator.
                        dialog.dismiss();
                        if ("Need support".equals(ActionRequest)) {
                            func.onRecentAppsPressed();
                            pendingConfirmation = null;
                        } else {
                            onRawString(new Utterance(LauncherUtils.getStringWithLanguage(R.string.no)));
                        }
                    }
                });
            } else {
                // Without a listener, the dialog is a single acknowledgement that only clears the
                // pending state.
                startAction.setNeutralButton(positiveString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        pendingConfirmation = null;
                    }
                });
            }
            alert = startAction.create();
            // The dialog cannot be dismissed by back or an outside touch, so one of its buttons
            // must be used.
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } catch (Exception e) {
            App.logDebug("HomeActivity:confirmBuild" + e.getMessage());
            if (positiveString != null && !TextUtils.isEmpty(positiveString)) {
                if (positiveString.equals("stop")) {
                    showMessage("Canceling", true);
                    onRawString(new Utterance(LauncherUtils.getStringWithLanguage(R.string.yes)));
                }
            }
        }
    }

    @Override
    protected void executeIntent(Intent intent) {
        try {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } catch (Exception e) {
            App.logError("", e);
            showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SystemError), Flag_shouldSpeak);
        }
        // The processing indicator is cleared whether or not the activity started.
        showProcessing(false, "");
    }

    @Override
    public void executeString(final Utterance utterance) {
        // A sourced utterance skips this check, and its source replaces the text.
        if (utterance.source == null && checkForAddictedApp(utterance))
            return;
        if (utterance.source != null) {
            utterance.text = utterance.source;
        }
        rawString = utterance.toString();
        // The quick chat response is tried only while no conversation is in progress.
        if (requestInterceptor == null || !requestInterceptor.isAvailable()) {
            ChatResponse response = chatBoat.respond(rawString, utterance.tokens, utterance.rawText);
            switch (response.type) {
                case  UPDATE_SCREEN:
                    updateUserPreference();
                    showMessage(response.text, Flag_shouldSpeak);
                    return;
            }
            // The quick response is skipped for a confirmed, non-Hindi utterance unless it both
            // contains "open" and resolves to OPEN_URL.
            if (utterance.isConfirmed
                    && !App.hindiKeyboardEnabled
                    && (!rawString.contains("open")
                    || !ResponseType.OPEN_URL.equals(response.type))) {
                //do nothing
            } else {
                if (handleQuickChatBoatResponse(response)) {
                    return;
                }
            }
        }

        chatBoat.setState(0);

        if (utterance.tokens == null) {
            utterance.tokens = App.Lexicon.CommandDictionary.tokenize(utterance.toString());
        }

        if (SkillFormBuilder.formInProgress) {
            setShouldSpeak(true);
        }
        VoiceCommandTextHelper<String> helper = new VoiceCommandTextHelper<>();
        String[] greetings = new String[]{"ok", "hi", "hello", "there"};
        if (App.hindiKeyboardEnabled) {
            greetings = new String[]{"\u0938\u0941\u0928\u094b", "\u0905\u0930\u0947", "\u092f\u093e\u0930", "\u0910"};
        }
        // A bare greeting is ignored when there is no earlier request to continue.
        if (utterance.text != null && helper.containsAny(greetings,
                new String[]{utterance.text}) && previousActionRequest == null) {
            return;
        }
        idealTime = SystemClock.elapsedRealtime();

        if (TextUtils.isEmpty(utterance.value) && TextUtils.isEmpty(utterance.text))
            return;

        previousActionRequest = utterance;
        permissionRequest = utterance.text;
        permissionRequest = (!TextUtils.isEmpty(utterance.value)) ? permissionRequest + " " + utterance.value : permissionRequest;

        if (responseLayout != null) {
            showResponseLayout(false);
        }

        requestInterceptor = (requestInterceptor != null) ? requestInterceptor : new ConversationManager();
        // A suggestion offered by the previous response marks this request, and the mark is used
        // only once.
        utterance.isCancelled = autoSuggestedResponse;
        autoSuggestedResponse = false;
        if (!TextUtils.isEmpty(utterance.text) && !utterance.text.startsWith("open")) {
            String text = utterance.text.replaceAll(",", "");
            // Commas are removed only when there are at least two, so "a, b, c" becomes "a b c"
            // and "a, b" keeps its comma.
            if ((utterance.text.length() - text.length()) >= 2)
                utterance.text = text;
            showProcessing(true, utterance.text + ((!TextUtils.isEmpty(utterance.value)) ? (" " + utterance.value) : ""));
        }

        currentlyRunningTask = ThreadUtils.wrap(new Thread() {
            public void run() {
                try {
                    final Response aiResponse = requestInterceptor.handleRequest(utterance);
                    // The result is handled on the handler 100 ms later, never on the worker
                    // thread.
                    runHandler(new Runnable() {
                        @Override
                        public void run() {
                            if (aiResponse.suggestion != null) {
                                autoSuggestedResponse = true;
                            }
                            // An unknown answer resets the conversation so the next request starts
                            // fresh.
                            if (aiResponse.isUnknown) {
                                requestInterceptor.reset();
                            }
                            // When the flag is off, one response is dropped and the flag is turned
                            // back on.
                            if (FLAG_handleAIResponse) {
                                handleAIResponse(aiResponse);
                            } else {
                                FLAG_handleAIResponse = true;
                                clearFocusedItems(true);
                            }
                        }
                    }, 100);
                } catch (Exception e) {
                    App.logThrowable(e);
                    UiMessenger.queueSpeech(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SystemError));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearFocusedItems(true);
                        }
                    });
                }
            }
        });
        currentlyRunningTask.setPriority(Thread.MAX_PRIORITY);
        currentlyRunningTask.start();
    }

    public void fireEvent(View v) {
        if (v != null) {
            CharSequence contentDescription = v.getContentDescription();
            if (contentDescription != null) {
                int stringRes;
                // Every code except "4" resets the current command first, including unknown codes
                // that then return.
                if (!contentDescription.toString().equals("4")) {
                    executeFreshCommand(null);
                }
                switch (contentDescription.toString()) {
                    case "1":
                        stringRes = R.string.call;
                        break;
                    case "2":
                        stringRes = R.string.send_message;
                        break;
                    case "3":
                        stringRes = R.string.type_command;
                        break;
                    // "4" starts listening without resetting the current command.
                    case "4":
                        startVoiceRecognitionActivity(true);
                        return;
                    case "5":
                        stringRes = R.string.create_skill;
                        break;
                    default:
                        return;
                }
                onRawStringPipeLineFirst(LauncherUtils.getStringWithLanguage(stringRes));
            }
        }
    }

    public void idealTimeChecker() {
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This runs once at once and then every 10 s on the calling thread's looper. The
                // handler is local, so the repeat cannot be removed, and each call starts another
                // loop.
                resetPreviousSession();
                handler.postDelayed(this, 10000);
            }
        };
        runnable.run();
    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            // Request 1003 carries a scanner result, shown after 500 ms. Any other successful
            // result goes to handleNewIntent, and results that are not OK are ignored.
            if (requestCode == 1003) {
                if (data != null) {
                    final String scanResult = data.getStringExtra("scanner_result");
                    runHandler(new Runnable() {
                        @Override
                        public void run() {
                            showScannerResult(scanResult);
                        }
                    }, 500);
                }
            } else {
                handleNewIntent(data);
            }
        }
    }

}
