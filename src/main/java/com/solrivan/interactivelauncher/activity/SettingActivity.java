/*
 * Shows the settings page from the app's assets in a WebView and lets it read and write settings
 * through a JavaScript bridge named "setting". AppSettings.loadSettings runs before the page
 * loads, so the bridge getters return stored values. Each bridge write updates AppSettings or the
 * user preference and sets settingChanged. When the screen is then paused, pending store writes
 * are flushed and the process restarts into HomeActivity so everything reloads the new settings.
 */
package com.solrivan.interactivelauncher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.HomeActivity;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.UserPreference;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.Preference.model.SettingGroup;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.store.StoreManager;
import com.solrivan.interactivelauncher.util.GsonParser;

import java.util.List;

public class SettingActivity extends LocaleActivity {

    /**
     * Set by bridge writes and cleared on resume; it decides whether pausing restarts the app.
     */
    private boolean settingChanged = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.appContext = getApplicationContext();

        setContentView(R.layout.activity_setting);
        WebView settingsWebView = (WebView) findViewById(R.id.settingWebView);
        settingsWebView.setWebChromeClient(new WebChromeClient());
        WebSettings settings = settingsWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        settingsWebView.addJavascriptInterface(new SettingsBridge(App.appContext), "setting");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            } else {
                WebView.setWebContentsDebuggingEnabled(false);
            }
        }
        AppSettings.loadSettings();
        settingsWebView.loadUrl("file:///android_asset/react/index.html");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (settingChanged) {
            // Store writes are flushed first because the process exits right after.
            if (!App.isStoreCleared() && StoreManager.pendingWrites > 0) {
                App.getStore().saveToFile();
            }
            settingChanged = false;
            // A new task for HomeActivity is started with launched_it_self set. The process then
            // exits, so all static state is rebuilt from the saved settings.
            Intent mStartActivity = Intent.makeRestartActivityTask(new Intent(App.appContext, HomeActivity.class).getComponent());
            mStartActivity.putExtra("launched_it_self", true);
            startActivity(mStartActivity);
            Runtime.getRuntime().exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each visit starts with no restart pending.
        settingChanged = false;
        LauncherUtils.animateView(findViewById(R.id.settingWebView),  -500,  (float) 0.50,  200,  200 );
    }

    class SettingsBridge {
        public SettingsBridge(Context context) {
        }

        @JavascriptInterface
        public String getConfig() {
            // Returns App.hindiKeyboardEnabled serialized as JSON.
            return new GsonParser(true).toJson2(App.hindiKeyboardEnabled);
        }

        @JavascriptInterface
        public void saveSettings(String data) {
            // Slider values arrive as "range|<name>|<value>"; for example, "range|icon size|4"
            // sets iconSize to 55. Steps 1 to 5 map to 40 through 60 in fives, and any other step
            // maps to 45. A non-numeric value throws before anything is saved, while an unknown
            // name changes nothing but still saves.
            if (data != null && data.startsWith("range|")) {

                String[] dataParts = data.split("\\|");
                UserPreference userPreference = UserPreferenceManager.getInstanceWithLabels().getPreference();
                switch (dataParts[1]) {

                    case "icon size":
                        switch (Integer.parseInt(dataParts[2])) {
                            case 1:
                                userPreference.iconSize = 40;
                                break;
                            case 5:
                                userPreference.iconSize = 60;
                                break;
                            case 4:
                                userPreference.iconSize = 55;
                                break;
                            case 3:
                                userPreference.iconSize = 50;
                                break;
                            case 2:
                            default:
                                userPreference.iconSize = 45;
                        }
                        break;
                    case "speech":
                        userPreference.speechSpeed = Integer.parseInt(dataParts[2]);
                        break;
                }
                UserPreferenceManager.getInstance().savePreferenceAsync(true);
            } else {
                // Any other data is parsed as SettingGroup JSON. A stored non-empty SMS icon name
                // is copied onto the incoming group, so a saved SMS group keeps the chosen icon.
                // Only SMS_SETTINGS (slot 0) and SCHEDULE_SETTINGS (slot 1) are stored; other keys
                // are dropped but still mark a change.
                SettingGroup settingGroup = AppSettings.parseSettingGroup(data);

                if (!TextUtils.isEmpty(AppSettings.getSmsSettings().iconName)) {
                    settingGroup.iconName = AppSettings.getSmsSettings().iconName;
                }
                if (settingGroup.settingKey.equals("SMS_SETTINGS")) {
                    AppSettings.smsSettings = settingGroup;
                    AppSettings.saveSettings(0);
                } else if (settingGroup.settingKey.equals("SCHEDULE_SETTINGS")) {
                    AppSettings.scheduleSettings = settingGroup;
                    AppSettings.saveSettings(1);
                }
            }
            settingChanged = true;
        }

        @JavascriptInterface
        public void setIcon(String data) {
            AppSettings.getSmsSettings().iconName = data;
            AppSettings.saveSettings(0);
            settingChanged = true;
        }

        @JavascriptInterface
        public String getIconConfig() {
            List<String> theaNames = LauncherUtils.getThemeNames();
            // Theme names as JSON, then "##", then the current icon name.
            return new GsonParser().toJson2(theaNames) + "##" + AppSettings.getSmsSettings().iconName;
        }

        @JavascriptInterface
        public String getSettings() {
            // Only the SMS group is returned, wrapped in a one-element array.
            SettingGroup settingGroup = AppSettings.getSmsSettings();
            return new GsonParser().toJson2(new SettingGroup[]{settingGroup});
        }
    }
}
