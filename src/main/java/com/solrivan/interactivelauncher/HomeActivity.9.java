package com.solrivan.interactivelauncher;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.Greetings;
import com.solrivan.interactivelauncher.Preference.UserPreference;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.activity.SpeechActivity;
import com.solrivan.interactivelauncher.adapter.ChatboardAdapter;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.ai.action.AliasCache;
import com.solrivan.interactivelauncher.ai.intent.CommandCache;
import com.solrivan.interactivelauncher.ai.intent.QueryParser;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.ai.skill.CommandRegistry;
import com.solrivan.interactivelauncher.android.NotificationHelper;
import com.solrivan.interactivelauncher.android.LicenseChecker;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.chatform.ConversationManager;
import com.solrivan.interactivelauncher.chatform.SkillFormBuilder;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.listener.HomeWatcher;
import com.solrivan.interactivelauncher.listener.SkillListener;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;
import com.solrivan.interactivelauncher.permissions.PermissionHelper;
import com.solrivan.interactivelauncher.permissions.PermissionStatus;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.GsonParser;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;
import com.solrivan.interactivelauncher.voice.SpeechReader;
import com.solrivan.interactivelauncher.store.StoreManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class HomeActivity extends SpeechActivity {
    /**
     * Static, so it outlives this activity. onTrimMemory sets it to true.
     */
    public static boolean handlerDismissed = false;
    public static boolean animateHomeActivity = false;
    public String rawString;
    public boolean hasContactsPermission = false;
    public boolean hasStoragePermission = false;
    long idealTime;
    Timer weatherCheckerTimer;
    List<String> skills = new ArrayList<>();
    CharSequence lastViewDescription = "";
    boolean listeningForListItem = true;
    String permissionRequest = "";
    private Utterance previousActionRequest;
    private String previousRequiredParamName;
    private String StringForConfirmation;
    private String alreadyShownUserApps = "";
    private SkillListener pendingConfirmation;
    boolean startCalled = false;
    private ChatboardAdapter searchItemsAdapter;
    /**
     * onKeyDown turns this off on BACK and a runnable restores it 300 ms later.
     */
    private boolean FLAG_handleAIResponse = true;
    private RecyclerView recyclerView;
    private AlertDialog alert;
    private boolean doingContactSetup = false;
    private BroadcastReceiver mTimeTickReceiver;
    private boolean isDarkSet = false;
    private ConversationManager requestInterceptor;
    private SpeechRecognizer mSpeechRecognizer;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityContentView(R.layout.activity_home);
        white_color = getColor(R.color.rainbow_white);
        this.temp = getColor(R.color.temp);
        this.temp10 = getColor(R.color.temp10);
        this.tempMore = getColor(R.color.temp_more_dark);
        // On first launch everything below is skipped, including App.init and the audio permission
        // request.
        if (checkIfAppLaunchFirstTime()) return;
        fixUpgradeIssue();
        App.setupDone = isHindiSelected();
        App.hindiKeyboardEnabled = App.setupDone;


        UserPreference pref = UserPreferenceManager.getInstance().getPreference();
        AppSettings.maxSpeed = pref.speechSpeed;
        AppSettings.defaultIconSize = pref.iconSize;

        App.init(HomeActivity.this);

        // The dark theme also forces App.isListening to true. onStart uses the same flag to pick
        // the dark search color.
        if (AppSettings.enableDarkColor) {
            setTheme(R.style.HomeAppThemeDark);
            App.isListening = true;
        }
        App.notifier = NotificationHelper.getInstance(getApplicationContext());

        handleNewIntent(getIntent());


        // Request code 105 is answered in onRequestPermissionsResult, which enables the voice
        // button and shows the greeting once granted.
        if (PermissionHelper.checkPermissions(new String[]{"RECORD_AUDIO"}) == PermissionStatus.Granted) {
            enableVoiceButton();
        } else {
            PermissionHelper.requestPermissions(new String[]{"RECORD_AUDIO"}, App.appContext, 105);
        }
        applicationFirstEvent();


        // The 200 ms task runs before the 500 ms one, so any contacts rescan starts before the
        // keyboard and quick settings load.
        runHandler(new Runnable() {
            @Override
            public void run() {

                App.getStore();
                // The rescan runs only when contacts are permitted and GsonParser.hasExtraItems is
                // false.
                if (hasContactsPermission)
                    if (!GsonParser.hasExtraItems) {
                        App.getStore().rescanStore();
                    }
                alreadyShownUserApps = "";
                loadUserApps();
            }
        }, 200);
        runHandler(new Runnable() {
            @Override
            public void run() {
                loadUserApps();
                loadKeyboard();
                loadQuickSettings();

                ViewGroup view23 = findViewById(R.id.quickSettings);
                // Full-version users never see the buy-pro entry. It is removed from its holder
                // rather than hidden.
                if (UserPreferenceManager.getInstance().getPreference().isFullVersion) {
                    ViewGroup view = findViewById(R.id.quickSettingsHolder);
                    view.removeView(findViewById(R.id.buyProVersion));
                }

                deferred();

            }
        }, 500);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        HomeWatcher mHomeWatcher = HomeWatcher.getInstance(this, null);
        if (mHomeWatcher != null) {
            mHomeWatcher.unregister();
        }

        if (mSpeechRecognizer != null) {
            try {
                mSpeechRecognizer.destroy();
            } catch (Exception e) {
            } finally {
                // Nulled in finally so a failed destroy still leaves no reference to the old
                // recognizer.
                mSpeechRecognizer = null;
            }
        }

        shutdownSpeaking();
        // The store is written only when it has not been cleared and still has pending writes.
        if (!App.isStoreCleared() && StoreManager.pendingWrites > 0)
            App.getStore().saveToFile();
        destroyTTS();
        if (weatherCheckerTimer != null) {
            weatherCheckerTimer.cancel();
            weatherCheckerTimer = null;
        }

        if (mTimeTickReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered, and that failure is
            // ignored.
            try {
                unregisterReceiver(mTimeTickReceiver);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        commandPauseOperations();
        lastViewDescription = "";
        // Only HOME, BACK and POWER are consumed. Other keys return false so the system still
        // handles them, though every key first pauses operations and clears lastViewDescription.
        if ((keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_POWER)) {
            hideSearchView();
            if (skills != null && skills.size() == 0) {
                App.actionManager.dispatcher.reset();
            }
            try {
                if (LauncherUtils.currentDialog != null && LauncherUtils.currentDialog.isShowing()) {
                    LauncherUtils.currentDialog.dismiss();
                    LauncherUtils.currentDialog = null;
                }
            } catch (Exception ex) {

            }

            // While a confirmation is being cancelled, the rest of the cleanup is skipped for this
            // key press.
            if (isConfirmCancel())
                return true;

            if (findViewById(R.id.layout_new_skill) != null) {
                findViewById(R.id.layout_new_skill).setVisibility(View.GONE);
            }
            hideKeyboard(getWindow().getDecorView());
            DeviceManager.stopSpeaking(true);
            stopSpeaking();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                findViewById(R.id.read_content).setVisibility(View.GONE);
                findViewById(R.id.read_contentImg).setVisibility(View.VISIBLE);
                UiMessenger.clearSpeechQueue();
                UiMessenger.clearMessageQueue();
                SpeechReader.stop();
                // The flag stays off only until the runnable below restores it 300 ms later.
                FLAG_handleAIResponse = false;
                skills.clear();

                runHandler(new Runnable() {
                    @Override
                    public void run() {
                        FLAG_handleAIResponse = true;
                    }
                }, 300);
            }

            if (searchItemsAdapter != null) {
                searchItemsAdapter.clear();
                searchItemsAdapter.release();
                // The adapter field is nulled only when a RecyclerView exists. Otherwise the
                // released adapter stays referenced.
                if (recyclerView != null) {
                    recyclerView.setAdapter(null);
                    searchItemsAdapter = null;
                }
            }
            clearFocusedItems(true);
            findViewById(R.id.scanResultHolder).setVisibility(View.GONE);
            App.hasStarted = false;
            showHideSearchGroups(false, false);

            // Cancelled here, whereas onStop only drops the reference.
            if (pendingConfirmation != null) {
                pendingConfirmation.cancel();
                pendingConfirmation = null;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        startCalled = false;
        executeNextSkill();
        // A null event is passed here, so onKeyDown must never read its event argument. HOME runs
        // the shared cleanup without the BACK-only steps.
        onKeyDown(KeyEvent.KEYCODE_HOME, null);
    }

    @Override
    protected void onRawString(Utterance utterance) {
        if (findViewById(R.id.searchView).getVisibility() == View.VISIBLE) {
            hideSearchView();
        }

        boolean userWantToEscapeSpeech = false;
        boolean containsKeyWord = false;
        // the escape marker sends the text straight to executeString
        if (utterance.text != null && utterance.text.contains(" _ic_escape")) {
            utterance.text = utterance.text.replace(" _ic_escape", "");
            userWantToEscapeSpeech = true;
        }
        hideKeyboard(getWindow().getDecorView());

        if (isDbUpdateCommand(utterance))
            return;

        if ("fill_dynamic_form".equals(utterance.text)) {
            executeString(utterance);
            return;
        }

        if (AssistantConfig.patterns == null) {
            AssistantConfig.initPatterns();
        }

        // With no earlier action request pending, aliases from an old request are dropped.
        if (previousActionRequest == null) {
            AliasCache.aliases = null;
        }

        // Normalization and tokenizing are skipped for empty text and when isNotTextOrSkill
        // rejects the pending parameter name. In that case the utterance keeps its text as
        // received.
        if (!TextUtils.isEmpty(utterance.text) && VoiceCommandTextHelper.isNotTextOrSkill(previousRequiredParamName)) {

            // rawText is captured after Hindi normalization but before the greeting and WhatsApp
            // rewrites, so checkAndExecuteSkillRaw sees the less rewritten form.
            utterance.text = VoiceCommandTextHelper.normalizeHindi(utterance.text);
            utterance.rawText = utterance.text;
            utterance.text = VoiceCommandTextHelper.normalizeGreetings(utterance.text);
            utterance.text = VoiceCommandTextHelper.rewriteWhatsappCommand(utterance.text);
            rawString = utterance.text;
            StringForConfirmation = utterance.text;
            utterance.text = utterance.toString();
            // QueryParser.lastMatchedText is read directly after each tokenize call. Keep the two
            // lines together.
            utterance.tokens = App.actionManager.tokenizer.tokenize(utterance.text);
            utterance.text = QueryParser.lastMatchedText;

            String newcmd = VoiceCommandTextHelper.normalizeCommand(utterance.text, utterance.tokens, previousActionRequest);

            // Tokens are rebuilt only when normalizeCommand changed the text, so the tokens
            // describe newcmd.
            if (!newcmd.equals(utterance.text)) {
                utterance.tokens = App.actionManager.tokenizer.tokenize(newcmd);
                utterance.text = QueryParser.lastMatchedText;
            }
            utterance.text = newcmd;

            // Both flags only ever switch to true here. One matching token anywhere in the
            // utterance is enough.
            for (Token t : utterance.tokens) {
                if (7 == t.wordId) {
                    utterance.confirmed = true;
                }
                for (String allKey : CommandRegistry.getKeywords()) {
                    if (allKey.equals(t.word))
                        containsKeyWord = true;
                }
            }
        }
        if (isUserConfirmationString(containsKeyWord, utterance))
            return;

        // && binds tighter than ||, so executeString runs when the interceptor is available, when
        // the escape marker was seen, or when rawText is set and checkAndExecuteSkillRaw returns
        // false. By short-circuiting, the raw skill check runs only when the first two are false.
        // With a null rawText and neither of them true, nothing runs.
        if (requestInterceptor != null && requestInterceptor.isAvailable() || userWantToEscapeSpeech || utterance.rawText != null && !checkAndExecuteSkillRaw(utterance.rawText)) {
            executeString(utterance);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first result is checked. An empty grantResults falls through to the denial
        // branch.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                case 104:
                    ThreadUtils.wrap(new Thread() {
                        @Override
                        public void run() {

                            UiMessenger.queueSpeech(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WaitForFileReady));
                            hasStoragePermission = true;
                            App.getStore().scanFiles();
                        }
                    }).start();

                    break;

                case 100:
                    // With contacts already permitted and a pending request, the request is
                    // replayed and no rescan happens. With an empty permissionRequest this path
                    // still drops through to the rescan thread below.
                    if (hasContactsPermission) {
                        fillContacts();
                        if (!TextUtils.isEmpty(permissionRequest)) {
                            onRawString(new Utterance(permissionRequest));
                            return;
                        }
                    } else {

                        // This keeps a second grant from starting a parallel rescan while the
                        // first is running. The flag is cleared in the finally block below.
                        if (doingContactSetup) {
                            showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.PleaseWait), false);
                            return;
                        }
                        doingContactSetup = true;
                        showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WaitWhileLoadingContact), false);
                    }

                    ThreadUtils.wrap(new Thread() {
                        @Override
                        public void run() {

                            try {
                                App.getStore().rescanStore();

                            } catch (Exception ex) {
                                UiMessenger.queueSpeech(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.ErrorWhileContactSetup));
                            } finally {
                                // Set in finally so a failed rescan still marks contacts as set up
                                // and releases the doingContactSetup guard. Otherwise every later
                                // grant would only show PleaseWait.
                                hasContactsPermission = true;
                                doingContactSetup = false;
                            }
                            // The message, service start and request replay are posted back to the
                            // main thread after the background rescan.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.ContactSetupDone), false);
                                    setPermissionsOnAppStart();
                                    try {
                                        Intent i = new Intent("com.sample.interactivelauncher.start_contact_service");
                                        i.setPackage(getPackageName());
                                        startService(i);
                                    } catch (Exception ex) {
                                        App.logDebug("HomeActivity: OnREquestPermissionResult:" + ex.getMessage());
                                    }

                                    if (!TextUtils.isEmpty(permissionRequest))
                                        onRawString(new Utterance(permissionRequest));

                                }
                            });


                        }
                    }).start();

                    break;
                case 109:
                case 107:
                case 102:
                    onRawString(new Utterance(permissionRequest));
                    break;
                case 105:
                    App.isLoadingSkills = true;
                    enableVoiceButton();
                    showInteractions();
                    showMessageWithSTT(LauncherUtils.getStringWithLanguage(R.string.hello) + " " + UserPreferenceManager.getInstance().getPreference().name + " " + LauncherUtils.replaceUserTokens(LauncherUtils.getStringWithLanguage(R.string.developer_message)), true, true);
                    App.notifier.showNotification(LauncherUtils.getStringWithLanguage(R.string.get_started),
                            LauncherUtils.getStringWithLanguage(R.string.learn_more_about),
                            new Intent(Intent.ACTION_VIEW).setData(Uri.parse(LauncherUtils.getStringWithLanguage(R.string.youtube_intro))));

                    break;
                case 111:
                    UiMessenger.execute(LauncherUtils.getStringWithLanguage(R.string.add_new_contact));
                    break;
                default:
                    break;
            }


        } else {
            if (requestCode == 104) {
                PermissionHelper.writeFlag(this, PermissionHelper.storagePermissions[0]);
            }
            // Denials of 108 and 105 stay silent. Every other denied code shows NotHavePermission.
            if (requestCode != 108 && requestCode != 105) {
                showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.NotHavePermission), false);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean isHomeContainerVisible = findViewById(R.id.home_container).getAlpha() != 0;
        // Alpha 0 is the hidden state left by showHideAnimation. The toggle brings the container
        // back at full size.
        if (!isHomeContainerVisible)
            showHideAnimation(null);

        // "hh" is the 12-hour clock, so 01:05 and 13:05 both format as "01:05". Any mismatch with
        // App.lastCommand, including a null one, queues TIMING_CHANGE.
        if (!new SimpleDateFormat("hh:mm").format(new Date()).equals(App.lastCommand)) {
            UiMessenger.queueSpeech("TIMING_CHANGE,");
        }

        showHideSearchGroups(false, false);
        // startCalled is set at once so further resumes do not queue another load before the next
        // pause. skillsChanged is cleared only when the delayed task runs.
        if (SkillManager.skillsChanged || !startCalled) {
            startCalled = true;
            runHandler(new Runnable() {
                @Override
                public void run() {
                    SkillManager.skillsChanged = false;
                    UiMessenger.queueSpeech("LOAD_USER_APPS,");
                }
            }, 1000);

        }

    }

    @Override
    protected void onStart() {
        // prefs is created before super.onStart, and only when it is not already set.
        if (prefs == null)
            prefs = getSharedPreferences("IL_AUSER 1.0.3", 0);

        super.onStart();
        startCalled = true;
        setShouldSpeak(false);
        listeningForListItem = false;
        checkAndInitMessageHandler();
        App.setupDone = isHindiSelected();
        View parent = findViewById(R.id.home_container);

        // The scale-up runs once per request, and the flag is cleared before it starts.
        if (animateHomeActivity) {
            animateHomeActivity = false;
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_up_home);
            anim.setDuration(500);
            parent.startAnimation(anim);
        }
        App.hasStarted = false;
        runHandler(new Runnable() {
            @Override
            public void run() {
                List<String> itemsToUpdate = App.getStore().removeStale();
                updateRecentAppList();
                // Stale entries are sent as a string array under "appsToUpdate". Nothing is queued
                // when the list is empty.
                if (itemsToUpdate.size() > 0) {
                    Bundle parameters = new Bundle();
                    parameters.putStringArray("appsToUpdate", itemsToUpdate.toArray(new String[itemsToUpdate.size()]));
                    UiMessenger.enqueueMessage("REFILL_APPS", parameters);
                }

                initializeTts(App.appContext);
                resetDayData();
            }
        }, 250);
        runHandler(new Runnable() {
            @Override
            public void run() {
                LicenseChecker.check(getApplicationContext());
            }
        }, 5000);

        // At night the listening flag and the dark search color are forced even when dark mode is
        // off.
        App.isListening = Greetings.isNight();
        App.visibleCount = App.activeContext.getColor(R.color.temp_more_dark);

        if (AppSettings.enableDarkColor || App.isListening) {
            App.selectedIndex = getColor(R.color.temp_more_dark);
            App.isListening = true;
        } else App.selectedIndex = getColor(R.color.searchLightColor);
    }

    @Override
    protected void onStop() {
        super.onStop();
        commandPauseOperations();
        if (pendingConfirmation != null)
            pendingConfirmation = null;
        if (this.alert != null)
            this.alert.dismiss();
        findViewById(R.id.aiInteractions).setKeepScreenOn(false);
        destroyMessageHandler();
        UiMessenger.clearSpeechQueue();
        App.isLoadingSkills = false;
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            // Low and critical levels also match the second block, so they drop both store items
            // and caches. Background and moderate only clear caches.
            if (TRIM_MEMORY_RUNNING_CRITICAL == level || TRIM_MEMORY_RUNNING_LOW == level) {
                // itemsLoaded is cleared before clearItems, so the store is marked unloaded ahead
                // of the wipe.
                App.getStore().itemsLoaded = false;
                try {
                    App.getStore();

                } catch (Exception ex) {
                }
                App.getStore().clearItems();
                if (requestInterceptor != null)
                    requestInterceptor.releaseResources();
            }
            if (TRIM_MEMORY_BACKGROUND == level || TRIM_MEMORY_RUNNING_MODERATE == level || TRIM_MEMORY_RUNNING_LOW == level || TRIM_MEMORY_RUNNING_CRITICAL == level) {
                CommandCache.getInstance().clearAll();
                if (searchItemsAdapter != null)
                    searchItemsAdapter.clear();
                LauncherUtils.themeLoader = null;
                App.actionManager.releaseMemory();
                handlerDismissed = true;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {

        // elapsedRealtime is monotonic and keeps counting through deep sleep, so idealTime is
        // unaffected by wall-clock changes.
        idealTime = SystemClock.elapsedRealtime();
        setShouldSpeak(false);
        // The list-item id is checked first because it also sets listeningForListItem before
        // listening resumes.
        if (utteranceId != null && utteranceId.equals("START_LISTENING_LIST_ITEM")) {
            listeningForListItem = true;
            startVoiceRecognitionActivity(true);
        } else if (startListeningAfterUtterance || utteranceId.equals("START_LISTENING")) {
            startVoiceRecognitionActivity(true);
        } else if ("fill_dynamic_form".equals(utteranceId)) {
            SkillFormBuilder.formInProgress = true;
            UiMessenger.execute("fill_dynamic_form");
        }
    }

    public void openInChrome(View view) {
        WebView searchView = findViewById(R.id.searchView);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(searchView.getUrl()));
        startActivity(intent);
    }

    public void setDarkColor() {
        try {
            // This runs once per activity. setLightColor runs first, and the flags are ORed in so
            // bits already set on the decor view are kept.
            if (!isDarkSet) {
                setLightColor();
                isDarkSet = true;
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= 0x00002000;
                flags = flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }

        } catch (Exception ex) {
        }
    }

    public void showHideAnimation(View v) {

        try {
            View viewToAnimate = findViewById(R.id.home_container);
            // A visible container fades out while scaling to 3x. A hidden one returns to alpha 1
            // at scale 1. Both take 250 ms.
            boolean visible = (viewToAnimate.getAlpha() != 0);
            // first we set the Property Values for the animation

            PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ALPHA, visible ? 0 : 1);
            PropertyValuesHolder pvhS = PropertyValuesHolder.ofFloat(View.SCALE_X, visible ? 3f : 1f);
            PropertyValuesHolder pvhT = PropertyValuesHolder.ofFloat(View.SCALE_Y, visible ? 3f : 1f);
            // then we create the animation on the view and set a duration
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate, pvhR, pvhS, pvhT);
            animator.setDuration(250);
            animator.start();

        } catch (Exception ex) {
        }
    }

    public void showHideGroup(ViewGroup v, boolean visible, final int counter) {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible)
            v.bringToFront();
        if (visible)
            v.bringToFront();


    }

    public void showKeyBoard_Search(final View view) {
        // lastViewDescription becomes "Apps" only when the search view is not already showing.
        if (!isSearchVisible())
            lastViewDescription = "Apps";
        bounceAnimation(view, 0);
        showKeyBoard();
    }


}
