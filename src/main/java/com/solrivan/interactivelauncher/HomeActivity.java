/*
 * Runs the launcher home screen and its assistant. Typed keys, voice transcripts, grid taps and
 * incoming intents all enter onRawStringPipeLineFirst or onRawString, which normalize the text,
 * answer any pending yes/no question and try local skills before calling executeString.
 * executeString first tries a quick chat reply, then runs ConversationManager.handleRequest on a
 * background thread, and handleAIResponse acts on the result on the UI thread. Other code reaches
 * the screen only through UiMessenger queues, which a 500 ms loop drains into MessageHandler;
 * plain strings go to checkAndExecuteString and named methods to checkForMethods. The conversation
 * lives in shared fields: pendingConfirmation, previousActionRequest, the skills queue, and the
 * showingRequiredParams and showingMultipleMatch flags. clearFocusedItems resets them,
 * resetPreviousSession expires them after about 25 idle seconds, onStart creates the message loop
 * and onStop removes it.
 */
package com.solrivan.interactivelauncher;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.annotations.SerializedName;
import com.nex3z.flowlayout.FlowLayout;
import com.solrivan.interactivelauncher.Preference.AddictionApp;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.Greetings;
import com.solrivan.interactivelauncher.Preference.UserPreference;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.Preference.model.BoolPreference;
import com.solrivan.interactivelauncher.Preference.model.Notice;
import com.solrivan.interactivelauncher.activity.SettingActivity;
import com.solrivan.interactivelauncher.activity.SpeechActivity;
import com.solrivan.interactivelauncher.adapter.ChatboardAdapter;
import com.solrivan.interactivelauncher.adapter.SearchItemAdapter;
import com.solrivan.interactivelauncher.ai.AssistantActionType;
import com.solrivan.interactivelauncher.ai.Response;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.ai.chat.ChatMessage;
import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.ai.intent.CommandCache;
import com.solrivan.interactivelauncher.ai.intent.QueryParser;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.ai.skill.CommandDef;
import com.solrivan.interactivelauncher.ai.skill.CommandRegistry;
import com.solrivan.interactivelauncher.android.AppBootstrap;
import com.solrivan.interactivelauncher.android.CrashHandler;
import com.solrivan.interactivelauncher.android.CustomWebViewClient;
import com.solrivan.interactivelauncher.android.IconCache;
import com.solrivan.interactivelauncher.android.IntentFactory;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.LicenseChecker;
import com.solrivan.interactivelauncher.android.NotificationHelper;
import com.solrivan.interactivelauncher.android.PatternRegistry;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.animate.ICAnimation;
import com.solrivan.interactivelauncher.app_launcher.FirstTimeActivity;
import com.solrivan.interactivelauncher.chatform.ChatResponder;
import com.solrivan.interactivelauncher.chatform.ChatResponse;
import com.solrivan.interactivelauncher.chatform.ConversationManager;
import com.solrivan.interactivelauncher.chatform.ResponseType;
import com.solrivan.interactivelauncher.chatform.Skill;
import com.solrivan.interactivelauncher.chatform.SkillAliases;
import com.solrivan.interactivelauncher.chatform.SkillFormBuilder;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.chatform.SkillResult;
import com.solrivan.interactivelauncher.chatform.SkillUriHandler;
import com.solrivan.interactivelauncher.ilml.WordSuggestor.SuggestionMode;
import com.solrivan.interactivelauncher.config.ConfigManager;
import com.solrivan.interactivelauncher.device.AlarmScheduler;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.listener.GestureAdapter;
import com.solrivan.interactivelauncher.listener.GestureDetectGridView;
import com.solrivan.interactivelauncher.listener.HomeWatcher;
import com.solrivan.interactivelauncher.listener.SkillListener;
import com.solrivan.interactivelauncher.listener.SkillTrigger;
import com.solrivan.interactivelauncher.listener.SpeechRecognitionHandler;
import com.solrivan.interactivelauncher.localization.LocalizationLoader;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;
import com.solrivan.interactivelauncher.location.LocationProvider;
import com.solrivan.interactivelauncher.location.WeatherService;
import com.solrivan.interactivelauncher.notifications.NotificationFetcher;
import com.solrivan.interactivelauncher.notifications.Scheduler;
import com.solrivan.interactivelauncher.permissions.PermissionHelper;
import com.solrivan.interactivelauncher.permissions.PermissionStatus;
import com.solrivan.interactivelauncher.query.QueryRecorder;
import com.solrivan.interactivelauncher.store.StoreIndex;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.store.StoreManager;
import com.solrivan.interactivelauncher.transliteration.Transliterator;
import com.solrivan.interactivelauncher.ui.UiMessage;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.util.GsonParser;
import com.solrivan.interactivelauncher.util.StringSimilarity;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;
import com.solrivan.interactivelauncher.voice.MusicPlayer;
import com.solrivan.interactivelauncher.voice.ParsedIntent;
import com.solrivan.interactivelauncher.voice.SpeechReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import net.igenius.customcheckbox.CustomCheckBox;

/**
 * Launcher home screen. It keeps the search, chat and skill state between user inputs and drives
 * the UI from messages queued in UiMessenger.
 * Home screen that turns voice or typed commands into skills and AI responses. It keeps the
 * per-conversation state: the queued skills, the pending confirmation, and whether a
 * required-parameter form or multiple-match list is on screen.
 */
public class HomeActivity extends SpeechActivity {

    /**
     * Read once by onStart: when true, the home container plays the scale-up animation and the
     * flag is cleared, so each setting of it animates only one start.
     */
    public static boolean animateHomeActivity = false;
    /**
     * Static so it outlives handler rebuilds. destroyMessageHandler and onTrimMemory set it, and
     * checkAndInitMessageHandler then builds a fresh MessageHandler and clears it again.
     */
    public static boolean handlerDismissed = false;
    /**
     * Normalized text of the latest utterance from onRawString. When the user answers the
     * search-offer question in handleAIResponse, that answer checks this text for a yes word and
     * then nulls it, so it is used once.
     */
    private String StringForConfirmation;
    private AlertDialog alert;
    /**
     * Created in deferred, or on first use in executeString. It produces quick replies before the
     * conversation manager runs, and it classifies yes/no answers in isUserConfirmationString.
     */
    ChatResponder chatBoat;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    /**
     * The yes/no callback waiting for the user's answer. isUserConfirmationString sends a yes to
     * onHomePressed and a no to onRecentAppsPressed. confirmBuilderNoUi and confirmBuilderScreen
     * set it, and resetPreviousSession expires the ones asked by voice.
     */
    private SkillListener pendingConfirmation;
    /**
     * Last utterance handed to executeString; while it is non-null a conversation is open. In that
     * state onRawStringPipeLineFirst skips the command-method checks, greetings are not ignored,
     * getChoosiResponse builds its prompt, and text normalization receives it as context. Only
     * executeFreshCommand, and a full clear while a conversation manager exists, set it back to
     * null.
     */
    private Utterance previousActionRequest;
    /**
     * Name of the parameter last asked for by a response. onRawString rewrites the incoming text
     * only when VoiceCommandTextHelper.isNotTextOrSkill accepts this name; otherwise the text
     * reaches the later steps unchanged.
     */
    private String previousRequiredParamName;
    /**
     * Suggestion items stored by showSuggestion. searchText appends them after the search and
     * install entries whenever a typed search finds nothing, and a full clear drops them.
     */
    List<StoreItem> previousSearchResult;
    /**
     * Text of the command being processed. executeString sets it from the utterance, executeSkills
     * from the queue head, and onRawString from its normalization. The chat fallback and the error
     * prompts read it.
     */
    public String rawString;
    /**
     * Created by the first executeString and then reused. While isAvailable is true, executeString
     * skips quick chat replies, checkForAddictedApp does nothing, and onRawString sends input
     * straight to executeString without local skill matching.
     */
    private ConversationManager requestInterceptor;
    /**
     * True while the screen is asking for a parameter. The search field's text watcher then does
     * nothing, so when the code fills the field itself, as handleMultipleMatch does, no search
     * starts.
     */
    private boolean showingRequiredParams;
    /**
     * Listener built in initializeVoiceRecognition. Its listening flag keeps the idle timer fresh
     * in resetPreviousSession, and a non-null value lets clearFocusedItems stop recognition.
     */
    private SpeechRecognitionHandler speechRecognitionListener;
    public boolean hasContactsPermission = false;
    public boolean hasStoragePermission = false;
    public MessageHandler mHandler = null;
    /**
     * Commands waiting to run in order. executeSkills takes the head, getSkillsRelatedToSkill
     * inserts expansions at the front, and Back clears the list. addToSkills skips duplicates, but
     * the direct add calls in handleAIResponse do not.
     */
    List<String> skills = new ArrayList<>();
    /**
     * weatherCheckerTimer repeats the weather and schedule checks until onDestroy cancels it.
     * speechRecognitionDelayTracker is the 8 s network-timeout guard: it starts at the end of
     * speech and is cancelled by results, errors and clearFocusedItems.
     */
    Timer weatherCheckerTimer, speechRecognitionDelayTracker;
    /**
     * The delayed launch, or delayed delay removal, armed by checkForAddictedApp or the
     * de-addiction method. Hiding the search groups removes it from the handler.
     */
    Runnable addictedAppRunnable;
    /**
     * Text of the search QueryRecorder last recorded. searchText measures the change in length
     * against it.
     */
    String previousSearch = "";
    /**
     * Pulsing animation shown while the microphone is open; it is paused whenever listening ends.
     */
    private ICAnimation auraListening;
    private LinearLayout auraListeningContainer;
    /**
     * Latest background worker from executeString. The response callback compares itself with this
     * field, so replacing or nulling the field makes an earlier answer be ignored.
     */
    Thread currentlyRunningTask;
    float x1Start = 0.0f, x2End = 0.0f;
    /**
     * Used by the drag-to-select touch handler on optionGrid. previousLocation is the Y position
     * of the last step, and valueSet records that a drag highlighted a row, so lifting the finger
     * clicks it.
     */
    float previousLocation = 0;
    boolean valueSet = false;
    /**
     * Set when a response carries a suggestion. executeString copies it into the next utterance's
     * isCancelled and clears it, so only the following request sees it.
     */
    boolean autoSuggestedResponse;
    /**
     * Content description of the last tapped search tab (Apps, Contacts or Files). An empty value
     * makes searchText list skills instead of store items, and a second tap on the same tab opens
     * the keyboard.
     */
    CharSequence lastViewDescription = "";
    /**
     * Elapsed-realtime stamp of the last activity. Requests, prompts, finished speech and the
     * start of listening refresh it, and resetPreviousSession treats more than 25 s since it as
     * idle.
     */
    long idealTime;
    private Handler idealTimeHandler;
    private Runnable idealTimeRunnable;
    /**
     * When true, the next spoken result is filed as a to-do item unless it mentions notes or a
     * list. The list-item prompts set it; each processed transcript, recognition errors and
     * clearFocusedItems clear it. While it is set, the message-with-speech helpers do not speak.
     */
    boolean listeningForListItem = true;
    /**
     * Text of the request that may need a permission. onRequestPermissionsResult replays it for
     * contacts and several other request codes, and handleAIResponse empties it once a response is
     * acted on.
     */
    String permissionRequest = "";
    /**
     * True while a list of matching items is on screen. showInteractions then returns early so the
     * chat view does not cover the list, and onReadyForSpeech does not switch to the chat.
     */
    boolean showingMultipleMatch = false;
    /**
     * onStart sets it and onPause clears it. onResume therefore reloads the apps after a pause
     * that did not pass through onStart, or whenever skills changed.
     */
    boolean startCalled = false;
    private EditText search = null;
    private Runnable mMessageSender;
    private LinearLayout responseLayout;
    /**
     * Chat list adapter built in showInteractions. Back and the more command discard it, so the
     * next showInteractions call builds a new one.
     */
    private ChatboardAdapter searchItemsAdapter;
    private RecyclerView recyclerView;
    /**
     * Whether the rating prompt was answered. It is read from preferences at start and set by the
     * prompt's callbacks.
     */
    private boolean appRatingProvided = false;
    /**
     * Minute-tick receiver registered in deferred and unregistered in onDestroy.
     */
    private BroadcastReceiver mTimeTickReceiver;
    /**
     * Back clears this for 300 ms. A response that arrives in that window is dropped and focus is
     * cleared instead, and the flag is then set back.
     */
    private boolean FLAG_handleAIResponse = true;
    /**
     * True when the pending question came from a dialog. resetPreviousSession leaves such
     * questions alone, and an answer handled by isUserConfirmationString resets the flag.
     */
    private boolean fromUI = false;
    /**
     * Guards the one-time WebView keyboard setup in loadKeyboard.
     */
    private boolean webpackLoaded = false;
    /**
     * Concatenated home app entries last drawn. loadUserApps skips rebuilding the grid when the
     * new concatenation matches, and handleAIResponse checks it before recording an opened
     * package. The delayed store load in onCreate empties it to force a redraw.
     */
    private String alreadyShownUserApps = "";
    /**
     * Prevents a second contact scan from starting while one is still running after the contacts
     * permission is granted.
     */
    private boolean doingContactSetup = false;
    /**
     * One past the highlighted row of optionGrid, or 0 when no row is highlighted. The drag
     * gesture and the keyboard's up and down keys share it.
     */
    private int lastIndex = 0;
    /**
     * Index of the row the keyboard highlighted; the go key clicks this row when
     * isGridItemSelected is true.
     */
    private int lastItemSelected = 0;
    private boolean isGridItemSelected = false;
    /**
     * Concatenated keys of the tagged skills last drawn; showTaggedApps returns early when the new
     * keys match.
     */
    private String previousTaggedSkills = "";
    /**
     * Package of an app waiting out its delay, or a marker while the removal of a delay is
     * pending. The countdown and the delayed launch both check it, so clearing it cancels them.
     */
    private String addictedAppName = "";
    /**
     * Seconds shown on the waiting screen; the countdown decrements it once per second.
     */
    int addictedWaitTimer = 0;
    /**
     * Whether the system bars currently use dark icons. setDarkColor and setLightColor check and
     * flip it, so each acts only on a real change.
     */
    private boolean isDarkSet = false;

    /**
     * Destroying any old handler first keeps a single polling loop. Running the processor once
     * starts the loop, and it then reposts itself every 500 ms.
     */
    private void _initMessagesHandler() {
        destroyMessageHandler();
        mHandler = new MessageHandler(this);
        mMessageSender = getMessageProcessor();
        mMessageSender.run();
    }

    /**
     * A resource id of 0 gives the navigation bar a nearly transparent color instead of a resource
     * color. Failures in the window calls are logged and ignored.
     */
    private void changeWindowColor(int res) {
        Window window = this.getWindow();
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setNavigationBarColor(res == 0 ? Color.parseColor("#02000000") : getColor(res));
        } catch (Exception ex) {
            App.logDebug("change window color:" + ex.getMessage());
        }
    }

    /**
     * Appends a command to the skill queue unless the same text is already waiting.
     */
    private void addToSkills(String val) {
        if (skills.contains(val)) {
            return;
        }
        skills.add(val);
    }

    /**
     * Inserts without a duplicate check, so a batch of expansions keeps its order at the given
     * position.
     */
    private void addToSkillsOnIndex(int position, String val) {
        skills.add(position, val);
    }

    /**
     * Builds the interactive parts of the home screen. It runs from onCreate, and again when a
     * launcher-category main intent arrives, so it re-registers listeners and re-reads settings.
     * View stubs that were already inflated are no longer in the hierarchy and are skipped.
     */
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
        // Users without the full version get a billing connection that is asked to restore earlier
        // purchases.
        if (!UserPreferenceManager.getInstance().getPreference().isFullVersion) {
            billingManager = new BillingManager(this);
            billingManager.restoreRequested = true;
            billingManager.startConnection();
        }
        if (!App.isFeatureLocked(false)) {
            // Drag-to-select for the result list. With the keyboard hidden and the list scrolled
            // to the top, pulling down moves a highlight one row per step. Lifting the finger
            // clicks the highlighted row, and lifting far below the list cancels the highlight.
            optionGrid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isKeyboardVisible()) {
                        return false;
                    }
                    // Only a list scrolled to its top takes part, so ordinary scrolling further
                    // down stays with the list.
                    if (optionGrid.getFirstVisiblePosition() == 0) {
                        int action = event.getAction();
                        float currentLocation = event.getY();
                        boolean setPreviousLocation = false;
                        //last row was selected now it's visible
                        if (action == MotionEvent.ACTION_UP) {
                            // Event Y is relative to the list, so lifting more than 150 px below
                            // its bottom edge counts as dragging off: the highlighted row is reset
                            // and no click happens.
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
                            // Lifting after a drag step clicks the row at lastIndex - 1, which is
                            // the row the last step highlighted.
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
                            // On a new touch with nothing highlighted, the anchor is reset and
                            // then taken from the touch point.
                            if (action == MotionEvent.ACTION_DOWN) {
                                if (lastIndex == 0) {
                                    previousLocation = 0;
                                }
                                if (previousLocation == 0) {
                                    previousLocation = currentLocation;
                                    setPreviousLocation = true;
                                }
                            }
                        }

                        // Each step needs less travel: 100 px for the first two rows, 70 for the
                        // third and 60 after that. For example, with the anchor at 200 and no row
                        // highlighted, the first row lights up once the finger passes 300.
                        int moveThresHold = lastIndex < 2 ? 100 : (lastIndex == 2 ? 70 : 60);

                        // In a move event setPreviousLocation is false, so only the distance past
                        // the anchor decides. Each step moves the anchor to the current position.
                        if (action == MotionEvent.ACTION_MOVE && (setPreviousLocation || (currentLocation > (previousLocation + moveThresHold)))) {
                            valueSet = true;
                            previousLocation = currentLocation;
                            // The last visible child is never highlighted: with five visible rows,
                            // the steps stop at the fourth row (index 3).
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
                                // The post-increment highlights the row at the old lastIndex and
                                // leaves lastIndex one past it.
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
        // Red, yellow and green pulse colors for the listening animation, which stays paused until
        // recognition is ready.
        auraListening.setColor(0xFFFF0000, 0xFFFFFF00, 0xFF00FF00);
        auraListening.pause();

        // These steps share one try block, so an exception in one skips the rest, and the
        // exception is ignored.
        try {
            bindSearchMethods();
            updateUserPreference();
            updateTime();
            drawMainLauncherApps();
            updateRecentAppList();
        } catch (Exception e) {

        }

        // Shared handler for the Apps, Contacts and Files tabs. The first tap opens the search
        // panel, and a second tap on the same tab while the panel is open shows the keyboard. Each
        // tap selects the store type and reruns the search, using the most-used entry when the
        // field is empty.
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

        // responseLayout is assigned only here, so searchText returns early for any search started
        // before this point.
        responseLayout = findViewById(R.id.dynamicPopupLayout);
        auraListeningContainer = findViewById(R.id.auraListeningContainer);
        auraListeningContainer.bringToFront();
        // The listening overlay consumes every touch, so the home screen underneath does not react
        // while it is shown.
        auraListeningContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The stop-reminder button clears the running-task flag, hides itself and stops speech
        // output.
        Button cancel = findViewById(R.id.btnCancelReminder);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.isRunning = false;
                cancel.setVisibility(View.GONE);
                DeviceManager.stopSpeaking(true);
            }
        });
    }

    /**
     * Connects the search field to live search. Each change is posted 10 ms later, and an empty
     * field hides the result panel.
     */
    private void bindSearchMethods() {
        search = (EditText) findViewById(R.id.editSearch);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                runHandler(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped while a parameter is being asked for, because in that state the
                        // code itself writes into the field.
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

        // The bottom panel consumes touches so they do not fall through to the home gestures.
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
     * One polling tick. It sends at most one queued speech string as APP_MESSAGE and one queued
     * method as APP_METHOD, then refreshes the preference views if they were marked dirty. Nothing
     * happens once the handler or its activity reference is gone.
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
                // A second message is obtained because the first one may already have been sent,
                // and a sent Message cannot be queued again.
                msg = mHandler.obtainMessage();
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            // The flag is cleared before the refresh, so a new marking made during the refresh
            // triggers another refresh on the next tick.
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
        // Returns true when the raw text was handled here, and false when the caller should fall
        // back to executeString. Text with parameters starts a form. Other text is normalized and
        // sent to SkillManager.processQuery, and the result code picks the action: 1 or 2 show
        // interactions, 6 or 7 show the message, 4 queues the matched commands and runs the next
        // one, and 8 runs the show-skills command. Any other code returns false.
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
                    // Matches are appended, without duplicates, behind the commands already
                    // waiting; EXECUTE_SKILLS is then posted to run the head of the queue.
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
     * Dispatches a queued string by its prefix. A payload is read as the second comma-separated
     * field, so "SPEAK,hello, world" speaks only "hello". A prefix that needs a payload but has
     * none throws, and MessageHandler logs the exception. Strings that match no prefix are shown
     * as unspoken messages.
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
            // EXECUTE prefixes the payload with search and runs it as a request.
            executeString(new Utterance("search " + code.split(",")[1]));
        } else if (code.startsWith("SHOW_REMINDER_MESSAGE")) {
            showReminderMessageButton();
        } else if (code.startsWith("SPEAK")) {
            showMessage(code.split(",")[1], true);
        } else {
            showMessage(code, false);
        }
    }

    private void checkAndInitMessageHandler() {
        // Builds a new handler when there is none, when it was dismissed, or when its activity
        // reference is gone. In every case the dismissed flag ends up false.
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
        // Opens the first store match for the query and returns true. Without a match, a query of
        // two or more characters goes through onRawString as a command and false is returned: "ma"
        // is sent on, while "m" is dropped.
        boolean showedSmartResult = false;
        List<StoreItem> matches = App.actionManager.search(nextquery, (short) 0);
        if (matches != null && matches.size() > 0) {
            processStoreItem(matches.get(0));
            showedSmartResult = true;
        } else if (!TextUtils.isEmpty(nextquery) && nextquery.length() >= 2) {
            onRawString(new Utterance(nextquery));
        }
        return showedSmartResult;
    }

    private boolean checkForAddictedApp(final Utterance command) {
        // Delays launches of apps marked as distracting. It returns false, letting the launch
        // proceed, when the utterance already carries a source (the form the delayed launch itself
        // uses), when a conversation is active, when there is no text, or when no entry exists.
        // The lookup key is the value when it holds a comma, otherwise the text.
        if (command.source != null || (requestInterceptor != null && requestInterceptor.isAvailable()) || command.text == null || UserPreferenceManager.getInstance().getAddictionApp(command.value != null && command.value.contains(",") ? command.value : command.text) == null) {
            return false;
        }
        final AddictionApp addicted = UserPreferenceManager.getInstance().getAddictionApp(command.value != null && command.value.contains(",") ? command.value : command.text);
        addictedAppName = addicted.packageName;
        // Runs when the wait ends: it adds 3 s to the next wait, saves, and launches the app
        // through executeString with the source set, which skips this check. An empty
        // addictedAppName means the wait was cancelled, and nothing happens.
        addictedAppRunnable = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(addictedAppName)) {
                    ((ICAnimation) findViewById(R.id.loading)).pause();
                    findViewById(R.id.launchAddictedAppContainer).setVisibility(View.GONE);
                    addicted.waitTime += 3;
                    UserPreferenceManager.getInstance().savePreferenceAsync(true);
                    Utterance utterance = new Utterance();
                    utterance.source = addicted.packageName;
                    executeString(utterance);
                    addictedAppName = "";
                }

            }
        };
        // A zero wait launches at once. Otherwise the countdown screen appears and the launch
        // fires after the wait: with a wait of 6 s the launch comes after 6000 ms, and the next
        // wait becomes 9 s.
        if (addicted.waitTime == 0) {
            runHandler(addictedAppRunnable, addicted.waitTime);
        } else {
            showAddictedLayout(addicted.waitTime, R.string.waiting_message);
            runHandler(addictedAppRunnable, addicted.waitTime * 1000);
            // Emergency tokens let the user skip the wait. The count defaults to 3, and
            // resetDayData refills it to 5 each day.
            final int remainingTokens = prefs.getInt("emergencyToken", 3);
            Button button = findViewById(R.id.emergencyToken);
            button.setVisibility(View.VISIBLE);
            if (remainingTokens > 0) {
                button.setText(MessageFormat.format(getString(R.string.remaining_token_msg), remainingTokens));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skipping spends one token and launches immediately. Clearing
                        // addictedAppName turns the launch still scheduled into a no-op.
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
                // With no tokens left, the button only shows a notice and has no click action.
                button.setText(getString(R.string.no_token_left));
                button.setOnClickListener(null);
            }
        }
        return true;
    }

    /**
     * Runs a method message by name with its parameter bundle. Several cases read the bundle
     * without a null check, so callers must send PARAMS for them. Unknown names are ignored.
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
                // The adapter's count comes from the ranking store, not from the bundle, and the
                // update is posted to the list's own queue.
                int size = bundle.getInt("size");
                if (recyclerView != null) {
                    recyclerView.post(new Runnable() {

                        @Override
                        public void run() {
                            if (searchItemsAdapter != null) {
                                searchItemsAdapter.updateItemCount(App.actionManager.ranking.getMessageCount());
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
                // A confirmation requested by a message. Yes opens body as a URI when the code is
                // WebActions, and no queues noMessage when one was given.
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
                // Empty button texts make the dialog fall back to the localized yes and no.
                confirmBuilderScreen(title, message, "", "", pendingConfirmation);
                break;
            case "SHOW_SKILL_ADD_MODAL":
                String skill = bundle.getString("skill");
                GsonParser<Skill> parser = new GsonParser<>();
                // The skill arrives as JSON and is parsed into a Skill for the edit form.
                Skill skillObj = (Skill) parser.fromJson2(skill, Skill.class);
                showNewSkillModal(skillObj);
                break;
            case "SHOW_KEYBOARD":
                try {
                    InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (keyboard != null) {
                        // Any failure to show the keyboard is ignored.
                        keyboard.showSoftInput(getWindow().getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
                    }
                } catch (Exception ignored) {
                }
                break;
            case "SHOW_MESSAGE":
                showMessage(bundle.getString("message"), bundle.getBoolean("speak"));
                break;
            // RAW commands go through the full pipeline, with the command-method checks and
            // normalization. ON_EXECUTE below skips both and calls executeString directly.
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
            // The activity is recreated 5 s after the request.
            case "UPDATE_ACTIVITY_UI":
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        recreate();
                    }
                };
                runHandler((Runnable) runnable, 5000);
                break;
            // Runs the head of the skill queue with the speak flag carried in the message. An
            // empty queue does nothing, which ends the chain that executeNextSkill started.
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
            // Resets the conversation and closes the search panel.
            case "METHOD_CLEAR_FOUSED_ITEMS":
                clearFocusedItems(true);
                showHideSearchGroups(false, false);
                break;
            // Removing an app's delay takes a 15 s wait of its own. addictedAppName is set to a
            // non-empty marker so the countdown runs, and the token button is hidden. After 15 s
            // the entry named by referenceKey is removed; closing the search panel before then
            // removes the pending removal.
            case "METHOD_DISBALE_DE_ADDICTION":
                addictedAppName = "disable de addiction";
                showAddictedLayout(15, R.string.waiting_message_disable);
                TextView appName = (TextView) findViewById(R.id.waitTimeText);
                appName.setText(MessageFormat.format(getString(R.string.waiting_message_disable), 15));
                findViewById(R.id.emergencyToken).setVisibility(View.GONE);
                addictedAppRunnable = new Runnable() {
                    @Override
                    public void run() {
                        UserPreferenceManager.getInstance().removeAddictionApp(bundle.getString("referenceKey"));
                        showHideSearchGroups(false, false);
                    }
                };
                runHandler(addictedAppRunnable, 15000);
                break;
            // Drops stale apps from the recent list and the home grid. For a stale value
            // "abc,def", the recent entry "abc" is removed, and so is the first home entry that
            // starts with "abc,def", ignoring case.
            case "REFILL_APPS":
                String[] appsToUpdate = bundle.getStringArray("appsToUpdate");
                boolean rebuildRecentList = false;
                List<String> homeApps = UserPreferenceManager.getInstance().getPreference().homeApps;
                if (appsToUpdate != null) {
                    for (String appLabelToUpdate : appsToUpdate) {

                        // the key is the first of the comma separated values
                        String[] appLabelSplit = appLabelToUpdate.split(",");

                        // remove it from the recent list
                        boolean recentChanged = UserPreferenceManager.getInstance().removeRecent(appLabelSplit[0]);
                        // Once any recent entry has changed, the flag stays true, so the recent
                        // bar is rebuilt and saved again for each later stale app.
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
                    // When the array was present, a final save and a reload of the home grid
                    // follow.
                    UserPreferenceManager.getInstance().savePreferenceAsync(true);
                    UiMessenger.queueSpeech("LOAD_USER_APPS,");
                }

                break;
            case "SHOW_DISCOUNTED_PRICE_MESSAGE":
                // The discount message becomes a notification that opens the billing screen ready
                // to purchase.
                Intent billingIntent = new Intent(this, BillingActivity.class);
                billingIntent.putExtra("launch_purchase", true);
                String discount = bundle.getString("message");
                App.notifier.showNotification(LauncherUtils.getStringWithLanguage(R.string.discount_on_ic), discount, new Intent(billingIntent));
                break;
            case "METHOD_REQUEST_PERMISSION":
                requestPermissions(bundle.getStringArray("permissions"), bundle.getInt("permissionCode"));
                break;
            // Each suggestion becomes a search entry, followed by one install entry built from the
            // first suggestion. showSuggestion stores the list so later searches that find nothing
            // reuse it.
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
     * Returns true when onCreate must stop: with no stored user entry, first-time setup opens and
     * this activity finishes. It also loads whether a rating was given, converting an older string
     * value to a boolean, and treats any other read failure as already rated.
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
            appRatingProvided = true;
        }
        return false;
    }

    /**
     * Resets the screen to a neutral state. Each call clears the flags, the form-in-progress
     * marker, the command cache, listening and the search field. fullClear also forgets the
     * previous search, the suggestions, the required parameter and the running task, and resets
     * the conversation manager when one exists. pendingConfirmation is not touched here, so
     * callers that finish a question clear it themselves.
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
        // Hides the listening overlay and pauses its animation.
        if (auraListeningContainer != null) {
            showHideGroup(auraListeningContainer, false, 0);
            if (auraListening != null) {
                auraListening.pause();
            }
        }

        // Stops recognition through startListening with shouldListen false.
        if (speechRecognitionListener != null) {
            startVoiceRecognitionActivity(false);
        }
        if (search != null) {
            try {
                search.setText("");
                search.clearFocus();
                // These steps share the try block, so a failure here skips only the rest of this
                // block.
                App.actionManager.setSearchResult((List) null);
                showProcessing(false, "");
                if (App.actionManager.ranking.getMessageCount() > 100) { // no need to kill if its within 100
                    App.actionManager.ranking.reset(); // hard reset the item source to free up memory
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
            // Dropping the reference makes the task's response be ignored when it arrives.
            currentlyRunningTask = null;
        }
        ViewGroup optionButtons = (ViewGroup) findViewById(R.id.quickSettings);
        if (optionButtons != null) {
            showHideGroup(optionButtons, false, 0);
        }
        if (responseLayout != null) {
            // Detaching the list's listeners and adapter lets displayResult and
            // handleMultipleMatch install fresh ones on their next use.
            ListView optionList = (ListView) responseLayout.findViewById(R.id.optionGrid);
            optionList.setOnItemLongClickListener(null);
            optionList.setOnItemClickListener(null);
            if (optionList.getAdapter() != null) {
                optionList.setAdapter(null);
            }
        }
        TextView partialResult = (TextView) findViewById(R.id.partialResultText);
        partialResult.setText("");
        findViewById(R.id.fullScreenText).setVisibility(View.GONE);
        try {
            // Cancelling the network-timeout timer keeps a late timeout from announcing an error
            // after the screen was reset.
            if (speechRecognitionDelayTracker != null) {
                speechRecognitionDelayTracker.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns speech output off for the next reply and restores the result panel's bottom margin. It
     * runs on key presses and in onStop.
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
        // Second stage of startup, posted 500 ms after onCreate. It creates the chat responder,
        // starts the scheduled checks and the 10 s idle loop, starts the health service, prepares
        // the search WebView, and registers a minute-tick receiver that queues TIMING_CHANGE.
        chatBoat = new ChatResponder();
        initCommonScheduleServices();
        idealTimeChecker();

        // The intent is limited to this package, and a failure to start the service is ignored.
        Intent windowService = new Intent("com.solrivan.interactivelauncher.health_service");
        windowService.setPackage(getPackageName());
        try {
            startService(windowService);
        } catch (Exception ignored) {

        }
        WebView myWebView = (WebView) findViewById(R.id.searchView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(new CustomWebViewClient());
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
        // Registered here and unregistered in onDestroy.
        registerReceiver(mTimeTickReceiver, timeTickFilter);
        AlarmScheduler.scheduleHealthCheck(120000L, 110000);
    }

    private void destroyMessageHandler() {
        // Removes the pending poll so the loop stops, and clears the weak reference so
        // handleMessage drops any message still queued. The handler is marked dismissed even when
        // none existed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mMessageSender);
            mHandler.activityRef = null;
            mHandler = null;
        }
        handlerDismissed = true;
    }

    /**
     * Shows a result list in the popup panel. The background is white only when the dark setting
     * is off and it is not night. An existing SearchItemAdapter is reused and refilled in place,
     * and the click listeners are installed only once.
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
                    // Rows carry their key in the content description, and a "__skill" suffix is
                    // removed before the key is looked up. An exact store match is processed as an
                    // item; anything else goes through the command pipeline.
                    String key = v.getContentDescription().toString();
                    if (key.endsWith("__skill")) {
                        key = key.replace("__skill", "");
                    }
                    hideSoftKeyboard();
                    List<StoreItem> items = App.actionManager.search(key, (short) 0);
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
            // Rows are highlighted while the keyboard is open.
            searchItemAdapter.highlighted = isKeyboardVisible();
            searchItemAdapter.items.clear();
            searchItemAdapter.items.addAll(items);
            searchItemAdapter.notifyDataSetChanged();
        }
        // For the most-used placeholder query, the ranking's items are placed ahead of the
        // results, in their own order.
        if (Utterance.mostUsedAction.equals(partialMatch)) {
            List<StoreItem> items2 = App.actionManager.ranking.getStoreItems();
            for (int i = 0; i < items2.size(); i++) {
                searchItemAdapter.items.add(i, items2.get(i));
            }
            searchItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates the home app grid with the layout for the chosen icon size (40, 50, 55 or 60; any
     * other value uses the default), inflates the suggestions area, then fills the grid and the
     * tagged skills. Stubs already inflated are no longer in the hierarchy and are skipped.
     */
    private void drawMainLauncherApps() {
        ViewStub stub;

        stub = (ViewStub) findViewById(R.id.userAppsViewStub);// get the reference of ViewStub
        if (stub != null) {
            if (AppSettings.hideBottomPanels) {
                // With the bottom panels hidden, the grid gets a -20 bottom margin and moves into
                // the freed space.
                LauncherUtils.setViewMargins(stub, 0, 0, 0, -20);
            }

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

    private void enableGestureDetection() {
        // Maps the home gestures. A single tap collapses the read-aloud card or opens search. An
        // upward fling opens search on the Apps tab when the bottom panels are hidden, or the app
        // drawer otherwise, and a downward fling opens notifications. The tap callback shows quick
        // settings, a right fling opens the to-do list and a left fling shows the chat.
        GestureAdapter gestureAdapter = new GestureAdapter(new GestureAdapter.Callback() {
            @Override
            public void onSingleTap(MotionEvent e) {
                if (findViewById(R.id.read_content).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.read_content).setVisibility(View.GONE);
                    findViewById(R.id.read_contentImg).setVisibility(View.VISIBLE);
                } else {
                    blueIconClicked(null);
                }
            }

            @Override
            public void onVerticalFling(float velocity, boolean up) {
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
        // The grid gets the adapter directly, and the container gets it through a GestureDetector.
        gridview.setSimpleGestureListener(gestureAdapter);
        findViewById(R.id.home_container).setOnTouchListener(gestureListener);
    }

    /**
     * Installs a process-wide crash handler. A crash within 2 minutes of the previous one opens an
     * email report with the stack trace and exits with status 2. Otherwise the crash time is
     * stored, with the stack trace too when addErrorLog is true, and the app restarts. The first
     * recorded crash never triggers a report, because a stored time of zero is excluded.
     */
    private void enableGlobalExceptionHandler(final boolean addErrorLog) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    if (prefs == null)
                        prefs = getSharedPreferences("IL_AUSER 1.0.3", 0);
                    long lastExceptionTime = prefs.getLong("lastExceptionTime", 0);
                    double minutesBetweenFirstTimeAndLastTime = VoiceCommandTextHelper.minutesBetween(lastExceptionTime, System.currentTimeMillis());
                    if (minutesBetweenFirstTimeAndLastTime < 2 && lastExceptionTime != 0) {
                        String emailBody = getString(R.string.share_system_error) + "\n\n" + Log.getStackTraceString(e);
                        startActivity(LauncherUtils.createEmailIntent(
                                "crash-reports@launcher-help.example",
                                emailBody,
                                "ICASFEO_SYSTEM_ERROR, Version:2.2.7"
                        ));
                        finish();
                        System.exit(2);
                        return;
                    }

                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putLong("lastExceptionTime", System.currentTimeMillis());
                    if (addErrorLog) {
                        prefsEditor.putString("lastError", Log.getStackTraceString(e));
                    }
                    // commit writes synchronously, so the time is stored before the restart.
                    prefsEditor.commit();
                    restartApp();
                } catch (Exception e1) {

                }
            }
        });
    }


    /**
     * Prepares recognition and makes a press on the mic button start listening. The touch listener
     * consumes every event, and ACTION_DOWN falls through to the default break.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void enableVoiceButton() {
        initializeVoiceRecognition();
        ICAnimation imageView = findViewById(R.id.btnVoiceSearch);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View termView, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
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
        // Localized listening prompt for the overlay.
        t.setText(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.LISTENING_YOU));

    }

    private void executeChatBoat() {
        // Fallback reply from the chat responder. Focus is cleared unless the reply is an AI task
        // or unhandled. The switch uses ordinal numbers, so the branches depend on the declaration
        // order of ResponseType: 1 shows the text, 3 shows it and keeps listening, and 2 or 4
        // queue a did-not-understand message with the raw text.
        List<Token> mTokens = App.actionManager.wordIndex.parse(rawString);
        ChatResponse response = chatBoat.respond(rawString, mTokens, rawString);
        if (!response.type.equals(ResponseType.AI_TASK) && !response.type.equals(ResponseType.NOT_HANDLED))
            clearFocusedItems(true);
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

    private void executeFreshCommand(String rawCommand) {
        // Starts a new command with no carried context. It resets the conversation manager, the
        // chat listener, the previous request and the form and list flags, clears fully, then
        // submits the raw command through UiMessenger.executeRaw. A null command only performs the
        // reset.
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
        // Posts EXECUTE_SKILLS instead of running the skill directly, so the next queued command
        // starts on a later poll after the current response has finished. The speak flag travels
        // with the message.
        Bundle bundle = new Bundle();
        bundle.putBoolean("Flag_shouldSpeak", Flag_shouldSpeak);
        UiMessenger.enqueueMessage("EXECUTE_SKILLS", bundle);
    }

    private void executeSkills() {
        // Takes the head of the queue as the current command and removes it; remove drops the
        // first equal entry, which is the head. The command is then expanded or executed, and a
        // trailing " _ic_escape" marks a command that must not be split into sub-skills.
        if (skills != null && skills.size() > 0) {
            rawString = skills.get(0);
            UiMessenger.queueSpeech(rawString);
            skills.remove(rawString);
            getSkillsRelatedToSkill(rawString, rawString.endsWith(" _ic_escape"));
        }
    }

    private void fillContacts() {
        // Rescans the store for contacts when permission exists and the parser reported no extra
        // items.
        if (hasContactsPermission && !GsonParser.hasExtraItems) {
            App.getStore().rescanStore();
        }
    }

    private boolean fixUpgradeIssue() {
        // Startup repair. Debuggable builds turn a stored stack trace into a to-do note, and the
        // crash handler is installed without error logging. Data stored under a version number
        // below 47 is migrated once by re-keying app entries; the version is saved even when the
        // file is empty. Every path returns false.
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
        if (prefs.getInt("currentAppVersion", 0) < 47) {
            FileCache fileCache = new FileCache("ic_data.txt", App.appContext);
            String response = fileCache.readFile();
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
                    // Apps are re-keyed by package: an app item with package a.b is stored as
                    // "application,a.b", and other items keep their keys.
                    if (1 == storeItem.storeItemType) {
                        storeItem.referencedStoreKey = "application" + "," + storeItem.packageName;
                        key = storeItem.referencedStoreKey;
                    }
                    newStore.put(key, storeItem);
                }

                fileCache.writeFile(googleJsonParserClient.toJson2(newStore));
                Editor editor = prefs.edit();
                editor.putInt("currentAppVersion", 47);
                editor.apply();
            } catch (Exception e) {
                // A failed migration leaves the stored version unchanged, so it is tried again on
                // the next start.
                App.logDebug("HomeActivity:fixUpgradeIssue:" + e.getMessage());
            }
        }
        return false;


    }


    private void getSkillsRelatedToSkill(String skill, boolean doNotFragmentCommand) {

        // Expands or executes one queued command. Without the escape flag or parameters, a result
        // code of 4 with matches inserts those matches at the front of the queue in order and
        // posts the next skill. For example, a queue of [X] with matches [A, B] becomes [A, B, X].
        SkillFormBuilder skillFormBuilder = new SkillFormBuilder();
        if (!doNotFragmentCommand && !skillFormBuilder.containsParameter(skill)) {
            SkillResult restulttemp = SkillManager.getInstance().matchQuery(VoiceCommandTextHelper.normalizeHindi(skill));
            if (restulttemp.resultCode == 4) {
                List<String> strings = restulttemp.matches;
                if (strings.size() > 0) {
                    List<String> result = new ArrayList<>();
                    for (String key : strings)
                        result.add(key);
                    if (result.size() > 0) {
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
        // Parameterized text and app:, open and shortcut: commands go to the form builder, which
        // runs them.
        if (skillFormBuilder.containsParameter(skill) ||
                skill.startsWith("app:") ||
                skill.startsWith("open") ||
                skill.startsWith("shortcut:")) {
            skillFormBuilder.startParameterizedCommand(skill);
        } else {
            // Other commands drop the escape marker and are checked against the built-in command
            // phrases. They then get an alias from the lowercase form to the original text and
            // pass through the same normalizations as in onRawString before UiMessenger.execute.
            skill = skill.replace(" _ic_escape", "");
            if (isCommandMethods(skill))
                return;
            String realCommand = skill;
            String consistentQuery = skill.toLowerCase();
            SkillAliases.putAlias(consistentQuery, realCommand);
            consistentQuery = VoiceCommandTextHelper.normalizeHindi(consistentQuery);
            consistentQuery = VoiceCommandTextHelper.normalizeGreetings(consistentQuery);
            consistentQuery = VoiceCommandTextHelper.rewriteWhatsappCommand(consistentQuery);
            List<Token> queryInWorlds = App.actionManager.wordIndex.parse(consistentQuery);
            String finalCommand = VoiceCommandTextHelper.normalizeCommand(consistentQuery, queryInWorlds, null);
            UiMessenger.execute(finalCommand);
        }

    }

    private void handleAIResponse(Response response) {

        // Acts on a conversation-manager response on the UI thread. An auto-execute response is
        // carried out (intent, device action, permission notice, follow-up command or message),
        // recorded, and followed by the next queued skill. Other responses ask for a value, offer
        // choices, report a cancellation or an error, or show a message.
        if (response.autoExecute) {
            // After more than 100 uses without a rating, the rating prompt replaces this response.
            // Yes opens the store page and ends there. No marks the rating as given and calls
            // handleAIResponse again with the same response, which then runs normally. The use
            // counter grows only when no prompt is shown.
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
                    return;
                } catch (Exception ex) {

                }
            } else {
                UserPreferenceManager.getInstance().getPreference().numberOfTimesAppUsed++;
                UserPreferenceManager.getInstance().saveThrottled();
            }
            if (response.intent != null) {
                // START_ACTIVITY_FOR_RESULT uses the response priority as the request code.
                // Otherwise the message is shown first; in a spoken session the intent waits 2 s
                // so the reply can start, and speaking is then turned off.
                if (AssistantActionType.START_ACTIVITY_FOR_RESULT.equals(response.followUp)) {
                    try {
                        startActivityForResult(response.intent, response.priority);
                    } catch (Exception ex) {
                        showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SystemError), false);
                    }
                } else {
                    showMessage(response.message, Flag_shouldSpeak);
                    if (response.followUp != null && response.followUp.equals(AssistantActionType.TURN_SPEAKER_ON)) {
                        DeviceManager.enabled = true;
                    }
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
                if (previousActionRequest != null)
                    permissionRequest = previousActionRequest.text;
            } else if (response.command != null) {
                UiMessenger.executeRaw(response.command);
                // Marking NO_ACTION stops the next queued skill from being posted at the end,
                // because the command itself continues the flow.
                response.followUp = AssistantActionType.NO_ACTION;
            } else {
                showMessage(response.message, Flag_shouldSpeak);
                permissionRequest = "";
            }
            App.enqueueQuery(response.message, true, response.subtitle);
            // For an opened app, the package is the subtitle after its first space, so "open
            // com.example.app" gives com.example.app. The command is recorded, and the recent bar
            // rebuilt, only when the package is not already on the home grid.
            if (AssistantActionType.OPEN_APP.equals(response.followUp)) {
                String pkg = response.subtitle;
                if (pkg.indexOf(" ") > -1) {
                    pkg = pkg.substring(pkg.indexOf(" ") + 1);
                }
                if (!alreadyShownUserApps.contains(pkg)) {
                    UserPreferenceManager.getInstanceWithLabels().recordCommand(response);
                    updateRecentAppList();
                }
            } else {
                UserPreferenceManager.getInstanceWithLabels().recordCommand(response);
            }
            // While a permission request is pending, the clear keeps the conversation so the
            // request can be replayed.
            clearFocusedItems(TextUtils.isEmpty(permissionRequest));
            setShouldSpeak(false);
            // The next skill is posted only when no question is waiting and the response did not
            // already hand off to a command.
            if (pendingConfirmation == null && !AssistantActionType.NO_ACTION.equals(response.followUp))
                executeNextSkill();
        } else {
            // Value confirmation. Yes clears the label, marks the parameter as needing the
            // network, and runs the former label as a command. No shows the parameter form with
            // the payload as its topic.
            if (response.followUp != null && AssistantActionType.REQUIRE_VALUE_CONFIRMATION.equals(response.followUp)) {
                SkillTrigger interaction = new SkillTrigger(Flag_shouldSpeak) {
                    @Override
                    public void onHomePressed() {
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
                if (Flag_shouldSpeak)
                    confirmBuilderNoUi(response.message, null, null, interaction, "", true);
                else
                    confirmBuilderScreen("", response.message, LauncherUtils.getStringWithLanguage(R.string.yes), LauncherUtils.getStringWithLanguage(R.string.no), interaction);
            } else if (response.pendingParam != null) {
                previousRequiredParamName = response.pendingParam.name;
                // Candidate items turn the parameter request into a choice list instead of a form.
                if (response.storeItems != null && response.storeItems.size() > 0) {
                    handleMultipleMatch(response);
                    showingRequiredParams = true;
                    idealTime = SystemClock.elapsedRealtime();
                    return;
                }
                String paramNameCommand = response.pendingParam.label;

                // A parameter that looks like a site or a known app name is opened directly. The
                // label gets ".com" when it has no dot, so a known app name x becomes "open
                // x.com", while "site.org" stays "open site.org".
                if (!TextUtils.isEmpty(paramNameCommand)
                        && (paramNameCommand.endsWith(".com") ||
                        paramNameCommand.endsWith(".org") ||
                        QueryParser.knownAppNames.indexOf(paramNameCommand) != -1)) {
                    skills.add("open " + response.pendingParam.label + (response.pendingParam.label.indexOf(".") == -1 ? ".com" : ""));
                    executeNextSkill();
                    clearFocusedItems(true);
                    return;
                }

                // Otherwise a form asks for the value, and the idle timer starts from now.
                showRequiredParams(response.displayTitle, response.pendingParam);
                showingRequiredParams = true;
                idealTime = SystemClock.elapsedRealtime();
            } else if (response.isCancelled) {
                String message = response.message;
                showMessage(message, Flag_shouldSpeak);
                clearFocusedItems(true);
            } else if (response.isError) {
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
                        // Yes checks the stored answer text for a yes word and, if found, runs a
                        // web search for the command. No says it is no problem and clears.
                        final SkillTrigger interaction = new SkillTrigger(Flag_shouldSpeak) {
                            @Override
                            public void onHomePressed() {
                                super.onHomePressed();
                                pendingConfirmation = null;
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

                        // Before a search is offered, the first contact-type token of three or
                        // more letters is tried as a contact. When it matches a word of the
                        // contact's names, or the whole text equals the display name, the command
                        // becomes a call or a message.
                        String spokenText = rawString == null ? "" : rawString;
                        List<Token> query = App.actionManager.wordIndex.parse(spokenText);
                        List<Token> tokens = App.actionManager.wordIndex.filterByType(query, (short) 7);
                        if (tokens.size() > 0 && tokens.get(0).word.length() >= 3) {
                            StoreItem specifiedContact = App.actionManager.searchFirst(tokens.get(0).word, (short) 2);
                            if (specifiedContact != null) {
                                String[] displayName = specifiedContact.displayName.split(" ");
                                String[] extraNames = specifiedContact.extraNames != null ? specifiedContact.extraNames.split(" ") : new String[0];
                                if (new VoiceCommandTextHelper<String>().containsAny(displayName, new String[]{tokens.get(0).word}) ||
                                        new VoiceCommandTextHelper<String>().containsAny(extraNames, new String[]{tokens.get(0).word}) ||
                                        spokenText.equals(specifiedContact.displayName)) {
                                    pendingConfirmation = null;
                                    String command = spokenText;
                                    // Text more than five characters longer than the name becomes
                                    // a message: "mom" alone gives "call mom", while "mom i am
                                    // late" (13 > 8) gives "text mom mom i am late".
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

                        // Search commands re-enter the pipeline. Otherwise a spoken session asks
                        // by voice when there is a hint, or reports that it did not understand,
                        // and a silent session shows a dialog with a Search button.
                        if (response.command.startsWith("search")) {
                            clearFocusedItems(true);
                            onRawStringPipeLineFirst(response.command);
                        } else if (Flag_shouldSpeak) {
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
                        onRawString(new Utterance(response.command));
                    }
                }
            } else if (!TextUtils.isEmpty(response.message)) {
                // A plain message is shown, the next skill is posted, and the conversation is
                // cleared.
                showMessage(response.message, Flag_shouldSpeak);
                executeNextSkill();
                clearFocusedItems(true);
            }
        }
    }

    private Runnable getMessageProcessor() {
        // The loop keeps running while the handler exists; destroyMessageHandler stops it by
        // removing the posted runnable.
        return new Runnable() {
            @Override
            public void run() {
                checkAndExecuteMessages();
                mHandler.postDelayed(mMessageSender, 500);
            }
        };
    }

    private StringBuilder getChoosiResponse(Response response, StringBuilder sb) {
        // Builds the spoken choice prompt. The array has at least three slots, so the third
        // placeholder exists even with fewer items. Exactly three items use the three-choice text,
        // and any other count names only the first two. Without a previous request the builder is
        // returned unchanged. A previous request implies a conversation manager exists, because
        // executeString sets both.
        List<StoreItem> items = response.storeItems;
        String[] result = new String[items.size() > 3 ? items.size() : 3];
        int i = 0;

        for (StoreItem item : items) {
            // Names are transliterated when Hindi normalization is on.
            result[i++] = App.useHindiNormalization ? Transliterator.transliterate(item.name) : item.name;
        }

        if (previousActionRequest != null) {
            if (response.storeItems.size() == 3)
                sb = new StringBuilder(MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WhichOneToChoose3), result[0], result[1], result[2], requestInterceptor.getLastMessage()));
            else {
                sb = new StringBuilder(MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WhichOneToChoose2), result[0], result[1], requestInterceptor.getLastMessage()));
            }

        }
        return sb;
    }

    private void handleMultipleMatch(Response<?> response) {
        // Handles several candidates. When the response suggests a best guess, the field shows its
        // key and the user is asked whether to choose it: yes runs the field text, and no shows
        // all the candidates. Otherwise the full list appears directly, with a spoken choice
        // prompt when there are three or fewer items.
        String message = "";

        showingMultipleMatch = false;
        StringBuilder sb1 = new StringBuilder(response.message);

        if (response.suggestion != null && response.suggestion.state != null && response.suggestion.state.equals(SuggestionMode.ChoosingFromMultiple)) {
            showingRequiredParams = true;
            // showingRequiredParams is already true at this point, so the text watcher ignores
            // this change made by the code.
            this.search.setText(response.pendingParam.label);

            final String text = sb1.toString();

            SkillTrigger pendingConfirmation = new SkillTrigger(Flag_shouldSpeak) {
                @Override
                public void onHomePressed() {
                    super.onHomePressed();

                    // Clears the stored question before running the key now in the field.
                    sendPendingConfirmation(null);

                    onRawString(new Utterance(search.getText().toString()));
                }

                @Override
                public void onRecentAppsPressed() {
                    super.onRecentAppsPressed();
                    HomeActivity.this.pendingConfirmation = null;

                    // Declining turns the suggestion into the spoken list of options.
                    StringBuilder resp = getChoosiResponse(response, new StringBuilder(text));

                    App.enqueueQuery(text, true, "");

                    if (Flag_shouldSpeak) {
                        speak(resp.toString(), "START_LISTENING");
                        findViewById(R.id.aiInteractions).setVisibility(View.GONE);
                        showHideSearchGroups(true, false);
                    }

                    ListView listView = (ListView) (responseLayout.findViewById(R.id.optionGrid));
                    SearchItemAdapter adapter = new SearchItemAdapter(HomeActivity.this, new ArrayList<>(response.storeItems));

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

            // The guessed name is the item whose key equals the suggested label; it stays empty
            // when no item matches.
            for (StoreItem storeItem : response.storeItems) {
                if (storeItem.referencedStoreKey.equals(response.pendingParam.label)) {
                    name = storeItem.name;
                    break;
                }
            }

            if (App.setupDone) {
                name = Transliterator.transliterate(name);
            }

            String verb = "";
            String action = "";

            // The verb in the prompt follows the previous request: call for call, message for
            // message or send, and choose otherwise.
            if (previousActionRequest != null) {
                action = PatternRegistry.findFirstMatch(new String[]{"call", "message", "send"}, previousActionRequest.text);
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
            // True only when the setting exists and its value is true; the guess is then accepted
            // without asking.
            if (choose != null && (choose == null || choose.value)) {
                shouldChoose = true;
            }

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

        // Three or fewer items get the choice prompt; longer lists keep the response message.
        if (response.storeItems.size() <= 3) {
            sb1 = getChoosiResponse(response, sb1);
        }

        if (Flag_shouldSpeak) {
            speak(sb1.toString(), "START_LISTENING");
            App.enqueueQuery(sb1.toString(), true, "");
        }

        ListView listView = (ListView) (responseLayout.findViewById(R.id.optionGrid));
        // The adapter gets its own copy: typed search results refill it in place, and the
        // matches must stay as they are for the pick that follows.
        SearchItemAdapter adapter = new SearchItemAdapter(HomeActivity.this, new ArrayList<>(response.storeItems));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Utterance ace = new Utterance();
                ace.value = view.getContentDescription().toString();

                onRawString(ace);
            }
        });

        listView.setAdapter(adapter);

        // The panel appears only when there is at least one item.
        showResponseLayout(response.storeItems.size() > 0);

        View multiResults = findViewById(R.id.dynamicPopupLayout);
        LauncherUtils.setViewMargins(multiResults, 0, 0, 0, AssistantConfig.minWidth);

        showingMultipleMatch = true;
    }

    private void handleNewIntent(Intent newIntent) {
        // Handles the launch intent and later intents by action. The message handler is checked
        // first, so the messages queued by the actions below get processed.
        checkAndInitMessageHandler();

        if (newIntent != null) {
            String intent = newIntent.getAction();

            if (intent != null) {
                switch (intent) {
                    // Assistant triggers bring up the listening overlay with a greeting that
                    // includes the user's name, switch the bars to dark icons and start listening.
                    case Intent.ACTION_ASSIST:
                    case "ic.intent.action.start_listening":
                    case Intent.ACTION_MEDIA_BUTTON:
                        findViewById(R.id.auraListeningContainer).bringToFront();
                        TextView fullScreenText = (TextView) findViewById(R.id.fullScreenText);

                        String prompt = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.HOW_CAN_I_HELP);
                        prompt = MessageFormat.format(prompt, UserPreferenceManager.getInstance().getPreference().name);

                        fullScreenText.setText(prompt);
                        fullScreenText.setVisibility(View.VISIBLE);
                        getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
                        this.setDarkColor();
                        startVoiceRecognitionActivity(true);

                        break;

                    case "ic.open_quick_launch":
                        showKeyBoard();
                        break;

                    case Intent.ACTION_MAIN:
                        // Self-launches are ignored, and debuggable builds stop here on newer
                        // SDKs. A launcher-category intent reruns the first-event setup, shows
                        // search and starts listening 200 ms later. Only the first category is
                        // checked.
                        if (newIntent.getBooleanExtra("launched_it_self", false)) return;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                                break;
                            }
                        }

                        if (newIntent.getCategories() == null) {
                            return;
                        }

                        Set<String> flags = newIntent.getCategories();
                        if (flags.size() > 0 && Intent.CATEGORY_LAUNCHER.equals(flags.iterator().next())) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    applicationFirstEvent();

                                    showHideSearchGroups(true, false);

                                    startVoiceRecognitionActivity(true);
                                }
                            };

                            runHandler(runnable, 200);
                        }

                        break;

                    case Intent.ACTION_SEND:
                        // Shared text is shown as scan results. The subject is kept under "title"
                        // so a later create-skill action can name the skill.
                        if (newIntent.getType().startsWith("text/")) {
                            String txtReceived = newIntent.getStringExtra(Intent.EXTRA_TEXT);
                            String subject = newIntent.getStringExtra(Intent.EXTRA_SUBJECT);

                            com.solrivan.interactivelauncher.ai.chat.CommandCache.remember("title", subject);

                            if (txtReceived != null) {
                                showScannerResult(txtReceived);
                            }
                        }
                        break;

                    case "ic.intent.action.open_app":
                        final Bundle bundle = newIntent.getExtras();

                        if (bundle != null) {
                            // The named app opens 100 ms later through executeString.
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
                        // Shows the stop-reminder button together with the last query.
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
                        // A callback id makes the message speak under that id; otherwise a
                        // non-empty message is spoken plainly.
                        Bundle messageToPlay = newIntent.getExtras();
                        if (messageToPlay != null) {
                            String msg = messageToPlay.getString("message");
                            String callbackId = messageToPlay.getString("callbackId");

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
        // Acts on a quick chat reply and returns true when the reply consumed the request. Types
        // not listed return false, so the conversation manager runs.
        switch (quickResponse.type) {
            case I_AM_BUSY:
                // A busy reply with a duration silences the phone and sets a reminder to undo it:
                // "next 2 hours" becomes "set reminder 2 hours for ", then the action prefix, then
                // "turn phone normal".
                if (!TextUtils.isEmpty(quickResponse.payload)) {
                    clearFocusedItems(true);

                    UiMessenger.execute("snooze the phone");
                    quickResponse.payload = quickResponse.payload.replace("next ", "");

                    UiMessenger.execute("set reminder " + quickResponse.payload + " for " + AssistantConfig.actionPrefix + "turn phone normal");
                }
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
                // An AI task re-enters executeString with the reply text.
                executeString(new Utterance(quickResponse.text));
                return true;
            }
        }

        return false;
    }

    private void handleResponseCode(Response response) {
        // Carries out the device action named by the response follow-up. Each payload is cast to
        // the type its action expects.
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

            // Turning the torch on sets the flag and falls through to the shared setTorch call.
            case TURN_ON_FLASHLIGHT:
                bTorch = true;
            case TURN_OFF_FLASHLIGHT:
                DeviceManager.setTorch(bTorch, HomeActivity.this);
                break;

            case SEND_MESSAGE: {
                // Each recipient is a TaggedPair whose key is the name and whose value is a TaggedPair
                // holding the address. The prompt names only the first recipient, while
                // sendMessage receives the whole list.
                final List recipients = (List) response.payload;

                String message = MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.MessageFor),
                        ((TaggedPair) ((TaggedPair) recipients.get(0)).value).value,
                        App.setupDone ? Transliterator.transliterate((String) ((TaggedPair) recipients.get(0)).key) : (String) ((TaggedPair) recipients.get(0)).key);

                SkillTrigger pendingConfirmation = new SkillTrigger(Flag_shouldSpeak) {
                    @Override
                    public void onHomePressed() {
                        super.onHomePressed();
                        showMessage(MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SendingMesageTo), ((TaggedPair) recipients.get(0)).key), Flag_shouldSpeak);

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

                // Confirmation stays on unless the setting exists and is false. Without
                // confirmation, the send runs at once.
                BoolPreference confirmMsg = AppSettings.findSetting("SHOULD_CONFIRM_BEFORE_SENDING_MESSAGE", AppSettings.smsSettings);
                boolean shouldConfirmSendMessage = true;
                if (confirmMsg != null && !confirmMsg.value) {
                    shouldConfirmSendMessage = false;
                }

                if (!shouldConfirmSendMessage) {
                    pendingConfirmation.onHomePressed();
                    return;
                }

                // Spoken sessions ask by voice, with the send question after the summary; silent
                // sessions show a dialog with Send and Cancel.
                if (Flag_shouldSpeak) {
                    confirmBuilderNoUi(message, null, null, pendingConfirmation, LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SHOUD_SEND_THIS), true);
                } else {
                    confirmBuilderScreen("", message + ". " + LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SHOUD_SEND_THIS), "Send", "Cancel", pendingConfirmation);
                }

                break;
            }

            case DECREASE_VOLUME:
            case INCREASE_VOLUME: {
                // The payload is the step amount, as an Integer.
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

            // The list prompt is spoken under the id START_LISTENING_LIST_ITEM, which makes
            // onUtteranceCompleted reopen the mic in list mode. The message is emptied so
            // handleAIResponse does not show it a second time.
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
                // Song lookup and playback run on a separate thread. Errors are reported and the
                // processing overlay is hidden.
                Thread songThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ParsedIntent parsedIntent = (ParsedIntent) response.payload;
                            MusicPlayer.getInstance().playSong(parsedIntent, MusicPlayer.getInstance().getSearchQuery(parsedIntent));
                        } catch (Exception e) {
                            App.logDebug("HomeActivity: handleAiResponse:Play:" + e.getMessage());
                            App.showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.ISSUE_WHILE_PLAYING_SONG), true);
                            try {
                                showProcessing(false, "");
                            } catch (Exception ex) {
                            }
                        }
                    }
                });

                ThreadUtils.prepareThread(songThread).start();
                break;
            }

            case SCAN_CODE:
            case SCAN_TEXT:
                Intent startScanner = new Intent(HomeActivity.this, ScannerActivity.class);
                // The scanner reports back under request code 1003, which onActivityResult
                // handles.
                startScanner.setAction(response.followUp == AssistantActionType.SCAN_CODE ? "START_SCANNER" : "START_TEXT_SCANNER");
                startActivityForResult(startScanner, 1003);
                break;
        }
    }

    private void handleTextChangeEvent(CharSequence s, Short action) {
        // Posts the search with a zero delay, so it runs after the current event instead of inside
        // it.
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
        // Hides the system input method for the window of the given view.
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mgr != null) {
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void hideSearchView() {
        // Closes the in-app browser. History is cleared, the page is blanked (clearView before SDK
        // 18, an empty URL after), and the browser bar is hidden.
        WebView searchView = (WebView) findViewById(R.id.searchView);

        searchView.clearHistory();

        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT < 18) {
                searchView.clearView();
            } else {
                searchView.loadUrl("");
            }
        }

        findViewById(R.id.searchViewBrowser).setVisibility(View.GONE);
    }

    private void hideSoftKeyboard() {
        // Hides the WebView keyboard and clears its typed text through the page's JavaScript clear
        // function.
        WebView kb = (WebView) findViewById(R.id.webViewKeyboard);

        if (kb != null) {
            kb.setVisibility(View.GONE);
            kb.loadUrl("javascript:clear()");
        }
    }

    private boolean ifLanguageChanged(SharedPreferences prefs) {
        // Clears the store cache and always returns true.
        App.clearStoreCache();
        return true;
    }

    private void initCommonScheduleServices() {
        // Runs the schedule and configuration checks once after 10 s. It then runs the weather,
        // configuration and schedule checks every 30 minutes, starting after 75 s while skills are
        // loading and 45 s otherwise. Both timers run on background threads, and errors in the
        // repeating task are ignored.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ConfigManager.load(App.appContext);
                processScheduledNotifications();
            }
        }, 10000);

        long delay = App.isLoadingSkills ? 75000 : 45000;

        weatherCheckerTimer = new Timer();

        weatherCheckerTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    weatherChecker();

                    ConfigManager.load(App.appContext);

                    processScheduledNotifications();
                } catch (Exception ex) {

                }
            }
        }, delay, 30 * 60 * 1000);
    }






    private void initializeVoiceRecognition() {
        // Creates the recognizer and its listener once. The request prefers offline recognition,
        // uses the stored language or the device language, asks for free-form text and partial
        // results, and sets the silence and minimum lengths to 2000 ms.
        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);

            String Language = prefs.getString("languageCode", LauncherUtils.getLanguage());
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Language);

            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 2000);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 2000);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 2000);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());

            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            speechRecognitionListener = new SpeechRecognitionHandler(mSpeechRecognizer, mSpeechRecognizerIntent, new com.solrivan.interactivelauncher.listener.SpeechCallbackAdapter() {
                private String commandPrefix;

                @Override
                public void onReadyForSpeech() {
                    // Each session starts with no remembered command verb.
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
                    // On an error, any partial text already shown is processed as if it were the
                    // final result, so a timeout after speech still runs the command.
                    listeningForListItem = false;
                    if (!TextUtils.isEmpty(message))
                        HomeActivity.this.showMessage(message, false);
                    showHideGroup(auraListeningContainer, false, 0);
                    HomeActivity.this.findViewById(R.id.fullScreenText).setVisibility(View.GONE);
                    if (auraListening != null) auraListening.pause();
                    if (speechRecognitionDelayTracker != null)
                        speechRecognitionDelayTracker.cancel();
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
                    // If the final result lost the verb seen in the partial results, the verb is
                    // put back: partial "play some jazz" with final "some jazz" gives "play some
                    // jazz".
                    if (!TextUtils.isEmpty(commandPrefix) && !transcript.startsWith(commandPrefix))
                        transcript = commandPrefix + transcript;
                    processSpeech(transcript);
                }

                private void processSpeech(String transcript) {
                    // While a confirmation is pending, short recognitions are read as yes / no
                    if (pendingConfirmation != null && transcript.length() <= 5 && transcript.endsWith("s")) {
                        transcript = "yes";
                    }
                    if (pendingConfirmation != null && transcript.length() <= 2 && (transcript.endsWith("o") || transcript.endsWith("t"))) {
                        transcript = LauncherUtils.getStringWithLanguage(R.string.no);
                    }
                    // Percent signs are spaced out, so "50%" becomes "50 % ".
                    transcript = transcript.replaceAll("%", " % ");
                    setShouldSpeak(true);
                    if ((requestInterceptor != null && requestInterceptor.isAvailable())) {
                        App.enqueueQuery(transcript, false, "");
                    } else App.enqueueQuery(transcript, false, transcript);
                    // A leading "not " marks a note. replace then changes every "not " in the
                    // text, so "not milk not bread" becomes "note milk note bread".
                    if (transcript.startsWith("not ")) {
                        transcript = transcript.replace("not ", "note ");
                    }
                    // In a skill definition spoken as "when i say ... than ...", than is corrected
                    // to then.
                    if (transcript.contains("when i say") && transcript.contains(" than ")) {
                        transcript = transcript.replace(" than ", " then ");
                    }
                    // Before setup is done, the command handler may accept this transcript as
                    // completing it; after that, the flag is refreshed from the stored state.
                    if (!App.setupDone) {
                        App.setupDone = App.actionManager.commandHandler.canHandle(transcript);
                        if (App.setupDone)
                            App.actionManager.commandHandler.handle();
                    } else {
                        App.setupDone = App.isSetupDone();
                    }
                    showInteractions();
                    // In list mode the text becomes a to-do entry, unless it mentions notes or a
                    // list, in which case it goes to the normal pipeline.
                    if (listeningForListItem && !(transcript.contains("notes") || transcript.contains("note") || transcript.contains("list") || transcript.contains("लिस्ट"))) {
                        onRawString(new Utterance("todo " + transcript));
                    }else onRawStringPipeLineFirst(transcript);
                    listeningForListItem = false;
                }

                @Override
                public void onEndOfSpeech() {
                    // Starts an 8 s guard when speech ends. If no result or error cancels it,
                    // recognition is cancelled on the UI thread and timeout and retry messages are
                    // queued.
                    if (speechRecognitionDelayTracker != null)
                        speechRecognitionDelayTracker.cancel();

                    speechRecognitionDelayTracker = new Timer();
                    speechRecognitionDelayTracker.schedule(new TimerTask() {
                        @Override
                        public void run() {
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
                    // purge only removes cancelled tasks from the new timer's queue.
                    speechRecognitionDelayTracker.purge();
                }

                @Override
                public void onPartialResults(ArrayList<String> partial) {
                    // The first verb recognised among play, search, message and call is remembered
                    // for onResults, and the partial text is shown live.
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
        // Runs built-in commands matched by similarity to localized phrases (create skill,
        // launcher skill, more, show skills, delete skill, find more skills, busy reminder, type
        // command) and returns true when one ran. Text equal to the update-contacts phrase is
        // first replaced by the English phrase.
        if (StringSimilarity.equalsIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.update_contacts)))
            text = "update contacts";
        if (StringSimilarity.isSimilarIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.create_skill))) {
            new com.solrivan.interactivelauncher.chatform.SkillFormBuilder().startCreateSkill("", "", false);
            return true;
        } else if (StringSimilarity.isSimilarIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.create_web_launcher_skill)) || StringSimilarity.isSimilarIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.create_app_launcher_skill))) {
            new SkillFormBuilder().startLauncherSkill(text);
            return true;
        } else if (StringSimilarity.isSimilarIgnoreCase(text, LauncherUtils.getStringWithLanguage(R.string.more_plus))) {
            // The more command discards the chat adapter so showInteractions rebuilds it together
            // with the guide.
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
            // Typing a command first ends any open conversation.
            if (requestInterceptor != null && requestInterceptor.isAvailable()) {
                clearFocusedItems(true);
            }
            new SkillFormBuilder().startCommandName();
            return true;
        }
        return false;
    }

    private void loadKeyboard() {
        // Sets up the HTML keyboard once: JavaScript, DOM storage, cache-first loading and the
        // "keyboard" bridge, with a taller view for Hindi. The page is reloaded on every call, and
        // content debugging is on only in debuggable builds.
        WebView webViewKeyboard = (WebView) findViewById(R.id.webViewKeyboard);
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
        // Inflates the quick settings once and keeps them hidden until the tap gesture shows them.
        ViewStub viewStubQuickSetting = (ViewStub) findViewById(R.id.viewStubQuickSettings);
        if (viewStubQuickSetting != null) {
            viewStubQuickSetting.inflate();
        }
        ViewGroup quickSettingsLayout = (ViewGroup) findViewById(R.id.quickSettings);
        if (quickSettingsLayout != null) {
            showHideGroup(quickSettingsLayout, false, R.color.dark_green_grey);
        }}

    private void loadURL(String url) {
        // Loads the URL in the in-app browser and shows the browser together with its bar.
        WebView webviewSearch = (WebView) findViewById(R.id.searchView);
        webviewSearch.loadUrl(url);
        webviewSearch.setVisibility(View.VISIBLE);
        findViewById(R.id.searchViewBrowser).setVisibility(View.VISIBLE);
    }


    private boolean isHindiSelected() {
        // True when the stored language code, or the device language when none is stored, equals
        // AssistantConfig.greeting.
        String Language = prefs.getString("languageCode", LauncherUtils.getLanguage());
        return Language.equals(AssistantConfig.greeting);
    }

    private boolean isConfirmCancel() {
        // While a dynamic form is being filled, a key press asks whether to cancel it and returns
        // true, which stops onKeyDown. Yes drops the form and calls onKeyDown with Back again,
        // which then passes this check; no leaves the form as it is.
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
        // Handles the two database refresh commands and returns true for them. The contact refresh
        // runs only with contact permission, but the command is consumed either way.
        if (!TextUtils.isEmpty(message.text)) {
            if (message.text.equals(LauncherUtils.getStringWithLanguage(R.string.update_contacts))) {
                if (PermissionStatus.Granted.equals(PermissionHelper.checkPermissions(PermissionHelper.contactsPermissions)))
                    App.getStore().refreshContacts();
                return true;
            } else if (message.text.equals("update files")) {
                App.getStore().refreshFiles();
                return true;
            }
        }
        return false;
    }

    private boolean isUserConfirmationString(boolean checkConfirmationPrompt, com.solrivan.interactivelauncher.ai.Utterance message) {
        // Treats the utterance as the answer to a pending question and returns true when it was
        // consumed; with checkConfirmationPrompt true, the question must also be enabled. Yes and
        // no call the callbacks and clear the question. A rejection cancels the question and the
        // conversation and returns false, so the text is processed as a new command; anything else
        // leaves the question waiting.
        if (pendingConfirmation != null && (!checkConfirmationPrompt || pendingConfirmation.isEnabled())) {
            com.solrivan.interactivelauncher.chatform.ResponseType responseType = chatBoat.checkConfirmation(message.text);
            switch (responseType) {
                case CONFIRMATION_YES:
                    if (pendingConfirmation != null) pendingConfirmation.onHomePressed();
                    break;
                case CONFIRMATION_NO:
                    if (pendingConfirmation != null) pendingConfirmation.onRecentAppsPressed();
                    break;
                case CONFIRMATION_REJECTED:
                    if (pendingConfirmation != null)
                        showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.CancellingPrevious), Flag_shouldSpeak);
                    pendingConfirmation = null;
                    if (requestInterceptor != null) requestInterceptor.reset();
                    fromUI = false;
                    return false;
                default:
                    return false;
            }
            pendingConfirmation = null;
            fromUI = false;
            return true;
        } else return false;
    }


    /**
     * On home screen, the on-screen user apps
     */
    private void loadUserApps() {
        // Redraws the home grid from the stored home apps, leaving out entries ending in
        // "__skill", and stores the filtered list back. Nothing is redrawn when the concatenated
        // entries match the last drawn ones, or when apps launch through skills only.
        if (AppSettings.launchApplicationUsingSkillsOnly) return;
        List<String> homeApps = UserPreferenceManager.getInstance().getPreference().homeApps;
        List<String> userApps = new ArrayList<>();
        String temp;
        for (String app : homeApps) {
            if (!app.endsWith("__skill")) userApps.add(app);
        }
        List<String> homeAppWithNoSkillAppIncluded = UserPreferenceManager.getInstance().setHomeApps(userApps);

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < homeAppWithNoSkillAppIncluded.size(); i++) {
            builder.append(homeAppWithNoSkillAppIncluded.get(i));
        }
        temp = builder.toString();
        if (temp.equals(alreadyShownUserApps)) {
            //no need to update again as it has not changed
            return;
        }
        alreadyShownUserApps = temp;

        // pad the front with empty cells so the apps fill complete rows of five
        int addedListSize = 5 - homeAppWithNoSkillAppIncluded.size() % 5;
        if (homeAppWithNoSkillAppIncluded.size() % 5 == 0) addedListSize = 0;
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < addedListSize; i++) items.add("");
        for (int i = 0; i < homeAppWithNoSkillAppIncluded.size(); i++) items.add(homeAppWithNoSkillAppIncluded.get(i));

        GridView mainGridView = (GridView) findViewById(R.id.userApps);

        // The click and long-click listeners are added only once; later redraws replace just the
        // adapter.
        if (mainGridView.getOnItemClickListener() == null)
            mainGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    bounceAnimation(v, 1);
                    startActivity(v, true);
                }
            });

        if (mainGridView.getOnItemLongClickListener() == null)
            mainGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    GestureDetectGridView.longPressActive = true;
                    LauncherUtils.showItemMenu(view, true, HomeActivity.this);
                    return true;
                }
            });

        mainGridView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Views are inflated with the layout for the icon size and label setting, or
                // recycled, and a blank cell is hidden. Other cells show the store item named by
                // the text before the first ";". Apps show their cached icon and contacts a photo
                // or a default image; each cell has a label, or, for a contact without a photo, a
                // name tile.
                View v = convertView;
                if (v == null) {
                    switch (AppSettings.defaultIconSize) {
                        case 40:
                            if (AppSettings.hideAppLabel)
                                v = getLayoutInflater().inflate(R.layout.list_item_user_app_no_label_40, null);
                            else
                                v = getLayoutInflater().inflate(R.layout.list_item_user_app_40, null);
                            break;
                        case 50:
                            if (AppSettings.hideAppLabel)
                                v = getLayoutInflater().inflate(R.layout.list_item_user_app_no_label_50, null);
                            else
                                v = getLayoutInflater().inflate(R.layout.list_item_user_app_50, null);
                            break;
                        case 55:
                            if (AppSettings.hideAppLabel)
                                v = getLayoutInflater().inflate(R.layout.list_item_user_app_no_label_55, null);
                            else v = getLayoutInflater().inflate(R.layout.list_item_user_app_55, null);
                            break;
                        case 60:
                            if (AppSettings.hideAppLabel)
                                v = getLayoutInflater().inflate(R.layout.list_item_user_app_no_label_60, null);
                            else
                                v = getLayoutInflater().inflate(R.layout.list_item_user_app_60, null);
                            break;
                        default:
                            if (AppSettings.hideAppLabel)
                                v = getLayoutInflater().inflate(R.layout.list_item_user_app_no_label, null);
                            else v = getLayoutInflater().inflate(R.layout.list_item_user_app, null);
                            break;
                    }
                }

                if (TextUtils.isEmpty(items.get(position))) {
                    v.setVisibility(View.GONE);
                    return v;
                }

                String finalPackageName = items.get(position).split(";")[0];
                StoreItem cachedItem = App.actionManager.searchFirst(finalPackageName, (short) 0);
                ImageView icon = v.findViewById(R.id.item_app_icon);
                Drawable cachedIcon = LauncherUtils.getCachedIcon(cachedItem != null ? cachedItem.name : "");

                // Contact photos are loaded on first display and kept on the item.
                if (cachedItem != null && cachedItem.storeItemType == 2 && cachedItem.icon == null) {
                    Pair details = StoreManager.loadContactPhoto(cachedItem.id);
                    if (details != null) {
                        cachedItem.icon = (Bitmap) details.second;
                    }
                }

                v.setContentDescription(finalPackageName);

                if (cachedIcon == null) {

                    if (cachedItem != null && cachedItem.storeItemType == 2) {
                        if (cachedItem.icon != null) {
                            // Contact icons are cached by mobile number, so each bitmap is
                            // converted once.
                            cachedIcon = IconCache.getCached(cachedItem.mobileNumber);
                            if (cachedIcon == null) {
                                cachedIcon = LauncherUtils.bitmapIcon(cachedItem.icon);
                                IconCache.putCached(cachedItem.mobileNumber, cachedIcon);
                            }
                        } else {
                            cachedIcon = LauncherUtils.getStyledResourceDrawable(R.drawable.search_user);
                        }
                        icon.setImageDrawable(cachedIcon);
                    }
                } else icon.setImageDrawable(cachedIcon);

                if (AppSettings.hideAppLabel) {
                    if (cachedItem != null && cachedItem.storeItemType == 2) {
                        v.setContentDescription(finalPackageName);
                        if (cachedItem.icon == null) {
                            icon.setVisibility(View.GONE);
                            TextView tl = v.findViewById(R.id.skillLabelText);
                            tl.setVisibility(View.VISIBLE);
                            tl.setTextSize(11);
                            tl.setLineSpacing(0f, 1.1f);
                            // Names are split one word per line and cut to 16 characters.
                            String labelX = cachedItem.displayName.replaceAll(" ", "\n");
                            tl.setText(labelX.length() > 16 ? labelX.substring(0, 16) : labelX);
                            Drawable tempIcon = IconCache.getCached(cachedItem.mobileNumber);
                            if (tempIcon == null) {
                                tempIcon = LauncherUtils.styleDrawable(tl.getBackground(), true);
                                IconCache.putCached(cachedItem.mobileNumber, tempIcon);
                            }
                            tl.setBackground(tempIcon);
                        }
                    }
                } else {
                    TextView label = v.findViewById(R.id.item_app_label);
                    // The label capitalizes the first letter. An empty name throws inside the try,
                    // and the label stays as inflated.
                    try {
                        if (cachedItem != null) {
                            String str = cachedItem.displayName;
                            label.setText(str.substring(0, 1).toUpperCase() + str.substring(1));
                            label.setEllipsize(TextUtils.TruncateAt.END);
                            label.setMaxLines(1);
                        }
                    } catch (Exception e) {
                    }
                }
                return v;
            }

            @Override
            public final int getCount() {
                return items.size();
            }

            @Override
            public final Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public final long getItemId(int position) {
                return position;
            }

            protected void finalize() throws Throwable {
                super.finalize();
            }
        });
    }

    /**
     * @param conversation - The user input
     *                     Check for pending conversations first
     */
    private void onRawStringPipeLineFirst(String conversation) {

        // Entry point for typed, tapped and spoken text. The web view closes first. During a
        // conversation the text goes straight to onRawString; otherwise listening stops and the
        // built-in command phrases are tried before onRawString.
        if (findViewById(R.id.searchView).getVisibility() == View.VISIBLE) {
            hideSearchView();
        }

        if (previousActionRequest != null) {
            onRawString(new Utterance(conversation));
            return;
        }

        startVoiceRecognitionActivity(false);

        if (isCommandMethods(conversation)) {
            return;
        }
        onRawString(new Utterance(conversation));
    }

    /*
     * run the pending scheduled tasks
     */
    private void processScheduledNotifications() {
        // Runs the tasks scheduled for the current hour on the calling timer thread.
        // CHECK_NOTIFICATION fetches notifications, and any other task runs as a command through
        // UiMessenger.
        List<String> uiWorkers = Scheduler.getPendingTasks(LauncherUtils.currentHour());
        if (uiWorkers == null) return;

        for (String s : uiWorkers) {
            switch (s) {
                case "CHECK_NOTIFICATION":
                    NotificationFetcher fetcher = new NotificationFetcher();
                    fetcher.fetchForCurrentHour();
                    break;
                default:
                    UiMessenger.execute(s);
                    break;
            }
        }

    }

    private void processStoreItem(StoreItem item) {
        // Turns a store item into a command by type: 1 opens an app, 2 calls a contact, 4 to 6
        // open a file and raise its rank, and 8 runs the key as a command. Other types do nothing.
        switch (item.storeItemType) {
            case 1:
                onRawString(new Utterance("open", item.referencedStoreKey));
                break;
            case 2:
                onRawString(new Utterance("call", item.referencedStoreKey));
                break;
            case 4:
            case 5:
            case 6:
                onRawString(new Utterance("fileopen", item.referencedStoreKey));

                App.getStore().boostAndSave((CharSequence) item.referencedStoreKey);
                break;
            case 8:
                onRawString(new Utterance(item.referencedStoreKey));
                break;
            default:
                break;
        }
    }


    /**
     * once a day, reset the addiction wait times
     * and refill emergency tokens
     */
    private void resetDayData() {
        try {
            // Compares the stored day of the month with today's. On a change, the wait times
            // reset, the token count becomes 5, and the new day is stored. Errors are ignored.
            int refreshedDay = prefs.getInt("refreshedDay", 0);
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

            if (refreshedDay != day) {
                UserPreferenceManager.getInstance().resetAddictionWaitTimes();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("refreshedDay", day);
                editor.putInt("emergencyToken", 5);
                editor.apply();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * drop a pending confirmation or question when the user has been idle too long
     */
    private void resetPreviousSession() {
        // Called every 10 s by idealTimeChecker, and does nothing while speaking. After more than
        // 25 s idle, a question asked by voice is answered as no and cleared, and in a spoken
        // session an open form or choice list is closed with a notice. Because checks are 10 s
        // apart, the clear happens between 25 and 35 s after the last activity.
        if (isSpeaking()) return;

        if (isSpeaking() || (speechRecognitionListener != null && speechRecognitionListener.listening)) {
            //while speaking or listening keep the idle timer fresh
            idealTime = SystemClock.elapsedRealtime();
        }

        //clear previous state after 25 seconds
        if (SystemClock.elapsedRealtime() - idealTime > 25000) {
            if (pendingConfirmation != null && !fromUI) {
                pendingConfirmation.onRecentAppsPressed();
                clearFocusedItems(true);
                pendingConfirmation = null;
            }

            if (!fromUI && Flag_shouldSpeak) {
                //notify user that no audio/text input is provided
                if (showingRequiredParams || showingMultipleMatch) {
                    showingRequiredParams = false;
                    showingMultipleMatch = false;
                    showMessage(getString(R.string.no_input_provided), false);
                    clearFocusedItems(true);
                }
            }
            // idealTime is refreshed only after the idle check has run, so idle time is measured
            // from the last activity.
            idealTime = SystemClock.elapsedRealtime();
        }
    }

    private void runTestCommand() {
        LocalizedStrings.saveLocalizedStrings("[\"HOW_CAN_I_HELP___\u0a24\u0a41\u0a38\u0a40 \u0a15\u0a3f\u0a26 \u0a39\u0a4b\"]");
    }

    private void searchText(CharSequence cs, Short storeType) {
        // Fills the result panel for typed text. With a tab chosen, or features locked, it
        // searches the store; otherwise it lists matching skills, and the most-used placeholder
        // lists all of them. When the store finds nothing, search and install entries for the text
        // come first, followed by the last suggestions.
        List<StoreItem> results = new ArrayList<>();

        if (!TextUtils.isEmpty(cs) || storeType != null) {


            String searchText = cs.toString();

            if (App.isFeatureLocked(false) || !TextUtils.isEmpty(lastViewDescription)) {
                results.addAll(App.actionManager.search(searchText, (short) (0)));
            } else {
                if (searchText.equals(Utterance.mostUsedAction)) {
                    searchText = "";
                }
                results.addAll(SkillManager.getInstance().searchStoreItems(searchText));
                displayResult(results, cs);
                return;
            }
        }

        if (responseLayout == null)
            return;

        if (results.size() == 0) {

            StoreItem searchWeb = new StoreItem();
            searchWeb.storeItemType = 7;
            searchWeb.referencedStoreKey = "search " + cs;
            searchWeb.displayName = "search";
            results.add(searchWeb);

            StoreItem inApps = new StoreItem();
            inApps.storeItemType = 7;
            inApps.referencedStoreKey = "install " + cs;
            inApps.displayName = "install";
            results.add(inApps);

            int difference = cs.length() - previousSearch.length();

            if (previousSearchResult != null) {
                results.addAll(previousSearchResult);
            }

            // Queries longer than five characters are recorded when their length changed by three
            // or more since the last recording. After "weather" (7) is recorded, "weather to" (10)
            // is recorded and "weather tod" is not.
            if (cs.length() > 5 && Math.abs(difference) >= 3) {
                previousSearch = "" + cs;
                QueryRecorder.record("" + cs);
            }
        }
        displayResult(results, cs);
    }

    private void sendPendingConfirmation(SkillTrigger confirmation) {
        pendingConfirmation = confirmation;
    }


    private void setLightColor() {
        // Switches the bars back to light icons, acting only when dark icons are set. The nested
        // setDarkColor call returns at once because isDarkSet is still true, and the XOR clears
        // the two light-bar flags that setDarkColor turned on.
        try {
            if (isDarkSet) {
                setDarkColor();
                isDarkSet = false;
                Window window = getWindow();
                int flags = window.getDecorView().getSystemUiVisibility();
                flags ^= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                flags ^= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(flags);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * check required permissions for app to work properly
     */
    private void setPermissionsOnAppStart() {
        // Records granted contact and storage permissions; this method only sets the flags to
        // true, and a storage grant also marks the app ready.
        if (PermissionHelper.checkPermissions(PermissionHelper.contactsPermissions) == PermissionStatus.Granted) {
            hasContactsPermission = true;
        }

        if (PermissionHelper.checkPermissions(PermissionHelper.storagePermissions) == PermissionStatus.Granted) {
            hasStoragePermission = true;
            App.isReady = true;
        }

    }

    private void setSelectedStoreType(LinearLayout v) {
        // Selects the store type for the chosen tab. Contacts without permission triggers a
        // request. Files without permission requests storage and starts over if it is granted at
        // once; with permission but an unloaded store, loading starts and the type is left
        // unchanged. Apps map to type 1, Contacts to 2 and Files to 6.
        switch (v.getContentDescription().toString()) {
            case "Contacts":
                if (!hasContactsPermission)
                    PermissionHelper.requestPermissionsWithActivity(PermissionHelper.contactsPermissions, HomeActivity.this, 100, HomeActivity.this);
                break;
            case "Files":
                if (!hasStoragePermission) {

                    PermissionStatus status = PermissionHelper.requestPermissionsWithActivity(PermissionHelper.storagePermissions, HomeActivity.this, 104, HomeActivity.this);


                    if (PermissionStatus.Granted.equals(status)) {
                        hasStoragePermission = true;
                        setSelectedStoreType(v);
                        return;
                    }
                } else if (!App.isStoreCleared() && !App.getStore().itemsLoaded) {
                    App.getStore().loadAsync();
                    UiMessenger.queueSpeech(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.LoadingFile));
                    return;
                }
                break;
        }

        List<Short> label = new ArrayList<>();
        switch (v.getContentDescription().toString()) {
            case "Apps":
                label.add((short) 1);
                break;
            case "Contacts":
                label.add((short) 2);
                break;
            case "Files":
                label.add((short) 6);
                break;
        }
        App.actionManager.setTypes(label);
    }


    /**
     * make AI speak voice reply
     *
     * @param b - whether replies should be spoken
     */
    private void setShouldSpeak(boolean b) {
        Flag_shouldSpeak = b;
    }


    private void showAddictedLayout(int waitTime, final int stringRef) {
        // Shows the waiting screen and a countdown that ticks once per second while
        // addictedAppName is set. The text first shows the full wait, and the first tick shows the
        // same number again before decrementing, so a wait of 6 reads 6, 6, 5, 4 and so on.
        addictedWaitTimer = waitTime;

        LinearLayout l = (LinearLayout) findViewById(R.id.launchAddictedAppContainer);
        getWindow().setStatusBarColor(getColor(R.color.dark_green_grey));
        getWindow().setNavigationBarColor(getColor(R.color.dark_green_grey));

        ((ICAnimation) findViewById(R.id.loading)).resume();

        l.setVisibility(View.VISIBLE);
        l.bringToFront();
        TextView colorTextView = findViewById(R.id.waitTimeText);
        colorTextView.setText(MessageFormat.format(getString(R.string.waiting_message), addictedWaitTimer));

        runHandler(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(addictedAppName)) {
                    ((TextView) findViewById(R.id.waitTimeText)).setText(MessageFormat.format(getString(stringRef), addictedWaitTimer--));
                    runHandler(this, 1000);
                }
            }
        }, 1000);

    }

    /**
     * show full installed apps list
     */
    private void showAppDrawer(final Fragment view) {
        // Opens the full app list under request code 200; its result reaches handleNewIntent
        // through onActivityResult. It does nothing when apps launch through skills only.
        if (AppSettings.launchApplicationUsingSkillsOnly) return;
        App.actionManager.resetTypes();
        startActivityForResult(new Intent(App.appContext, AppDrawerActivity.class), 200);
    }

    /**
     * @param show -              whether to hide or show
     * @param wipeAllInteractions - whether to show the interactions list
     *                            show search group and background
     */
    private void showHideSearchGroups(boolean show, boolean wipeAllInteractions) {
        // Shows or hides the search area with matching bar colors. Showing picks dark or light
        // backgrounds from the dark setting and the night check, and either shows the chat list
        // (wipeAllInteractions) or hides it. Hiding makes the bars nearly transparent, hides the
        // chat and suggestions, and cancels any pending app wait.
        final View v = findViewById(R.id.wrapperLayoutSearch);

        if (show && AppSettings.hideBottomPanels) {
            findViewById(R.id.bottomSearchPanel).setVisibility(View.VISIBLE);
        }

        Window window = getWindow();
        v.setVisibility(show ? View.VISIBLE : View.GONE);

        if (show) {


            LinearLayout editLinearLayout = (LinearLayout) findViewById(R.id.dynamicPopupLayout);
            changeBottomSearchColor(tempMore);

            window.setNavigationBarColor(tempMore);

            // The popup slides in only when it was not already visible.
            if (!wipeAllInteractions && !(editLinearLayout.getVisibility() == View.VISIBLE)) {
                LauncherUtils.animateView(editLinearLayout, -500, 1, 100, 100);
            }


            boolean canBeNight = Greetings.isNight();
            if (AppSettings.enableDarkColor || canBeNight) {
                v.setBackgroundColor(temp);
                window.setStatusBarColor(temp);
                setLightColor();

            } else {

                window.setStatusBarColor(white_color);
                setDarkColor();
                v.setBackgroundColor(white_color);
            }


            LauncherUtils.setViewMargins(editLinearLayout, 0, 0, 0, AssistantConfig.minHeight);

            if (wipeAllInteractions) {
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.aiInteractions);
                boolean shouldAnimate = recyclerView.getVisibility() != View.VISIBLE;
                if (shouldAnimate) {
                    LauncherUtils.animateView(recyclerView, -500, 0.8f, 140, 140);
                }
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setBackgroundColor(AppSettings.enableDarkColor || canBeNight ? temp : white_color);
                recyclerView.bringToFront();
            } else
                findViewById(R.id.aiInteractions).setVisibility(View.GONE);

            // The result list fades in each time search opens.
            LauncherUtils.fadeInView(findViewById(R.id.optionGrid), 400, 0.6f);

        } else {

            int wipeColor = Color.parseColor("#02000000");
            changeBottomSearchColor(wipeColor);
            int uiOption = getWindow().getDecorView().getSystemUiVisibility();
            uiOption |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            getWindow().getDecorView().setSystemUiVisibility(uiOption);

            findViewById(R.id.aiInteractions).setVisibility(View.GONE);


            if (AppSettings.hideBottomPanels) {
                getWindow().setNavigationBarColor(wipeColor);
            } else
                window.setNavigationBarColor(wipeColor);

            if (AppSettings.hideBottomPanels) {
                findViewById(R.id.bottomSearchPanel).setVisibility(View.GONE);
            }

            window.setStatusBarColor(getColor(R.color.transparent));
            if (AppSettings.enableDarkColor) {
                setDarkColor();
            } else {
                setLightColor();
            }

            // Leaving the search area cancels a pending delayed launch or delay removal: the name
            // is cleared and the runnable removed.
            findViewById(R.id.launchAddictedAppContainer).setVisibility(View.GONE);
            addictedAppName = "";
            if (addictedAppRunnable != null) {
                removeHandler(addictedAppRunnable);
                addictedAppRunnable = null;
            }

            //hide suggestion words in dynamic layout
            if (findViewById(R.id.layout_suggestions) != null) {
                findViewById(R.id.layout_suggestions).setVisibility(View.GONE);
            }

            findViewById(R.id.quickSearch).setVisibility(View.VISIBLE);
        }
    }



    private void showInteractions() {
        // Shows the chat list, unless a choice list is on screen, which is kept instead. An empty
        // chat first gets a greeting with the user's name. The adapter is built once, and its
        // commands map view types: 0 mutes replies, 1 listens, 2 runs a fresh command, 3 opens
        // settings, 4 opens a skill menu, 5 runs a suggestion, 400 scrolls, and 500 shows the
        // input method.
        try {
            if (showingMultipleMatch) {
                return;
            }
            findViewById(R.id.layout_suggestions).setVisibility(View.VISIBLE);
            findViewById(R.id.quickSearch).setVisibility(View.GONE);
            App.hasStarted = true;
            showHideSearchGroups(true, true);
            boolean itemAvailable = App.actionManager.ranking.getMessageCount() != 0;
            if (!itemAvailable) {
                ChatMessage welcomeItem = new ChatMessage(Greetings.getGreeting() + "\n" + UserPreferenceManager.getInstance().getPreference().name);
                welcomeItem.fromUser = true;
                welcomeItem.viewType = -2;
                App.actionManager.ranking.addMessage(welcomeItem);
                App.actionManager.ranking.notifyChanged();
            }

            if (searchItemsAdapter == null) {
                searchItemsAdapter = new ChatboardAdapter(App.actionManager.ranking) {
                    @Override
                    public void onCommand(int viewType, String value) {
                        super.onCommand(viewType, value);
                        if (viewType == 0) {
                            setShouldSpeak(false);
                        } else if (viewType == 1) {
                            hideKeyboard(getWindow().getDecorView());
                            startVoiceRecognitionActivity(true);
                        } else if (viewType == 2) {
                            executeFreshCommand(value);
                        } else if (viewType == 3) {
                            Intent i = new Intent(HomeActivity.this, SettingActivity.class);
                            executeIntent(i);
                        } else if (viewType == 4) {
                            LauncherUtils.showSkillMenu(value, HomeActivity.this);
                        } else if (viewType == 5) {
                            int recyclerCount = App.actionManager.ranking.getMessageCount();
                            // The explore-more entry is removed from the chat before the skills
                            // are shown.
                            if (LauncherUtils.getStringWithLanguage(R.string.explore_more).equals(value)) {
                                App.actionManager.ranking.removeLast();
                                onRawStringPipeLineFirst(LauncherUtils.getStringWithLanguage(R.string.show_skills));
                            } else {
                                onRawStringPipeLineFirst(value);
                            }
                            recyclerView.scrollToPosition(recyclerCount + 1);
                        } else if (viewType == 400) {
                            runHandler(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.scrollBy(0, 400);
                                }
                            }, 100);
                        } else if (viewType == 500) {
                            if (!isSpeaking()) {
                                try {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.showSoftInput(getWindow().getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
                                    }
                                } catch (Exception e) {
                                    // There was an error, do nothing
                                }
                            }
                        }
                    }
                };

                recyclerView = findViewById(R.id.aiInteractions);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(searchItemsAdapter);
            }
            // Scrolls to the latest message.
            if (App.actionManager != null && App.actionManager.ranking != null && itemAvailable) {
                recyclerView.scrollToPosition(App.actionManager.ranking.getMessageCount() - 1);
            }
        } catch (Exception e) {
            // There was an error
        }

    }

    private void showKeyBoard() {
        // Opens search with the WebView keyboard. A hidden result panel is first filled with the
        // most-used list. The panel's bottom margin then makes room for the keyboard: 340 for
        // Hindi, AssistantConfig.maxWidth otherwise.
        showHideSearchGroups(true, false);
        if (!isSearchVisible()) {
            handleTextChangeEvent(Utterance.mostUsedAction, null);
        }
        WebView webWiew = (WebView) findViewById(R.id.webViewKeyboard);
        webWiew.setVisibility(View.VISIBLE);
        webWiew.bringToFront();
        if (App.isHindiKeyboardEnabled()) {
            LauncherUtils.setViewMargins(findViewById(R.id.dynamicPopupLayout), 0, 0, 0, 340);
        } else {
            LauncherUtils.setViewMargins(findViewById(R.id.dynamicPopupLayout), 0, 0, 0, AssistantConfig.maxWidth);
        }
        LauncherUtils.animateView(webWiew, -500.0F, 1.0F, 100.0F, 100.0F);

    }

    private void showNewSkillModal(final Skill skill) {
        // Opens the edit form for a skill. The action text has the form "<actions> <tag> <times>",
        // where tag is the localized skill tag. Option boxes add or remove " <and> <option>" in
        // the action part, and time boxes add or remove " <time>" in the time part. Saving needs a
        // non-empty action and upserts the skill.
        ViewStub viewStubEditSkill = (ViewStub) findViewById(R.id.viewStubNewSkill);
        if (viewStubEditSkill != null)  viewStubEditSkill.inflate();

        final ScrollView wrapper = (ScrollView) findViewById(R.id.layout_new_skill);

        wrapper.setVisibility(View.VISIBLE);
        wrapper.bringToFront();
        wrapper.scrollTo(0, 0);
        ((EditText) wrapper.findViewById(R.id.skillName)).setText(skill.name);
        ((TextView) wrapper.findViewById(R.id.skillNameCurrent)).setText(skill.name);
        ((EditText) wrapper.findViewById(R.id.skillTextPhrase)).setText(skill.key);
        ((EditText) wrapper.findViewById(R.id.skillDescription)).setText(skill.description);
        ((EditText) wrapper.findViewById(R.id.skillAction)).setText(skill.action);

        final String TagSplitter = LauncherUtils.getStringWithLanguage(R.string.skill_tag);
        String And = LauncherUtils.getStringWithLanguage(R.string.and);
        String time = "";
        // The text after the tag holds the times of day the skill is tied to.
        if (skill.action.contains(TagSplitter)) {
            time = skill.action.split(TagSplitter)[1];
        }
        String Bulb_p = LauncherUtils.getStringWithLanguage(R.string.enable_bluetooth);
        String Full_volume_p = LauncherUtils.getStringWithLanguage(R.string.enable_full_volume);
        String Dark_p = LauncherUtils.getStringWithLanguage(R.string.play_in_dark);
        String Cast_p = LauncherUtils.getStringWithLanguage(R.string.open_cast_screen);

        String Morning = LauncherUtils.getStringWithLanguage(R.string.morning);
        String Evening = LauncherUtils.getStringWithLanguage(R.string.evening);
        String Night = LauncherUtils.getStringWithLanguage(R.string.night);
        String Afternoon = LauncherUtils.getStringWithLanguage(R.string.afternoon);

        CustomCheckBox morning = (CustomCheckBox) wrapper.findViewById(R.id.morning);
        CustomCheckBox afternoon = (CustomCheckBox) wrapper.findViewById(R.id.afternoon);
        CustomCheckBox evening = (CustomCheckBox) wrapper.findViewById(R.id.evening);
        CustomCheckBox night = (CustomCheckBox) wrapper.findViewById(R.id.night);
        CustomCheckBox enable_bluetooth = (CustomCheckBox) wrapper.findViewById(R.id.enable_bluetooth);
        CustomCheckBox maxSound = (CustomCheckBox) wrapper.findViewById(R.id.maxSound);
        CustomCheckBox playInDark = (CustomCheckBox) wrapper.findViewById(R.id.playInDark);
        CustomCheckBox enableCast = (CustomCheckBox) wrapper.findViewById(R.id.enableCast);


        // An option box starts checked when its localized phrase already appears in the action.
        maxSound.setChecked(skill.action.contains(Full_volume_p));
        playInDark.setChecked(skill.action.contains(Dark_p));
        enableCast.setChecked(skill.action.contains(Cast_p));
        enable_bluetooth.setChecked(skill.action.contains(Bulb_p));

        CustomCheckBox.OnCheckedChangeListener checkboxListener = new CustomCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked) {
                String p = checkBox.getContentDescription().toString();
                EditText skillAction = (EditText) wrapper.findViewById(R.id.skillAction);
                String addOn = "";
                String skill_action = "";
                if (!TextUtils.isEmpty(skillAction.getText())) {
                    String action = skillAction.getText().toString();
                    String[] tmp = action.split(TagSplitter);
                    skill_action = tmp[0].trim();
                    if (tmp.length > 1) {
                        addOn = tmp[1];
                    }
                }
                // Example: the action "play music <tag> morning" with the full-volume box checked
                // becomes "play music <and> <full volume> <tag> morning".
                String currentAction = " " + And + " " + p;
                if (isChecked) {
                    if (!skill_action.contains(p)) {
                        skill_action += currentAction;
                    }
                } else {
                    skill_action = skill_action.replace(currentAction, "");
                }


                skillAction.setText(skill_action + ((addOn.length() > 0) ? (" " + TagSplitter + " " + addOn.trim()) : ""));
            }
        };

        maxSound.setOnCheckedChangeListener(checkboxListener);
        playInDark.setOnCheckedChangeListener(checkboxListener);
        enable_bluetooth.setOnCheckedChangeListener(checkboxListener);
        enableCast.setOnCheckedChangeListener(checkboxListener);

        if (time.length() > 0) {
            morning.setChecked(time.contains(Morning));
            evening.setChecked(time.contains(Evening));
            night.setChecked(time.contains(Night));
            afternoon.setChecked(time.contains(Afternoon));
        }


        CustomCheckBox.OnCheckedChangeListener timeListener = new CustomCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked) {
                String time = checkBox.getContentDescription().toString();
                EditText skillAction = (EditText) wrapper.findViewById(R.id.skillAction);
                String timeAction = "";

                String action = "";
                if (!TextUtils.isEmpty(skillAction.getText())) {
                    String[] tmp = skillAction.getText().toString().split(TagSplitter);
                    action = tmp[0].trim();
                    if (tmp.length > 1) {
                        timeAction = tmp[1];
                    }
                }

                String currentTime = " " + time;
                if (isChecked) {
                    if (!timeAction.contains(time)) {
                        timeAction += currentTime;
                    }
                } else {
                    // Unchecking removes the time and trims the rest; the tag is kept only when
                    // some time remains.
                    timeAction = timeAction.replace(currentTime, "").trim();
                }
                skillAction.setText(action + ((timeAction.length() > 0) ? (" " + TagSplitter + " " + timeAction.trim()) : ""));
            }
        };

        morning.setOnCheckedChangeListener(timeListener);
        evening.setOnCheckedChangeListener(timeListener);
        night.setOnCheckedChangeListener(timeListener);
        afternoon.setOnCheckedChangeListener(timeListener);

        wrapper.findViewById(R.id.saveSkill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String skillAction = ((EditText) wrapper.findViewById(R.id.skillAction)).getText().toString();
                if (!TextUtils.isEmpty(skillAction)) {
                    skill.action = skillAction;
                    skill.name = ((EditText) wrapper.findViewById(R.id.skillName)).getText().toString();
                    skill.key = ((TextView) wrapper.findViewById(R.id.skillTextPhrase)).getText().toString();
                    skill.description = ((TextView) wrapper.findViewById(R.id.skillDescription)).getText().toString();
                    SkillManager.getInstance().upsertSkill(skill);
                    UiMessenger.queueSpeech(MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.skill_added_successfully), skill.key));
                    wrapper.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getApplicationContext(), LauncherUtils.getStringWithLanguage(R.string.skillActionError), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void showNotifications() {
        // Expands the notification shade by calling StatusBarManager through reflection:
        // expandNotificationsPanel from SDK 17 on, expand before that. Failures are ignored.
        try {
            Object sbservice = getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method showsb;
            if (Build.VERSION.SDK_INT >= 17) {
                showsb = statusbarManager.getMethod("expandNotificationsPanel");
            } else {
                showsb = statusbarManager.getMethod("expand");
            }

            showsb.invoke(sbservice);

        } catch (Exception ex) {
            // There was an error, do nothing
        }
    }

    private void showProcessing(boolean show, String text) {
        // Shows or hides the processing overlay with its text, inflating it on first use. The form
        // marker "fill_dynamic_form" shows a localized executing message, and text is
        // transliterated before display.
        ViewStub stub = (ViewStub) findViewById(R.id.viewStubProcessing);
        if (stub != null) stub.inflate();
        if (text != null && text.equals("fill_dynamic_form")) {
            text = LauncherUtils.getStringWithLanguage(R.string.executing_command);
        }
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.auraProcessingContainer);
        if (layout != null) {
            layout.bringToFront();
            ICAnimation processingAnimation = (ICAnimation) findViewById(R.id.auraProcessing);
            processingAnimation.setColor(Color.RED, Color.YELLOW, Color.GREEN);
            if (show) {
                showHideGroup(layout, true, R.color.dark_black);
                processingAnimation.resume();
                getWindow().setNavigationBarColor(temp);
            } else {
                showHideGroup(layout, false, 0);
                processingAnimation.pause();
            }
            TextView auraProcessingText = (TextView) findViewById(R.id.auraProcessingText);
            text = Transliterator.transliterate(text);
            auraProcessingText.setText(text);
        }
    }

    private void showReminderMessageButton() {
        Button button = findViewById(R.id.btnCancelReminder);
        button.setVisibility(View.VISIBLE);
        String message = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.Stop_Reminder) + "\n" + App.lastQuery;
        button.setText(message);
        button.bringToFront();
    }

    private void showRequiredParams(String topic, CommandDef commandDef) {
        // Asks for a parameter. A label that is not locked and matched nothing gives a no-match
        // prompt with the label and payload; otherwise the prompt is the topic, or the payload
        // when the topic is empty. An edit-field action string is then queued with the label (or
        // the mask when there is none) and the parameter name. List mode replaces the label with
        // LIST_ITEM.
        showingMultipleMatch = false;
        String message;
        if (!TextUtils.isEmpty(commandDef.label) && !commandDef.locked) {
            message = MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.NoMatchFound),
                    commandDef.label, commandDef.payload);
        } else if (TextUtils.isEmpty(topic)) {
            message = commandDef.payload;
        } else {
            message = topic;
        }
        showMessageWithSTT(message, Flag_shouldSpeak, Flag_shouldSpeak, false);
        showProcessing(false, " ");
        if (listeningForListItem) {
            commandDef.label = "LIST_ITEM";
        }
        if (TextUtils.isEmpty(commandDef.label)) {
            UiMessenger.queueSpeech("ACTION__EDITTEXTBIG__" + AssistantConfig.maskString + "__" + commandDef.name);
        } else {
            UiMessenger.queueSpeech("ACTION__EDITTEXTBIG__" + commandDef.label + "__" + commandDef.name);
        }
        UiMessenger.queueSpeech("SHOW_INTERACTIONS");
        showInteractions();

    }

    private void showResponseLayout(boolean show) {
        // Shows the result panel in place of the chat, restoring its bottom margin unless the
        // keyboard is open; false hides the panel.
        try {
            if (show) {
                findViewById(R.id.aiInteractions).setVisibility(View.GONE);
                findViewById(R.id.dynamicPopupLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.dynamicPopupLayout).bringToFront();
                if (!isKeyboardVisible()) {
                    LauncherUtils.setViewMargins(findViewById(R.id.dynamicPopupLayout), 0, 0, 0, AssistantConfig.minHeight);
                }
            } else {
                findViewById(R.id.dynamicPopupLayout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // There was an error, do nothing
        }
    }

    private void showScannerResult(final String scannedText) {
        // Shows scanned or shared text with its actions. Spaces are collapsed and newlines turned
        // into spaces. The action list is built from the full text; only the displayed copy is cut
        // to 1000 characters.
        String text = VoiceCommandTextHelper.collapseSpaces(scannedText);
        text = text.replaceAll("\n"," ");
        final List<Pair<String, String>> actionList = VoiceCommandTextHelper.buildActionList(text);
        ListView resultList = (ListView) findViewById(R.id.scanResult);
        findViewById(R.id.scanResultHolder).setVisibility(View.VISIBLE);
        findViewById(R.id.scanResultHolder).bringToFront();
        getWindow().setNavigationBarColor(getColor(R.color.dark_green_grey_more_dark));

        if (text.length() > 1000) {
            text = text.substring(0, 1000) + "...";
        }
        ((TextView) findViewById(R.id.scannedText)).setText(text);
        resultList.setAdapter(new BaseAdapter() {
            public Pair<String, String> getPair(int position) {
                return actionList.get(position);
            }

            @Override
            public int getCount() {
                return actionList.size();
            }

            @Override
            public Object getItem(int position) {
                return getPair(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Each row is inflated fresh. The header is the capitalized action, and a
                // description shows only for web links.
                View convertView = getLayoutInflater().inflate(R.layout.scan_view, null);
                TextView header = (TextView) convertView.findViewById(R.id.scan_view_header);
                TextView description = (TextView) convertView.findViewById(R.id.scan_view_des);
                String action = getPair(position).first;
                String actionText = getPair(position).second;

                header.setText(action.substring(0, 1).toUpperCase() + getPair(position).first.substring(1).toLowerCase());
                if (!TextUtils.isEmpty(actionText) && (actionText.startsWith("http://") || actionText.startsWith("https://"))) {
                    description.setText(actionText);
                    description.setVisibility(View.VISIBLE);
                }
                return convertView;
            }


        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Row actions: read aloud, create a skill that opens the link, fill a form, add
                // the link to home, copy, or save as a list; any other action runs action and text
                // together as a command. The panel closes afterwards.
                if (actionList != null) {
                    Pair<String, String> action = actionList.get(position);
                    if (LauncherUtils.getStringWithLanguage(R.string.read_it).equals(action.first)) {
                        SpeechReader.play(action.second, "text");
                    } else if (LauncherUtils.getStringWithLanguage(R.string.create_skill).equals(action.first.toLowerCase())) {
                        final String scannedUrl = action.second;
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The skill name comes from the shared subject when one was
                                // remembered; otherwise the skill definition asks for a name.
                                String skillName = com.solrivan.interactivelauncher.ai.chat.CommandCache.consume("title");
                                if (TextUtils.isEmpty(skillName)) {
                                    executeFreshCommand(MessageFormat.format("{0} @({1}?) {2} open {3}",
                                            LauncherUtils.getStringWithLanguage(R.string.when_i_say), LauncherUtils.getStringWithLanguage(R.string.please_give_a_name_to_it), LauncherUtils.getStringWithLanguage(R.string.skillSplitter), scannedUrl));
                                } else {
                                    skillName = SkillManager.getInstance().stripSeparators(skillName);
                                    executeFreshCommand(MessageFormat.format("{0} {1} {2} open {3}",
                                            LauncherUtils.getStringWithLanguage(R.string.when_i_say), skillName, LauncherUtils.getStringWithLanguage(R.string.skillSplitter), scannedUrl));
                                }
                                SkillAliases.putAlias("open " + scannedUrl.toLowerCase(), "open " + scannedUrl);
                            }
                        });

                    } else if (LauncherUtils.getStringWithLanguage(R.string.fill_form).equals(action.first)) {
                        SkillFormBuilder skillFormBuilder = new SkillFormBuilder();
                        skillFormBuilder.fetchAndParseForm(action.second);
                    } else if (LauncherUtils.getStringWithLanguage(R.string.add_to_home).toUpperCase().equals(action.first)) {
                        if (!App.isFeatureLocked(true)) {
                            SkillManager.getInstance().upsertSkill(SkillManager.getInstance().createSkillFromUrl(action));
                            loadUserApps();
                            clearFocusedItems(true);
                            showInteractions();
                        }
                    } else if ("copy".equals(action.first.toLowerCase())) {
                        // Devices before SDK 11 use the legacy text clipboard.
                        if (Build.VERSION.SDK_INT < 11) {
                            ClipboardManager _clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            _clipboard.setText(action.second);
                        } else {
                            android.content.ClipboardManager _clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData _clipData = ClipData.newPlainText("Scanned Text", action.second);
                            _clipboard.setPrimaryClip(_clipData);
                        }
                        clearFocusedItems(true);
                    } else if ("list".equals(action.first.toLowerCase())) {
                        // The list keeps the original scanned lines, joined with ##.
                        UserPreferenceManager.addTodo("User List", scannedText.replaceAll("\n", "##"), false, System.currentTimeMillis());
                        clearFocusedItems(true);
                        onRawString(new Utterance("show notes"));
                    } else {
                        onRawString(new Utterance(action.first + " " + action.second));
                    }
                    findViewById(R.id.scanResultHolder).setVisibility(View.GONE);
                    try {
                        ((ListView) findViewById(R.id.scanResult)).setAdapter(null);
                    } catch (Exception e) {
                        // There was an error, do nothing

                    }
                }
            }
        });
    }

    private void showSuggestion(List<StoreItem> suggestions) {
        // Stores the suggestions for later searches that find nothing, and shows them titled by
        // the first item's key.
        previousSearchResult = suggestions;
        String title = suggestions.get(0).referencedStoreKey;
        displayResult(suggestions, title);
    }


    private void showTaggedApps(String stringWithLanguage) {
        // Draws chips for the skills tied to the key after ";" in the argument, so ";k" looks up
        // k. The chips are rebuilt only when the concatenated keys differ from the last call, and
        // the keys are stored even when tagged apps are disabled.
        FlowLayout layout = (FlowLayout) findViewById(R.id.user_skills);
        String[] split = stringWithLanguage.split(";");

        List<Skill> skills = SkillManager.getInstance().findSkillsByAction(split[1]);
        List<Skill> auras = new ArrayList<>(skills);

        String orText = " " + LauncherUtils.getStringWithLanguage(R.string.or) + " ";

        StringBuilder tagged = new StringBuilder();
        for (Skill skill : auras) {
            tagged.append(skill.key);
        }

        if (tagged.toString().equals(previousTaggedSkills)) {
            return;
        }

        previousTaggedSkills = tagged.toString();
        if (AppSettings.disableTaggedApps) return;

        layout.removeAllViews();

        layout.setVisibility(View.VISIBLE);

        for (final Skill auraItem : auras) {
            // Chip colors follow the dark setting.
            TextView view = new TextView(HomeActivity.this);
            view.setTextAppearance(R.style.tagged_skills);
            if (AppSettings.enableDarkColor) {
                view.setBackground(getDrawable(R.drawable.suggested_app_design_dark));
                view.setTextColor(getColor(R.color.temp10));
            } else {
                view.setBackground(getDrawable(R.drawable.suggested_app_design));
                view.setTextColor(getColor(R.color.rainbow_white));
            }


            String item = auraItem.key;
            view.setContentDescription(auraItem.key);
            View.OnLongClickListener longClickListener = null;
            // Skill chips show the text before ";" and before the localized " or ". Their long
            // press opens the item menu; other chips open the skill menu.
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

            // Example: "open calculator app" is cut to "open calculator..", loses "open ", and
            // becomes "Calculator..".
            item = item.replace("__skill", "");
            if (item.length() > 15) {
                item = item.substring(0, 15) + "..";
            }
            if (item.startsWith("open ")) {
                item = item.replace("open ", "");
            }
            item = item.substring(0, 1).toUpperCase() + item.substring(1);

            view.setText(" " + item + " ");

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap runs the chip's key; for skill chips the key is first cut at "__skill"
                    // and at " or ".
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
        // Starts or stops recognition. Nothing happens while a task is running or before the
        // recognizer exists. Stopping hides the overlay and cancels recognition. Starting
        // refreshes the idle time, stops speech, mutes unless facedMobilePermission is true, and
        // starts listening; a failure shows an audio error.
        if (App.isRunning) {
            return;
        }
        if (mSpeechRecognizer == null) return;
        if (!shouldListen) {
            try {
                showHideGroup(auraListeningContainer, false, 0);
                if (auraListening != null) {
                    auraListening.pause();
                }
            } catch (Exception e) {
                App.logDebug("HomeActivity: StartVoiceRecognitionAcitivty:" + e.getMessage());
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
            idealTime = SystemClock.elapsedRealtime();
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
        // Rebuilds the recent apps bar from recent entries of type 3. Each title is the text after
        // its first space, so "open camera" gives camera. Icons are 35 dp with 5 dp between them,
        // and tapping one opens that app.
        LinearLayout liner = (LinearLayout) findViewById(R.id.recentApps);
        liner.removeAllViews();
        ArrayList<Notice> notices = UserPreferenceManager.getInstance().getRecentByType(3);
        List<String> upcomings = new ArrayList<>();
        for (int s = 0; s < notices.size(); s++) {
            String title = notices.get(s).message;
            if (title.indexOf(" ") > -1)
                title = title.substring(title.indexOf(" ") + 1);
            upcomings.add(title);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LauncherUtils.dpToPx(35), LauncherUtils.dpToPx(35));
        if (upcomings.size() == 0) return;
        for (int i = 0; i < upcomings.size(); i++) {
            ImageView icon = new ImageView(liner.getContext());
            icon.setContentDescription(upcomings.get(i));
            icon.setImageDrawable(LauncherUtils.getCachedIcon(upcomings.get(i).toLowerCase()));
            icon.setLayoutParams(params);
            liner.addView(icon);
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
        // Sets the day-and-date line and the 12-hour clock, and stores the clock text in
        // App.lastCommand, which onResume compares with the current time.
        String day = new SimpleDateFormat("EEEE").format(new Date());
        boolean hindi = App.hindiKeyboardEnabled;
        String msg;
        msg = new SimpleDateFormat("dd MMMM").format(new Date());
        ((TextView) findViewById(R.id.monthYear)).setText(MessageFormat.format(getString(R.string.and_time_string), day, msg));

        TextView hour = (TextView) findViewById(R.id.hour);
        msg = new SimpleDateFormat("h:mm").format(new Date());
        hour.setText(msg);
        App.lastCommand = msg;
    }

    private void updateUserPreference() {
        // Inflates the notification area once and sets its click handlers, then shows the stored
        // temperature, or a loading text when no weather description is stored.
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubNotifications);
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
        if (!TextUtils.isEmpty(preference.temperatureDesc))
            ((TextView) findViewById(R.id.weatherContainer)).setText(" " + preference.temperature + " \u00b0C");
        else
            ((TextView) findViewById(R.id.weatherContainer)).setText(" " + getString(R.string.loading_weather_info));
    }


    private void weatherChecker() {
        // Fetches weather when none is stored or the last update is more than 30 minutes old. A
        // fresh location replaces the stored one, and with any stored location the weather is
        // fetched and saved immediately. The preference is then marked dirty, so the next poll
        // tick refreshes the views.
        UserPreference preference = UserPreferenceManager.getInstance().getPreference();
        double elapsedTime = VoiceCommandTextHelper.minutesBetween(preference.temperatureLastUpdated, System.currentTimeMillis());
        if (TextUtils.isEmpty(preference.temperatureDesc) || elapsedTime > 30) {
            LocationProvider provider = new LocationProvider(App.appContext);
            Location location = provider.getLastLocation();
            if (location != null) {
                preference.location = new Pair<>(location.getLatitude(), location.getLongitude());
                UserPreferenceManager.getInstance().saveThrottled();
            }
            if (preference.location != null) {
                TaggedPair weather = WeatherService.getWeatherByCoords(preference.location);
                if (weather != null) {
                    preference.temperatureDesc = (String) weather.value;
                    // Only values longer than two characters are cut at the decimal point, so "23.5"
                    // gives "23", "5.3" gives "5" and "-5" stays as it is.
                    if (((String) weather.key).length() > 2) {
                        preference.temperature = ((String) weather.key).split("\\.")[0];
                    } else {
                        preference.temperature = (String) weather.key;
                    }
                    preference.temperatureLastUpdated = System.currentTimeMillis();
                    UserPreferenceManager.getInstance().savePreferenceNow(true);
                }
            }
            UserPreferenceManager.dirty = true;
        }
    }

    public void auraClicked(View v, MotionEvent event) {
        // Opens search without the keyboard when called with no view, as after files load;
        // otherwise opens the keyboard. The suggestions stub is inflated first if it still exists.
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubSuggestions);
        if (viewStub != null) {
            viewStub.inflate();
        }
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
        // Opens the keyboard when search is already visible; otherwise clears the tab choice,
        // shows the most-used list and opens search.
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
        // Asks a question by voice, and the callback becomes the pending question. With
        // ActionText, the request is shown silently and ActionText is spoken after 2 s when
        // disableUI is set, or after 1 s otherwise. Without ActionText the request itself is
        // spoken after 1 s. The prompt is skipped if the question was answered in the meantime.
        idealTime = SystemClock.elapsedRealtime();
        this.pendingConfirmation = func;
        fromUI = false;
        try {
            int delay = 1000;
            if (!TextUtils.isEmpty(ActionText)) {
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
            // If scheduling fails and the text is "stop", the question is cancelled.
            if (text != null && !TextUtils.isEmpty(text)) {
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
        // Asks a question in a dialog that cannot be cancelled. With a callback, the buttons feed
        // a localized yes or no through onRawString, so the answer is handled like a typed one;
        // the title "Need support" instead calls the callback directly. Without a callback, a
        // single button clears the pending question.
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
                startAction.setNeutralButton(positiveString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        pendingConfirmation = null;
                    }
                });
            }
            alert = startAction.create();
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
        // Starts an activity with a scene transition, reports a failure as a system error, and
        // hides the processing overlay afterwards.
        try {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } catch (Exception e) {
            App.logError("", e);
            showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SystemError), Flag_shouldSpeak);
        }
        showProcessing(false, "");
    }

    @Override
    public void executeString(final Utterance utterance) {
        // Runs a command. Delayed apps are intercepted first, and a source replaces the text.
        // Without an open conversation, a quick chat reply may answer it. Bare greetings outside a
        // conversation and empty input are dropped. Otherwise the request becomes the previous
        // request, the processing overlay shows, and ConversationManager.handleRequest runs on a
        // background thread whose response is posted to the UI after 100 ms.
        if (utterance.source == null && checkForAddictedApp(utterance))
            return;
        if (utterance.source != null) {
            utterance.text = utterance.source;
        }
        rawString = utterance.toString();
        if (chatBoat == null) chatBoat = new ChatResponder();
        if (requestInterceptor == null || !requestInterceptor.isAvailable()) {
            ChatResponse response = chatBoat.respond(rawString, utterance.tokens, utterance.rawText);
            switch (response.type) {
                case  UPDATE_SCREEN:
                    updateUserPreference();
                    showMessage(response.text, Flag_shouldSpeak);
                    return;
            }
            // Confirmed utterances skip quick replies, unless Hindi is on, or the text contains
            // open and the reply is OPEN_URL.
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
            utterance.tokens = App.actionManager.wordIndex.parse(utterance.toString());
        }

        if (SkillFormBuilder.formInProgress) {
            setShouldSpeak(true);
        }
        VoiceCommandTextHelper<String> helper = new VoiceCommandTextHelper<>();
        // When VoiceCommandTextHelper.containsAny matches the text against the greeting words, the
        // utterance is ignored unless a conversation is open. Hindi mode uses its own list.
        String[] greetings = new String[]{"ok", "hi", "hello", "there"};
        if (App.hindiKeyboardEnabled) {
            greetings = new String[]{"\u0938\u0941\u0928\u094b", "\u0905\u0930\u0947", "\u092f\u093e\u0930", "\u0910"};
        }
        if (utterance.text != null && helper.containsAny(greetings,
                new String[]{utterance.text}) && previousActionRequest == null) {
            return;
        }
        idealTime = SystemClock.elapsedRealtime();

        if (TextUtils.isEmpty(utterance.value) && TextUtils.isEmpty(utterance.text))
            return;

        previousActionRequest = utterance;
        permissionRequest = utterance.text;
        // The permission replay text is the text, plus the value when there is one.
        permissionRequest = (!TextUtils.isEmpty(utterance.value)) ? permissionRequest + " " + utterance.value : permissionRequest;

        if (responseLayout != null) {
            showResponseLayout(false);
        }

        requestInterceptor = (requestInterceptor != null) ? requestInterceptor : new ConversationManager();
        // An earlier suggested response marks this one request through isCancelled.
        utterance.isCancelled = autoSuggestedResponse;
        autoSuggestedResponse = false;
        // Two or more commas are removed and a single comma is kept: "call a, b, c" loses both
        // commas, "hi, there" keeps its comma. Open commands show no processing overlay.
        if (!TextUtils.isEmpty(utterance.text) && !utterance.text.startsWith("open")) {
            String text = utterance.text.replaceAll(",", "");
            if ((utterance.text.length() - text.length()) >= 2)
                utterance.text = text;
            showProcessing(true, utterance.text + ((!TextUtils.isEmpty(utterance.value)) ? (" " + utterance.value) : ""));
        }

        currentlyRunningTask = ThreadUtils.prepareThread(new Thread() {
            public void run() {
                // The worker keeps a reference to itself, so its posted callback can tell whether
                // it is still the current task.
                final Thread self = Thread.currentThread();
                try {
                    final Response aiResponse = requestInterceptor.handleRequest(utterance);
                    runHandler(new Runnable() {
                        @Override
                        public void run() {
                            // A response whose task was cleared or replaced is ignored.
                            if (currentlyRunningTask != self) return;
                            if (aiResponse.suggestion != null) {
                                autoSuggestedResponse = true;
                            }
                            if (aiResponse.isUnknown) {
                                requestInterceptor.reset();
                            }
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
        // The worker runs at maximum thread priority.
        currentlyRunningTask.setPriority(Thread.MAX_PRIORITY);
        currentlyRunningTask.start();
    }

    public void fireEvent(View v) {
        // Quick buttons by content description: 1 call, 2 send message, 3 type command and 5
        // create skill, each after a fresh reset; 4 starts listening without the reset. Any other
        // value does nothing after the reset.
        if (v != null) {
            CharSequence contentDescription = v.getContentDescription();
            if (contentDescription != null) {
                int stringRes;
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
                // handler and runnable are kept so onDestroy can remove the repeat, and each call
                // starts another loop.
                resetPreviousSession();
                handler.postDelayed(this, 10000);
            }
        };
        idealTimeHandler = handler;
        idealTimeRunnable = runnable;
        runnable.run();
    }


    /**
     * Only successful results count. Scanner results (request 1003) appear after 500 ms, and any
     * other result's data is handled as a new intent.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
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


    /**
     * Startup order: colors, the first-run exit, upgrade repair, language and preference settings,
     * App.init, theme, then the incoming intent. The mic button is enabled only with audio
     * permission; otherwise a request under code 105 is made. Store loading and the grid run after
     * 200 ms, and the keyboard, quick settings and deferred setup after 500 ms.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityContentView(R.layout.activity_home);
        white_color = getColor(R.color.rainbow_white);
        this.temp = getColor(R.color.temp);
        this.temp10 = getColor(R.color.temp10);
        this.tempMore = getColor(R.color.temp_more_dark);
        if (checkIfAppLaunchFirstTime()) return;
        fixUpgradeIssue();
        App.setupDone = isHindiSelected();
        App.hindiKeyboardEnabled = App.setupDone;


        UserPreference pref = UserPreferenceManager.getInstance().getPreference();
        AppSettings.maxSpeed = pref.speechSpeed;
        AppSettings.defaultIconSize = pref.iconSize;

        App.init(HomeActivity.this);

        if (AppSettings.enableDarkColor) {
            setTheme(R.style.HomeAppThemeDark);
            App.isListening = true;
        }
        App.notifier = NotificationHelper.getInstance(getApplicationContext());

        handleNewIntent(getIntent());


        if (PermissionHelper.checkPermissions(new String[]{"RECORD_AUDIO"}) == PermissionStatus.Granted) {
            enableVoiceButton();
        } else {
            PermissionHelper.requestPermissions(new String[]{"RECORD_AUDIO"}, App.appContext, 105);
        }
        applicationFirstEvent();


        runHandler(new Runnable() {
            @Override
            public void run() {

                App.getStore();
                // Contacts are rescanned when permission exists, and the grid is forced to redraw
                // by emptying the last-drawn key.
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

                // Full-version users lose the buy button.
                if (UserPreferenceManager.getInstance().getPreference().isFullVersion) {
                    ViewGroup view = findViewById(R.id.quickSettingsHolder);
                    view.removeView(findViewById(R.id.buyProVersion));
                }

                deferred();

            }
        }, 500);


    }


    /**
     * Releases the home watcher, the recognizer, the speech engines, the timers, the idle loop and
     * the time receiver, and saves the store when writes are pending.
     */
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
                mSpeechRecognizer = null;
            }
        }

        shutdownSpeaking();
        if (!App.isStoreCleared() && StoreManager.pendingWrites > 0)
            App.getStore().saveToFile();
        destroyTTS();
        if (weatherCheckerTimer != null) {
            weatherCheckerTimer.cancel();
            weatherCheckerTimer = null;
        }
        if (idealTimeHandler != null) {
            idealTimeHandler.removeCallbacks(idealTimeRunnable);
        }

        if (mTimeTickReceiver != null) {
            try {
                unregisterReceiver(mTimeTickReceiver);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home, Back and Power tear down the current interaction; other keys return false after
        // only pausing speech output. An active form first asks whether to cancel. Back also
        // empties the message, speech and skill queues and drops responses for 300 ms.
        commandPauseOperations();
        lastViewDescription = "";
        if ((keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_POWER)) {
            hideSearchView();
            // With no queued skills, the dispatcher is reset as well.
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
                if (recyclerView != null) {
                    recyclerView.setAdapter(null);
                    searchItemsAdapter = null;
                }
            }
            clearFocusedItems(true);
            findViewById(R.id.scanResultHolder).setVisibility(View.GONE);
            App.hasStarted = false;
            showHideSearchGroups(false, false);

            // The pending question is cancelled last, after the screen has been cleared.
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
        // Pausing posts the next queued skill, then runs the Home key cleanup with a null event.
        super.onPause();
        startCalled = false;
        executeNextSkill();
        onKeyDown(KeyEvent.KEYCODE_HOME, null);
    }

    @Override
    protected void onRawString(Utterance utterance) {
        // Normalizes an utterance and routes it. The escape marker, database commands and the form
        // marker are handled first. The text is then normalized when the required parameter allows
        // it, and the tokens set isConfirmed and the keyword flag. A pending question may consume
        // it; otherwise it goes to executeString directly, or after local skill matching fails.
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

        // Outside a conversation, cached aliases are dropped.
        if (previousActionRequest == null) {
            com.solrivan.interactivelauncher.ai.chat.CommandCache.aliases = null;
        }

        if (!TextUtils.isEmpty(utterance.text) && VoiceCommandTextHelper.isNotTextOrSkill(previousRequiredParamName)) {

            utterance.text = VoiceCommandTextHelper.normalizeHindi(utterance.text);
            utterance.rawText = utterance.text;
            utterance.text = VoiceCommandTextHelper.normalizeGreetings(utterance.text);
            utterance.text = VoiceCommandTextHelper.rewriteWhatsappCommand(utterance.text);
            rawString = utterance.text;
            StringForConfirmation = utterance.text;
            // Order matters here: parsing sets QueryParser.lastMatchedText, which replaces the
            // text before normalizeCommand. Parsing again when the command changed keeps tokens
            // and text in step.
            utterance.text = utterance.toString();
            utterance.tokens = App.actionManager.wordIndex.parse(utterance.text);
            utterance.text = QueryParser.lastMatchedText;

            String newcmd = VoiceCommandTextHelper.normalizeCommand(utterance.text, utterance.tokens, previousActionRequest);

            if (!newcmd.equals(utterance.text)) {
                utterance.tokens = App.actionManager.wordIndex.parse(newcmd);
                utterance.text = QueryParser.lastMatchedText;
            }
            utterance.text = newcmd;

            // A token with word id 7 marks the utterance confirmed. A token equal to a registry
            // keyword means the pending question must also be enabled before the text counts as an
            // answer.
            for (Token t : utterance.tokens) {
                if (7 == t.wordId) {
                    utterance.isConfirmed = true;
                }
                for (String allKey : CommandRegistry.getKeywords()) {
                    if (allKey.equals(t.word))
                        containsKeyWord = true;
                }
            }
        }
        if (isUserConfirmationString(containsKeyWord, utterance))
            return;

        // && binds tighter than ||. With an open conversation or the escape flag, the skill check
        // is skipped and executeString runs. Otherwise a non-null raw text goes to
        // checkAndExecuteSkillRaw, and executeString runs only when that returns false.
        if (requestInterceptor != null && requestInterceptor.isAvailable() || userWantToEscapeSpeech || utterance.rawText != null && !checkAndExecuteSkillRaw(utterance.rawText)) {
            executeString(utterance);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first result decides. On a grant, 104 loads files in the background, 100 sets
        // up contacts and replays the request, 102, 107 and 109 replay the request, 105 enables
        // the mic and greets, and 111 runs the add-contact command. A denial of 104 stores a flag,
        // and every denial except 105 and 108 shows a no-permission message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                case 104:
                    ThreadUtils.prepareThread(new Thread() {
                        @Override
                        public void run() {

                            UiMessenger.queueSpeech(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WaitForFileReady));
                            hasStoragePermission = true;
                            App.getStore().refreshFiles();
                        }
                    }).start();

                    break;

                case 100:
                    // If contacts were already allowed, they are refreshed and the request is
                    // replayed at once. Otherwise a second grant that arrives while setup runs
                    // only asks the user to wait.
                    if (hasContactsPermission) {
                        fillContacts();
                        if (!TextUtils.isEmpty(permissionRequest)) {
                            onRawString(new Utterance(permissionRequest));
                            return;
                        }
                    } else {

                        if (doingContactSetup) {
                            showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.PleaseWait), false);
                            return;
                        }
                        doingContactSetup = true;
                        showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WaitWhileLoadingContact), false);
                    }

                    ThreadUtils.prepareThread(new Thread() {
                        @Override
                        public void run() {

                            try {
                                App.getStore().rescanStore();

                            } catch (Exception ex) {
                                UiMessenger.queueSpeech(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.ErrorWhileContactSetup));
                            } finally {
                                // The flags are reset whether or not the scan failed, and the done
                                // message appears on the UI thread.
                                hasContactsPermission = true;
                                doingContactSetup = false;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.ContactSetupDone), false);
                                    setPermissionsOnAppStart();
                                    try {
                                        Intent i = new Intent("com.solrivan.interactivelauncher.start_contact_service");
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
                PermissionHelper.writeFlag(this, PermissionHelper.toAndroidPermission(PermissionHelper.storagePermissions[0]));
            }
            if (requestCode != 108 && requestCode != 105) {
                showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.NotHavePermission), false);
            }
        }

    }

    @Override
    protected void onResume() {
        // Restores the home container when it was faded out, queues a clock refresh when the
        // minute changed, and closes search. After a pause, or a change to skills, the apps reload
        // 1 s later.
        super.onResume();

        boolean isHomeContainerVisible = findViewById(R.id.home_container).getAlpha() != 0;
        if (!isHomeContainerVisible)
            showHideAnimation(null);

        // "h" is the 12-hour clock, so 1:05 and 13:05 both format as "1:05". Any mismatch with
        // App.lastCommand, including a null one, queues TIMING_CHANGE.
        if (!new SimpleDateFormat("h:mm").format(new Date()).equals(App.lastCommand)) {
            UiMessenger.queueSpeech("TIMING_CHANGE,");
        }

        showHideSearchGroups(false, false);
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
        // Preferences are opened before super.onStart when they are still missing.
        if (prefs == null)
            prefs = getSharedPreferences("IL_AUSER 1.0.3", 0);

        super.onStart();
        startCalled = true;
        setShouldSpeak(false);
        listeningForListItem = false;
        // The message loop is rebuilt here because onStop removed it.
        checkAndInitMessageHandler();
        App.setupDone = isHindiSelected();
        View parent = findViewById(R.id.home_container);

        if (animateHomeActivity) {
            animateHomeActivity = false;
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_up_home);
            anim.setDuration(500);
            parent.startAnimation(anim);
        }
        App.hasStarted = false;
        // After 250 ms, stale store items are removed and sent back as REFILL_APPS, the recent bar
        // is rebuilt, speech is prepared and daily data is reset. A license check follows after 5
        // s.
        runHandler(new Runnable() {
            @Override
            public void run() {
                List<String> itemsToUpdate = App.getStore().removeStale();
                updateRecentAppList();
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

        // At night the listening flag is set; then, or with the dark setting, highlighted rows use
        // the dark selection color, and otherwise the light one.
        App.isListening = Greetings.isNight();
        App.visibleCount = App.activityContext.getColor(R.color.temp_more_dark);

        if (AppSettings.enableDarkColor || App.isListening) {
            App.selectedIndex = getColor(R.color.temp_more_dark);
            App.isListening = true;
        } else App.selectedIndex = getColor(R.color.searchLightColor);
    }

    @Override
    protected void onStop() {
        // Stopping pauses replies, drops the pending question and any dialog, removes the message
        // loop and empties the speech queue.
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
        // Low or critical memory unloads the store and the conversation's resources. Background
        // and moderate levels also clear the caches, the chat items and the ranking, and mark the
        // handler dismissed so it is rebuilt.
        try {
            if (TRIM_MEMORY_RUNNING_CRITICAL == level || TRIM_MEMORY_RUNNING_LOW == level) {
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
                App.actionManager.release();
                handlerDismissed = true;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {

        // Called when speech finishes: it refreshes the idle time and turns replies silent.
        // START_LISTENING_LIST_ITEM reopens the mic in list mode, START_LISTENING or the general
        // listen-after flag reopens it normally, and fill_dynamic_form continues the form.
        idealTime = SystemClock.elapsedRealtime();
        setShouldSpeak(false);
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
        // Opens the in-app browser's current URL in an external viewer.
        WebView searchView = findViewById(R.id.searchView);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(searchView.getUrl()));
        startActivity(intent);
    }

    public void setDarkColor() {
        // Turns on dark bar icons once. The nested setLightColor call does nothing because
        // isDarkSet is still false. 0x00002000 equals View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, the
        // flag setLightColor clears.
        try {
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

        // Toggles the home container over 250 ms: a visible one fades out while scaling to 3x, and
        // a transparent one fades in at normal size.
        try {
            View viewToAnimate = findViewById(R.id.home_container);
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
        // Shows a group and brings it to the front, or hides it.
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible)
            v.bringToFront();
        if (visible)
            v.bringToFront();


    }

    public void showKeyBoard_Search(final View view) {
        // Opens the keyboard from the search icon, choosing the Apps tab when search was closed.
        if (!isSearchVisible())
            lastViewDescription = "Apps";
        bounceAnimation(view, 0);
        showKeyBoard();
    }



    protected void showMessage(String message, boolean shouldSpeak) {
        // Shows a reply in the chat, speaking it when asked. Messages that start with shortcut: or
        // app:, and calls on a finishing activity, are ignored. The text displayed and spoken is
        // what App.enqueueQuery returns, and a toast appears while the chat has not started.
        if (message != null) {
            if(!message.startsWith("shortcut:")
                    && !message.startsWith("app:")
                    && !isFinishing() && !isDestroyed()
            ) {
                String response = "";
                if (message != null && message.length() > 0) {
                    response = App.enqueueQuery(message,true, "");
                    if(shouldSpeak) {
                        DeviceManager.raiseVolumeToMinimum();
                        speak(response, "");
                    }
                    if(!App.hasStarted) {
                        Toast.makeText(HomeActivity.this, response, Toast.LENGTH_SHORT).show();
                    }
                }
                UiMessenger.queueSpeech("SHOW_INTERACTIONS");
                showInteractions();
            }
        }
    }

    protected void showMessageWithSTT(String message, boolean shouldSpeak, boolean keepListening) {
        // Shows a message and optionally speaks it; speaking also turns the speak flag on.
        // keepListening reopens the mic after speech, or queues an edit field in a silent session.
        // List mode mutes the speech.
        if(shouldSpeak){
            setShouldSpeak(true);
        }
        if (message != null) {
            if (message != null && message.length() > 0) {

                message = VoiceCommandTextHelper.translateWords(message);

                if(shouldSpeak && !listeningForListItem) {
                    DeviceManager.raiseVolumeToMinimum();
                    speak(message, keepListening ? "START_LISTENING":"");
                }

                if(!App.hasStarted) {
                    Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                App.enqueueQuery(message,true, "");

                if(!shouldSpeak && keepListening) {
                    UiMessenger.showSpeechMessage("ACTION__EDITTEXTBIG__" + AssistantConfig.maskString);
                }

                UiMessenger.queueSpeech("SHOW_INTERACTIONS");
            }
        }
    }


    protected void showMessageWithSTT(String message, boolean shouldSpeak, boolean keepListening, boolean showInteractions) {
        // Same as the three-argument form, but leaves the speak flag alone and shows the chat
        // directly only when showInteractions is true.
        if (message != null) {
            if (message != null && message.length() > 0) {

                message = VoiceCommandTextHelper.translateWords(message);

                if(shouldSpeak && !listeningForListItem) {
                    DeviceManager.raiseVolumeToMinimum();
                    speak(message, keepListening ? "START_LISTENING":"");
                }

                if(!App.hasStarted) {
                    Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                App.enqueueQuery(message,true, "");


                if(showInteractions) {
                    showInteractions();
                }
            }
        }
    }

    public void sidebar_execute(View view) {
        onRawString(new com.solrivan.interactivelauncher.ai.Utterance(view.getContentDescription().toString()));
    }

    public void speakName(View view) {
        CharSequence text = view.getContentDescription();
        if (text != null) {
            speakText(text.toString(), "");
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity started through this overload runs in a new, cleared task; setFlags
        // replaces any flags already on the intent.
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        super.startActivity(intent);
    }

    public void startActivity(View view, boolean isFav) {
        // Handles a grid tap. A blank cell opens the drawer, and a skill entry runs its command.
        // An entry with no store item is removed from home; contacts are called only when isFav is
        // true, and anything else opens.
        if(TextUtils.isEmpty(view.getContentDescription())) {
            showAppDrawer(null);
        } else {
            String action = view.getContentDescription().toString();
            if(action.endsWith("__skill")) {
                onRawStringPipeLineFirst(action.split("__skill")[0]);
            }else{
                StoreItem item = App.actionManager.searchFirst(action, (short) 0);
                if(item==null) {
                    //deletePreference
                    UserPreferenceManager.getInstance().removeHomeApp(action);
                    UiMessenger.queueSpeech("LOAD_USER_APPS,");
                } else {
                    com.solrivan.interactivelauncher.ai.Utterance utterance = null;
                    if(item.storeItemType == 2){
                        if(isFav) {
                            utterance = new com.solrivan.interactivelauncher.ai.Utterance("call", action);
                        }else{
                            return;
                        }
                    }else{
                        utterance = new com.solrivan.interactivelauncher.ai.Utterance("open", action);
                    }
                    executeString(utterance);
                }
            }
        }
    }


    /**
     * Manages button click event of speed-dial
     */
    public void startQuick(View view) {
        // Maps a quick-setting button to a number and then to an action. System screens and
        // intents start directly, while the help, update, privacy and store refresh items run as
        // commands through onRawString. The quick settings close afterwards.
        int callbacks = -1;
        String value = view.getContentDescription().toString();
        switch (value) {
            case "WALLPAPER":
                callbacks = 0;
                break;
            case "CHOOSE_DEFAULT":
                callbacks = 1;
                break;
            case "SETTINGS":
                callbacks = 2;
                break;
            case "HELP":
                callbacks = 3;
                break;
            case "CHECK_FOR_UPDATE":
                callbacks = 4;
                break;
            case "SAY_THANKS":
                callbacks = 5;
                break;
            case "SHOW_PRIVACY":
                callbacks = 6;
                break;
            case "SHARE_WITH":
                callbacks = 7;
                break;
            case "BUY_PRO_VERSION":
                callbacks = 8;
                break;
            case "RESTART":
                callbacks = 9;
                break;
            case "UPDATE_CONTACTS":
                callbacks = 10;
                break;
            case "UPDATE_FILES":
                callbacks = 11;
                break;
            case "CHANGE_LANGUAGE":
                callbacks = 12;
                break;
        }
        com.solrivan.interactivelauncher.ai.Utterance utterance = null;

        switch (callbacks) {
            case 0:
                Intent i = new Intent(Intent.ACTION_SET_WALLPAPER);
                executeIntent(i);
                break;
            case 1:
                AppBootstrap.chooseDefaultLauncher(App.appContext);
                break;
            case 2:
                Intent intent = new Intent(HomeActivity.this, com.solrivan.interactivelauncher.activity.SettingActivity.class);
                executeIntent(intent);
                break;
            case 3:
                utterance = new com.solrivan.interactivelauncher.ai.Utterance("open " +
                        LauncherUtils.appendLanguageParam("https://www.launcher.example"));
                break;
            case 4:
                String updateLink = "https://www.launcher.example/pro?isPro="
                        + App.isFullVersion + "&currentVersion=47";
                utterance = new com.solrivan.interactivelauncher.ai.Utterance("open " + LauncherUtils.appendLanguageParam(updateLink));
                break;
            case 5:
                String url = "http://play.google.com/store/apps/details?id=" + App.appContext.getPackageName();
                Intent i2 = IntentFactory.createViewIntent(url);
                startActivity(i2);
                break;
            case 6:
                utterance = new com.solrivan.interactivelauncher.ai.Utterance("open https://www.launcher.example/privacy");
                break;
            case 7:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, LauncherUtils.getStringWithLanguage(R.string.share_with_text));
                Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
                startActivity(shareIntent);
                break;
            case 8:
                Bundle paramBundle = new Bundle();
                paramBundle.putBoolean("launch_purchase", true);
                Intent showPurchasesIntent = new Intent(HomeActivity.this, com.solrivan.interactivelauncher.BillingActivity.class);
                showPurchasesIntent.putExtra("launch_purchase",true);
                startActivity(showPurchasesIntent);
                break;
            case 9:
                restartApp();
                break;
            case 10:
                utterance = new com.solrivan.interactivelauncher.ai.Utterance(LauncherUtils.getStringWithLanguage(R.string.update_contacts));
                break;
            case 11:
                utterance = new com.solrivan.interactivelauncher.ai.Utterance("update files");
                break;
            case 12:
                // Changing the language clears the store cache and reopens first-time setup; if
                // that fails, the activity is recreated.
                try {
                    ifLanguageChanged(prefs);
                    Intent setLocaleIntent = new Intent(App.appContext, com.solrivan.interactivelauncher.app_launcher.FirstTimeActivity.class);
                    executeIntent(setLocaleIntent);
                }catch (Exception ex){
                    App.showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.TECHNICAL_PROBLEM), false);
                    try {
                        //If everything fails, then recreate the activity.
                        recreate();
                    }catch (Exception ignored){}
                }
                break;
        }

        if(utterance!=null){
            onRawString(utterance);
        }
        ViewGroup group = (ViewGroup) findViewById(R.id.quickSettings);
        if(group!=null){
            showHideGroup(group, false, 0);
            changeWindowColor(0);
        }
    }

    /**
     * Implementation of our own keyboard.
     */
    class JavascriptBridge {
        /**
         * Bridge for the HTML keyboard. Its methods run on the WebView's background thread, so UI
         * work is posted with runOnUiThread. typedText is the keyboard's own copy of the query.
         */
        private Context context;
        String typedText = "";

        public JavascriptBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void actionPressed(String action) {
            // clear empties the query, go runs it, close resets the screen, and up and down move
            // the row highlight.
            switch (action) {
                case "clear": {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            typedText = "";
                            ((EditText) findViewById(R.id.editSearch)).setText("");
                        }
                    });
                    break;
                }
                case "go": {
                    // The query is copied and cleared before posting, so the next keys start a
                    // fresh query.
                    final String copy = typedText;
                    typedText = "";
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // With a row chosen by the arrow keys, go clicks that row instead of
                            // running the text.
                            if(isGridItemSelected) {
                                //opening grid items with keyboard (virtual)
                                ListView grid = (ListView) findViewById(R.id.optionGrid);

                                View child = grid.getChildAt(lastItemSelected);
                                grid.performItemClick(
                                        child,
                                        0,
                                        child.getId());

                            }else{
                                String query = copy;
                                if(TextUtils.isEmpty(query)) {
                                    query = "";
                                }
                                // With no focused view description, a skill match takes priority.
                                // The first child of optionGrid is clicked and
                                // checkAndOpenFirstItem is skipped. The grid holds the skills only
                                // when searchText showed them, that is, when no feature is locked.
                                if (TextUtils.isEmpty(lastViewDescription) && !App.isFeatureLocked(false)) {
                                    //adding support for skills
                                    List<StoreItem> results = SkillManager.getInstance().searchStoreItems(query);
                                    if(results!=null && results.size()>0){
                                        ListView grid = (ListView) findViewById(R.id.optionGrid);
                                        View child = grid.getChildAt(0);
                                        grid.performItemClick(
                                                child,
                                                0,
                                                child.getId()
                                        );
                                        return;
                                    }
                                }

                                // Otherwise the first store match opens, or the text runs as a
                                // command.
                                checkAndOpenFirstItem(query);
                            }
                        }
                    });
                    break;
                }
                case "close": {
                    typedText = "";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearFocusedItems(true);
                        }
                    });
                    break;
                }
                case "down":
                case "up":{
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {

                                isGridItemSelected = true;

                                ListView grid = (ListView) findViewById(R.id.optionGrid);
                                int endIndex = grid.getChildCount();

                                if (action.equals("down")) {

                                    // Going past the last row wraps to the first and clears the
                                    // last row's highlight.
                                    if(lastIndex == endIndex){
                                        //reseting
                                        lastIndex = 0;
                                        ((MaterialCardView)grid.getChildAt(endIndex-1)).setCardBackgroundColor(
                                                App.selectedIndex
                                        );
                                    }

                                    if(lastIndex > 0){
                                        MaterialCardView oldView = (MaterialCardView) grid.getChildAt(lastIndex -1);
                                        oldView.setCardBackgroundColor(
                                                App.selectedIndex
                                        );
                                    }

                                    // From lastIndex 0, the first row lights up and lastIndex
                                    // becomes 1.
                                    MaterialCardView newView = (MaterialCardView) grid.getChildAt(lastIndex++);
                                    LauncherUtils.scaleUpView(newView, HomeActivity.this);

                                    newView.setCardBackgroundColor(
                                            getColor(R.color.selectionColor)
                                    );

                                    lastItemSelected = lastIndex -1;
                                } else {
                                    int oldPos = 0;
                                    int pos;
                                    // For "up" from index 0, the highlight wraps to the last
                                    // visible child. As in "down", lastIndex is left one past the
                                    // highlighted position.
                                    if (lastIndex <= 1) {
                                        //reseting it to last index
                                        pos = endIndex -1;
                                    } else {
                                        // Both branches step lastIndex back by one. Example: with
                                        // row 2 highlighted (lastIndex 3), row 1 lights, row 2
                                        // clears, and lastIndex becomes 2.
                                        if(lastIndex < endIndex - 1) {
                                            oldPos = --lastIndex;
                                        }else{
                                            oldPos = --lastIndex;
                                        }
                                        pos = getHomeActivity().lastIndex - 1;
                                    }

                                    MaterialCardView newView = (MaterialCardView) grid.getChildAt(pos);
                                    LauncherUtils.scaleUpView(newView, HomeActivity.this);

                                    newView.setCardBackgroundColor(
                                            getColor(R.color.selectionColor)
                                    );

                                    // Changing color of an old one.
                                    MaterialCardView oldView = (MaterialCardView) grid.getChildAt(oldPos);
                                    oldView.setCardBackgroundColor(
                                            App.selectedIndex
                                    );
                                    lastIndex = pos + 1;

                                    lastItemSelected = pos;
                                }

                            } catch (Exception ex) {
                            }
                        }

                    });

                    break;
                }
                default: {
                    break;
                }
            }
        }

        final HomeActivity getHomeActivity(){
            return HomeActivity.this;
        }

        @JavascriptInterface
        public void pressKey(String des) {
            // Adds a key to the query, or removes the last character for an empty key; ">" is
            // ignored. Each change reruns the search, showing the most-used list when the query is
            // empty.
            if (des != null && des.equals(">")) {
                return;
            }
            if (!des.isEmpty()) {
                typedText = typedText.concat(des);
            } else {
                if (typedText.length() > 0) {
                    typedText = typedText.substring(0, typedText.length() - 1);
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(typedText)) {
                        handleTextChangeEvent(com.solrivan.interactivelauncher.ai.Utterance.mostUsedAction, null);
                    } else {
                        searchText(typedText, null);
                    }
                }
            });
        }

        /**
         * Configuration returned to the keyboard page as JSON, with the Hindi flag under
         * isHindiSelected.
         */
        class KeyboardConfig  {

            @SerializedName("isHindiSelected")
            public boolean hindiSelected;

        }

        @JavascriptInterface
        public String readKeyboardConfig(){
            KeyboardConfig config = new KeyboardConfig();
            config.hindiSelected = App.isHindiKeyboardEnabled();
            GsonParser<KeyboardConfig> parser = new GsonParser<>(true);
            return parser.toJson2(config);
        }
    }


    /**
     * Handler that runs the actions and methods passed to the activity in messages.
     */
    private static class MessageHandler extends Handler {

        /**
         * Weak, so queued messages do not keep a destroyed activity alive; destroyMessageHandler
         * also nulls it.
         */
        private WeakReference<HomeActivity> activityRef;

        public MessageHandler(HomeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Runs APP_MESSAGE strings through checkAndExecuteString, then APP_METHOD names through
         * checkForMethods. Exceptions from each are logged, so one failure does not stop the loop.
         */
        @Override
        public void handleMessage(Message msg) {

            // Check the references
            if (activityRef == null) {
                return;
            }
            HomeActivity homeActivity = activityRef.get();
            if (homeActivity == null) {
                return;
            }

            Bundle bundle = msg.getData();

            //This will execute a specific action passed to activity.
            String str = bundle.getString("APP_MESSAGE");
            if (!TextUtils.isEmpty(str)) {
                try {
                    homeActivity.checkAndExecuteString(str);
                } catch (Exception e) {
                    App.logDebug("mHandle:" + e.getMessage());
                }
            }

            str = bundle.getString("APP_METHOD");
            if (!TextUtils.isEmpty(str)) {
                try {
                    homeActivity.checkForMethods(str, bundle.getBundle("PARAMS"));
                } catch (Exception e) {
                    App.logDebug("mHandle:" + e.getMessage());
                }
            }
        }
    }
}
