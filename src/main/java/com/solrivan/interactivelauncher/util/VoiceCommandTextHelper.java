/*
 * Rewrites raw spoken or typed command strings into canonical phrasings, and pulls phone digits,
 * URLs and date or time text out of free text. It also builds the list of follow-up actions
 * offered for a message. The rewrites depend on process-wide state that they read: App.setupDone,
 * App.hindiKeyboardEnabled, the App.actionManager word index, CommandCache.aliases and the regexes
 * in AssistantConfig.patterns. normalizeCommand also writes DeviceManager.enabled. The parsing
 * helpers isNumeric, extractWordPrefix and extractUrls feed buildActionList, and containsAny backs
 * removeDuplicateWords and the context-type check in normalizeCommand.
 */
package com.solrivan.interactivelauncher.util;

import android.text.TextUtils;
import android.util.Pair;

import com.joestelmach.natty.DateGroup;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.AssistantConfig;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.ai.chat.CommandCache;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.transliteration.Transliterator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * T is used only by the instance method containsAny; callers create a throwaway instance typed to
 * the element they compare, such as String or Short, while every other member is static.
 */
public class VoiceCommandTextHelper<T> {

    /**
     * Returns true as soon as any non-null entry of elements equals any candidate, using the
     * entry's equals. A null entry is skipped, so a partly filled array is fine to pass. An empty
     * elements or any array gives false, and a null candidate never matches.
     */
    public boolean containsAny(T[] elements, T... any) {
        for (T e : elements) {
            // Null entries are skipped, which lets removeDuplicateWords pass its array before
            // every slot has been written.
            if (e != null) {
                for (T candidate : any) {
                    if (e.equals(candidate)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finds the first run of at least minLength digits, ignoring parentheses and spaces inside the
     * run. It returns the bare digits as first and the same span with its parentheses and spaces
     * as second. Example, minLength 5: "ph (98) 7654 x" gives ("987654", " (98) 7654 "). Commands
     * containing a comma or "fileopen", or with no long enough run, give ("", "").
     */
    public static Pair<String, String> extractWordPrefix(String command, int minLength) {

        if (!command.contains(",") && !command.contains("fileopen")) {
            // Splitting on the empty pattern yields one string per character, so each a below is a
            // single character.
            String[] alphaList = command.split("");
            StringBuilder wordBuilder = new StringBuilder();
            StringBuilder digitBuilder = new StringBuilder();
            for (String a : alphaList) {
                // braces and spaces are skipped
                if (!a.equals(")") && !a.equals("(") && !a.equals(" ")) {

                    // A digit goes to wordBuilder here and then also falls through to digitBuilder
                    // below. A '-' on its own is not numeric, so a hyphen ends a run.
                    if (isNumeric(a)) {
                        wordBuilder.append(a);
                    } else {
                        // Any other character ends the current run: a run that is long enough is
                        // returned at once, and a short one is discarded together with any
                        // parentheses or spaces gathered with it.
                        if (wordBuilder.length() >= minLength) {
                            return new Pair<String, String>(wordBuilder.toString(), digitBuilder.toString());
                        } else if (wordBuilder.length() > 0 || digitBuilder.length() > 0) {
                            wordBuilder = new StringBuilder();
                            digitBuilder = new StringBuilder();
                        }
                        continue;
                    }
                }
                // Reached for digits, parentheses and spaces, so second keeps the separators that
                // first drops.
                digitBuilder.append(a);
            }
            // Handles a run that reaches the end of the string with no letter after it to trigger
            // the early return.
            if (wordBuilder.length() >= minLength) {
                return new Pair<String, String>(wordBuilder.toString(), digitBuilder.toString());
            }
            return new Pair<String, String>("", "");
        }
        return new Pair<String, String>("", "");

    }

    /**
     * The wrapper hands out the same iterator on every call, so it can be walked only once. A
     * second for-each over it sees the iterator already exhausted.
     */
    public static <T> Iterable<T> asIterable(final Iterator<T> i) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return i;
            }
        };
    }

    /**
     * Keeps only the ASCII characters '0' to '9', in order, so "+91-98" becomes "9198". A null
     * input gives "", and 100 is only the builder's starting capacity.
     */
    public static String extractDigits(String str) {
        if (str != null) {
            StringBuilder sb = new StringBuilder(100);
            for (char c : str.toCharArray()) {
                if (c >= '0' && c <= '9') {
                    sb.append(c);
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Keeps the first occurrence of each word and drops later repeats, joining the survivors with
     * separator, which defaults to a single space. Example: "open open maps" becomes "open maps".
     */
    public static String removeDuplicateWords(String command, String separator) {
        if (separator == null) {
            separator = " ";
        }
        VoiceCommandTextHelper<String> helper = new VoiceCommandTextHelper<>();
        // split takes separator as a regular expression, so a separator holding regex
        // metacharacters changes how the string is cut.
        String[] commandSplit = command.split(separator);
        String[] processed = new String[commandSplit.length];
        int p = 0;
        String processedString = "";
        for (String s : commandSplit) {
            // processed is filled from index 0 upward, and its unused tail stays null, which
            // containsAny skips.
            if (!helper.containsAny(processed, s)) {
                if (processedString.equals("")) {
                    processedString = s;
                } else {
                    processedString = processedString + separator + s;
                }
                processed[p++] = s;
            }
        }
        return processedString;

    }

    public static String normalizeCommand(String command, List<Token> tokens, Utterance utterance) {
        // Text with parentheses is returned untouched, skipping every rewrite below.
        if (command.contains("(") || command.contains(")")) {
            return command;
        }
        if (command.startsWith("list add")) {
            command = command.replace("list add", "add list");
        } else if (command.startsWith("note add")) {
            command = command.replace("note add", "add note");
        }

        if (command.equals("of")) {
            command = "off";
        }
        String ignoredWord = "";
        // Only multi-word commands look for the leading word, so a one-word command never has a
        // prefix split off.
        if (command.split(" ").length != 1) {
            VoiceCommandTextHelper<Short> helper = new VoiceCommandTextHelper<>();
            // Picks the first token whose wordId is not a context type. Only that token's word
            // is used.
            for (Token t : tokens) {
                if (helper.containsAny(App.actionManager.wordIndex.contextTypes, t.wordId)) {
                    continue;
                }
                ignoredWord = t.word;
                break;
            }
        }
        String quantityWords = "";
        // Example: with "add" as the first non-context token, "please add milk" sets quantityWords
        // to "please " and leaves command as "add milk". The two are rejoined at the end.
        if (!TextUtils.isEmpty(ignoredWord)) {
            if (command.contains(ignoredWord)) {
                if (!command.equals(ignoredWord)) {
                    // split treats ignoredWord as a regular expression, and index 0 is everything
                    // before its first occurrence.
                    quantityWords = command.split(ignoredWord)[0];
                    command = command.replace(quantityWords, "").trim();
                }
            }
        }

        // Commands containing a comma are left as written by this trim and by the whole
        // substitution block that follows.
        if (!command.contains(","))
            command = command.trim().replace("  ", " ");

        if (!command.contains(",")) {
            // These are plain substring replacements applied in this order, so a later one sees
            // the output of the earlier ones. For example, "set volume" has already become
            // "set_volume volume" before "volume up" is checked.
            command = command.replace("reduce", "decrease").replace("wi-fi", "wifi").replace("wi fi", "wifi").replace("flash light", "flashlight")
                    .replace("bright ness", "brightness").replace("set volume", "set_volume volume").replace("set brightness", "increase brightness").replace("do not", "don't")
                    .replace("what's", "what")
                    .replace("volume up", "increase volume")
                    .replace("volume down", "decrease volume")
                    .replace("zero", "0")
                    .replace("time now", "time")
                    .replace("minimum", "min")
                    .replace("maximum", "max")
                    .replace("show reminders", "show todo")
                    .replace("a.m.", "am")
                    .replace("p.m.", "pm")
                    .replace("when i set", "when i say")
                    .replace("so skills", "show skills")
                    .replace("am busy phone", "am busy for")
            ;

            // Example with setup done and no utterance: "volume 50%" becomes "volume 50 percent ",
            // then "volume to 50 percent ", then "set volume to 50 percent ", and the final trim
            // removes the trailing space.
            if ((command.contains("volume") || command.contains("brightness")) && command.contains("%")) {
                command = command.replace("%", " percent ");
                if (App.setupDone) {
                    // The word-boundary regex leaves longer words that merely contain "volume"
                    // alone. The brightness replacement is a plain substring one.
                    command = command.replaceAll("\\bvolume\\b", "volume to").replace("brightness", "brightness to");
                    if (utterance == null) {
                        command = "set " + command;
                    }
                }
            }
            if (command.startsWith("i see")) {
                command = command.replace("i see", "");
            }
            // Turns "open file x" into the internal "fileopen x" form, which extractWordPrefix
            // then refuses to scan.
            if (command.startsWith("open file ") && !command.contains("manager")) {
                command = command.replace("open file", "fileopen");

            }

            // Applies only when there is no utterance and exactly one token whose wordId is 17;
            // the whole command is replaced by "open" plus that token's word.
            if (utterance == null && tokens.size() == 1 && 17 == tokens.get(0).wordId) {
                command = "open " + tokens.get(0).word;
            }

            if (command.contains("play music") && !command.contains("open")) {
                command = command.replace("music", "songs");
            }
            if (command.endsWith("to do") || command.contains(" to do ")) {
                command = command.replace("to do", "todo");
            }
            if (command.startsWith("hello ic ")) {
                command = command.replace("hello ic ", "hello ");
            }
            if (command.startsWith("what can you do")) {
                command = command.replace("what can you do", "show help");
            }
            // These rewrites run only when no utterance was supplied.
            if (utterance == null) {
                if (command.contains("open notes") || command.contains("open todo")) {
                    command = "show todo";
                }
                if (command.contains("send text message")) {
                    command = command.replace("send text message", "send message");
                } else if (command.contains("send a text message")) {
                    command = command.replace("send a text message", "send message");
                }
            }
        }
        if (command.equals("todo")) {
            command = "show todo";
        }
        if (command.endsWith(".in") || command.endsWith(".com") || command.endsWith(".net") || command.endsWith(".org")) {
            if (command.contains(" @ ")) {
                command = command.replace(" @ ", "@");
            } else if (command.contains(" @")) {
                command = command.replace(" @", "@");
            } else if (command.contains("@ ")) {
                command = command.replace("@ ", "@");
            }
        }
        // Only one of " date" and " time" is expanded, with date checked first. The "abhi" removal
        // is a plain substring one.
        if (App.setupDone) {
            if (command.contains(" date")) {
                command = command.replace(" date", " the date");
            } else if (command.contains(" time")) {
                command = command.replace(" time", " the time");
            }
            if (command.contains("abhi")) {
                command = command.replace("abhi", "");
            }
        }
        // A command ending in " on speaker" sets the global DeviceManager.enabled flag as a side
        // effect, and nothing here ever sets it back to false.
        if (command.endsWith(" on speaker")) {
            DeviceManager.enabled = true;
        }
        // The set-aside prefix is put back in front. When either part is empty, the outer trim
        // removes the extra space.
        return (quantityWords.trim() + " " + command.trim()).trim();
    }

    /**
     * Deletes every occurrence of each content word, even inside longer words, then turns double
     * spaces into single ones once and trims. Runs of three or more spaces can remain;
     * collapseSpaces handles those fully.
     */
    public static String removeSubstrings(String command, String[] contentWords) {
        for (String w : contentWords) {
            command = command.replace(w, "");
        }
        // A single replace pass, so "a    b" comes out as "a  b"; collapseSpaces loops until none
        // remain.
        command = command.replace("  ", " ").trim();
        return command;
    }

    /**
     * Returns the trimmed text after the first keyword, taken in keyword order, that also appears
     * as a token's word. Example: keywords {"to"} with command "set volume to 50" gives "50". When
     * no keyword matches a token, the text after "set_value" is returned instead.
     */
    public static String extractValueAfterKeyword(String[] keywords, String command, List<Token> tokens) {
        String word_r = null;
        for (String keyword : keywords) {
            boolean found = false;
            for (Token token : tokens) {
                // A keyword counts only if some token's word equals it exactly; merely appearing
                // inside the command text is not enough.
                if (token.word.equals(keyword)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                // The cut is made after the first occurrence of the keyword in the command string,
                // which may sit inside an earlier word.
                word_r = command.substring(command.indexOf(keyword) + keyword.length(), command.length());
                break;
            }
        }
        if (word_r == null) {
            word_r = command.substring(command.indexOf("set_value") + "set_value".length(), command.length());
        }
        return word_r.trim();
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns the text of the first group that App.dispatcher.parse finds, which is a list of
     * natty DateGroup results. If nothing is found, consecutive numeric words are joined with ':'
     * and the parse is tried once more; otherwise the result is "".
     */
    public static String matchFirstResult(String command) {
        List<DateGroup> searchResultList = App.dispatcher.parse(command);
        String path = "";
        // Only the first group's matched text is kept; later groups are ignored.
        if (searchResultList != null && searchResultList.size() > 0) {
            DateGroup top = searchResultList.get(0);
            path = top.getText();
        } else {
            // The retry needs at least two words; a single word with no match returns "".
            if (command.contains(" ")) {
                String[] words = command.split(" ");
                boolean foundNumber = false;
                StringBuilder commandBuilder = new StringBuilder();
                // Example: "wake me at 7 30" is rebuilt as " wake me at 7:30". foundNumber stays
                // true across a run, so "7 30 15" becomes "7:30:15".
                for (String word : words) {
                    if (isNumeric(word)) {
                        if (foundNumber) {
                            commandBuilder.append(":").append(word);
                        } else {
                            commandBuilder.append(" ").append(word);
                            foundNumber = true;
                        }
                    } else {
                        commandBuilder.append(" ").append(word);
                        foundNumber = false;
                    }
                }
                // parse again with consecutive numbers joined by ':'
                searchResultList = App.dispatcher.parse(commandBuilder.toString());
                if (searchResultList != null && searchResultList.size() > 0) {
                    path = searchResultList.get(0).getText();
                }
            }
        }
        return path;
    }

    /**
     * Accepts an optional leading '-' followed by one or more ASCII digits. "-12" is numeric,
     * while "", "-", "1.5" and "+3" are not.
     */
    public static boolean isNumeric(String str) {

        if (str == null) {
            return false;
        }

        int sz = str.length();

        if (sz == 0) {
            return false;
        }

        int i = 0;

        // A lone "-" has no digits and is rejected.
        if (str.charAt(0) == '-') {
            if (sz == 1) {
                return false;
            }
            i = 1;
        }

        for (; i < sz; i++) {
            char c = str.charAt(i);
            // '/' sits just below '0' and ':' just above '9', so this rejects everything outside
            // the digits.
            if (c <= '/' || c >= ':') {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes filler spellings and turns greeting variants into "hello"; only the first matching
     * branch of the if-else chain applies. null is returned as is, and text containing a comma is
     * returned unchanged.
     */
    public static String normalizeGreetings(String command) {
        if (command != null) {
            if (!command.contains(",")) {
                // replace removes every "i c" in the string, not only the leading one.
                if (command.startsWith("i c")) {
                    command = command.replace("i c", "");
                } else if (command.endsWith(" i c")) {
                    command = command.replace(" i c", "");
                } else if (command.contains(" i c ")) {
                    command = command.replace(" i c ", " ");
                } else if (command.startsWith("i see")) {
                    command = command.replace("i see", "");
                } else if (command.endsWith(" i see")) {
                    command = command.replace(" i see", "");
                } else if (command.contains(" i see ") || command.contains(" i see ")) {
                    command = command.replace(" i see ", " ");
                } else if (command.contains("\u092a\u0930\u0938\u0947\u0902\u091f")) {
                    command = command.replace("\u092a\u0930\u0938\u0947\u0902\u091f", "%");
                }

                // The escaped alternatives are replaced by "hello" anywhere they match, and the
                // result is trimmed before the "ic" checks below.
                command = command.replaceAll("\\b(\u0906\u092f\u0938\u093f)|(\u0906\u092f\u0938\u0940)|(\u0906\u0907\u0938\u0940)|(\u0906\u0908\u0938\u0940)\\b", "hello").trim();
                // The standalone word "ic" becomes "hello", for example "ic open maps" becomes
                // "hello open maps". Words that only contain "ic" are left alone by the \b
                // boundaries.
                if (command.equals("ic") || command.endsWith(" ic") || command.startsWith("ic ") || command.contains(" ic ")) {
                    command = command.replaceAll("\\bic\\b", "hello");
                }

                // Only one of these leading phrases is replaced, and replace swaps every
                // occurrence of it, not just the leading one.
                if (command.startsWith("\u0910\u0938\u0940")) {
                    command = command.replace("\u0910\u0938\u0940", "hello");
                } else if (command.startsWith("\u0938\u0941\u0928\u0935\u093e\u0908 \u0938\u0940")) {
                    command = command.replace("\u0938\u0941\u0928\u0935\u093e\u0908 \u0938\u0940", "hello");
                } else if (command.startsWith("\u0938\u0941\u0928\u0935\u093e\u0908 \u091c\u0940")) {
                    command = command.replace("\u0938\u0941\u0928\u0935\u093e\u0908 \u091c\u0940", "hello");
                }
            }
        }
        return command;
    }

    /**
     * Rewrites a messaging or calling command so that it names WhatsApp explicitly, with wording
     * chosen by App.setupDone and App.hindiKeyboardEnabled. Commands ending in an "open" word, or
     * already naming the app, come back unchanged. Commands that match no pattern are also
     * returned unchanged.
     */
    public static String rewriteWhatsappCommand(String command) {
        String[] commandList = command.split(" ");
        String lastWord = commandList[commandList.length - 1];
        // The last word is looked up in the global dictionary; a token whose word is "open" means
        // the command is returned as given.
        Token lastToken = App.actionManager.wordIndex.dictionary.get(lastWord);
        if (lastToken != null && lastToken.word.equals("open")) {
            return command;
        }
        // The escaped-phrase check runs only with the Hindi keyboard on. The two English checks
        // below run in every case.
        if (App.hindiKeyboardEnabled) {
            if (command.matches("\\b.*(\u0935\u094d\u0939\u093e\u091f\u094d\u0938\u090f\u092a \u092a\u0930).*")) {
                return command;
            }
        }
        if (command.matches("\\b.*(whatsapp par).*")) {
            return command;
        }
        if (command.matches("\\b.*(on whatsapp).*")) {
            return command;
        }
        String newCommand;
        // The patterns are used with matches(), so each must cover the whole command, and group 1
        // is the phrase that gets replaced.
        Matcher callMatcher = AssistantConfig.patterns.videoCallPattern.matcher(command);
        if (callMatcher.matches()) {
            String group = callMatcher.group(1);
            // replace swaps every occurrence of the matched group's text, not only the matched
            // span.
            newCommand = command.replace(group, "call");
            if (!App.setupDone) {
                command = newCommand + " on whatsapp with video";
            } else {
                if (App.hindiKeyboardEnabled) {
                    command = newCommand + " \u0935\u094d\u0939\u093e\u091f\u094d\u0938\u090f\u092a \u092a\u0930 \u0935\u0940\u0921\u093f\u092f\u094b \u0938\u093e\u0925";
                } else {
                    command = newCommand + " whatsapp par video with";
                }
            }

        } else if (App.setupDone) {
            // After setup, non-video commands use the two karna patterns in order; the second is
            // tried only when the first fails.
            Matcher messageMatcher = AssistantConfig.patterns.whatsAppKarnaPattern.matcher(command);
            if (messageMatcher.matches()) {
                String group = messageMatcher.group(1);
                if (!App.hindiKeyboardEnabled) {
                    newCommand = command.replace(group, "message karna");
                    command = newCommand + " whatsapp par";
                } else {
                    newCommand = command.replace(group, "\u092e\u0948\u0938\u0947\u091c \u0915\u0930\u0928\u093e");
                    command = newCommand + " \u0935\u094d\u0939\u093e\u091f\u094d\u0938\u090f\u092a \u092a\u0930";
                }
            } else {
                messageMatcher = AssistantConfig.patterns.whatsAppKarnaMessagePattern.matcher(command);
                if (messageMatcher.matches()) {
                    String group = messageMatcher.group(1);
                    if (!App.hindiKeyboardEnabled) {
                        newCommand = command.replace(group, "message karna");
                        command = newCommand + " whatsapp par";
                    } else {
                        newCommand = command.replace(group, "\u092e\u0948\u0938\u0947\u091c \u0915\u0930\u0928\u093e");
                        command = newCommand + " \u0935\u094d\u0939\u093e\u091f\u094d\u0938\u090f\u092a \u092a\u0930";
                    }
                }
            }
        } else {
            // Before setup, the send pattern is tried first and then the general one, and each
            // rewrites group 1 to "message" and appends " on whatsapp".
            Matcher sendMatcher = AssistantConfig.patterns.whatsAppSendPattern.matcher(command);
            if (sendMatcher.matches()) {
                String phrase = sendMatcher.group(1);
                newCommand = command.replace(phrase, "message");
                command = newCommand + " on whatsapp";
            } else {
                sendMatcher = AssistantConfig.patterns.whatsAppPattern.matcher(command);
                if (sendMatcher.matches()) {
                    String phrase = sendMatcher.group(1);
                    newCommand = command.replace(phrase, "message");
                    command = newCommand + " on whatsapp";
                }
            }
        }
        return command;
    }

    /**
     * Returns the span from date1 to date2 in whole minutes, rounded up. 90,000 ms gives 1.5 and
     * so 2.0, while -90,000 ms gives -1.5 and so -1.0.
     */
    public static double minutesBetween(long date1, long date2) {
        // The arithmetic is in float, so very large spans lose precision before ceil is applied.
        float diffSeconds = ((date2 - date1) / 1000.0f);
        float diffMinutes = diffSeconds / 60;//minutes
        return Math.ceil(diffMinutes);
    }

    /**
     * Removes parentheses, spaces and hyphens and keeps every other character. Example: "(98)
     * 765-4321" becomes "987654321".
     */
    public static String stripPhoneSeparators(String phoneNumber) {
        String newPhoneNumber = phoneNumber;
        if (phoneNumber.contains("(") || phoneNumber.contains(")")) {
            newPhoneNumber = newPhoneNumber.replaceAll("\\(", "");
            newPhoneNumber = newPhoneNumber.replaceAll("\\)", "");
        }
        if (phoneNumber.contains(" ")) {
            newPhoneNumber = newPhoneNumber.replaceAll(" ", "");
        }
        if (phoneNumber.contains("-")) {
            newPhoneNumber = newPhoneNumber.replaceAll("-", "");
        }
        return newPhoneNumber;
    }

    /**
     * Takes the hashCode of a fresh UUID string and drops any minus sign from its decimal text, so
     * the id returned is non-negative. Two calls can still produce the same id.
     */
    public static int randomId() {
        return Integer.parseInt(((UUID.randomUUID() + "").hashCode() + "").replaceAll("-", ""));
    }

    /**
     * Builds the ordered (label, payload) pairs offered for a piece of text, with labels taken
     * from localized resources. Phone actions come first, then link actions, a read action, SMS
     * when no number was found, and finally note, WhatsApp, search, COPY and LIST. The SMS and
     * WhatsApp payloads are made by MessageFormat from the messageTemplate resource, with the
     * prompt string and the text as arguments.
     */
    public static List<Pair<String, String>> buildActionList(String message) {
        boolean phoneAdded = false;
        List<Pair<String, String>> actionList = new ArrayList<>();
        // A message of at most 15 characters that is all digits, with an optional leading '-', is
        // itself the number to call.
        if (isNumeric(message) && message.length() <= 15) {
            actionList.add(new Pair<>(LauncherUtils.getStringWithLanguage(R.string.call), message));
            actionList.add(new Pair<>(LauncherUtils.getStringWithLanguage(R.string.sms),
                    MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.messageTemplate), LauncherUtils.getStringWithLanguage(R.string.whomDoYouWantToMessage), message)));
            phoneAdded = true;
        } else {
            // Otherwise the first run of at least five digits is used: "call me at 98765 43210"
            // yields "9876543210". A message with a comma yields nothing.
            String digits = extractWordPrefix(message, 5).first;
            if (!TextUtils.isEmpty(digits)) {
                actionList.add(new Pair<>(LauncherUtils.getStringWithLanguage(R.string.call), digits));
                actionList.add(new Pair<>(LauncherUtils.getStringWithLanguage(R.string.sms),
                        MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.messageTemplate), LauncherUtils.getStringWithLanguage(R.string.whomDoYouWantToMessage), digits)));
                phoneAdded = true;
            }
        }
        String linkStr = "";

        if (message.startsWith("http://") || message.startsWith("https://") || message.startsWith("www.")) {
            linkStr = message;
        } else {
            List<String> urlList = extractUrls(message);
            if (urlList.size() > 0) {
                linkStr = urlList.get(0);
            }
        }
        if (!TextUtils.isEmpty(linkStr)) {
            actionList.add(new Pair<>(LauncherUtils.getStringWithLanguage(R.string.add_to_home).toUpperCase(), linkStr));
            actionList.add(new Pair<>(LauncherUtils.getStringWithLanguage(R.string.create_skill).toUpperCase(), linkStr));
            actionList.add(new Pair<>(LauncherUtils.getStringWithLanguage(R.string.read_it), linkStr));
            actionList.add(new Pair<>(LauncherUtils.getStringWithLanguage(R.string.open), linkStr));
        }
        // The content-read action is added only when the message is more than its link, and its
        // payload is marked with a "#content" suffix.
        if (!message.equals(linkStr)) {
            actionList.add(new Pair<>(LauncherUtils.getStringWithLanguage(R.string.read_it), message + "#content"));
        }
        // SMS is offered again with the whole message only when no phone number was found above.
        if (!phoneAdded) {
            actionList.add(new Pair<>(LauncherUtils.getStringWithLanguage(R.string.sms),
                    MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.messageTemplate), LauncherUtils.getStringWithLanguage(R.string.whomDoYouWantToMessage), message)));
        }
        actionList.add(new Pair<>(LauncherUtils.getStringWithLanguage(R.string.note),
                message));

        actionList.add(new Pair<>(LauncherUtils.getStringWithLanguage(R.string.whatsapp),
                MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.messageTemplate), LauncherUtils.getStringWithLanguage(R.string.whomDoYouWantToMessage), message)));

        actionList.add(new Pair<>(LauncherUtils.getStringWithLanguage(R.string.search),
                message));
        actionList.add(new Pair<>("COPY", message));
        actionList.add(new Pair<>("LIST",
                message));
        return actionList;

    }

    public static List<String> extractUrls(String input) {
        List<String> result = new ArrayList<String>();
        String regex = "((https?|www[.]" + "|http?|ftp):" + "((//)|(\\\\))+" + "[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        // find() continues after the previous match, so matches never overlap.
        while (m.find()) {
            int start = m.start(0);
            int end = m.end(0);
            result.add(input.substring(start, end));
        }
        return result;
    }

    /**
     * True when none of the am/pm spellings occur anywhere in the string, as substrings.
     */
    public static boolean isTwelveHourFree(String morningTime) {
        return !morningTime.contains("am") && !morningTime.contains("pm") && !morningTime.contains("a.m.") && !morningTime.contains("p.m.") && !morningTime.contains("a.m") && !morningTime.contains("p.m");
    }

    /**
     * With the Hindi keyboard on and aliases loaded, each word is swapped for its alias when one
     * is set and then passed through Transliterator.mapWords, and the words are rejoined with
     * single spaces. In every other case msg is returned unchanged.
     */
    public static String translateWords(String msg) {
        if (App.hindiKeyboardEnabled && CommandCache.aliases != null) {
            if (!TextUtils.isEmpty(msg)) {
                String[] parts = msg.trim().split(" ");
                StringBuilder trans = new StringBuilder();
                for (String part : parts) {
                    // An alias that is null or empty leaves the word as it was.
                    String alias = CommandCache.aliases.get(part);
                    part = TextUtils.isEmpty(alias) ? part : alias;
                    String transPart = Transliterator.mapWords(part);
                    if (!trans.toString().endsWith(" " + transPart)) {
                        trans.append(transPart).append(" ");
                    }
                }
                msg = trans.toString().trim();
                // Drops "ki" only as a whole leading word: "ki baat" becomes "baat", while "kitab"
                // is kept, since \b fails inside the word.
                if (msg.startsWith("ki")){
                   msg = msg.replaceFirst("^ki\\b", "").trim();
                }
            }
        }
        return msg;
    }

    /**
     * Runs only after setup and on non-empty input. It strips a trailing U+093C from each word,
     * then applies fixed substitutions of escaped sequences and a few Latin spellings. Finally,
     * when hindiSendPattern matches the whole command, its group 1 is rewritten.
     */
    public static String normalizeHindi(String hindiCommand) {
        if (hindiCommand != null && !TextUtils.isEmpty(hindiCommand) && App.setupDone) {
            String[] words = hindiCommand.split(" ");//split before normalize
            for (int i = 0; i < words.length; i++) {
                // The check is made per word, so the mark is removed only at word ends and never
                // in the middle of a word.
                if (words[i].endsWith("\u093C")) {
                    words[i] = words[i].substring(0, words[i].length() - 1);//remove last 093C
                }
            }
            hindiCommand = LauncherUtils.joinWithSeparator(words, " ");
            // Each substitution below sees the output of those before it, so their order matters.
            if (hindiCommand.contains("\u092d\u0947\u091c \u0928\u093e")) {
                hindiCommand = hindiCommand.replace("\u092d\u0947\u091c \u0928\u093e", "\u092d\u0947\u091c\u0928\u093e");
            }
            if (hindiCommand.contains("\u0916\u094b\u0932 \u0928\u093e")) {
                hindiCommand = hindiCommand.replace("\u0916\u094b\u0932 \u0928\u093e", "\u0916\u094b\u0932\u0928\u093e");
            }
            if (hindiCommand.contains("\u0939\u0942\u0902")) {
                hindiCommand = hindiCommand.replace("\u0939\u0942\u0902", "\u0939\u0942\u0901");
            }
            if (hindiCommand.contains("\u092e\u0948\u0902")) {
                hindiCommand = hindiCommand.replaceAll("\u092e\u0948\u0902", "\u092e\u0947\u0902");
            }
            if (hindiCommand.contains("\u0938\u092e\u094d\u092a\u0930\u094d\u0915")) {
                hindiCommand = hindiCommand.replace("\u0938\u092e\u094d\u092a\u0930\u094d\u0915", "\u0938\u0902\u092a\u0930\u094d\u0915");
            }
            // These two compare the whole command, so they apply only when the command is exactly
            // that single word.
            if (hindiCommand.equals("\u0939\u093e\u0902")) {
                hindiCommand = hindiCommand.replace("\u0939\u093e\u0902", "\u0939\u093e\u0901");
            }
            if (hindiCommand.equals("\u0939\u093e")) {
                hindiCommand = hindiCommand.replace("\u0939\u093e", "\u0939\u093e\u0901");
            }
            if (hindiCommand.contains("\u0935\u094d\u0939\u093e\u091f\u094d\u0938\u092a\u094d\u092a")) {
                hindiCommand = hindiCommand.replace("\u0935\u094d\u0939\u093e\u091f\u094d\u0938\u092a\u094d\u092a", "\u0935\u094d\u0939\u093e\u091f\u094d\u0938\u090f\u092a");
            }
            if (hindiCommand.contains("\u095e\u094b\u0928")) {
                hindiCommand = hindiCommand.replace("\u095e\u094b\u0928", "\u092b\u094b\u0928");
            }
            if (hindiCommand.contains("\u0938\u0928\u094d\u0926\u0947\u0936")) {
                hindiCommand = hindiCommand.replace("\u0938\u0928\u094d\u0926\u0947\u0936", "\u092e\u0948\u0938\u0947\u091c");
            } else if (hindiCommand.contains("sandesh")) {
                hindiCommand = hindiCommand.replace("sandesh", "message");

            }
            if (hindiCommand.contains("\u0928\u094d\u092f\u0942\u091c\u093c")) {
                hindiCommand = hindiCommand.replace("\u0928\u094d\u092f\u0942\u091c\u093c", "\u0928\u094d\u092f\u0942\u091c");
            }
            if (hindiCommand.contains("\u091c\u094b\u0921\u093c\u0928\u093e")) {
                hindiCommand = hindiCommand.replace("\u091c\u094b\u0921\u093c\u0928\u093e", "\u091c\u094b\u0921\u0928\u093e");
            }
            // A space is put before each '%', so "50%" becomes "50 %".
            if (hindiCommand.contains("%")) {
                hindiCommand = hindiCommand.replace("%", " %");
            }
            if (hindiCommand.contains(" dikha na")) {
                hindiCommand = hindiCommand.replace(" dikha na", " dikhana");
            }
            // Group 1 is replaced by "karna", or by its escaped form when the Hindi keyboard is
            // on, and every occurrence of the group's text is swapped.
            Matcher matcher = AssistantConfig.patterns.hindiSendPattern.matcher(hindiCommand);
            if (matcher.matches()) {
                String phrase;
                if (App.setupDone) {
                    phrase = App.hindiKeyboardEnabled ? "\u0915\u0930\u0928\u093e" : "karna";
                } else {
                    phrase = matcher.group(0);
                }
                hindiCommand = hindiCommand.replace(matcher.group(1), phrase);
            }
        }
        return hindiCommand;
    }

    /**
     * && binds tighter than ||, so the result is true for null or for any flow equal to neither
     * localized string.
     */
    public static boolean isNotTextOrSkill(String flow) {
        return flow == null || !LauncherUtils.getStringWithLanguage(R.string.textPhrase).equals(flow) && !LauncherUtils.getStringWithLanguage(R.string.skillAction).equals(flow);
    }

    /**
     * Substring checks against the localized yes word and fixed words; the first hit returns true.
     * Because these are substrings, a word embedded inside a longer one also counts.
     */
    public static boolean containsYesWord(String command) {
        return command.contains(LauncherUtils.getStringWithLanguage(R.string.yesLocal))
                || command.contains("\u0938\u0947\u0902\u0921")
                || command.contains("\u0939\u093e\u0901")
                || command.contains("\u092f\u0938")
                || command.contains("\u091f\u0947\u0915\u094d\u0938\u094d\u091f")
                || command.contains("\u0935\u094d\u0939\u093e\u091f\u094d\u0938\u092a\u094d\u092a")
                || command.contains("\u092e\u0948\u0938\u0947\u091c")
                || command.contains("\u0917\u0942\u0917\u0932")
                || command.contains("\u0915\u0949\u0932")
                || command.contains("\u0938\u0930\u094d\u091a")
                || command.contains("\u0916\u094b\u091c\u0928\u093e")
                || command.contains("send")
                || command.contains("yes")
                || command.contains("text")
                || command.contains("whatsapp")
                || command.contains("message")
                || command.contains("google")
                || command.contains("call")
                || command.contains("search");
    }

    /**
     * Same substring approach as containsYesWord. Short entries such as "no" also match inside
     * longer words.
     */
    public static boolean containsNoWord(String command) {
        return command.contains(LauncherUtils.getStringWithLanguage(R.string.noLocal))
                ||
                //hindi
                command.contains("\u092e\u0924")
                || command.contains("\u0915\u0948\u0902\u0938\u093f\u0932")
                || command.contains("\u0928\u094b")
                || command.contains("\u0928\u0939\u0940\u0902")
                //english
                || command.contains("don't")
                || command.contains("cancel")
                || command.contains("no")
                || command.contains("reject")
                ;
    }

    /**
     * Each run of spaces is reduced to one. Example: "a   b" becomes "a b".
     */
    public static String collapseSpaces(String name) {
        // One replace pass only halves each run, so four spaces become two and then one; the loop
        // repeats until no double space remains.
        while (name.indexOf("  ") != -1) {
            name = name.replace("  ", " ");
        }
        return name;
    }

    /**
     * Upper-cases only the first character. An empty string throws
     * StringIndexOutOfBoundsException, and a null one throws NullPointerException.
     */
    public static String capitalize(String input) {
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }
}
