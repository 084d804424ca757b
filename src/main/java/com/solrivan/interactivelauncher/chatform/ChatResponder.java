/*
 * Turns a spoken sentence into a canned chat reply. respond first tries to read the sentence as an
 * "open <website>" request. Otherwise it tests the named patterns in patternMap in insertion order
 * and takes the first match, and that pattern's number selects a reply in resolveResponse. The
 * field state holds the number chosen on the previous turn, so replies to yes, no or "all good"
 * depend on what was asked before. A background timer periodically clears state back to 0, and
 * checkConfirmation separately classifies a reply as yes, no or neither.
 */
package com.solrivan.interactivelauncher.chatform;

import android.text.TextUtils;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.Preference.Greetings;
import com.solrivan.interactivelauncher.Preference.TimeOfDay;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.PatternRegistry;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatResponder {
    /**
     * Number of the last chosen reply: 0 after a reset, 14 when nothing matched, otherwise a value
     * from patternMap; written by resolveResponse, setState and the timer thread.
     */
    int state;

    /**
     * Maps each pattern key to a reply number. Insertion order matters because resolveResponse
     * stops at the first match, so the news and greeting patterns are tried before later ones;
     * several keys share a number so that alternate phrasings give the same reply.
     */
    LinkedHashMap<String, Integer> patternMap = new LinkedHashMap<String, Integer>();

    public ChatResponder() {
        patternMap.put("PlayNews", 6);
        patternMap.put("PlayNews2", 6);
        patternMap.put("GreetingWish", 1);
        patternMap.put("Greeting", -1);
        patternMap.put("GreetingGeneralQuestion", 2);

        patternMap.put("UserNeedInfo", 12);
        patternMap.put("UserNeedInfo2", 12);

        patternMap.put("UserNotGood", 3);
        patternMap.put("UserNotGood2", 3);
        patternMap.put("UserAllGood", 5);
        patternMap.put("UserAllGood2", 5);
        patternMap.put("UserSaysYes", 4);

        patternMap.put("UserSaysNo", 7);

        patternMap.put("UpdateUserName", 8);
        patternMap.put("Disappointed", 10);
        patternMap.put("ShowHelp", 11);
        patternMap.put("ShowHelp2", 11);

        patternMap.put("I_AM_BUSY", 15);

        // Forget the conversation state every five minutes
        Timer timer = new Timer();
        // A delay of 0 makes the first reset fire immediately, and the period is 1000*60*5 =
        // 300000 ms. The task runs on the Timer's own thread, and each ChatResponder starts its
        // own Timer.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                state = 0;
            }
        }, 0, 1000 * 60 * 5);
    }

    /**
     * Never returns null; NOT_HANDLED means no reply applies.
     */
    public ChatResponse respond(String speech, List<Token> tokens, String tinyStr) {
        return resolveResponse(speech, tokens, tinyStr);
    }

    private ChatResponse parseOpenUrl(String speech) {
        ChatResponse text2;
        if (!speech.startsWith("sms")
                && !speech.startsWith("whatsapp")
                && !speech.startsWith("note")
                && !speech.startsWith("search")
                && speech.contains("open")) {
            if (speech.endsWith(".net")
                    || speech.endsWith(".com")
                    || speech.endsWith(".in")
                    || speech.contains("https://") || speech.contains("http://")) {
                text2 = new ChatResponse();
                // A registered alias replaces the sentence, with any casing of "open" lowered so
                // the split below finds it; without an alias the sentence is used as is. If the
                // resulting text contains no "open", the method returns null.
                String skillRequest = SkillAliases.getAlias(speech.replaceAll("__", ""));
                if (!TextUtils.isEmpty(skillRequest)) {
                    skillRequest = skillRequest.replaceAll("(?i)open", "open");
                } else {
                    skillRequest = speech;
                }
                String[] arg = skillRequest.split("open", 2);
                if (arg.length > 1) {
                    text2.text = arg[1].trim().replaceAll(" ", "%20");
                    text2.type = ResponseType.OPEN_URL;
                    return text2;
                }
            }
        }
        return null;
    }

    /**
     * Checks run in this order: null speech, the URL rule, the pattern scan, then the reply table.
     * chance is only ever 0 or 1, so the 0.65 threshold just separates matched turns from
     * unmatched ones.
     */
    private ChatResponse resolveResponse(String speech, List<Token> tokens, String tinyStr) {
        ChatResponse response = new ChatResponse();
        response.type = ResponseType.NOT_HANDLED;
        if (speech == null) {
            return response;
        }
        ChatResponse textUrlResponse = parseOpenUrl(speech);
        if (textUrlResponse != null) {
            return textUrlResponse;
        }
        String stateVal = "";
        // 14 means no pattern matched; otherwise the first matching pattern decides
        int findResponse = 14;
        double chance = 0.0d;
        for (Map.Entry<String, Integer> entry : patternMap.entrySet()) {
            // Patterns run against tinyStr when CURRENT_USER_PREFERRED_LANGUAGE is set, otherwise
            // against the raw speech. A non-null result counts as a match, and its first element,
            // if any, becomes stateVal for the reply: a name, a news topic, a question subject or
            // a busy detail.
            String[] matchedStr = PatternRegistry.extractGroups(PatternRegistry.getInstance().getPattern(entry.getKey()), App.CURRENT_USER_PREFERRED_LANGUAGE ? tinyStr : speech);
            if (matchedStr != null) {
                chance = 1.0d;
                findResponse = entry.getValue();
                if (matchedStr.length > 0) {
                    stateVal = matchedStr[0];
                }
                // A GreetingWish (1) is dropped when the tokens include any token of type 7, so
                // the turn takes the unmatched branch and returns NOT_HANDLED.
                if (findResponse != 0 && findResponse == 1) {
                    List<Token> results = App.actionManager.wordIndex.filterByType(tokens, (short) 7);
                    if (results.size() > 0) {
                        chance = 0.0d;
                    }
                }
                break;
            }
        }


        // UpdateUserName stores the captured group as the user's name and requests a save before
        // any other reply rule runs, so it answers whatever the previous state was.
        if (findResponse == 8) {
            UserPreferenceManager.getInstance().getPreference().name = stateVal;
            UserPreferenceManager.getInstance().savePreferenceAsync(true);
            response.type = ResponseType.UPDATE_SCREEN;
            response.text = LauncherUtils.getStringWithLanguage(R.string.ok);
            state = findResponse;
            return response;
        }
        else if (chance < 0.65d) {
            state = findResponse;
            return response;
        }
        else {
            // A plain Greeting right after a greeting (state -1 or 1) gets the user's name and a
            // what-should-I-do prompt instead of a repeated greeting; state is left unchanged on
            // this path.
            if (state != 0 && state != 14 && (state == -1 || state == 1) && findResponse == -1) {
                response.type = ResponseType.GREETING_OPEN_MIC;
                response.text = UserPreferenceManager.getInstance().getPreference().name + " " + LauncherUtils.getStringWithLanguage(R.string.what_should_i_do);
                return response;
            }

            switch (findResponse) {
                case -1:
                    response.type = ResponseType.GREETING_OPEN_MIC;
                    response.text = MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.HOW_CAN_I_HELP), UserPreferenceManager.getInstance().getPreference().name);
                    break;
                case 1:
                    // At night the greeting is only a message and adds a play-song suggestion; at
                    // other times it reopens the microphone.
                    response.type = Greetings.getTimeOfDay().equals(TimeOfDay.GOOD_NIGHT) ? ResponseType.GREETING_MESSAGE_TO_USER : ResponseType.GREETING_OPEN_MIC;
                    response.text = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.Hello) + " " + UserPreferenceManager.getInstance().getPreference().name + " " + Greetings.getGreeting();
                    if (Greetings.getTimeOfDay().equals(TimeOfDay.GOOD_NIGHT)) {
                        response.text += "\n " + LocalizedStrings.getLocalizedByPrompt(VoicePrompt.PLAY_SONG);
                        break;
                    }
                    break;
                // Replies 2, 3 and 6 set state and return early; the others reach the shared state
                // update at the end.
                case 2:
                    response.type = ResponseType.GREETING_OPEN_MIC;
                    response.text = LauncherUtils.getStringWithLanguage(R.string.howareyou);
                    state = findResponse;
                    return response;
                case 3:
                    response.type = ResponseType.GREETING_OPEN_MIC;
                    response.text = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.ShouldPlay);
                    state = findResponse;
                    return response;
                // UserSaysYes only acts after reply 3, the should-I-play question, and then
                // becomes a song-playing AI task; otherwise the response stays NOT_HANDLED.
                case 4:
                    if (state != 0 && state == 3) {
                        response.type = ResponseType.AI_TASK;
                        response.text = LauncherUtils.getStringWithLanguage(R.string.Play_Songs);
                        break;
                    }
                    break;
                // UserAllGood only answers after reply 2 (how are you); otherwise it stays
                // NOT_HANDLED.
                case 5:
                    if (state != 0 && state == 2) {
                        response.type = ResponseType.MESSAGE_TO_USER;
                        response.text = LauncherUtils.getStringWithLanguage(R.string.nice_to_here) + " " + UserPreferenceManager.getInstance().getPreference().name;
                        break;
                    }
                    break;
                case 6:
                    // The captured topic becomes the query, with the current launcher language as
                    // hl.
                    response.type = ResponseType.OPEN_URL;
                    response.text = "https://news.google.com/?q=" + stateVal + "&hl=" + LauncherUtils.getLanguage();
                    state = findResponse;
                    return response;
                // UserSaysNo only answers after reply 3; otherwise it stays NOT_HANDLED.
                case 7:
                    if (state == 0 || state != 3) {
                        break;
                    }
                    response.type = ResponseType.MESSAGE_TO_USER;
                    response.text = "Ok";
                    state = 0;
                    break;
                case 9:
                    response.type = ResponseType.MESSAGE_TO_USER;
                    response.text = "You can email at support@assistant.example";
                    break;
                case 10:
                    response.type = ResponseType.MESSAGE_TO_USER;
                    response.text = "I am sorry.";
                    break;
                case 11:
                    response.type = ResponseType.SHOW_HELP;
                    response.text = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.OpeningHelpScreen);
                    break;
                // Chooses by the captured subject: empty gives the who-am-I text, "age" gives a
                // fixed answer, and anything else gives the assistant description.
                case 12:
                    switch (stateVal) {
                        case "":
                            response.text = LauncherUtils.getStringWithLanguage(R.string.whoAmI);
                            break;
                        case "age":
                            response.text = "I am new born baby";
                            break;
                        default:
                            response.text = LauncherUtils.getStringWithLanguage(R.string.ic_assistant);
                            break;
                    }
                    response.type = ResponseType.MESSAGE_TO_USER;
                    break;
                case 15:
                    response.type = ResponseType.I_AM_BUSY;
                    response.text = LauncherUtils.getStringWithLanguage(R.string.ok);
                    // The captured group is passed on as the payload of the I_AM_BUSY reply.
                    response.payload = stateVal;
                    break;
                case 16:
                    response.type = ResponseType.MESSAGE_TO_USER;
                    response.text = LauncherUtils.getStringWithLanguage(R.string.I_am_ic_assistant);
                    break;
                default:
                    state = 14;
                    break;
            }
        }
        state = findResponse;
        return response;
    }

    /**
     * The no-word test runs first, so text holding both a no word and a yes word counts as
     * CONFIRMATION_NO; text with neither is CONFIRMATION_REJECTED.
     */
    public ResponseType checkConfirmation(String text) {
        if (App.CURRENT_USER_PREFERRED_LANGUAGE) {
            if (VoiceCommandTextHelper.containsNoWord(text)) {
                return ResponseType.CONFIRMATION_NO;
            } else if (VoiceCommandTextHelper.containsYesWord(text)) {
                return ResponseType.CONFIRMATION_YES;
            } else {
                return ResponseType.CONFIRMATION_REJECTED;
            }

        } else {
            if (VoiceCommandTextHelper.containsNoWord(text)) {
                return ResponseType.CONFIRMATION_NO;
            } else if (VoiceCommandTextHelper.containsYesWord(text)) {
                return ResponseType.CONFIRMATION_YES;
            } else {
                return ResponseType.CONFIRMATION_REJECTED;
            }
        }
    }

    /**
     * Lets callers set the conversation state directly, for example to 0 so that the next turn is
     * read without context.
     */
    public void setState(int state){
        this.state = state;
    }
}
