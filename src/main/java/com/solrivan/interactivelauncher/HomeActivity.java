package com.solrivan.interactivelauncher;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.solrivan.interactivelauncher.Preference.AddictionApp;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.Greetings;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.activity.SpeechActivity;
import com.solrivan.interactivelauncher.adapter.ChatboardAdapter;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.animate.ICAnimation;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.chatform.ChatResponder;
import com.solrivan.interactivelauncher.chatform.ConversationManager;
import com.solrivan.interactivelauncher.chatform.SkillFormBuilder;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.chatform.SkillResult;
import com.solrivan.interactivelauncher.listener.SkillListener;
import com.solrivan.interactivelauncher.listener.SpeechRecognitionHandler;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.ui.UiMessage;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Launcher home screen. It keeps the search, chat and skill state between user inputs and drives
 * the UI from messages queued in UiMessenger.
 */
public class HomeActivity extends SpeechActivity {

    public static boolean animateHomeActivity = false;
    public static boolean handlerDismissed = false;
    private String StringForConfirmation;
    private AlertDialog alert;
    ChatResponder chatBoat;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    private SkillListener pendingConfirmation;
    private Utterance previousActionRequest;
    private String previousRequiredParamName;
    List<StoreItem> previousSearchResult;
    public String rawString;
    private ConversationManager requestInterceptor;
    private boolean showingRequiredParams;
    private SpeechRecognitionHandler speechRecognitionListener;
    public boolean hasContactsPermission = false;
    public boolean hasStoragePermission = false;
    public MessageHandler mHandler = null;
    List<String> skills = new ArrayList<>();
    Timer weatherCheckerTimer, speechRecognitionDelayTracker;
    Runnable addictedAppRunnable;
    String previousSearch = "";
    private ICAnimation auraListening;
    private LinearLayout auraListeningContainer;
    Thread currentlyRunningTask;
    float x1Start = 0.0f, x2End = 0.0f;
    float previousLocation = 0;
    boolean valueSet = false;
    boolean autoSuggestedResponse;
    CharSequence lastViewDescription = "";
    long idealTime;
    boolean listeningForListItem = true;
    String permissionRequest = "";
    boolean showingMultipleMatch = false;
    boolean startCalled = false;
    private EditText search = null;
    private Runnable mMessageSender;
    private LinearLayout responseLayout;
    private ChatboardAdapter searchItemsAdapter;
    private RecyclerView recyclerView;
    private boolean appRatingProvided = false;
    private BroadcastReceiver mTimeTickReceiver;
    private boolean FLAG_handleAIResponse = true;
    private boolean fromUI = false;
    private boolean webpackLoaded = false;
    private String alreadyShownUserApps = "";
    private boolean doingContactSetup = false;
    private int lastIndex = 0;
    private int lastItemSelected = 0;
    private boolean isGridItemSelected = false;
    private String previousTaggedSkills = "";
    private String addictedAppName = "";
    int addictedWaitTimer = 0;
    private boolean isDarkSet = false;

    /**
     * Any previous handler is destroyed first, so only one handler processes queued messages. The
     * processor starts right away.
     */
    private void _initMessagesHandler() {
        destroyMessageHandler();
        mHandler = new MessageHandler(this);
        mMessageSender = getMessageProcessor();
        mMessageSender.run();
    }

    private void changeWindowColor(int res) {
        Window window = this.getWindow();
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 0 selects a near-transparent colour. Any other value is a colour resource id.
            // Failures are only logged.
            window.setNavigationBarColor(res == 0 ? Color.parseColor("#02000000") : getColor(res));
        } catch (Exception ex) {
            App.logDebug("change window color:" + ex.getMessage());
        }
    }

    /**
     * Keeps skills free of duplicates. Inserting by index does not check for them.
     */
    private void addToSkills(String val) {
        if (skills.contains(val)) {
            return;
        }
        skills.add(val);
    }

    private void addToSkillsOnIndex(int position, String val) {
        skills.add(position, val);
    }

    private void applicationFirstEvent() {
        setPermissionsOnAppStart();
        AppSettings.loadSettings();
        if (!AppSettings.hideBottomPanels) {
            findViewById(R.id.bottomSearchPanel).setVisibility(View.VISIBLE);
        }
        ViewStub stub = findViewById(R.id.viewStubDynamicPopup);
        if (stub != null) {
            stub.inflate();
        }
        ListView optionGrid = findViewById(R.id.optionGrid);
        BillingManager billingManager;
        // A restore of earlier purchases is requested only when the full version is not recorded.
        if (!UserPreferenceManager.getInstance().getPreference().isFullVersion) {
            billingManager = new BillingManager(this);
            billingManager.restoreRequested = true;
            billingManager.startConnection();
        }
        if (!App.isFeatureLocked(false)) {
            // Pull-down selection works only while the list is scrolled to the top and the
            // keyboard is hidden. Each move past the threshold highlights the next row, and
            // releasing clicks the highlighted row.
            optionGrid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isKeyboardVisible()) {
                        return false;
                    }
                    if (optionGrid.getFirstVisiblePosition() == 0) {
                        int action = event.getAction();
                        float currentLocation = event.getY();
                        boolean setPreviousLocation = false;
                        //last row was selected now it's visible
                        if (action == MotionEvent.ACTION_UP) {
                            // Releasing more than 150px below the list's bottom edge cancels. The
                            // highlighted row is restored and nothing is clicked.
                            if (currentLocation - optionGrid.getHeight() > 150) {
                                if (lastIndex > 0 && lastIndex < optionGrid.getChildCount()) {
                                    MaterialCardView processingIdx = (MaterialCardView) optionGrid.getChildAt(lastIndex - 1);
                                    if (processingIdx != null) {
                                        processingIdx.setCardBackgroundColor(App.selectedIndex);
                                        TextView appNameText = processingIdx.findViewById(R.id.searchItemId);
                                        appNameText.setTextSize(15);
                                    }
                                    lastIndex = 0;
                                }
                                return false;
                            }
                            // valueSet is set only by a counted move, so a plain tap never clicks
                            // a row here.
                            if (lastIndex < optionGrid.getChildCount() && valueSet) {
                                valueSet = false;
                                View view = optionGrid.getChildAt(lastIndex - 1);
                                if (view != null) {
                                    optionGrid.performItemClick(view, 0, view.getId());
                                }
                                lastIndex = 0;
                                return true;
                            }
                            lastIndex = 0;
                            return false;
                        } else {
                            if (action == MotionEvent.ACTION_DOWN) {
                                // lastIndex 0 means no row is selected yet, so the drag anchor is
                                // taken afresh from this press.
                                if (lastIndex == 0) {
                                    previousLocation = 0;
                                }
                                if (previousLocation == 0) {
                                    previousLocation = currentLocation;
                                    setPreviousLocation = true;
                                }
                            }
                        }

                        // Finger travel needed for the next row shrinks as the selection goes
                        // deeper. With lastIndex 0 or 1 it is 100px, with 2 it is 70px, and from 3
                        // on it is 60px.
                        int moveThresHold = lastIndex < 2 ? 100 : (lastIndex == 2 ? 70 : 60);

                        if (action == MotionEvent.ACTION_MOVE && (setPreviousLocation || (currentLocation > (previousLocation + moveThresHold)))) {
                            valueSet = true;
                            previousLocation = currentLocation;
                            // Selection stops one row before the last visible child.
                            if (lastIndex + 1 < optionGrid.getChildCount()) {
                                if (lastIndex > 0) {
                                    MaterialCardView processingIdx = (MaterialCardView) optionGrid.getChildAt(lastIndex - 1);
                                    //reset last row
                                    if (processingIdx != null) {
                                        processingIdx.setCardBackgroundColor(App.selectedIndex);
                                        TextView appNameText = processingIdx.findViewById(R.id.searchItemId);
                                        appNameText.setTextSize(15);
                                    }
                                }
                                // lastIndex is post-incremented, so afterwards it holds the
                                // 1-based position of the highlighted row. That is why resets and
                                // clicks use lastIndex - 1.
                                MaterialCardView selectedView = (MaterialCardView) optionGrid.getChildAt(lastIndex++);
                                //select current row
                                if (selectedView != null) {
                                    LauncherUtils.scaleUpView(selectedView, HomeActivity.this);
                                    selectedView.setCardBackgroundColor(getColor(R.color.selectionColor));
                                    TextView appNameText = selectedView.findViewById(R.id.searchItemId);
                                    appNameText.setTextSize(25);
                                }
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        auraListening = findViewById(R.id.auraListening);
        // Colours are ARGB red, yellow and green. The aura stays paused until listening starts.
        auraListening.setColor(0xFFFF0000, 0xFFFFFF00, 0xFF00FF00);
        auraListening.pause();

        // A failure in any step skips the steps after it, but setup below still runs.
        try {
            bindSearchMethods();
            updateUserPreference();
            updateTime();
            drawMainLauncherApps();
            updateRecentAppList();
        } catch (Exception e) {

        }

        // Shared by the three switches. When the search panel is closed, a tap opens it. When it
        // is open, tapping the same switch again shows the keyboard. The search then reruns with
        // the current text, or with Utterance.mostUsedAction when the text is empty.
        View.OnClickListener switchTextSpeech = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bounceAnimation(v, 0);
                LinearLayout view = (LinearLayout) v;
                //open search panel if it's closed
                if (!isSearchVisible()) {
                    showHideSearchGroups(true, false);
                    findViewById(R.id.dynamicPopupLayout).bringToFront();
                    findViewById(R.id.aiInteractions).setVisibility(View.GONE);
                } else {
                    if (view.getContentDescription().equals(lastViewDescription)) {
                        showKeyBoard();
                    }
                }
                lastViewDescription = view.getContentDescription();
                setSelectedStoreType(view);
                handleTextChangeEvent(TextUtils.isEmpty(search.getText()) ? Utterance.mostUsedAction : search.getText(), null);
            }
        };
        findViewById(R.id.switchFiles).setOnClickListener(switchTextSpeech);
        findViewById(R.id.switchContacts).setOnClickListener(switchTextSpeech);
        findViewById(R.id.appsSwitch).setOnClickListener(switchTextSpeech);

        enableGestureDetection();

        responseLayout = findViewById(R.id.dynamicPopupLayout);
        auraListeningContainer = findViewById(R.id.auraListeningContainer);
        auraListeningContainer.bringToFront();
        // Consumes every touch so views behind the listening overlay get none.
        auraListeningContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        Button cancel = findViewById(R.id.btnCancelReminder);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the running flag before speech is stopped.
                App.isRunning = false;
                cancel.setVisibility(View.GONE);
                DeviceManager.stopSpeaking(true);
            }
        });
    }

    private void bindSearchMethods() {
        search = (EditText) findViewById(R.id.editSearch);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Handling is posted 10 ms later. It is skipped while required parameters are
                // shown, so typing a parameter does not start a search. Empty text hides the
                // response layout.
                runHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (!showingRequiredParams) {
                            if (TextUtils.isEmpty(text)) {
                                showResponseLayout(false);
                            } else {
                                handleTextChangeEvent(text, null);
                            }
                        }

                    }
                }, 10);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Consumes touches so they do not reach views behind the panel.
        findViewById(R.id.bottomSearchPanel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    private void bounceAnimation(View view, int index) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce));
    }

    /**
     * Runs only while the handler's activity is still alive. Each call forwards at most one speech
     * key, under "APP_MESSAGE", and one UI method, under "APP_METHOD" with "PARAMS". The dirty
     * flag is cleared before the preference update.
     */
    private void checkAndExecuteMessages() {
        String key = null;
        Bundle data = null;
        if (mHandler != null && mHandler.activityRef != null && mHandler.activityRef.get() != null) {
            key = UiMessenger.pollSpeech();
            Message msg = mHandler.obtainMessage();
            if (!TextUtils.isEmpty(key)) {
                data = new Bundle();
                data.putString("APP_MESSAGE", key);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            UiMessage speaker = UiMessenger.dequeueMessage();
            if (speaker != null) {
                data = new Bundle();
                data.putString("APP_METHOD", speaker.text);
                data.putBundle("PARAMS", speaker.extras);
                // A fresh Message is obtained because the first may already have been sent.
                msg = mHandler.obtainMessage();
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            if (UserPreferenceManager.dirty) {
                UserPreferenceManager.dirty = false;
                updateUserPreference();
            }
        }
    }

    /*
        execute expressions requiring parameter input
     */
    private boolean checkAndExecuteSkillRaw(String rawString) {
        SkillFormBuilder skillFormBuilder = new SkillFormBuilder();
        if (skillFormBuilder.containsParameter(rawString)) {
            skillFormBuilder.startParameterizedCommand(rawString);
            return true;
        } else {
            SkillResult result = SkillManager.getInstance().processQuery(VoiceCommandTextHelper.normalizeHindi(rawString));
            switch (result.resultCode) {
                case 1:
                case 2:
                    UiMessenger.queueSpeech("SHOW_INTERACTIONS_INIT");
                    return true;

                case 6:
                case 7:
                    showMessage(result.message, Flag_shouldSpeak);
                    return true;

                case 4:
                    // Result code 4 merges its matches into the pending skills without duplicates
                    // before running the next one.
                    if (skills != null) {
                        for (String s : result.matches) {
                            addToSkills(s);
                        }
                    } else
                        skills = result.matches;
                    executeNextSkill();
                    return true;

                case 8:
                    executeFreshCommand(LauncherUtils.getStringWithLanguage(R.string.show_skills));
                    return true;
            }
        }
        return false;
    }

    /**
     * Dispatches a queued code by its prefix. The order matters: "SHOW_INTERACTIONS_INIT" must be
     * tested before "SHOW_INTERACTIONS", because the shorter prefix also matches the longer one.
     * Codes read with split(",")[1] must carry a comma and a second field. Any unmatched code is
     * shown as a plain message and not spoken.
     */
    private void checkAndExecuteString(String code) {
        if (code.startsWith("LOAD_USER_APPS,")) {
            runHandler(new Runnable() {
                @Override
                public void run() {
                    loadUserApps();
                    showTaggedApps(";" + Greetings.getGreetingKey());
                }
            }, 100);
        } else if (code.startsWith("SHOW_PROCESSING")) {
            showProcessing(true, code.split(",")[1]);
        } else if (code.startsWith("FILES_LOADED,")) {
            showHideSearchGroups(false, false);
            auraClicked(null, null);
            ((LinearLayout) findViewById(R.id.switchFiles)).performClick();
            setPermissionsOnAppStart();
            runHandler(new Runnable() {
                @Override
                public void run() {
                    showResponseLayout(true);
                }
            }, 800);
        } else if (code.startsWith("TIMING_CHANGE,")) {
            updateTime();
            // Reloading apps goes back through the speech queue, so it runs on a later poll rather
            // than inline.
            UiMessenger.queueSpeech("LOAD_USER_APPS,");
        } else if (code.startsWith("HIDE_PROCESSING")) {
            showProcessing(false, "");
        } else if (code.startsWith("SHOW_INTERACTIONS_INIT")) {
            showTaggedApps(";" + Greetings.getGreetingKey());
        } else if (code.startsWith("SHOW_INTERACTIONS")) {
            showInteractions();
        } else if (code.startsWith("SHOW_CONFIRMATION")) {
            confirmBuilderScreen("Alert", code.split(",")[1], "Ok", "", null);
        } else if (code.startsWith("EXECUTE")) {
            executeString(new Utterance("search " + code.split(",")[1]));
        } else if (code.startsWith("SHOW_REMINDER_MESSAGE")) {
            showReminderMessageButton();
        } else if (code.startsWith("SPEAK")) {
            showMessage(code.split(",")[1], true);
        } else {
            showMessage(code, false);
        }
    }

    /**
     * The handler is rebuilt when it is missing, has been dismissed, or has lost its activity.
     * handlerDismissed is cleared either way.
     */
    private void checkAndInitMessageHandler() {
        if (mHandler == null || handlerDismissed || (mHandler.activityRef == null || mHandler.activityRef.get() == null)) {
            _initMessagesHandler();
        }
        handlerDismissed = false;
    }


    /*
    returns true if a matching item was found and opened
    else false
     */
    private boolean checkAndOpenFirstItem(String nextquery) {
        boolean showedSmartResult = false;
        List<StoreItem> matches = App.actionManager.lookupItems(nextquery, (short) 0);
        if (matches != null && matches.size() > 0) {
            processStoreItem(matches.get(0));
            showedSmartResult = true;
        } else if (!TextUtils.isEmpty(nextquery) && nextquery.length() >= 2) {
            onRawString(new Utterance(nextquery));
        }
        return showedSmartResult;
    }

    /**
     * Returns true when the launch was intercepted and will run later, or at once when waitTime is
     * 0. Commands that already carry a source are never intercepted. The delayed launches below
     * set source, so they pass through here without being caught again. The lookup key is value
     * when it contains a comma, otherwise text.
     */
    private boolean checkForAddictedApp(final Utterance command) {
        if (command.source != null || (requestInterceptor != null && requestInterceptor.isAvailable()) || command.text == null || UserPreferenceManager.getInstance().getAddictionApp(command.value != null && command.value.contains(",") ? command.value : command.text) == null) {
            return false;
        }
        final AddictionApp addicted = UserPreferenceManager.getInstance().getAddictionApp(command.value != null && command.value.contains(",") ? command.value : command.text);
        addictedAppName = addicted.packageName;
        addictedAppRunnable = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(addictedAppName)) {
                    ((ICAnimation) findViewById(R.id.loading)).pause();
                    findViewById(R.id.launchAddictedAppContainer).setVisibility(View.GONE);
                    // Every launch made by the timer adds 3 seconds to the next wait. For example,
                    // 5 becomes 8, and the new value is saved in the background.
                    addicted.waitTime += 3;
                    UserPreferenceManager.getInstance().savePreferenceAsync(true);
                    Utterance utterance = new Utterance();
                    utterance.source = addicted.packageName;
                    executeString(utterance);
                    // Clearing the name turns the timer and the emergency button into no-ops once
                    // either one has launched the app.
                    addictedAppName = "";
                }

            }
        };
        // waitTime is in seconds. With 0 the app launches without the waiting layout. Otherwise 10
        // means 10000 ms.
        if (addicted.waitTime == 0) {
            runHandler(addictedAppRunnable, addicted.waitTime);
        } else {
            showAddictedLayout(addicted.waitTime, R.string.waiting_message);
            runHandler(addictedAppRunnable, addicted.waitTime * 1000);
            // Emergency tokens start at 3 and are stored in prefs. Each use stores one fewer. At 0
            // the button only shows a message and has no click action.
            final int remainingTokens = prefs.getInt("emergencyToken", 3);
            Button button = findViewById(R.id.emergencyToken);
            button.setVisibility(View.VISIBLE);
            if (remainingTokens > 0) {
                button.setText(MessageFormat.format(getString(R.string.remaining_token_msg), remainingTokens));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(addictedAppName)) {
                            ((ICAnimation) findViewById(R.id.loading)).pause();
                            findViewById(R.id.launchAddictedAppContainer).setVisibility(View.GONE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("emergencyToken", remainingTokens - 1);
                            editor.apply();
                            Utterance utterance = new Utterance();
                            utterance.source = addicted.packageName;
                            executeString(utterance);
                            addictedAppName = "";
                        }

                    }
                });
            } else {
                button.setText(getString(R.string.no_token_left));
                button.setOnClickListener(null);
            }
        }
        return true;
    }
}
