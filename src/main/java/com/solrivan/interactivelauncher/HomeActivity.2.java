package com.solrivan.interactivelauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.Greetings;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.activity.SpeechActivity;
import com.solrivan.interactivelauncher.adapter.ChatboardAdapter;
import com.solrivan.interactivelauncher.adapter.SearchItemAdapter;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.ai.intent.CommandCache;
import com.solrivan.interactivelauncher.android.CrashHandler;
import com.solrivan.interactivelauncher.android.CustomWebViewClient;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.animate.ICAnimation;
import com.solrivan.interactivelauncher.app_launcher.FirstTimeActivity;
import com.solrivan.interactivelauncher.device.AlarmScheduler;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.chatform.ChatResponder;
import com.solrivan.interactivelauncher.chatform.ConversationManager;
import com.solrivan.interactivelauncher.chatform.Skill;
import com.solrivan.interactivelauncher.chatform.SkillFormBuilder;
import com.solrivan.interactivelauncher.chatform.SkillUriHandler;
import com.solrivan.interactivelauncher.listener.GestureAdapter;
import com.solrivan.interactivelauncher.listener.GestureDetectGridView;
import com.solrivan.interactivelauncher.listener.SkillListener;
import com.solrivan.interactivelauncher.listener.SkillTrigger;
import com.solrivan.interactivelauncher.listener.SpeechRecognitionHandler;
import com.solrivan.interactivelauncher.store.StoreIndex;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.GsonParser;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class HomeActivity extends SpeechActivity {

    /**
     * Static, so the flag is shared by every instance of this activity.
     */
    public static boolean handlerDismissed;
    private BroadcastReceiver mTimeTickReceiver;
    public MessageHandler mHandler = null;
    private Runnable mMessageSender;
    List<String> skills = new ArrayList<>();
    Timer speechRecognitionDelayTracker;
    private SpeechRecognitionHandler speechRecognitionListener;
    private ICAnimation auraListening;
    private LinearLayout auraListeningContainer;
    boolean listeningForListItem = true;
    boolean showingMultipleMatch = false;
    boolean autoSuggestedResponse;
    private boolean showingRequiredParams = false;
    private String previousRequiredParamName;
    private EditText search = null;
    private ConversationManager requestInterceptor;

    private boolean appRatingProvided = false;
    Runnable addictedAppRunnable;
    Thread currentlyRunningTask;
    ChatResponder chatBoat;
    private int lastIndex = 0;

    private boolean isGridItemSelected = false;
    private String addictedAppName = "";
    private ChatboardAdapter searchItemsAdapter;
    private RecyclerView recyclerView;

    private SkillListener pendingConfirmation;
    String previousSearch = "";
    List<StoreItem> previousSearchResult;
    public String rawString;
    private Utterance previousActionRequest;
    private LinearLayout responseLayout;

    /**
     * Dispatches on the action name and reads arguments from the bundle. Only EXECUTE_SKILLS
     * tolerates a null bundle; every other case that reads extras needs one.
     */
    private void checkForMethods(String broadcastAction, final Bundle bundle) {
        Runnable runnable;
        switch (broadcastAction) {
            case "METHOD_START_LISTENING":
                startListening(true, false);
                break;
            case "METHOD_INIT_TTS":
                initializeTts(App.appContext);
                break;
            case "METHOD_UPDATE_CHAT_ADAPTER":
                int size = bundle.getInt("size");
                if (recyclerView != null) {
                    // Posted to the RecyclerView so the adapter count changes on the UI thread. It
                    // uses the item source size at run time.
                    recyclerView.post(new Runnable() {

                        @Override
                        public void run() {
                            if (searchItemsAdapter != null) {
                                searchItemsAdapter.updateItemCount(App.actionManager.itemSource.size());
                            }
                        }
                    });
                }
                break;
            case "SHOW_CONFIRM":
                final String body = bundle.getString("body");
                String title = bundle.getString("title");
                String message = bundle.getString("message");
                final String confirmCode = bundle.getString("confirmCode");
                final String noMessage = bundle.getString("noMessage");
                // Home-pressed runs the action named by confirmCode with body as its argument.
                // Recent-apps-pressed speaks noMessage only when it is non-empty.
                pendingConfirmation = new SkillTrigger(Flag_shouldSpeak) {
                    @Override
                    public void onHomePressed() {
                        super.onHomePressed();
                        switch (confirmCode) {
                            case "WebActions":
                                SkillUriHandler.handleUri(Uri.parse(body));
                                break;
                        }
                    }

                    @Override
                    public void onRecentAppsPressed() {
                        super.onRecentAppsPressed();
                        if (!TextUtils.isEmpty(noMessage)) {
                            UiMessenger.queueSpeech(noMessage);
                        }
                    }
                };
                confirmBuilderScreen(title, message, "", "", pendingConfirmation);
                break;
            case "SHOW_SKILL_ADD_MODAL":
                String skill = bundle.getString("skill");
                GsonParser<Skill> parser = new GsonParser<>();
                Skill skillObj = (Skill) parser.fromJson2(skill, Skill.class);
                showNewSkillModal(skillObj);
                break;
            case "SHOW_KEYBOARD":
                try {
                    InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (keyboard != null) {
                        // The flag 1 is InputMethodManager.SHOW_IMPLICIT. Any failure to show the
                        // keyboard is ignored.
                        keyboard.showSoftInput(getWindow().getCurrentFocus(), 1);
                    }
                } catch (Exception ignored) {
                }
                break;
            case "SHOW_MESSAGE":
                showMessage(bundle.getString("message"), bundle.getBoolean("speak"));
                break;
            case "METHOD_ON_RAW_EXECUTE":
                onRawStringPipeLineFirst(bundle.getString("command"));
                break;
            case "METHOD_ON_EXECUTE":
                rawString = bundle.getString("command");
                Utterance newRequest = new Utterance(rawString);
                executeString(newRequest);
                break;
            case "SHOW_SERVER_SKILLS":
                String availableSkills = bundle.getString("server_skills");
                App.showSkills(new GsonParser().parseScheduleItems(availableSkills));
                showInteractions();
                break;
            case "UPDATE_ACTIVITY_UI":
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        recreate();
                    }
                };
                // The activity is recreated 5 seconds after the request.
                runHandler((Runnable) runnable, 5000);
                break;
            case "EXECUTE_SKILLS":
                boolean shouldSpeak = false;
                if (bundle != null) {
                    shouldSpeak = bundle.getBoolean("Flag_shouldSpeak", false);
                }
                if (skills.size() > 0) {
                    setShouldSpeak(shouldSpeak);
                    executeSkills();
                }
                break;
            case "METHOD_SPEAK_WITH_CALLBACK_ID":
                setShouldSpeak(true);
                speakWithCallbackId(bundle.getString("message"), bundle.getString("messageReaderId"));
                break;
            case "METHOD_SPEAK_MESSAGE":
                setShouldSpeak(true);
                speak(bundle.getString("message"), "");
                break;
            case "METHOD_CLEAR_FOUSED_ITEMS":
                clearFocusedItems(true);
                showHideSearchGroups(false, false);
                break;
            case "METHOD_DISBALE_DE_ADDICTION":
                addictedAppName = "disable de addiction";
                // The 15 shown to the user and the 15000 ms delay below describe the same wait, so
                // change them together.
                showAddictedLayout(15, R.string.waiting_message_disable);
                TextView appName = (TextView) findViewById(R.id.waitTimeText);
                appName.setText(MessageFormat.format(getString(R.string.waiting_message_disable), 15));
                findViewById(R.id.emergencyToken).setVisibility(View.GONE);
                addictedAppRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the delay, so it reads the bundle captured when the broadcast
                        // arrived.
                        UserPreferenceManager.getInstance().removeAddictionApp(bundle.getString("referenceKey"));
                        showHideSearchGroups(false, false);
                    }
                };
                runHandler(addictedAppRunnable, 15000);
                break;
            case "REFILL_APPS":
                String[] appsToUpdate = bundle.getStringArray("appsToUpdate");
                boolean rebuildRecentList = false;
                List<String> homeApps = UserPreferenceManager.getInstance().getPreference().homeApps;
                if (appsToUpdate != null) {
                    // Each entry is removed from the recents list by its first comma field. It is
                    // also removed from homeApps, where the whole entry is matched
                    // case-insensitively as a prefix and only the first match goes.
                    for (String appLabelToUpdate : appsToUpdate) {

                        // the key is the first of the comma separated values
                        String[] appLabelSplit = appLabelToUpdate.split(",");

                        // remove it from the recent list
                        boolean recentChanged = UserPreferenceManager.getInstance().removeRecent(appLabelSplit[0]);
                        // Once any entry has changed the recents list, this stays true. Every
                        // later entry in the loop then rebuilds the recent list and saves again.
                        if (!rebuildRecentList) {
                            rebuildRecentList = recentChanged;
                        }

                        // fetch the original label including the count number from homeApps list
                        String originalLabel = "";
                        for (String homeApp : homeApps) {
                            if (homeApp.toLowerCase().startsWith(appLabelToUpdate.toLowerCase())) {
                                originalLabel = homeApp;
                                break;
                            }
                        }

                        if (!TextUtils.isEmpty(originalLabel)) {
                            homeApps.remove(originalLabel);
                        }

                        if (rebuildRecentList) {
                            updateRecentAppList();
                            UserPreferenceManager.getInstance().savePreferenceAsync(true);
                        }
                    }
                    // Saved once more after the loop so homeApps removals persist even when no
                    // recent entry changed.
                    UserPreferenceManager.getInstance().savePreferenceAsync(true);
                    UiMessenger.queueSpeech("LOAD_USER_APPS,");
                }

                break;
            case "SHOW_DISCOUNTED_PRICE_MESSAGE":
                Intent billingIntent = new Intent(this, BillingActivity.class);
                billingIntent.putExtra("launch_purchase", true);
                String discount = bundle.getString("message");
                App.notifier.showNotification(LauncherUtils.getStringWithLanguage(R.string.discount_on_ic), discount, new Intent(billingIntent));
                break;
            case "METHOD_REQUEST_PERMISSION":
                requestPermissions(bundle.getStringArray("permissions"), bundle.getInt("permissionCode"));
                break;
            case "METHOD_ADD_SUGGESTIONS":
                java.util.ArrayList<String> suggestions = bundle.getStringArrayList("suggestions");
                if (suggestions != null && suggestions.size() > 0) {
                    List<StoreItem> items = new ArrayList<>();
                    for (int i = 0; i < suggestions.size(); i++) {
                        StoreItem item = new StoreItem();
                        item.storeItemType = 7;
                        item.referencedStoreKey = "search " + suggestions.get(i);
                        item.displayName = suggestions.get(i);
                        items.add(item);
                    }
                    // Only the first suggestion gets an install item. For example, ["maps", "map
                    // editor"] gives three items: "search maps", "search map editor" and "install
                    // maps".
                    StoreItem installItem = new StoreItem();
                    installItem.storeItemType = 7;
                    installItem.referencedStoreKey = "install " + suggestions.get(0);
                    installItem.displayName = "install";
                    items.add(installItem);
                    showSuggestion(items);
                }
                break;
        }
    }

    /**
     * Returns true when this is the first launch. FirstTimeActivity is then started and this
     * activity finishes, so the caller must stop further setup.
     */
    private boolean checkIfAppLaunchFirstTime() {
        //this is first time and first launch so open startup application
        String userPic = prefs.getString("IC Assistant", null);
        if (userPic == null) {
            executeIntent(new Intent(this, FirstTimeActivity.class));
            finish();
            return true;
        }
        try {
            appRatingProvided = prefs.getBoolean("rating_key", false);
        } catch (ClassCastException e) {
            appRatingProvided = prefs.getString("rating_key", null) != null;
            if (appRatingProvided) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("rating_key");
                editor.putBoolean("rating_key", true);
                editor.apply();
            }
        } catch (Exception e) {
            // Any other read failure is treated as "rating provided".
            appRatingProvided = true;
        }
        return false;
    }

    /**
     * Resets the search and listening state so that only the default layout groups show. With
     * fullClear it also drops the previous search, the conversation state and any running task.
     */
    private void clearFocusedItems(boolean fullClear) {
        /**
         * These conditions are to be maintained, so that proper display of relevant group layouts is managed.
         */
        showingRequiredParams = false;
        showingMultipleMatch = false;
        listeningForListItem = false;
        lastIndex = 0;
        isGridItemSelected = false;
        SkillFormBuilder.formInProgress = false;

        hideSoftKeyboard();
        CommandCache.getInstance().clearAll();
        // The listening aura is hidden before speech recognition is stopped.
        if (auraListeningContainer != null) {
            showHideGroup(auraListeningContainer, false, 0);
            if (auraListening != null) {
                auraListening.stopAnimation();
            }
        }

        if (speechRecognitionListener != null) {
            startVoiceRecognitionActivity(false);
        }
        if (search != null) {
            try {
                search.setText("");
                search.clearFocus();
                App.actionManager.setSearchResult((List) null);
                showProcessing(false, "");
                if (App.actionManager.itemSource.size() > 100) { // no need to kill if its within 100
                    App.actionManager.itemSource.reset(); // hard reset the item source to free up memory
                }
            } catch (Exception e) {
                App.logDebug("" + "HomeActivity:ClearFocusedItem:" + e.getMessage());
            }
        }

        if (fullClear) {
            previousSearch = "";
            previousSearchResult = null;
            if (requestInterceptor != null) {
                requestInterceptor.reset();
                previousActionRequest = null;
                autoSuggestedResponse = false;
            }
            previousRequiredParamName = null;
            try {
                if (currentlyRunningTask != null) {
                    currentlyRunningTask.stop();
                    currentlyRunningTask = null;
                }
            } catch (Exception ignored) {

            }
        }
        // Removing the list listeners here makes displayResult attach fresh ones on the next
        // display.
        ViewGroup optionButtons = (ViewGroup) findViewById(R.id.quickSettings);
        if (optionButtons != null) {
            showHideGroup(optionButtons, false, 0);
        }
        if (responseLayout != null) {
            ListView optionList = (ListView) responseLayout.findViewById(R.id.optionGrid);
            optionList.setOnItemLongClickListener(null);
            optionList.setOnItemClickListener(null);
            if (optionList.getAdapter() != null) {
                optionList.setAdapter(null);
            }
        }
        // Assumes the partial result view exists in the layout; there is no null check.
        TextView partialResult = (TextView) findViewById(R.id.partialResultText);
        partialResult.setText("");
        findViewById(R.id.fullScreenText).setVisibility(View.GONE);
        try {
            if (speechRecognitionDelayTracker != null) {
                speechRecognitionDelayTracker.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mutes speech and resets the popup's bottom margin to the configured minimum height.
     */
    private void commandPauseOperations() {
        setShouldSpeak(false);
        if (findViewById(R.id.dynamicPopupLayout) != null) {
            LauncherUtils.setViewMargins(findViewById(R.id.dynamicPopupLayout), 0, 0, 0, AssistantConfig.minHeight);
        }
    }

    /**
     * do rest of the instantiations here
     */
    private void deferred() {
        chatBoat = new ChatResponder();
        initCommonScheduleServices();
        idealTimeChecker();

        Intent windowService = new Intent("com.solrivan.interactivelauncher.health_service");
        windowService.setPackage(getPackageName());
        // Service start failures are ignored so that deferred setup continues.
        try {
            startService(windowService);
        } catch (Exception ignored) {

        }
        WebView myWebView = (WebView) findViewById(R.id.searchView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(new CustomWebViewClient());
        // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered at runtime.
        // That is why it is registered here rather than declared.
        mTimeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    UiMessenger.queueSpeech("TIMING_CHANGE,");
                }
            }
        };

        IntentFilter timeTickFilter = new IntentFilter();
        timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(mTimeTickReceiver, timeTickFilter);
        AlarmScheduler.scheduleHealthCheck(120000L, 110000);
    }

    /**
     * Pending sends are removed and the handler's activity reference is cleared, so nothing queued
     * reaches this activity afterwards. The static flag is set even when there was no handler.
     */
    private void destroyMessageHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mMessageSender);
            mHandler.activityRef = null;
            mHandler = null;
        }
        handlerDismissed = true;
    }

    /**
     * Shows the popup list. Click listeners are attached only when none is present, and an
     * existing SearchItemAdapter is refilled in place rather than replaced.
     */
    private void displayResult(List<StoreItem> items, CharSequence partialMatch) {
        final LinearLayout dynamicPopupLayout = (LinearLayout) findViewById(R.id.dynamicPopupLayout);
        dynamicPopupLayout.setVisibility(View.VISIBLE);
        dynamicPopupLayout.setBackgroundColor(
                !AppSettings.enableDarkColor && !Greetings.isNight() ? white_color : temp);
        dynamicPopupLayout.bringToFront();
        final ListView optionList = (ListView) responseLayout.findViewById(R.id.optionGrid);
        if (optionList.getOnItemClickListener() == null) {
            optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                    // A content description ending in "__skill" is looked up without that suffix.
                    String key = v.getContentDescription().toString();
                    if (key.endsWith("__skill")) {
                        key = key.replace("__skill", "");
                    }
                    hideSoftKeyboard();
                    List<StoreItem> items = App.actionManager.search(key, (short) 0);
                    // An exact key match in the search results is processed as a store item.
                    // Otherwise the key is run as a raw command.
                    if (items.size() > 0 && StoreIndex.findByKey(items, key) != null) {
                        processStoreItem(StoreIndex.findByKey(items, key));
                    } else {
                        onRawStringPipeLineFirst(key);
                    }
                }
            });
            optionList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                    LauncherUtils.showItemMenu(view, false, HomeActivity.this);
                    return true;
                }
            });
        }
        ListAdapter optionAdapter = optionList.getAdapter();
        SearchItemAdapter searchItemAdapter;
        if (optionAdapter == null || !(optionAdapter instanceof SearchItemAdapter)) {
            searchItemAdapter = new SearchItemAdapter(HomeActivity.this, items);
            optionList.setAdapter(searchItemAdapter);
        } else {
            searchItemAdapter = (SearchItemAdapter) optionAdapter;
            searchItemAdapter.highlighted = isKeyboardVisible();
            searchItemAdapter.items.clear();
            searchItemAdapter.items.addAll(items);
            searchItemAdapter.notifyDataSetChanged();
        }
        // For the most-used-action query, the item source entries are inserted at the front in
        // their own order. For example, [a, b] before [x] gives [a, b, x].
        if (Utterance.mostUsedAction.equals(partialMatch)) {
            List<StoreItem> items2 = App.actionManager.itemSource.getItems();
            for (int i = 0; i < items2.size(); i++) {
                searchItemAdapter.items.add(i, items2.get(i));
            }
        }
    }

    /**
     * A ViewStub is found only until it is inflated, because inflation replaces it. The null
     * checks therefore make repeat calls skip inflation.
     */
    private void drawMainLauncherApps() {
        ViewStub stub;

        stub = (ViewStub) findViewById(R.id.userAppsViewStub);// get the reference of ViewStub
        if (stub != null) {
            if (AppSettings.hideBottomPanels) {
                LauncherUtils.setViewMargins(stub, 0, 0, 0, -20);
            }

            // Icon sizes 40, 50, 55 and 60 each have their own layout; any other size uses the
            // default layout.
            switch (AppSettings.defaultIconSize) {
                case 40:
                    stub.setLayoutResource(R.layout.user_apps_40);
                    break;
                case 50:
                    stub.setLayoutResource(R.layout.user_apps_50);
                    break;
                case 55:
                    stub.setLayoutResource(R.layout.user_apps_55);
                    break;
                case 60:
                    stub.setLayoutResource(R.layout.user_apps_60);
                    break;
                default:
                    stub.setLayoutResource(R.layout.user_apps);// set the layout file in stub as per selected icon size
                    break;
            }
            stub.inflate();// inflate Viewstub
        }

        stub = (ViewStub) findViewById(R.id.viewStubSuggestions);// get the reference of ViewStub
        if (stub != null) {
            stub.inflate();// inflate Viewstub
        }

        loadUserApps();
        showTaggedApps(";" + Greetings.getGreetingKey());
    }

    /**
     * The same adapter feeds both the app grid and the home container, so gestures behave alike
     * over either.
     */
    private void enableGestureDetection() {
        GestureAdapter gestureAdapter = new GestureAdapter(new GestureAdapter.Callback() {
            @Override
            public void onSingleTap(MotionEvent e) {
                // A single tap first collapses the read content if it is showing. Only otherwise
                // does it act as the blue icon.
                if (findViewById(R.id.read_content).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.read_content).setVisibility(View.GONE);
                    findViewById(R.id.read_contentImg).setVisibility(View.VISIBLE);
                } else {
                    blueIconClicked(null);
                }
            }

            @Override
            public void onVerticalFling(float velocity, boolean up) {
                // An upward fling reveals the bottom search panel when panels are hidden,
                // otherwise it opens the app drawer. A downward fling opens notifications.
                if (up) {
                    if (AppSettings.hideBottomPanels) {
                        findViewById(R.id.bottomSearchPanel).setVisibility(View.VISIBLE);
                        showHideSearchGroups(true, false);
                        findViewById(R.id.appsSwitch).performClick();
                    } else {
                        showAppDrawer(null);
                    }
                } else {
                    showNotifications();
                }
            }

            @Override
            public void onTap() {
                DeviceManager.vibrate(AssistantConfig.maxResults);
                ViewGroup optionButtons = (ViewGroup) findViewById(R.id.quickSettings);
                if (optionButtons != null) {
                    optionButtons.bringToFront();
                    showHideGroup(optionButtons, true, R.color.rainbow_white);
                }
                changeWindowColor(R.color.colorWhiteTransparent_10);
                LauncherUtils.animateView(optionButtons, -500f, 1, 120f, 120f);
            }

            @Override
            public void onHorizontalFling(float velocity, boolean right) {
                // A right fling opens the to-do list intent; a left fling shows interactions.
                if (right) {
                    Intent intent = new Intent();
                    intent.setAction("ic_assistant.intent.todo_List");
                    executeIntent(intent);
                } else {
                    showInteractions();
                }
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(this, gestureAdapter);
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        GestureDetectGridView gridview = (GestureDetectGridView) findViewById(R.id.userApps);
        gridview.setSimpleGestureListener(gestureAdapter);
        findViewById(R.id.home_container).setOnTouchListener(gestureListener);
    }

    /**
     * Installs a process-wide crash handler. A second crash within two minutes of the last
     * recorded one offers an error report by email and exits. Any other crash records its time and
     * restarts the app. The whole body is wrapped so the handler itself never throws.
     */
    private void enableGlobalExceptionHandler(final boolean addErrorLog) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    // The crash can happen before prefs is assigned, so it is opened here when
                    // missing.
                    if (prefs == null)
                        prefs = getSharedPreferences("IL_AUSER 1.0.3", 0);
                    long lastExceptionTime = prefs.getLong("lastExceptionTime", 0);
                    double minutesBetweenFirstTimeAndLastTime = VoiceCommandTextHelper.minutesBetween(lastExceptionTime, System.currentTimeMillis());
                    // A stored time of 0 means no crash was ever recorded, so the first crash
                    // always takes the restart path. For example, two crashes 90 seconds apart
                    // give 1.5 minutes, which is below 2, so the report path is taken.
                    if (minutesBetweenFirstTimeAndLastTime < 2 && lastExceptionTime != 0) {
                        String emailBody = getString(R.string.share_system_error) + "\n\n" + Log.getStackTraceString(e);
                        startActivity(LauncherUtils.createEmailIntent(
                                "crash-reports@launcher-help.example",
                                emailBody,
                                "ICASFEO_SYSTEM_ERROR, Version:2.2.7"
                        ));
                        finish();
                        // The process ends here, so the return below is never reached after a
                        // successful exit.
                        System.exit(2);
                        return;
                    }

                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putLong("lastExceptionTime", System.currentTimeMillis());
                    if (addErrorLog) {
                        prefsEditor.putString("lastError", Log.getStackTraceString(e));
                    }
                    // commit writes synchronously, so the timestamp is on disk before restartApp
                    // tears the process down. apply would write in the background and could lose
                    // it.
                    prefsEditor.commit();
                    restartApp();
                } catch (Exception e1) {

                }
            }
        });
    }

}
