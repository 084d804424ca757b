package com.solrivan.interactivelauncher;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.annotations.SerializedName;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.activity.SpeechActivity;
import com.solrivan.interactivelauncher.android.AppBootstrap;
import com.solrivan.interactivelauncher.android.IntentFactory;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.util.GsonParser;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeActivity extends SpeechActivity {
    CharSequence lastViewDescription = "";
    boolean listeningForListItem = true;

    private int lastIndex = 0;
    private int lastItemSelected = 0;
    private boolean isGridItemSelected = false;

    /**
     * Messages starting with "shortcut:" or "app:" are dropped, as are all messages while the
     * activity is finishing or destroyed. Interactions are then both queued and shown directly.
     */
    protected void showMessage(String message, boolean shouldSpeak) {
        if (message != null) {
            if(!message.startsWith("shortcut:")
                    && !message.startsWith("app:")
                    && !isFinishing() && !isDestroyed()
            ) {
                String response = "";
                if (message != null && message.length() > 0) {
                    response = App.enqueueQuery(message,true, "");
                    if(shouldSpeak) {
                        // Volume is raised before speaking so the reply is audible even when the
                        // device is muted.
                        DeviceManager.raiseVolumeToMinimum();
                        speak(response, "");
                    }
                    // The toast is shown only while App.hasStarted is false.
                    if(!App.hasStarted) {
                        Toast.makeText(HomeActivity.this, response, Toast.LENGTH_SHORT).show();
                    }
                }
                UiMessenger.queueSpeech("SHOW_INTERACTIONS");
                showInteractions();
            }
        }
    }

    /**
     * setShouldSpeak(true) is applied even when the message is null or empty. Speech is skipped
     * while listeningForListItem is true, which is the initial value.
     */
    protected void showMessageWithSTT(String message, boolean shouldSpeak, boolean keepListening) {
        if(shouldSpeak){
            setShouldSpeak(true);
        }
        if (message != null) {
            if (message != null && message.length() > 0) {

                // The text is translated once, and the same translated text is spoken, toasted and
                // enqueued.
                message = VoiceCommandTextHelper.translateWords(message);

                if(shouldSpeak && !listeningForListItem) {
                    DeviceManager.raiseVolumeToMinimum();
                    // "START_LISTENING" is passed with the speech when keepListening is set.
                    speak(message, keepListening ? "START_LISTENING":"");
                }

                if(!App.hasStarted) {
                    Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                App.enqueueQuery(message,true, "");

                // When listening should continue without speech, the large edit box is shown with
                // AssistantConfig.maskString instead.
                if(!shouldSpeak && keepListening) {
                    UiMessenger.showSpeechMessage("ACTION__EDITTEXTBIG__" + AssistantConfig.maskString);
                }

                UiMessenger.queueSpeech("SHOW_INTERACTIONS");
            }
        }
    }


    /**
     * Unlike the three-argument overload, this one leaves shouldSpeak unchanged and never opens
     * the edit box. Interactions are shown directly, and only when requested.
     */
    protected void showMessageWithSTT(String message, boolean shouldSpeak, boolean keepListening, boolean showInteractions) {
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

    /**
     * The view's content description is run as a spoken command. A view without one throws here.
     */
    public void sidebar_execute(View view) {
        onRawString(new com.solrivan.interactivelauncher.ai.Utterance(view.getContentDescription().toString()));
    }

    public void speakName(View view) {
        CharSequence text = view.getContentDescription();
        if (text != null) {
            speakText(text.toString(), "");
        }
    }

    /**
     * Every intent started through this activity gets NEW_TASK | CLEAR_TASK. setFlags replaces any
     * flags the caller had already set. This includes the share chooser, the rating link and the
     * billing screen started from startQuick.
     */
    @Override
    public void startActivity(Intent intent) {
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        super.startActivity(intent);
    }

    /**
     * An empty description opens the app drawer. A "__skill" suffix runs the text before it as a
     * skill, so "weather__skill" becomes "weather".
     */
    public void startActivity(View view, boolean isFav) {
        if(TextUtils.isEmpty(view.getContentDescription())) {
            showAppDrawer(null);
        } else {
            String action = view.getContentDescription().toString();
            if(action.endsWith("__skill")) {
                onRawStringPipeLineFirst(action.split("__skill")[0]);
            }else{
                StoreItem item = App.actionManager.findStoreItem(action, (short) 0);
                // An action with no matching store item is treated as stale. It is removed from
                // the home apps, and the app list is reloaded.
                if(item==null) {
                    //deletePreference
                    UserPreferenceManager.getInstance().removeHomeApp(action);
                    UiMessenger.queueSpeech("LOAD_USER_APPS,");
                } else {
                    com.solrivan.interactivelauncher.ai.Utterance utterance = null;
                    // Type-2 items are only called from favourites. Anywhere else the tap is
                    // ignored.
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
        // Descriptions not listed keep the value -1. No action runs, but the quick-settings group
        // is still hidden below.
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

        // Cases that set an utterance are dispatched through onRawString after the switch. The
        // others start their intent or action directly.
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
                // The version sent to the update page is fixed in this string rather than read
                // from the package.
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
                // If switching language fails, the user gets a technical-problem message and the
                // activity is recreated. Failures of recreate are ignored.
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
        // The quick-settings panel is collapsed and the window color reset after every button,
        // whether or not an action ran.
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
        private Context context;
        String typedText = "";

        public JavascriptBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void actionPressed(String action) {
            switch (action) {
                case "clear": {
                    // View changes must happen on the UI thread, so every branch posts its work
                    // with runOnUiThread.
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
                    // @JavascriptInterface methods run on a WebView background thread, not the UI
                    // thread. The text is copied and cleared here so the posted Runnable sees the
                    // text as it was when "go" was pressed, even if more keys arrive first.
                    final String copy = typedText;
                    typedText = "";
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if(isGridItemSelected) {
                                //opening grid items with keyboard (virtual)
                                ListView grid = (ListView) findViewById(R.id.optionGrid);

                                // The arrow keys leave lastItemSelected on the highlighted child,
                                // so "go" clicks that one instead of running the typed query.
                                // ListView.getChildAt counts only the children laid out on screen,
                                // not adapter positions.
                                View child = grid.getChildAt(lastItemSelected);
                                grid.performItemClick(
                                        child,
                                        0,
                                        child.getId());

                            }else{
                                String query = copy;
                                // A null copy becomes "" so both searches get a non-null query.
                                if(TextUtils.isEmpty(query)) {
                                    query = "";
                                }
                                // With no focused view description, a skill match takes priority.
                                // The first child of optionGrid is clicked and
                                // checkAndOpenFirstItem is skipped.
                                if (TextUtils.isEmpty(lastViewDescription)) {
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

                                    // For "down", lastIndex points one past the highlighted child.
                                    // For example, with 3 children, presses move it 0→1→2→3,
                                    // highlighting child 0, 1, then 2. The next press finds 3 ==
                                    // endIndex, resets to 0, restores child 2's color and
                                    // highlights child 0.
                                    if(lastIndex == endIndex){
                                        //reseting
                                        lastIndex = 0;
                                        ((MaterialCardView)grid.getChildAt(endIndex-1)).setCardBackgroundColor(
                                                App.selectedIndex
                                        );
                                    }

                                    // Restores the card that the previous "down" press
                                    // highlighted, which sits at lastIndex - 1.
                                    if(lastIndex > 0){
                                        MaterialCardView oldView = (MaterialCardView) grid.getChildAt(lastIndex -1);
                                        oldView.setCardBackgroundColor(
                                                App.selectedIndex
                                        );
                                    }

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
                                    // visible child. Afterwards lastIndex equals the highlighted
                                    // position itself, not one past it as in "down".
                                    if (lastIndex == 0) {
                                        //reseting it to last index
                                        pos = endIndex -1;
                                    } else {
                                        if(lastIndex < endIndex - 1) {
                                            oldPos = lastIndex--;
                                        }else{
                                            oldPos = lastIndex--;
                                        }
                                        pos = getHomeActivity().lastIndex;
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
                                    // Any exception in arrow handling, such as an empty grid
                                    // yielding a null child, is swallowed and the key press does
                                    // nothing.
                                    lastIndex = pos;

                                    lastItemSelected = lastIndex;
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
            // ">" is ignored, and an empty string acts as backspace, dropping the last character
            // if there is one. For example, "ab" becomes "a".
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
                    // typedText is read when the Runnable runs, so it reflects any keys pressed
                    // after this one was posted. Empty text shows the most-used actions instead of
                    // search results.
                    if (TextUtils.isEmpty(typedText)) {
                        handleTextChangeEvent(com.solrivan.interactivelauncher.ai.Utterance.mostUsedAction, null);
                    } else {
                        searchText(typedText, null);
                    }
                }
            });
        }

        /**
         * Gson writes this field under the name "isHindiSelected", which is the key the keyboard
         * page reads.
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

        private WeakReference<HomeActivity> activityRef;

        public MessageHandler(HomeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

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
            // One message may carry both keys. APP_MESSAGE runs first, and each call catches its
            // own exception so a failure in one does not skip the other.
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
