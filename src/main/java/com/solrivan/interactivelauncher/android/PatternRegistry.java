/*
 * Keeps one registry of named regular expressions for classifying user input, plus static helpers
 * for matching lists of phrases. The map is filled on the first getPattern or getPatterns call. It
 * uses the Unicode-escaped set when App.setupDone is true at that moment and the English set
 * otherwise, and this class never rebuilds it afterwards. Entries keep insertion order, so a
 * caller iterating getPatterns sees them in the order they were put. The helpers join phrases into
 * one alternation and return its first match, swap that match for its paired replacement, or
 * return trimmed capture groups.
 */
package com.solrivan.interactivelauncher.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.solrivan.interactivelauncher.App;

/**
 * Stores all the working patterns for processing the user input
 */
public class PatternRegistry {

    private static PatternRegistry instance;

    /**
     * Null until the first load; the linked map keeps insertion order.
     */
    private LinkedHashMap<String, Pattern> patterns;

    public static PatternRegistry getInstance() {
        instance = instance == null ? new PatternRegistry() : instance;
        return instance;
    }

    public static String findFirstMatch(String[] phrases, String source) {
        // The phrases become regex source joined by "|", so metacharacters in them act as syntax
        // and no word boundaries apply.
        String extractExpression = LauncherUtils.joinWithSeparator(phrases, "|");
        Pattern p = Pattern.compile(extractExpression);
        Matcher m1 = p.matcher(source);
        String matchedSubString = "";
        // The leftmost match in source wins, not the first phrase in the array: {"play","show"}
        // against "show and play" gives "show". No match returns null.
        if (m1.find()) {
            matchedSubString = m1.group(0);
            return matchedSubString;
        }
        return null;
    }

    public static String replaceMatchedText(String[] oldPhrases, String[] newPhrases, String data) {
        String matchedString = findFirstMatch(oldPhrases, data);
        if (matchedString != null) {
            for (int i = 0; i < oldPhrases.length; i++) {
                // Compares literally, so a phrase using regex syntax finds no equal entry and
                // yields null. Example: old {"hi","hello"}, new {"hey","greetings"} and data
                // "hello there" give the match "hello" at index 1 and the result "greetings
                // there". replace swaps every occurrence, and newPhrases needs an entry at the
                // matched index.
                if (matchedString.equals(oldPhrases[i])) {
                    return data.replace(matchedString, newPhrases[i]);
                }
            }
        }
        return null;
    }

    public static String[] extractGroups(Pattern p, String data) {
        try {
            Matcher m = p.matcher(data);
            if (m.find()) {
                List<String> results = new ArrayList<>();
                // Covers group 0, the whole match, through group groupCount()-1 and skips null
                // groups, so array positions need not equal group numbers. For "(a)(b)" on "ab",
                // groupCount is 2, giving ["ab","a"].
                for (int i = 0; i < m.groupCount(); i++) {
                    String group = m.group(i);
                    if (group != null)
                        results.add(group.trim());
                }
                String[] array = new String[results.size()];
                for (int i = 0; i < results.size(); i++) {
                    array[i] = results.get(i);
                }
                return array;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Replaces the map with the Unicode-escaped set. Most entries open with a word boundary and a
     * negative lookahead that rejects a match starting at one of the listed phrases, followed by
     * .* and the phrase to detect.
     */
    private void loadHindiPatterns() {
        patterns = new LinkedHashMap<>();

        // The closing three-part phrase sits inside a lookahead, so group 0 ends just before its
        // last occurrence and leaves it out.
        patterns.put("PlayNews", Pattern.compile("(\\b(?!\u0938\u0941\u0928\u094b|\u0938\u0941\u0928\u093f\u090f|\u0939\u0947\u0932\u094b|hello|\u0939\u0948\u0932\u094b|\u0906\u092a|\u0928\u092e\u0938\u094d\u0924\u0947|\u0936\u0941\u092d \u0930\u093e\u0924\u094d\u0930\u093f|\u0928\u092e\u0938\u094d\u0915\u093e\u0930|\u0936\u0941\u092d \u092a\u094d\u0930\u092d\u093e\u0924)\\b).*" + "((?=(\u0915\u0940 \u0924\u093e\u091c\u093e|\u0915\u0940 \u0932\u0947\u091f\u0947\u0938\u094d\u091f|\u0915\u0940 \u092c\u094d\u0930\u0947\u0915\u093f\u0902\u0917|\u0915\u0940) (\u0916\u092c\u0930|\u0928\u094d\u092f\u0942\u091c|\u0938\u092e\u093e\u091a\u093e\u0930) (\u0938\u0941\u0928\u093e\u0928\u093e|\u0926\u093f\u0916\u093e\u0928\u093e|\u092a\u095d\u094b|\u092a\u095d\u0928\u093e|\u091a\u0932\u093e\u0928\u093e)))"));
        patterns.put("PlayNews2", Pattern.compile("(\u0916\u092c\u0930|\u0928\u094d\u092f\u0942\u091c|\u0938\u092e\u093e\u091a\u093e\u0930) (\u0938\u0941\u0928\u093e\u0928\u093e|\u0926\u093f\u0916\u093e\u0928\u093e|\u092a\u095d\u094b|\u092a\u095d\u0928\u093e|\u091a\u0932\u093e\u0928\u093e)"));
        patterns.put("GreetingWish", Pattern.compile("(\\b(?!\u0938\u0941\u0928\u094b|\u0938\u0941\u0928\u093f\u090f|\u0939\u0947\u0932\u094b|hello|\u0939\u0948\u0932\u094b|\u0906\u092a|\u0928\u092e\u0938\u094d\u0924\u0947|\u0936\u0941\u092d \u0930\u093e\u0924\u094d\u0930\u093f|\u0928\u092e\u0938\u094d\u0915\u093e\u0930|\u0936\u0941\u092d \u092a\u094d\u0930\u092d\u093e\u0924)\\b).*" + "((\u0936\u0941\u092d|\u0917\u0941\u0921|\u092c\u0948\u0921)\\s+(\u0930\u093e\u0924\u094d\u0930\u093f|\u092e\u0949\u0930\u094d\u0928\u093f\u0902\u0917|\u0907\u0935\u0928\u093f\u0902\u0917|\u0906\u092b\u094d\u091f\u0930\u0928\u0942\u0928|\u0928\u093e\u0908\u091f))$"));
        // Anchored only at the end, so a listed word at the end of input matches whatever comes
        // before it.
        patterns.put("Greeting", Pattern.compile("(\u0938\u0941\u0928\u094b|\u0939\u0947\u0932\u094b|\u0928\u092e\u0938\u094d\u0924\u0947|hello)$"));
        patterns.put("GreetingGeneralQuestion", Pattern.compile("(\u0906\u092a \u0915\u0948\u0938\u0947 \u0939\u094b|\u0924\u0941\u092e \u0915\u0948\u0938\u0940 \u0939\u094b|\u0906\u092a \u0915\u0948\u0938\u0940 \u0939\u094b)$"));
        patterns.put("UserNotGood", Pattern.compile("(\u0920\u0940\u0915 \u0928\u0939\u0940\u0902 \u0939\u0942\u0901|\u092e\u0948\u0902 (\u0920\u0940\u0915|\u092c\u095d\u093f\u092f\u093e|\u092e\u0938\u094d\u0924) \u0928\u0939\u0940\u0902 \u0939\u0942\u0901|\u092e\u0948\u0902 \u092c\u093f\u0932\u0915\u0941\u0932 (\u0920\u0940\u0915|\u092c\u095d\u093f\u092f\u093e|\u092e\u0938\u094d\u0924) \u0928\u0939\u0940\u0902 \u0939\u0942\u0901|\u092e\u0948\u0902 \u0920\u0940\u0915 \u0928\u0939\u0940\u0902 \u0939\u0942\u0901)$"));
        patterns.put("UserNeedInfo", Pattern.compile("(\u0906\u092a \u0915\u093e \u0928\u093e\u092e \u0915\u094d\u092f\u093e \u0939\u0948|\u0906\u092a\u0915\u093e \u0928\u093e\u092e \u0915\u094d\u092f\u093e \u0939\u0948|\u0906\u092a\u0915\u093e \u0915\u094d\u092f\u093e \u0928\u093e\u092e \u0939\u0948)$"));
        patterns.put("UserNeedInfo2", Pattern.compile("(\u0906\u092a \u0915\u093e \u0928\u093e\u092e \u0915\u094d\u092f\u093e \u0939\u0948|\u0906\u092a\u0915\u093e \u0928\u093e\u092e \u0915\u094d\u092f\u093e \u0939\u0948|\u0906\u092a\u0915\u093e \u0915\u094d\u092f\u093e \u0928\u093e\u092e \u0939\u0948)$"));
        patterns.put("UserAllGood", Pattern.compile("(\u0920\u0940\u0915 \u0939\u0942\u0901|\u092e\u0948\u0902 (\u0920\u0940\u0915|\u092c\u095d\u093f\u092f\u093e|\u092e\u0938\u094d\u0924) \u0939\u0942\u0901|\u092e\u0948\u0902 \u092c\u093f\u0932\u0915\u0941\u0932 (\u0920\u0940\u0915|\u092c\u095d\u093f\u092f\u093e|\u092e\u0938\u094d\u0924) \u0939\u0942\u0901|\u092e\u0948\u0902 \u092d\u0940 \u0920\u0940\u0915 \u0939\u0942\u0901)$"));
        patterns.put("UserAllGood2", Pattern.compile("\u0920\u0940\u0915|\u092c\u095d\u093f\u092f\u093e|\u092e\u0938\u094d\u0924"));
        // Unlike the English set, these have no word boundaries, so a listed phrase also matches
        // inside a longer word.
        patterns.put("UserSaysYes", Pattern.compile("(\u092f\u0938|\u0939\u093e\u0901|\u092d\u0947\u091c \u0926\u094b|\u0913\u0915\u0947)"));
        patterns.put("UserSaysNo", Pattern.compile("(\u0928\u0939\u0940\u0902|\u0928\u094b|\u092e\u0924 \u092d\u0947\u091c\u094b|\u0928\u0939\u0940\u0902 \u092d\u0947\u091c\u094b|\u0915\u0948\u0902\u0938\u093f\u0932 (\u0915\u0930\u094b|\u0915\u0930\u0926\u094b))"));
        // Both outer phrases are lookarounds, so group 0 is only the text between them, running to
        // the last closing phrase; extractGroups trims the spaces around it.
        patterns.put("UpdateUserName", Pattern.compile("(?<=\u092e\u0947\u0930\u093e \u0928\u093e\u092e)(.*)(?=\u0939\u0948)"));
        patterns.put("DeveloperEmail", Pattern.compile("(\\b(?!\u0938\u0941\u0928\u094b|\u0938\u0941\u0928\u093f\u090f|\u0939\u0947\u0932\u094b|hello|\u0939\u0948\u0932\u094b|\u0906\u092a|\u0928\u092e\u0938\u094d\u0924\u0947|\u0936\u0941\u092d \u0930\u093e\u0924\u094d\u0930\u093f|\u0928\u092e\u0938\u094d\u0915\u093e\u0930|\u0936\u0941\u092d \u092a\u094d\u0930\u092d\u093e\u0924)\\b).*" + "(\u0921\u0947\u0935\u0932\u092a\u0930 \u0915\u093e \u0908\u092e\u0947\u0932 \u090f\u0921\u094d\u0930\u0947\u0938)"));
        patterns.put("Disappointed", Pattern.compile("(\\b(?!\u0938\u0941\u0928\u094b|\u0938\u0941\u0928\u093f\u090f|\u0939\u0947\u0932\u094b|hello|\u0939\u0948\u0932\u094b|\u0906\u092a|\u0928\u092e\u0938\u094d\u0924\u0947|\u0936\u0941\u092d \u0930\u093e\u0924\u094d\u0930\u093f|\u0928\u092e\u0938\u094d\u0915\u093e\u0930|\u0936\u0941\u092d \u092a\u094d\u0930\u092d\u093e\u0924)\\b).*" + "(i (don't like you|hate you))"));
        patterns.put("ShowHelp", Pattern.compile("(\\b(?!\u0938\u0941\u0928\u094b|\u0938\u0941\u0928\u093f\u090f|\u0939\u0947\u0932\u094b|hello|\u0939\u0948\u0932\u094b|\u0906\u092a|\u0928\u092e\u0938\u094d\u0924\u0947|\u0936\u0941\u092d \u0930\u093e\u0924\u094d\u0930\u093f|\u0928\u092e\u0938\u094d\u0915\u093e\u0930|\u0936\u0941\u092d \u092a\u094d\u0930\u092d\u093e\u0924)\\b).*" + "(\u0907\u0938\u094d\u0924\u0947\u092e\u093e\u0932 \u0915\u0930\u0928\u093e \u0926\u093f\u0916\u093e\u0913|\u0938\u0939\u093e\u092f\u0924\u093e \u0926\u093f\u0916\u093e\u0913|\u0938\u0939\u093e\u092f\u0924\u093e \u0926\u093f\u0916\u093e\u0928\u093e|\u092f\u0942\u091c \u0915\u0930\u0928\u093e \u092c\u0924\u093e\u0913)"));
        patterns.put("ShowHelp2", Pattern.compile("(\\b(?!\u0938\u0941\u0928\u094b|\u0938\u0941\u0928\u093f\u090f|\u0939\u0947\u0932\u094b|hello|\u0939\u0948\u0932\u094b|\u0906\u092a|\u0928\u092e\u0938\u094d\u0924\u0947|\u0936\u0941\u092d \u0930\u093e\u0924\u094d\u0930\u093f|\u0928\u092e\u0938\u094d\u0915\u093e\u0930|\u0936\u0941\u092d \u092a\u094d\u0930\u092d\u093e\u0924)\\b).*" + "(\u0924\u0941\u092e \u0915\u094d\u092f\u093e \u0915\u0930 \u0938\u0915\u0924\u0940 \u0939\u094b).*"));
        patterns.put("I_AM_BUSY", Pattern.compile("(\\b(?!\u0938\u0941\u0928\u094b|\u0938\u0941\u0928\u093f\u090f|\u0939\u0947\u0932\u094b|hello|\u0939\u0948\u0932\u094b|\u0906\u092a|\u0928\u092e\u0938\u094d\u0924\u0947|\u0936\u0941\u092d \u0930\u093e\u0924\u094d\u0930\u093f|\u0928\u092e\u0938\u094d\u0915\u093e\u0930|\u0936\u0941\u092d \u092a\u094d\u0930\u092d\u093e\u0924)\\b).*" + "(?<=i am busy for ).*"));
        // Keyed by its own regex source, so getPattern needs that exact string to find it.
        patterns.put("(\\b(?!\u0938\u0941\u0928\u094b|\u0938\u0941\u0928\u093f\u090f|\u0939\u0947\u0932\u094b|hello|\u0939\u0948\u0932\u094b|\u0906\u092a|\u0928\u092e\u0938\u094d\u0924\u0947|\u0936\u0941\u092d \u0930\u093e\u0924\u094d\u0930\u093f|\u0928\u092e\u0938\u094d\u0915\u093e\u0930|\u0936\u0941\u092d \u092a\u094d\u0930\u092d\u093e\u0924)\\b).*", Pattern.compile("(\\b(?!\u0938\u0941\u0928\u094b|\u0938\u0941\u0928\u093f\u090f|\u0939\u0947\u0932\u094b|hello|\u0939\u0948\u0932\u094b|\u0906\u092a|\u0928\u092e\u0938\u094d\u0924\u0947|\u0936\u0941\u092d \u0930\u093e\u0924\u094d\u0930\u093f|\u0928\u092e\u0938\u094d\u0915\u093e\u0930|\u0936\u0941\u092d \u092a\u094d\u0930\u092d\u093e\u0924)\\b).*"));
    }

    /**
     * Replaces the map with the English set. Most keys match the other set, but UserNotGood2
     * exists only here, so getPattern returns null for it when the other set is loaded. The order
     * also differs: UserAllGood2 comes before UserAllGood here.
     */
    private void loadEnglishPatterns() {
        patterns = new LinkedHashMap<>();

        // Group 0 is the text between play, read or show and the last news or newspaper, so "play
        // latest news" gives " latest ".
        patterns.put("PlayNews", Pattern.compile("(?<=\\b(play|read|show)\\b)(.*)(?=(\\b(newspaper|news)\\b))"));
        // Single spaces only: "play news", or play followed by current, latest or trendy and then
        // news.
        patterns.put("PlayNews2", Pattern.compile("" + "play((\\s(current|latest|trendy)\\s)|\\s)news"));
        // $ puts the wish at the very end: "ok good morning" matches, but "good morning ic" does
        // not.
        patterns.put("GreetingWish", Pattern.compile("(\\b(?!hi|hello|please|ic|listen)\\b)" + "((\\b(good|bad)\\b)\\s+(morning|evening|afternoon|night))$"));
        patterns.put("Greeting", Pattern.compile("(\\b(hi|hello|hey\\b))$"));
        // Made only of zero-width assertions, so any match it finds is empty.
        patterns.put("(\\b(?!hi|hello|please|ic|listen)\\b)", Pattern.compile("(\\b(?!hi|hello|please|ic|listen)\\b)"));
        // The how are you clause matches at the end after a listed word, or at the start with no
        // end anchor, so "hello how are you" and "how are you today" both match.
        patterns.put("GreetingGeneralQuestion", Pattern.compile("((\\b(hi|hello|please|ic|listen)\\b)\\s+(how are you)$|(^(how are you|how are you ic)))"));
        // Matches any standalone good, fine or alright, including "i am not good". It sits before
        // UserNotGood, so a caller stopping at the first hit in iteration order would take it.
        patterns.put("UserAllGood2", Pattern.compile("\\b(good|fine|alright)\\b"));
        patterns.put("UserAllGood", Pattern.compile("(i am (good|fine|alright))"));
        patterns.put("UserNotGood", Pattern.compile("(\\b(?!hi|hello|please|ic|listen)\\b)" + "(not good)$"));
        patterns.put("UserNotGood2", Pattern.compile("(\\b(?!hi|hello|please|ic|listen)\\b)" + "(note good)$"));
        // Group 0 is what follows "what is your ", so "what is your name" gives "name".
        patterns.put("UserNeedInfo", Pattern.compile("(\\b(?!hi|hello|please|ic|listen)\\b)" + "(?<=(what is your)\\s).*"));
        patterns.put("UserNeedInfo2", Pattern.compile("(\\b(?!hi|hello|please|ic|listen)\\b)" + "(who are you)"));
        patterns.put("UserSaysYes", Pattern.compile("\\b(yes|please|go ahead|yes do it|yes send him|yes send her)\\b"));
        // Alternatives are tried left to right, so "no thanks" gives group 1 "no"; \b keeps "now"
        // from matching.
        patterns.put("UserSaysNo", Pattern.compile("\\b(no|don't|no thanks|cancel)\\b"));
        // Group 0 is everything after the lead phrase, so "my name is ace" gives "ace". The
        // lookahead is tested at that same position, so a name starting with a listed word, such
        // as "icarus", finds no match.
        patterns.put("UpdateUserName", Pattern.compile("(\\b(?!hi|hello|please|ic|listen)\\b)" + "(?<=call me as |my name is |you should call me as )(.*)"));
        patterns.put("DeveloperEmail", Pattern.compile("(\\b(?!hi|hello|please|ic|listen)\\b)" + "(show developer (email|email address|email id))"));
        patterns.put("Disappointed", Pattern.compile("(\\b(?!hi|hello|please|ic|listen)\\b)" + "(i (don't like you|hate you))"));
        patterns.put("ShowHelp", Pattern.compile("(\\b(?!hi|hello|please|ic|listen)\\b)" + "(show help|how to use)"));
        patterns.put("ShowHelp2", Pattern.compile("(\\b(?!hi|hello|please|ic|listen)\\b)" + "(what (can you|you can) do).*"));
        // "i am busy for 2 hours" gives group 0 "2 hours".
        patterns.put("I_AM_BUSY", Pattern.compile("(\\b(?!hi|hello|please|ic|listen)\\b)" + "(?<=i am busy for ).*"));
    }

    /**
     * Loads the map if needed; an unknown key returns null.
     */
    public Pattern getPattern(String key) {
        getPatterns();
        return patterns.get(key);
    }

    public LinkedHashMap<String, Pattern> getPatterns() {
        if (patterns == null) {
            // The flag is read only on the first load; later changes have no effect while patterns
            // stays non-null.
            if (App.setupDone) {
                loadHindiPatterns();
            } else {
                loadEnglishPatterns();
            }
        }
        return patterns;
    }
}
