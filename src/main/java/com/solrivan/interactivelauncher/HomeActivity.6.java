package com.solrivan.interactivelauncher;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.Greetings;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.activity.SpeechActivity;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.android.IconCache;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.animate.ICAnimation;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.listener.ConfirmationListener;
import com.solrivan.interactivelauncher.listener.GestureDetectGridView;
import com.solrivan.interactivelauncher.listener.SkillTrigger;
import com.solrivan.interactivelauncher.listener.SpeechRecognitionHandler;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.permission.PermissionManager;
import com.solrivan.interactivelauncher.permissions.PermissionStatus;
import com.solrivan.interactivelauncher.query.QueryRecorder;
import com.solrivan.interactivelauncher.notifications.NotificationFetcher;
import com.solrivan.interactivelauncher.notifications.Scheduler;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.store.StoreManager;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeActivity extends SpeechActivity {

    Runnable addictedAppRunnable;

    /**
     * Timestamp of the last user interaction
     */
    long idealTime;

    private ConfirmationListener pendingConfirmation;
    private Utterance previousActionRequest;
    List<StoreItem> previousSearchResult;
    private LinearLayout responseLayout;
    private boolean showingRequiredParams;
    private SpeechRecognitionHandler speechRecognitionListener;
    public boolean hasContactsPermission = false;
    public boolean hasStoragePermission = false;
    CharSequence lastViewDescription = "";
    boolean showingMultipleMatch = false;
    private boolean fromUI = false;
    /**
     * Concatenation of the last rendered home app list, used to skip rebuilding the grid.
     */
    private String alreadyShownUserApps = "";
    private String addictedAppName = "";
    /**
     * Value shown on the wait screen, lowered by one each second.
     */
    int addictedWaitTimer = 0;
    /**
     * Last query passed to QueryRecorder.
     */
    String previousSearch = "";
    private boolean isDarkSet = false;


    /**
     * On home screen, the on-screen user apps
     */
    private void loadUserApps() {
        if (AppSettings.launchApplicationUsingSkillsOnly) return;
        List<String> homeApps = UserPreferenceManager.getInstance().getPreference().homeApps;
        List<String> userApps = new ArrayList<>();
        String temp;
        for (String app : homeApps) {
            if (!app.endsWith("__skill")) userApps.add(app);
        }
        // setHomeApps receives the list without entries ending in "__skill". Its return value, not
        // userApps, is what gets displayed.
        List<String> homeAppWithNoSkillAppIncluded = UserPreferenceManager.getInstance().setHomeApps(userApps);

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < homeAppWithNoSkillAppIncluded.size(); i++) {
            builder.append(homeAppWithNoSkillAppIncluded.get(i));
        }
        temp = builder.toString();
        // An identical concatenation means the grid already shows this list, so the adapter is not
        // rebuilt.
        if (temp.equals(alreadyShownUserApps)) {
            //no need to update again as it has not changed
            return;
        }
        alreadyShownUserApps = temp;

        // pad the front with empty cells so the apps fill complete rows of five
        int addedListSize = 5 - homeAppWithNoSkillAppIncluded.size() % 5;
        // With an exact multiple of five the formula yields a full row of blanks, so it is reset
        // to zero. Example: 7 apps give 5 - 2 = 3 blanks and 10 cells; 10 apps give 5 - 0 = 5, cut
        // to 0.
        if (homeAppWithNoSkillAppIncluded.size() % 5 == 0) addedListSize = 0;
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < addedListSize; i++) items.add("");
        for (int i = 0; i < homeAppWithNoSkillAppIncluded.size(); i++) items.add(homeAppWithNoSkillAppIncluded.get(i));

        GridView mainGridView = (GridView) findViewById(R.id.userApps);

        // Listeners are attached only when absent, so repeated calls do not replace them.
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

                    // Flags the long press on GestureDetectGridView before opening the item menu.
                    // Returning true consumes it, so onItemClick does not also fire.
                    GestureDetectGridView.longPressActive = true;
                    LauncherUtils.showItemMenu(view, true, HomeActivity.this);
                    return true;
                }
            });

        mainGridView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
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

                // Padding entries are empty strings; their cells are hidden and get no icon or
                // label.
                if (TextUtils.isEmpty(items.get(position))) {
                    v.setVisibility(View.GONE);
                    return v;
                }

                // Only the text before the first ';' is used as the lookup key and the content
                // description.
                String finalPackageName = items.get(position).split(";")[0];
                StoreItem cachedItem = App.Lexicon.findItem(finalPackageName, (short) 0);
                ImageView icon = v.findViewById(R.id.item_app_icon);
                // An entry missing from the lexicon looks up the icon cache with an empty name.
                Drawable cachedIcon = LauncherUtils.getCachedIcon(cachedItem != null ? cachedItem.name : "");

                // Type 2 is the store type used for contacts here. The photo is loaded once and
                // kept on the item, so later bindings skip the load; a null result leaves icon
                // null and the load is retried on the next bind.
                if (cachedItem != null && cachedItem.storeItemType == 2 && cachedItem.icon == null) {
                    Pair details = StoreManager.loadContactPhoto(cachedItem.id);
                    if (details != null) {
                        cachedItem.icon = (Bitmap) details.second;
                    }
                }

                v.setContentDescription(finalPackageName);

                // Without a cached icon only contacts get an image set; other items keep whatever
                // the inflated or recycled view already shows.
                if (cachedIcon == null) {

                    if (cachedItem != null && cachedItem.storeItemType == 2) {
                        if (cachedItem.icon != null) {
                            // Contact drawables are cached by mobile number, so items sharing a
                            // number share one drawable.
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
                            // Each space becomes a line break and the text is cut to 16
                            // characters, breaks included. "Main Street Repair Shop" becomes
                            // "Main\nStreet\nRepa".
                            String labelX = cachedItem.displayName.replaceAll(" ", "\n");
                            tl.setText(labelX.length() > 16 ? labelX.substring(0, 16) : labelX);
                            // The label background is styled once per mobile number and reused
                            // from IconCache afterwards.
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
                    try {
                        if (cachedItem != null) {
                            String str = cachedItem.displayName;
                            // Capitalises the first letter only. An empty display name throws
                            // here, and the catch leaves the label as it was.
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

        if (findViewById(R.id.searchView).getVisibility() == View.VISIBLE) {
            hideSearchView();
        }

        // While an earlier request still awaits input, the text goes straight to it, skipping the
        // command check and the restart of voice recognition.
        if (previousActionRequest != null) {
            onRawString(new Utterance(conversation));
            return;
        }

        // Recognition restarts before command handling, so it also restarts for inputs that turn
        // out to be commands.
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
        // Tasks are looked up by the current hour; null means nothing is due.
        List<String> uiWorkers = Scheduler.getPendingTasks(LauncherUtils.currentHour());
        if (uiWorkers == null) return;

        for (String s : uiWorkers) {
            switch (s) {
                // Notification checks run here; any other task name is passed to
                // UiMessenger.execute unchanged.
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
        // Types 1, 2, 4 to 6 and 8 map to open, call, file open and a raw utterance. Any other
        // type, including the type 7 entries built in searchText, is ignored here.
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

                // Only file items are boosted in the store after opening.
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
            // Only the day of the month is stored, so the reset runs whenever that number differs
            // from the last stored one. If anything here throws, the preference stays unchanged
            // and the reset is tried again on the next call.
            int refreshedDay = prefs.getInt("refreshedDay", 0);
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

            if (refreshedDay != day) {
                UserPreferenceManager.getInstance().resetAddictionWaitTimes();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("refreshedDay", day);
                // Tokens are set back to 5, not added to.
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
        // Returns before refreshing idealTime, so idle time keeps growing while speaking.
        if (isSpeaking()) return;

        if (isSpeaking() || (speechRecognitionListener != null && speechRecognitionListener.listening)) {
            //while speaking or listening keep the idle timer fresh
            idealTime = SystemClock.elapsedRealtime();
        }

        //clear previous state after 25 seconds
        if (SystemClock.elapsedRealtime() - idealTime > 25000) {
            // After more than 25000 ms without idealTime being refreshed, a confirmation started
            // outside the UI is cancelled through onRecentAppsPressed and dropped.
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
        }
        // Every call that gets this far refreshes idealTime, so idle time is measured between
        // successive calls.
        idealTime = SystemClock.elapsedRealtime();
    }

    private void runTestCommand() {
        LocalizedStrings.loadFromJson("[\"HOW_CAN_I_HELP___\u0a24\u0a41\u0a38\u0a40 \u0a15\u0a3f\u0a26 \u0a39\u0a4b\"]");
    }

    private void searchText(CharSequence cs, Short storeType) {
        List<StoreItem> results = new ArrayList<>();

        if (!TextUtils.isEmpty(cs) || storeType != null) {


            String searchText = cs.toString();

            // Skill search results are shown immediately and the method returns, so they never get
            // the web and install fallback below.
            if (App.isFeatureLocked(false) || !TextUtils.isEmpty(lastViewDescription)) {
                results.addAll(App.Lexicon.search(searchText, (short) (0)));
            } else {
                // The most used action, given as the query, is passed to the skill search as an
                // empty string.
                if (searchText.equals(Utterance.mostUsedAction)) {
                    searchText = "";
                }
                results.addAll(SkillManager.getInstance().searchStoreItems(searchText));
                displayResult(results, cs);
                return;
            }
        }

        // Without responseLayout nothing is displayed, not even the fallback.
        if (responseLayout == null)
            return;

        // No matches: offer web search and install entries for the typed text, then append the
        // results of the previous search.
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

            // previousSearch only changes when a query is recorded, so the difference is measured
            // against the last recorded query.
            int difference = cs.length() - previousSearch.length();

            if (previousSearchResult != null) {
                results.addAll(previousSearchResult);
            }

            // Records queries longer than five characters whose length differs by at least three
            // from the last recorded one. Starting from "", "weather" (diff 7) is recorded,
            // "weathers" (diff 1) is skipped, and "weather today" (diff 6) is recorded.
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
        try {
            if (isDarkSet) {
                setDarkColor();
                isDarkSet = false;
                Window window = getWindow();
                int flags = window.getDecorView().getSystemUiVisibility();
                // XOR flips both light-bar flags rather than clearing them. Clearing isDarkSet
                // keeps a repeat call from flipping them back.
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
        // These flags are only ever set to true here; a missing permission leaves the earlier
        // value.
        if (PermissionManager.checkPermissions(PermissionManager.permissionGroupA) == PermissionStatus.Granted) {
            hasContactsPermission = true;
        }

        if (PermissionManager.checkPermissions(PermissionManager.storagePermissions) == PermissionStatus.Granted) {
            hasStoragePermission = true;
            // App.isReady follows the storage permission only.
            App.isReady = true;
        }

    }

    private void setSelectedStoreType(LinearLayout v) {
        switch (v.getContentDescription().toString()) {
            case "Contacts":
                if (!hasContactsPermission)
                    PermissionManager.requestPermissionsWithActivity(PermissionManager.permissionGroupA, HomeActivity.this, 100, HomeActivity.this);
                break;
            case "Files":
                if (!hasStoragePermission) {

                    PermissionStatus status = PermissionManager.requestPermissionsWithActivity(PermissionManager.storagePermissions, HomeActivity.this, 104, HomeActivity.this);


                    // If the request reports Granted at once, the method runs again so the Files
                    // branch goes on to loading and store type selection.
                    if (PermissionStatus.Granted.equals(status)) {
                        hasStoragePermission = true;
                        setSelectedStoreType(v);
                        return;
                    }
                } else if (!App.isCleared() && !App.getStore().itemsLoaded) {
                    App.getStore().loadAsync();
                    UiMessenger.queueSpeech(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.LoadingFile));
                    return;
                }
                break;
        }

        // Contacts is selected as type 2 even when the permission request above has not been
        // granted. An unknown description sets an empty list.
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
        App.Lexicon.setStoreTypes(label);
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
                // Reposts itself every 1000 ms for as long as addictedAppName is non-empty. It is
                // not stored in addictedAppRunnable, so clearing the name in showHideSearchGroups
                // is what ends it. The post-decrement shows the current value and then lowers it:
                // a wait of 10 shows 10 at once from waiting_message, 10 again after one second,
                // then 9, 8 and so on. It keeps going below zero while the name stays set.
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
        if (AppSettings.launchApplicationUsingSkillsOnly) return;
        // The lexicon is reset before the drawer opens; the result comes back under request code
        // 200.
        App.Lexicon.reset();
        startActivityForResult(new Intent(App.appContext, AppDrawerActivity.class), 200);
    }

    /**
     * @param show -              whether to hide or show
     * @param wipeAllInteractions - whether to show the interactions list
     *                            show search group and background
     */
    private void showHideSearchGroups(boolean show, boolean wipeAllInteractions) {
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

            // The popup slides in only when it was hidden and the interactions list is not being
            // shown.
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
                // The list is animated only when it is becoming visible.
                boolean shouldAnimate = recyclerView.getVisibility() != View.VISIBLE;
                if (shouldAnimate) {
                    LauncherUtils.animateView(recyclerView, -500, 0.8f, 140, 140);
                }
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setBackgroundColor(AppSettings.enableDarkColor || canBeNight ? temp : white_color);
                recyclerView.bringToFront();
            } else
                findViewById(R.id.aiInteractions).setVisibility(View.GONE);

            LauncherUtils.fadeInView(findViewById(R.id.optionGrid), 400, 0.6f);

        } else {

            // ARGB with alpha 0x02, an almost fully transparent black.
            int wipeColor = Color.parseColor("#02000000");
            changeBottomSearchColor(wipeColor);
            int uiOption = getWindow().getDecorView().getSystemUiVisibility();
            // OR sets the light navigation bar flag outright, unlike the XOR toggle in
            // setLightColor.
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

            findViewById(R.id.launchAddictedAppContainer).setVisibility(View.GONE);
            // Clearing the name is what stops the countdown runnable from reposting itself.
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

}
