/*
 * Runs a search-and-act screen: an HTML keyboard in a WebView sends text through a JavaScript
 * bridge into the search box. Each change re-queries App.actionManager and fills a result list.
 * Choosing a row or pressing "go" turns the chosen item into an Utterance for the
 * ConversationManager. onCreate must run AppBootstrap.init and make sure App.actionManager exists
 * before init() builds the views, because the list is filled at once. A row of type switches sets
 * which store item types are searched and asks for contacts or storage permission when needed. The
 * activity finishes after handling an utterance and whenever it stops, so each opening starts
 * fresh.
 */
package com.solrivan.interactivelauncher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.google.gson.annotations.SerializedName;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.adapter.SearchItemAdapter;
import com.solrivan.interactivelauncher.ai.AssistantActionType;
import com.solrivan.interactivelauncher.ai.Response;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.android.AppBootstrap;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.chatform.ChatResponder;
import com.solrivan.interactivelauncher.chatform.ChatResponse;
import com.solrivan.interactivelauncher.chatform.ConversationManager;
import com.solrivan.interactivelauncher.chatform.ResponseType;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.permissions.PermissionHelper;
import com.solrivan.interactivelauncher.permissions.PermissionStatus;
import com.solrivan.interactivelauncher.store.AppStore;
import com.solrivan.interactivelauncher.store.StoreFilter;
import com.solrivan.interactivelauncher.store.StoreIndex;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.util.GsonParser;

import java.util.ArrayList;
import java.util.List;

public class AssistantActivity extends Activity {

    /**
     * Turns an Utterance into a Response in onRawString; an existing one is kept by init() rather
     * than replaced.
     */
    private ConversationManager requestInterceptor;
    /**
     * The inflated popup that holds the result list; it is null until inflateViews runs, and
     * handleTextChangeEvent shows nothing while it is null.
     */
    private RelativeLayout responseLayout;
    /**
     * Only setPermissionsOnAppStart writes these, and only ever to true, so a revoked permission
     * is not noticed until a new instance is created.
     */
    boolean hasContactsPermission = false, hasStoragePermission = false;
    /**
     * Index of the next row the "down" key will highlight: one past the highlighted row.
     */
    int lastIndex = 0;
    /**
     * Visible-child index of the highlighted row; "go" clicks this row and "up" moves from it.
     */
    int lastItemSelected = 0;
    /**
     * True once "up" or "down" has highlighted a row, until the next key press; while true, "go"
     * clicks that row instead of opening the first match.
     */
    boolean isGridItemSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard bridge and the permission requests read App.appContext later, so it is set
        // first.
        App.appContext = getApplicationContext();
        // Opened from its own launcher icon, the process may not have run home's App.init.
        AppBootstrap.init(this);
        // The search run at the end of init() needs an AppStore; one already created in the
        // process is reused.
        if (App.actionManager == null) {
            App.actionManager = new AppStore(App.packageManager);
        }

        setContentView(R.layout.activity_assistant);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setNavigationBarColor(getResources().getColor(R.color.rainbow_white));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends it, so the next opening runs onCreate and a fresh search.
        finish();
    }

    /**
     * The popup and switch row must be inflated first, because every later step looks them up by
     * id.
     */
    private void init() {
        requestInterceptor = requestInterceptor != null ? requestInterceptor : new ConversationManager();
        inflateViews();
        bindSearchMethods();
        setPermissionsOnAppStart();
        setSearchFilters();
        loadKeyboard();
        final EditText searchEdit = (EditText) findViewById(R.id.editSearch);
        final LinearLayout typeLayout = (LinearLayout) findViewById(R.id.searchTypeContains);
        int childCount = typeLayout.getChildCount();

        // Each switch tap recomputes the searched types and re-runs the search on the current
        // text. When the box is empty it uses Utterance.mostUsedAction, so the list follows the
        // new filter at once.
        for (int i = 0; i < childCount; i++) {
            Switch typeSwitch = (Switch) typeLayout.getChildAt(i);
            typeSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedStoreType(typeLayout, (Switch) view);
                    handleTextChangeEvent(TextUtils.isEmpty(searchEdit.getText()) ? Utterance.mostUsedAction : searchEdit.getText(), null);
                    // Raised again after the list is refilled, keeping the switch row above it.
                    findViewById(R.id.searchTypeContains).bringToFront();
                }
            });
        }
        // Lists the most used and recent actions before anything is typed.
        handleTextChangeEvent(Utterance.mostUsedAction, null);
    }

    private void loadKeyboard() {
        WebView keyboard = (WebView) findViewById(R.id.webViewKeyboard);

        View searchTypeSwitch = findViewById(R.id.searchTypeContains);
        searchTypeSwitch.bringToFront();
        searchTypeSwitch.setVisibility(View.VISIBLE);

        // The offsets differ by keyboard layout. In both branches the popup's value is two more
        // than the switch row's, so change them together.
        if (App.isHindiKeyboardEnabled()) {
            LauncherUtils.setViewMargins(searchTypeSwitch, 0, 0, 18, 338);
            LauncherUtils.setViewMargins(findViewById(R.id.dynamicPopupLayout), 0, 0, 0, 340);
        } else {
            LauncherUtils.setViewMargins(searchTypeSwitch, 0, 0, 18, 178);
            LauncherUtils.setViewMargins(findViewById(R.id.dynamicPopupLayout), 0, 0, 0, 180);
        }


        keyboard.setWebChromeClient(new WebChromeClient());
        WebSettings settings = keyboard.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // The page calls the bridge under the JavaScript name "keyboard". These calls arrive on a
        // WebView thread, which is why the bridge posts its view work with runOnUiThread.
        keyboard.addJavascriptInterface(new KeyboardBridge(App.appContext), "keyboard");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of the keyboard page is turned on only in debuggable builds.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            } else {
                WebView.setWebContentsDebuggingEnabled(false);
            }
        }
        keyboard.loadUrl("file:///android_asset/keyboard.html");
    }

    /**
     * Used by "go" when no row is highlighted: the first search hit is acted on. With no hit, text
     * of at least two characters is sent as a raw utterance, and shorter text does nothing.
     * Returns true only when a store item was processed; for example, "hi" with no hits returns
     * false even though "hi" was sent.
     */
    private boolean checkAndOpenFirstItem(String text) {
        List<StoreItem> gridItems = App.actionManager.search(text, (short) 0);
        boolean isffected = false;
        if (gridItems != null && gridItems.size() > 0) {
            processStoreItem(gridItems.get(0));
            isffected = true;
        } else if (!TextUtils.isEmpty(text) && text.length() >= 2) {
            onRawString(new Utterance(text));
        }
        return isffected;
    }

    /**
     * Maps a store item to a command by type: 1 opens, 2 calls, 4 to 6 open a file and boost it,
     * and 8 replays its key as a whole utterance. Any other type, such as 7 used by the fallback
     * rows, does nothing here.
     */
    private void processStoreItem(StoreItem storeItem) {
        Utterance utterance = null;
        switch (storeItem.storeItemType) {
            case 1:
                utterance = new Utterance("open", storeItem.referencedStoreKey);
                onRawString(utterance);
                break;
            case 2:
                utterance = new Utterance("call", storeItem.referencedStoreKey);
                onRawString(utterance);
                break;
            case 4:
            case 5:
            case 6:
                onRawString(new Utterance("fileopen", storeItem.referencedStoreKey));
                // The cast selects the CharSequence overload of boostAndSave.
                App.getStore().boostAndSave((CharSequence) storeItem.referencedStoreKey);
                break;
            case 8:
                utterance = new Utterance(storeItem.referencedStoreKey);
                onRawString(utterance);
                break;
        }
    }

    /**
     * Records grants only; a flag is never set back to false. A storage grant also marks
     * App.isReady.
     */
    private void setPermissionsOnAppStart() {
        if (PermissionHelper.checkPermissions(PermissionHelper.contactsPermissions) == PermissionStatus.Granted) {
            hasContactsPermission = true;
        }
        if (PermissionHelper.checkPermissions(PermissionHelper.storagePermissions) == PermissionStatus.Granted) {
            hasStoragePermission = true;
            App.isReady = true;
        }

    }

    /**
     * selecting which parameter to include while searching
     */
    private void setSearchFilters() {
        LinearLayout searhTypeLayout = (LinearLayout) findViewById(R.id.searchTypeContains);
        int childCount = searhTypeLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Switch checkbox = (Switch) searhTypeLayout.getChildAt(i);
            // The first switch mirrors whether the store's items are already loaded, rather than
            // being forced on.
            if (i == 0) {
                checkbox.setChecked(App.getStore().itemsLoaded);
                continue;
            }
            // Without contacts permission, the contacts switch keeps its layout state. With it,
            // the store is rescanned when GsonParser reports no extra items, and the switch is
            // then checked.
            if (checkbox.getTextOff().equals(LauncherUtils.getStringWithLanguage(R.string.contacts))) {
                if (!hasContactsPermission) {
                    continue;
                }
                if (!GsonParser.hasExtraItems) {
                    App.getStore().rescanStore();
                }
            }
            // Every switch not skipped above starts checked.
            checkbox.setChecked(true);
        }
    }

    /**
     * determines which parameters to include while searching
     */
    private void setSelectedStoreType(LinearLayout searchTypeLayout, Switch typeSwitch) {
        byte storeType = 0;
        String typeOff = typeSwitch.getTextOff().toString();

        // Labels are localized, so they are mapped back to fixed names for the switch below. An
        // unrecognized label keeps its text and matches no case.
        if (typeOff.equals(LauncherUtils.getStringWithLanguage(R.string.contacts))) {
            typeOff = "Contacts";
        } else if (typeOff.equals(LauncherUtils.getStringWithLanguage(R.string.files))) {
            typeOff = "Files";
        } else if (typeOff.equals(LauncherUtils.getStringWithLanguage(R.string.apps))) {
            typeOff = "Apps";
        }
        // Permissions may have been granted since the last tap, so the flags are read again.
        setPermissionsOnAppStart();
        switch (typeOff) {
            case "Contacts":
                if (!hasContactsPermission) {
                    typeSwitch.setChecked(false);
                    // The tapped switch is unchecked at once and permission is requested, with
                    // code 100 here and 104 for storage below.
                    PermissionHelper.requestPermissionsWithActivity(PermissionHelper.contactsPermissions, App.appContext, 100, this);
                }
                break;
            case "Files":
                if (!hasStoragePermission) {
                    typeSwitch.setChecked(false);
                    PermissionHelper.requestPermissionsWithActivity(PermissionHelper.storagePermissions, App.appContext, 104, this);
                } else {
                    // Files load in the background only when the files switch is on, the store is
                    // present and its items are not loaded yet; a loading prompt is spoken.
                    if (!App.isStoreCleared() && typeSwitch.isChecked() && !App.getStore().itemsLoaded) {
                        // load items
                        App.getStore().loadAsync();
                        UiMessenger.queueSpeech(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.LoadingFile));
                    }
                }
                break;
        }

        // Collected in layout order; for example, Apps and Contacts checked gives [1, 2]. Switches
        // with unknown labels are skipped by the default continue.
        List<Short> list = new ArrayList<>();
        int childCount = searchTypeLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Switch checkbox = (Switch) searchTypeLayout.getChildAt(i);
            if (checkbox.isChecked()) {
                storeType = 0;
                typeOff = checkbox.getTextOff().toString();
                if (typeOff.equals(LauncherUtils.getStringWithLanguage(R.string.contacts))) {
                    typeOff = "Contacts";
                } else if (typeOff.equals(LauncherUtils.getStringWithLanguage(R.string.files))) {
                    typeOff = "Files";
                } else if (typeOff.equals(LauncherUtils.getStringWithLanguage(R.string.apps))) {
                    typeOff = "Apps";
                }
                // store item types: apps 1, contacts 2, files 6
                switch (typeOff) {
                    case "Apps":
                        storeType = 1;
                        break;
                    case "Files":
                        storeType = 6;
                        break;
                    case "Contacts":
                        storeType = 2;
                        break;
                    default:
                        continue;
                }
                list.add((short) storeType);
            }
        }
        // Only switch taps reach this call, so searches before the first tap use whatever types
        // the AppStore already had.
        App.actionManager.setTypes(list);
    }

    /**
     * bind event listerner to edit text
     */
    private void bindSearchMethods() {
        EditText searchEdit = (EditText) findViewById(R.id.editSearch);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including setText from the keyboard bridge, rebuilds the result
                // list.
                handleTextChangeEvent(s, null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Searches only for non-empty text or a non-null filter; otherwise gridItems stays null and
     * the list is left as it was. A failing search also leaves it unchanged. The filter only
     * decides whether to search and is not passed on.
     */
    private void handleTextChangeEvent(CharSequence s, StoreFilter storeFilter) {
        List<StoreItem> gridItems = null;
        if (!TextUtils.isEmpty(s) || storeFilter != null) {
            try {
                gridItems = App.actionManager.search(s.toString(), (short) 0);
            } catch (Exception ex) {
                return;
            }
        }
        if (responseLayout != null && gridItems != null) {

            if (gridItems.size() == 0) {
                StoreItem open = new StoreItem();
                open.storeItemType = 7;
                open.referencedStoreKey = "open http://" + s + ".com";
                open.displayName = "open";
                gridItems.add(open);

                open = new StoreItem();
                open.storeItemType = 7;
                open.referencedStoreKey = "search " + s;
                open.displayName = "search";
                gridItems.add(open);

            }
            ListView gridView = (ListView) responseLayout.findViewById(R.id.optionGrid);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each row's content description holds its store key, which is searched again
                    // to find the item behind the row.
                    // Skill rows carry a "__skill" suffix, which is not part of the store key.
                    String context = view.getContentDescription().toString().replace("__skill", "");
                    List<StoreItem> gridItems = App.actionManager.search(context, (short) 0);
                    StoreItem item = StoreIndex.findByKey(gridItems, context);
                    // When no store item matches the key, the key itself is sent as an utterance.
                    // A failure is logged and a spoken error is queued.
                    if (item != null) {
                        processStoreItem(item);
                    } else {
                        Utterance utterance;

                        try {
                            utterance = new Utterance(context);
                            onRawString(utterance);
                        } catch (Exception ex) {
                            App.logDebug("HomeActivity:executeString:948:" + ex.getMessage());
                            UiMessenger.queueSpeech(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SystemError));
                        }
                    }
                }
            });
            SearchItemAdapter searchItemAdapter = new SearchItemAdapter(AssistantActivity.this, gridItems);
            //show most used and recent
            if (Utterance.mostUsedAction.equals(s)) {
                List<StoreItem> mostUsedActions = App.actionManager.ranking.getStoreItems();
                for (int index = 0; index < mostUsedActions.size(); index++) {
                    if (mostUsedActions.get(index) != null) {
                        searchItemAdapter.items.add(index, mostUsedActions.get(index));
                    }
                }
            }
            gridView.setAdapter(searchItemAdapter);
            // Removes any long-click handler set on the list earlier.
            gridView.setOnItemLongClickListener(null);
        }
    }

    /**
     * Tokens are parsed only when the utterance has none. An auto-executing intent is started. A
     * URL is then taken from the subtitle when the follow-up is OPEN_URL; if not, and the response
     * has no intent, it comes from a ChatResponder answer of type OPEN_URL. On every normal return
     * the activity finishes.
     */
    private void onRawString(Utterance utterance) {
        if (utterance.tokens == null) {
            utterance.tokens = App.actionManager.wordIndex.parse(utterance.toString());
        }
        Response response = requestInterceptor.handleRequest(utterance);
        if (response.autoExecute && response.intent != null) {
            try {
                startActivity(response.intent);
            } catch (Exception ex) {
                App.showMessage(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SystemError), false);
            }
        }
        // As on home, a web search's URL (in subtitle) or an "open <site>" of the chat responder
        // is opened.
        String url = AssistantActionType.OPEN_URL.equals(response.followUp) ? response.subtitle : null;
        if (url == null && response.intent == null) {
            ChatResponse chat = new ChatResponder().respond(utterance.toString(), utterance.tokens, utterance.toString());
            url = ResponseType.OPEN_URL.equals(chat.type) ? chat.text : null;
        }
        if (url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("http") ? url : "https://" + url)));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Public and taking a View, the signature an onClick layout attribute uses; it speaks the
     * tapped view's content description.
     */
    public void speakName(View sender) {
        DeviceManager.speak(sender.getContentDescription().toString(), 3, 0f);
    }

    /**
     * Each stub is inflated only if findViewById still finds it, which stops once it has been
     * inflated; the popup and switch row are then shown.
     */
    private void inflateViews() {
        ViewStub dynamicPopupViewStub = (ViewStub) findViewById(R.id.viewStubDynamicPopup);
        if (dynamicPopupViewStub != null) {
            dynamicPopupViewStub.inflate();
        }
        ViewStub viewStubStoreType = (ViewStub) findViewById(R.id.viewStubStoreType);
        if (viewStubStoreType != null) {
            viewStubStoreType.inflate();
        }
        responseLayout = (RelativeLayout) findViewById(R.id.dynamicPopupLayout);

        responseLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.searchTypeContains).setVisibility(View.VISIBLE);
    }

    /**
     * Receives key and action events from the keyboard page. pendingText is the bridge's own copy
     * of the typed text and is written into the search box on every key, replacing what the box
     * held.
     */
    class KeyboardBridge {
        private Context context;
        String pendingText = "";

        public KeyboardBridge(Context context) {
            this.context = context;
        }

        /**
         * Tells the page whether to show the Hindi layout, as JSON under the key isHindiSelected.
         */
        @JavascriptInterface
        public String readKeyboardConfig() {
            KeyboardConfig config = new KeyboardConfig();
            config.hindiSelected = App.isHindiKeyboardEnabled();
            return new GsonParser(true).toJson2(config);
        }


        @JavascriptInterface
        public void pressKey(final String key) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty key acts as backspace: "ab" followed by "" gives "a", and backspace
                    // on empty text leaves it empty.
                    if (!key.isEmpty()) {
                        pendingText += key;
                    } else if (pendingText.length() > 0) {
                        pendingText = pendingText.substring(0, pendingText.length() - 1);
                    }
                    ((EditText) findViewById(R.id.editSearch))
                            .setText(pendingText);
                    // The rows are rebuilt for the new text, so no row stays highlighted for "go".
                    isGridItemSelected = false;
                    lastIndex = 0;
                    lastItemSelected = 0;
                }
            });
        }


        /**
         * Each case posts its view work to the UI thread; unknown actions are ignored.
         */
        @JavascriptInterface
        public void actionPressed(String action) {
            switch (action) {
                case "clear":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Empties both the bridge copy and the box; the box change refreshes
                            // the list through the text watcher.
                            pendingText = "";
                            ((EditText) findViewById(R.id.editSearch)).setText("");
                        }
                    });
                    break;
                case "go":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingText = "";
                            // A highlighted row is clicked in code, so the list's item click
                            // listener handles it like a tap. Its visible-child index is passed as
                            // the position too.
                            if (isGridItemSelected) {
                                ListView grid = (ListView) findViewById(R.id.optionGrid);
                                grid.performItemClick(grid.getChildAt(lastItemSelected), lastItemSelected, 0);

                            } else {
                                EditText editSearch = (EditText) findViewById(R.id.editSearch);
                                // Empty text is handed on as ""; checkAndOpenFirstItem then acts
                                // on the first hit, if there is one.
                                String text = TextUtils.isEmpty(editSearch.getText().toString()) ? "" : editSearch != null ? editSearch.getText().toString() : "";
                                checkAndOpenFirstItem(text);
                            }
                        }
                    });
                    break;
                case "up":
                case "down":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isGridItemSelected = true;
                            ListView gridView = (ListView) findViewById(R.id.optionGrid);
                            int childCount = gridView.getChildCount();
                            if (action.equals("down")) {
                                // Wraps past the last visible row. With 3 rows and lastIndex 3,
                                // the last row is cleared, lastIndex resets to 0 and row 0 is
                                // highlighted, leaving lastIndex 1 and lastItemSelected 0.
                                if (lastIndex == childCount) {
                                    lastIndex = 0;
                                    gridView.getChildAt(childCount - 1).setBackgroundColor(getColor(R.color.transparent));
                                }
                                if (lastIndex > 0) {
                                    gridView.getChildAt(lastIndex - 1).setBackgroundColor(getColor(R.color.transparent));
                                }
                                gridView.getChildAt(lastIndex++).setBackground(getDrawable(R.drawable.grid_view_item_selected));
                                lastItemSelected = lastIndex - 1;
                            } else {
                                int targetIndex = 0;
                                int prevTarget = 0;
                                // From row 0, or with nothing highlighted yet, "up" wraps to the
                                // last visible row, and prevTarget stays 0 so row 0 is cleared.
                                // With 3 rows and row 2 selected, row 1 is highlighted and row 2
                                // is cleared.
                                if (lastItemSelected == 0) {
                                    targetIndex = childCount - 1;
                                } else {
                                    prevTarget = lastItemSelected;
                                    targetIndex = lastItemSelected - 1;
                                }
                                gridView.getChildAt(targetIndex).setBackground(getDrawable(R.drawable.grid_view_item_selected));
                                gridView.getChildAt(prevTarget).setBackgroundColor(getColor(R.color.transparent));
                                // Like after "down", lastIndex sits one past the highlighted row.
                                lastIndex = targetIndex + 1;
                                lastItemSelected = targetIndex;
                            }
                        }
                    });
                    break;

            }

        }

        /**
         * Gson writes hindiSelected under the key isHindiSelected, so the JSON key stays the same
         * if the Java field is renamed.
         */
        class KeyboardConfig {
            @SerializedName("isHindiSelected")
            public boolean hindiSelected;
        }
    }


}
