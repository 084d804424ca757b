/*
 * Holds static lookup tables that MusicPlayer.getInstance fills through init before any song
 * search. searchUrls maps a site key to a URL prefix, which the search text is appended to.
 * moodSongs maps each time of day to fallback search phrases, used when the user names no song and
 * has no matching likes.
 */
package com.solrivan.interactivelauncher.voice;

import android.util.ArrayMap;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Preference.TimeOfDay;

class SongCatalog {
    /**
     * The keys "Ganna", "Saavan" and "YouTube" must match the site keys used by MusicPlayer's
     * lookups and switch cases.
     */
    static ArrayMap<String, String> searchUrls = new ArrayMap<>();
    static ArrayMap<TimeOfDay, String[]> moodSongs = new ArrayMap<>();
    private static String[] morningTracks = new String[]{"devotional", "flute instrumental sound", "nature sound"};
    private static String[] afternoonTracks = new String[]{"background music", "soft music", "motivational music"};
    private static String[] eveningTracks = new String[]{"party songs", "top weekly songs", "last friday songs"};
    private static String[] nightTracks = new String[]{"sleeping music", "mind relaxing music", "soft music"};

    static void init() {
        searchUrls.put("Ganna", "https://gaana.com/search/");
        searchUrls.put("Saavan", "https://www.saavn.com/search/");
        searchUrls.put("YouTube", "https://www.youtube.com/results?search_query=");

        // The language is fixed when init runs. After that, searchUrls stays filled, so init is
        // not run again and later keyboard changes do not alter the mood list.
        if (App.hindiKeyboardEnabled) {
            moodSongs.put(TimeOfDay.GOOD_MORNING, new String[]{"itni sakti hamen"});
            moodSongs.put(TimeOfDay.GOOD_AFTERNOON, new String[]{"teri mitti mai", "ae watan"});
            moodSongs.put(TimeOfDay.GOOD_EVENING, new String[]{"ae watan", "teri mitti mai", "chaha hai tujko"});
            moodSongs.put(TimeOfDay.GOOD_NIGHT, new String[]{"ae watan", "teri mitti mai", "chaha hai tujko"});
        } else {
            moodSongs.put(TimeOfDay.GOOD_MORNING, morningTracks);
            moodSongs.put(TimeOfDay.GOOD_AFTERNOON, afternoonTracks);
            moodSongs.put(TimeOfDay.GOOD_EVENING, eveningTracks);
            moodSongs.put(TimeOfDay.GOOD_NIGHT, nightTracks);
        }
    }
}
