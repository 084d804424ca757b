/*
 * Turns a spoken play request into playback. playSong cleans the title, or picks one from the
 * user's liked songs for the current time of day or from SongCatalog's mood list, records the
 * command, and then takes one of two paths. The remote path posts the request to the configured
 * search server through playRemoteSearch. The local path scrapes a music site's search page with
 * Jsoup, or finds a YouTube video id, and opens the result with an ACTION_VIEW intent. Progress is
 * reported through "SHOW_PROCESSING"/"HIDE_PROCESSING" speech messages, and each successful local
 * play of a non-catalog song is added to the user's likes.
 */
package com.solrivan.interactivelauncher.voice;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.Greetings;
import com.solrivan.interactivelauncher.Preference.TimeOfDay;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.Preference.model.BoolPreference;
import com.solrivan.interactivelauncher.assistant.AssistantReply;
import com.solrivan.interactivelauncher.assistant.SettingItem;
import com.solrivan.interactivelauncher.ai.AssistantActionType;
import com.solrivan.interactivelauncher.ai.Response;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.config.ConfigManager;
import com.solrivan.interactivelauncher.config.RemoteConfig;
import com.solrivan.interactivelauncher.crypto.CryptoHelper;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.device.HttpClient;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.GsonParser;
import com.solrivan.interactivelauncher.util.StringSimilarity;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MusicPlayer {
    private static MusicPlayer instance;

    private MusicPlayer() {
    }

    /**
     * Lazily creates the singleton and fills SongCatalog first, so playSong can rely on searchUrls
     * and moodSongs. Because the check tests for an empty searchUrls map, the catalog is filled
     * only once.
     */
    public static MusicPlayer getInstance() {
        if (SongCatalog.searchUrls.size() == 0) {
            SongCatalog.init();
        }
        if (instance == null) {
            instance = new MusicPlayer();
        }

        return instance;
    }

    /**
     * Picks the first play link for the given site key from a search-result page. Gaana links are
     * returned with the site prefix, and Saavan links are returned as they appear. An unknown site
     * key gives "". For "Ganna" with no match, it hands off to a YouTube search and returns null,
     * which callers treat like "" through TextUtils.isEmpty.
     */
    private String extractSongUrl(String data, String site, String name, ParsedIntent parsedIntent) {
        Document htmlDocument = Jsoup.parse(data);
        String url = "";
        switch (site) {
            case "Ganna": //gaana.com
                // Elements.attr returns the attribute of the first matching element that has it,
                // or "" if none does.
                Elements gaanaDocument = htmlDocument.select(".lastend-container a[data-type=play]");
                if (gaanaDocument.size() > 0)
                    url = "https://www.gaana.com" + gaanaDocument.attr("href");
                else {
                    // This fallback href is used without the site prefix.
                    url = htmlDocument.select(".item-heading>[data-type=playSong]").attr("href");
                    if (TextUtils.isEmpty(url)) {
                        url = "https://www.gaana.com" + htmlDocument.select(".hover-events-parent>a[href*=/playlist/]").attr("href");
                    }

                    // A bare prefix means the playlist selector matched nothing, because attr gave
                    // "" and only the prefix was left.
                    if (url.equals("https://www.gaana.com") || url.equals("")) {
                        // Setting type 36 makes the nested playSong take the video branch, so it
                        // searches YouTube for the same name; that call then handles playback and
                        // messages itself.
                        parsedIntent.type = 36;
                        UiMessenger.queueSpeech("HIDE_PROCESSING");
                        playSong(parsedIntent, name);
                        return null;
                    }
                }
                break;
            case "GannaAlbum": //gaana.com
                url = "https://www.gaana.com" + htmlDocument.select(".hover-events-parent>a[href*=/album/]").attr("href");
                break;
            case "Saavan": //saavan
                // saavn.com song links are tried first, and jiosaavn.com links are used only when
                // none are found.
                Elements saavanDocument = htmlDocument.select(".title>a[href*=https://www.saavn.com/song/]");

                if (saavanDocument.size() == 0) {
                    url = htmlDocument.select(".title>a[href*=https://www.jiosaavn.com/song/]").attr("href");
                } else {
                    url = saavanDocument.attr("href");
                }
                break;
        }
        return url;
    }

    /**
     * Finds the first watch link in the YouTube results HTML and opens it. If no id is found, it
     * falls back to running a "search <name>" command.
     */
    private void searchYouTube(String name, ArrayMap<String, String> headers) {
        String youtubeUrl = "";
        String html = HttpClient.getStringResponse(SongCatalog.searchUrls.get("YouTube") + name, headers);
        if (!TextUtils.isEmpty(html)) {
            // Cuts out the text from the first watch-url marker up to the first
            // WEB_PAGE_TYPE_WATCH marker, and the prefix is then stripped. For example,
            // "url":"/watch?v=abc12","webPageType":... gives "abc12". Both markers must be
            // present, with the first before the second, or substring throws.
            youtubeUrl = html.substring(html.indexOf("\"url\":\"/watch?v="), html.indexOf("\",\"webPageType\":\"WEB_PAGE_TYPE_WATCH\""));
            if (!TextUtils.isEmpty(youtubeUrl)) {
                youtubeUrl = youtubeUrl.replace("\"url\":\"/watch?v=", "");
            }

            // The processing indicator is hidden only when a page was fetched.
            UiMessenger.queueSpeech("HIDE_PROCESSING");
        }

        if (!TextUtils.isEmpty(youtubeUrl)) {
            UiMessenger.launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + youtubeUrl)));
            App.showMessage(MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.Playing), name), true);
        } else {
            UiMessenger.execute("search " + name);
        }
    }

    /**
     * Sends the SettingItem as JSON to serverUrl, with the label encrypted into a header, and acts
     * on the AssistantReply. It returns true only when a reply was parsed and its hidden flag is
     * set. Otherwise, including on an empty response or any exception, which is swallowed, it
     * returns false.
     */
    public static boolean playRemoteSearch(SettingItem setting, String serverUrl) {
        try {
            UiMessenger.queueSpeech("SHOW_PROCESSING, Searching " + setting.label + " songs");
            RemoteConfig remoteConfig = ConfigManager.getInstance().getConfig();
            String searchText = CryptoHelper.encrypt(setting.label, remoteConfig.encryptKey);
            ArrayMap<String, String> headers = new ArrayMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("secureSearch", searchText);
            headers.put("secureSearchBy", remoteConfig.encryptKey);
            // The YouTube-default preference may be missing, so it is null-checked before use;
            // when it is on, the server is told to prefer YouTube.
            BoolPreference youtubePlayerOption = AppSettings.findSetting("MAKE_YOUTUBE_DEFAULT_PLAYER", AppSettings.smsSettings);
            if (youtubePlayerOption != null && youtubePlayerOption.value) {
                headers.put("_player", "youtube");
            }

            GsonParser parser = new GsonParser();
            String searchPayload = parser.toJson2(setting);
            String responseData = HttpClient.postData(searchPayload, serverUrl, headers);
            if (!TextUtils.isEmpty(responseData)) {
                GsonParser<AssistantReply> gsonParser = new GsonParser<>();
                AssistantReply reply = gsonParser.fromJson2(responseData, AssistantReply.class);
                UiMessenger.queueSpeech("HIDE_PROCESSING");
                // A reply's text is opened as a URL only when success is set. Otherwise its
                // complete command, if present, is run.
                if (reply != null && reply.hidden) {
                    App.showMessage(reply.speech, false);
                    if (!TextUtils.isEmpty(reply.searching)) {
                        App.showMessage(reply.searching, false);
                    }
                    if (reply.success && !TextUtils.isEmpty(reply.text)) {
                        UiMessenger.launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(reply.text)));
                    } else if (reply.complete != null) {
                        UiMessenger.execute(reply.complete);
                    }
                    return true;
                }
            } else {
                UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.ERROR_NETWORK));
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Joins name and by with a space, for example name "tum hi ho" and by "arijit" give "tum hi ho
     * arijit". The "some" check applies to the joined string, so name "" and by "some" give "",
     * while name "x" and by "some" give "x some". A null by gives "".
     */
    public String getSearchQuery(ParsedIntent intent) {
        String query = "";
        if (intent.by != null) {
            query = ((TextUtils.isEmpty(intent.name) ? "" : intent.name + " ") + intent.by).trim();
            query = query.equals("some") ? "" : query;
        }
        return query;
    }

    public void playSong(ParsedIntent parsedIntent, String name) {
        // The cleaned name, not the raw one, drives the empty/"default" check and every search
        // below.
        name = VoiceCommandTextHelper.removeSubstrings(name, new String[]{"play", "movie", "videos", "video", "song", "songs", "music", "gaane", "gaana"});
        // false when the song was picked from the built-in catalog
        boolean rememberChoice = true;

        // isDefault is true only when the cleaned name is exactly "default". In that case a
        // catalog song is always used, even if likes exist.
        if (name.isEmpty() || name.equals("default")) {
            boolean isDefault = name.contains("default");
            name = "";
            List<Pair<TimeOfDay, String>> musicLikes = UserPreferenceManager.getInstance().getPreference().musicLikes;
            List<String> petMusicLikes = new ArrayList<>();
            TimeOfDay timeOfDay = Greetings.getTimeOfDay();
            // Collects the liked songs for the current time of day. For example, at GOOD_MORNING,
            // the likes (GOOD_MORNING,"a"), (GOOD_NIGHT,"b") and (GOOD_MORNING,"c") give the
            // candidates "a" and "c", and nextInt(2) picks one.
            for (int i = 0; i < musicLikes.size(); i++) {
                if (musicLikes.get(i).first.equals(timeOfDay)) {
                    petMusicLikes.add(musicLikes.get(i).second);
                }
            }
            if (petMusicLikes.size() != 0) {
                name = petMusicLikes.get(new Random().nextInt(petMusicLikes.size()));
            }
            if (name.isEmpty() || isDefault) {
                String[] songs = SongCatalog.moodSongs.get(Greetings.getTimeOfDay());
                name = songs[new Random().nextInt(songs.length)];
                rememberChoice = false;
            }
        }

        // The request sent to the remote search has label as the search text, summary as the
        // keyboard language, and value as the player.
        SettingItem setting = new SettingItem();
        setting.label = name;
        setting.key = "play";
        setting.summary = App.hindiKeyboardEnabled ? "Hindi" : "English";
        // When the YouTube-default preference is on, the request is forced to the video path,
        // which both the remote value and the local branch below honour.
        BoolPreference youtubePlayerOption = AppSettings.findSetting("MAKE_YOUTUBE_DEFAULT_PLAYER", AppSettings.smsSettings);
        if (youtubePlayerOption != null && youtubePlayerOption.value) {
            parsedIntent.application = "youtube";
            parsedIntent.type = 36;
        }
        // type 36 marks a video request
        setting.value = TextUtils.isEmpty(parsedIntent.application) ? (36 == parsedIntent.type ? "youtube" : "gaana") : parsedIntent.application;

        // The command history entry uses parsedIntent.name, not the cleaned or auto-picked name.
        Response response = new Response();
        response.followUp = AssistantActionType.PLAY;
        if (36 == parsedIntent.type) {
            response.subtitle = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.play_cmd_video), parsedIntent.name);
        } else {
            response.subtitle = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.play_cmd), parsedIntent.name);
        }

        UserPreferenceManager.getInstanceWithLabels().recordCommand(response);
        RemoteConfig remoteConfig = ConfigManager.getInstance().getConfig();
        // With online search on, the local scrape, volume change and like recording are all
        // skipped, and playRemoteSearch's result is not checked.
        if (remoteConfig.enableOnlineMusicSearch) {
            playRemoteSearch(setting, remoteConfig.songSearchUrl);
            return;
        }

        String searchText = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.searching_songs), name);
        UiMessenger.queueSpeech("SHOW_PROCESSING," + searchText);

        if (AppSettings.smsSettings == null) {
            AppSettings.loadSettings();
        }
        // These browser-style headers are sent with both the music-site and YouTube search
        // requests.
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("user-agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.102 Safari/537.36");
        headers.put("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
        headers.put("method", "GET");
        String data;
        String searchEngine = "Ganna";
        boolean playOnYouTube = false;
        String songUrl = "";

        // Only non-video requests pick a site. The application is fuzzily compared with Ganna,
        // then Saavan, then YouTube, and the first score above 0.4 wins. An unmatched application
        // gets a notice and keeps the "Ganna" default.
        if (parsedIntent.type != 36) {
            if (!TextUtils.isEmpty(parsedIntent.application)) {
                if (StringSimilarity.similarity(parsedIntent.application.toLowerCase(), "Ganna".toLowerCase()) > 0.4) {
                    searchEngine = "Ganna";
                } else if (StringSimilarity.similarity(parsedIntent.application.toLowerCase(), "Saavan".toLowerCase()) > 0.4) {
                    searchEngine = "Saavan";
                } else if (StringSimilarity.similarity(parsedIntent.application.toLowerCase(), "YouTube".toLowerCase()) > 0.4) {
                    playOnYouTube = true;
                } else {
                    App.showMessage("Sorry, player is not supported yet, so playing song on Gaana.", false);
                }
            }

            if (playOnYouTube) {
                searchYouTube(name, headers);
                return;
            }

            // The name is appended directly to the site's search URL prefix from SongCatalog.
            data = HttpClient.getStringResponse(SongCatalog.searchUrls.get(searchEngine) + name, headers);
            songUrl = extractSongUrl(data, searchEngine, name, parsedIntent);
        } else {
            searchYouTube(name, headers);
            return;
        }

        // On success, the song URL is opened, the volume is adjusted with errors ignored, and the
        // song is saved as a like unless it came from the catalog. The final spoken message is
        // either "Playing" or "no matching song".
        if (!TextUtils.isEmpty(songUrl)) {
            UiMessenger.queueSpeech("HIDE_PROCESSING");
            UiMessenger.launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(songUrl)));
            try {
                DeviceManager.setVolumeForTime(true);
            } catch (Exception ignored) {
            }
            if (rememberChoice) {
                UserPreferenceManager.getInstance().getPreference().musicLikes.add(new Pair<>(Greetings.getTimeOfDay(), parsedIntent.name));
                UserPreferenceManager.getInstance().saveThrottled();
            }
            searchText = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.Playing), name);
        } else {
            searchText = LauncherUtils.getStringWithLanguage(R.string.no_matching_song);
        }
        UiMessenger.queueSpeech(searchText);
    }
}
