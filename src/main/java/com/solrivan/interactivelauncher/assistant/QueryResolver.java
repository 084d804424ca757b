/*
 * Turns parsed voice queries into Response objects, each carrying either a message to speak or a
 * command to run. resolveReadQuery turns the text after a "tell" or "me" delimiter into a search
 * command. resolveInfoQuery switches on the info type: it answers name, time, date and day
 * locally, answers weather from the stored preference, and makes other types into search commands
 * or a raw command. Queries that name a location go through applyWeatherOrSearch. It reads the
 * location with CommandParser.collectValues followed by CommandCache.extractArgument on the same
 * markers, and it may start fetchWeatherInfo, whose result is spoken from a background thread
 * rather than returned.
 */
package com.solrivan.interactivelauncher.assistant;

import android.text.TextUtils;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.ai.CommandParser;
import com.solrivan.interactivelauncher.ai.Response;
import com.solrivan.interactivelauncher.ai.skill.ActionCandidate;
import com.solrivan.interactivelauncher.ai.chat.CommandCache;
import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;
import com.solrivan.interactivelauncher.location.WeatherService;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class QueryResolver {

    /**
     * Returns null unless the lookup for "read" finds something.
     */
    public static Response resolveReadQuery(ActionCandidate candidate, List<Token> tokens) {
        List<String> meTokens = App.actionManager.wordIndex.collectTextRuns(tokens, new Short[]{(short) 27}, new String[]{"me"});
        List<String> readTokens = App.actionManager.wordIndex.collectTextRuns(tokens, new Short[]{(short) 1}, new String[]{"read"});


        if (readTokens.size() > 0) {
            //fetch text to tell
            String[] texts = candidate.text.split("tell");

            if (meTokens.size() > 0){
                // When "me" is found, whole-word splitting on "me" replaces the "tell" split:
                // "read me the news" gives the command "search  the news".
                texts = candidate.text.split("\\bme\\b");
            }

            // Split drops trailing empty strings, so "read tell" yields a single element and falls
            // through to the not-understood reply.
            if(texts.length > 1) {
                // The message is empty and success is true, because the work is in the command.
                Response response = new Response("", true);
                response.command = "search " + texts[1];
                return response;
            }

            return new Response(LauncherUtils.getStringWithLanguage(R.string.dont_understand) + " " + candidate.rawText, false);
        } else {
            return null;
        }
    }

    public static Response resolveInfoQuery(String infoType, List<Token> tokens, String query) {
        //filter location tokens
        List<String> locations = App.actionManager.wordIndex.collectTextRuns(tokens, new Short[]{(short) 23}, new String[]{"in", "of"});

        //filter date tokens
        List<Token> dateTokens = App.actionManager.wordIndex.filterByType(tokens, (short) 44);
        // Stays empty when there is no date token; only the first date token is used.
        String dateTime = "";

        if (dateTokens.size() > 0) {
            //get word
            dateTime = dateTokens.get(0).word;
        }


        // Most branches fill either message (a spoken answer) or command (something to run),
        // leaving the other at its default.
        Response response = new Response();

        switch (infoType) {
            case "name":
                response.message = LauncherUtils.getStringWithLanguage(R.string.i_am_assistant);
                break;
            case "time":
                // When a location is named, the time becomes a search command "search time in
                // <location>" instead of the local clock.
                if (locations.size() > 0) {
                    applyWeatherOrSearch(infoType, tokens, query, response);
                    return response;
                } else {
                    String time = LauncherUtils.formatTimeOrDate("time");
                    response.message = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.time_is), time);
                }
                break;
            case "date":
            case "day":
                String isString = LauncherUtils.getStringWithLanguage(R.string.is);
                // This is a day offset from today. An unrecognised date word leaves it at 0 with
                // the "is" wording.
                int dateCount = 0;

                if (!TextUtils.isEmpty(dateTime)) {
                    switch (dateTime) {
                        case "today":
                            dateCount = 0;
                            break;

                        case "tomorrow":
                            dateCount = 1;
                            isString = LauncherUtils.getStringWithLanguage(R.string.will_be);
                            break;

                        case "yesterday":
                            dateCount = -1;
                            // Unlike the other cases, this wording is a fixed English literal, not
                            // a localized string.
                            isString = " was ";
                            break;
                    }
                }

                if (locations.size() > 0) {
                    applyWeatherOrSearch(infoType, tokens, query, response);
                    return response;
                } else {
                    SimpleDateFormat dateFormat;
                    if (infoType.equals("date")) {

                        // Day names and month abbreviations follow the default locale because no
                        // Locale is passed.
                        dateFormat = new SimpleDateFormat("EEEE dd MMM yyyy");
                    } else {
                        dateFormat = new SimpleDateFormat("EEEE");
                    }

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    // Calendar carries across month and year boundaries, so an offset of -1 on the
                    // first of a month gives the last day of the previous month.
                    calendar.add(Calendar.DATE, dateCount);


                    // For example, "day" with "tomorrow" gives "day " plus the will_be string plus
                    // the weekday of the next day.
                    response.message = infoType + " " + isString + " " + dateFormat.format(calendar.getTime());
                    // The break sits inside the else branch and the if branch returns, so control
                    // never falls into the weather case.
                    break;
                }
            case "weather":
            case "temperature":
                // With a location, English starts a background weather lookup and other languages
                // get a search command.
                if (locations.size() > 0) {
                    String lang = LauncherUtils.getLanguage();

                    //only English queries use the weather lookup, other languages become a search
                    if (lang.startsWith("en")) {
                        applyWeatherOrSearch(infoType, tokens, query, response);
                        return response;
                    }

                    // Uses the same location extraction as applyWeatherOrSearch.
                    CommandParser.collectValues(query, tokens, new String[]{"in", "of"});
                    String location = CommandCache.extractArgument(new String[]{"in", "of"}, false);
                    response.command = "search weather in " + VoiceCommandTextHelper.translateWords(location);
                    break;
                }

                // Without a location, the answer comes from the temperature stored in user
                // preferences, and an empty stored value turns into a search for the info type.
                if (TextUtils.isEmpty(UserPreferenceManager.getInstance().getPreference().temperature)) {
                    response.command = "search " + VoiceCommandTextHelper.translateWords(infoType);
                } else {
                    response.message = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.current_temprature), UserPreferenceManager.getInstance().getPreference().temperature, UserPreferenceManager.getInstance().getPreference().temperatureDesc);
                }
                break;
            default:
                // This is a substring test, so a query containing "show" also counts when the
                // localized word is "how".
                boolean hasHow = query.contains(LauncherUtils.getStringWithLanguage(R.string.how));
                boolean hasUserToken = false;

                // The loop does not break, but the result is the same: true if any token has id 7.
                for (Token token : tokens) {
                    if (token.wordId == 7) {
                        hasUserToken = true;
                    }
                }


                boolean hasModal = false;

                for (Token token : tokens) {
                    if (token.wordId == 39) {
                        hasModal = true;
                        break;
                    }
                }

                // A token with id 39 sends the whole translated query to search unless both the
                // id-7 token and "how" are present.
                if (hasModal && (!hasUserToken || !hasHow)) {
                    String translatedQuery = VoiceCommandTextHelper.translateWords(query);
                    response.command = "search " + translatedQuery;
                    break;
                } else {

                    // Rebuilds the phrase from infoType plus every token after the first token
                    // that matches. With tokens "what is foo bar" and infoType "foo", it gives
                    // "foo bar".
                    int firstWordIndex = 0;
                    String newQuery = infoType;

                    boolean isReady = false;

                    for (Token token : tokens) {

                        if (token.wordId == 7) {
                            isReady = true;
                        }

                        // The comparison is against the growing newQuery, so once a word has been
                        // appended, a later repeat of infoType is appended too.
                        if (token.word.equals(newQuery)) {
                            firstWordIndex = 1;
                        } else {
                            if (firstWordIndex == 1) {
                                newQuery += " " + token.word;
                            }
                        }
                    }

                    //if we have not encountered the user token, then we make it a simple search request
                    if(isReady){
                        // The rebuilt phrase itself becomes the command, with isError set, no
                        // auto-execution and the result spoken. The early return skips the
                        // autoExecute at the end.
                        response.command = newQuery;
                        response.isError = true;
                        response.autoExecute = false;
                        response.speakResult = true;
                        return response;
                    }

                    // Only the info type is searched, not the rebuilt phrase.
                    String search = VoiceCommandTextHelper.translateWords(infoType);
                    response.command = "search " + search;
                    break;
                }
        }

        // Each path that breaks out of the switch is auto-executed. Early returns keep what they
        // set, and applyWeatherOrSearch sets autoExecute itself.
        response.autoExecute = true;
        return response;
    }

    /**
     * Returns at once; the answer or error reaches the user only through UiMessenger calls made on
     * the new thread.
     */
    private static void fetchWeatherInfo(final String loc) {
        try {
            Thread thread = ThreadUtils.prepareThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    // This blocking lookup runs off the caller's thread. The key is formatted as
                    // the temperature and the value as its description.
                    TaggedPair<String, String> ret = WeatherService.getWeatherByLocation(loc);
                    String message;

                    if (ret != null) {
                        String temp;
                        // A value longer than two characters is cut at the decimal point, e.g.
                        // "23.7" becomes "23" and "5.3" becomes "5".
                        if (ret.key.length() > 2) {
                            temp = ret.key.split("\\.")[0];
                        } else {
                            temp = ret.key;
                        }

                        message = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.current_temprature), temp, ret.value);
                        // The success path passes the message to both speakMessage and
                        // queueSpeech, while the error path only queues it.
                        UiMessenger.speakMessage(message);
                    } else {
                        message = LauncherUtils.getStringWithLanguage(R.string.SystemError);
                    }


                    UiMessenger.queueSpeech(message);
                }
            }));

            // An exception thrown inside the lookup speaks the network error instead of the
            // result.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    UiMessenger.speakMessage(LauncherUtils.getStringWithLanguage(R.string.ERROR_NETWORK));
                    UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.ERROR_NETWORK));
                }
            });

            // The surrounding catch swallows failures in preparing or starting the thread, and
            // then nothing is spoken.
            thread.start();
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * For weather or temperature with a null location, nothing is fetched and the response gets
     * neither message nor command, only autoExecute.
     */
    private static void applyWeatherOrSearch(String infoType, List<Token> tokens, String query, Response response) {
        CommandParser.collectValues(query, tokens, new String[]{"in", "of"});
        String location = CommandCache.extractArgument(new String[]{"in", "of"}, false);

        if (infoType.equals("weather") || infoType.equals("temperature")) {
            if (location != null) {
                // Trimmed because the extracted argument may keep spaces around it.
                fetchWeatherInfo(location.trim());
            }
        } else {
            // Other info types become "search <type> in <location>", with both parts translated.
            response.command = "search " + VoiceCommandTextHelper.translateWords(infoType) + " in " + VoiceCommandTextHelper.translateWords(location);
        }
        response.autoExecute = true;
    }
}
