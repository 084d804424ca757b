/*
 * Keeps one RemoteConfig for the app in a lazily created singleton. load reads cached JSON from a
 * FileCache named by the "_configuration.txt" suffix and parses it, filling an empty
 * notificationUrl from a string resource; when no cache exists it builds defaults instead.
 * saveAndCheckUpdate fetches JSON over HTTP, writes it to the same cache and swaps it in. When the
 * fetched currentAppVersion is above 47, it posts a notification that opens either proDownloadUrl
 * or the Play Store page. getConfig returns null until load or a successful fetch has set the
 * config.
 */
package com.solrivan.interactivelauncher.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.device.HttpClient;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.util.GsonParser;

public class ConfigManager {

    private final String configFileSuffix = "_configuration.txt";
    private RemoteConfig config;

    /**
     * The private constructor forces all access through getInstance.
     */
    private ConfigManager() {
    }

    private static ConfigManager instance;

    private RemoteConfig parseConfig(String configJson){
        return new GsonParser<RemoteConfig>().fromJson2(configJson, RemoteConfig.class);
    }

    /**
     * Creates the instance on first call and returns that same one afterwards.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }

        return instance;
    }

    public static void load(Context context) {

        ConfigManager configManager = ConfigManager.getInstance();
        String configJson = new FileCache(configManager.configFileSuffix, context).readFile();

        if (!TextUtils.isEmpty(configJson)) {

            configManager.config = configManager.parseConfig(configJson);
            // A cached config lacking notificationUrl gets the language-specific resource value.
            if (TextUtils.isEmpty(configManager.config.notificationUrl)){
                configManager.config.notificationUrl = LauncherUtils.getStringWithLanguage(R.string.notificationUrl);
            }
        } else {
            // These defaults apply when there is no cached file: both online search flags are off,
            // the search URLs are empty, the download, api and notification URLs are filled, and
            // lastTimeUpdated is set to now.
            RemoteConfig config = new RemoteConfig();
            config.currentAppVersion = 19;
            config.encryptKey = "";
            config.enableOnlineMusicSearch = false;
            config.enableWordSearch = false;
            config.songSearchUrl = "";
            config.wordSearchUrl = "";
            config.lastTimeUpdated = System.currentTimeMillis();
            config.proDownloadUrl = "https://www.download-host.example/download-pro";
            config.apiUrl = LauncherUtils.getStringWithLanguage(R.string.apiUrl);
            config.notificationUrl=LauncherUtils.getStringWithLanguage(R.string.notificationUrl);

            configManager.config = config;
        }

    }

    public static void saveAndCheckUpdate(Context context) {

        ConfigManager configManager = ConfigManager.getInstance();
        RemoteConfig config = configManager.fetchConfig();
        // A failed fetch leaves both the cached file and the in-memory config as they were.
        if (config != null) {
            String configJson = new GsonParser<RemoteConfig>().toJson2(config);
            new FileCache(configManager.configFileSuffix, context).writeFile(configJson);
            configManager.config = config;

            // A fetched version of 48 triggers the notification, while 47 or below posts nothing.
            // isFullVersion picks proDownloadUrl over the Play Store link.
            if (configManager.config.currentAppVersion > 47) {
                Intent i = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(App.isFullVersion
                                ? configManager.config.proDownloadUrl
                                : "http://play.google.com/store/apps/details?id="
                                        + App.appContext.getPackageName()));
                App.notifier.showNotification(
                        LauncherUtils.getStringWithLanguage(R.string.update_abl),
                        LauncherUtils.getStringWithLanguage(R.string.latest_version),i);
            }
        }
    }

    private RemoteConfig fetchConfig() {
        String url = "https://www.config-host.example/config";
        // A null or empty response makes this method return null.
        String config = HttpClient.getStringResponse(url, null);
        if (!TextUtils.isEmpty(config)) {
            return parseConfig(config);
        }

        return null;
    }

    public RemoteConfig getConfig() {
        return this.config;
    }
}
