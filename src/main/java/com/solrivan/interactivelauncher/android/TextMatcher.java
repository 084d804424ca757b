/*
 * Extracts the value that follows a command phrase in spoken text, accepting the phrase only when
 * nothing but filler words comes before it. A '*' in the pattern marks a wildcard form: the star
 * is removed and the text is rebuilt around the phrase before matching. The strict variant differs
 * in what it returns for text after a plain phrase.
 */
package com.solrivan.interactivelauncher.android;

public class TextMatcher {

    /**
     * A regex alternation; matches() requires a whole word to equal one of these fillers.
     */
    public static String FILLER_WORDS = "hi|hello|ic|can|you|please|would|could|should|will|hey|suno|karo|karna|kardo|tum|aap";

    public static String extractValue(String pattern, String rawText) {
        // Only the pattern is lowercased, and rawText is compared as given, so mixed-case text
        // matches only where it is already lowercase.
        String token = pattern.toLowerCase();
        String text = rawText;
        if (token.contains("*")) {
            token = token.replace("*", "").trim();
            if (text.contains(token)) {
                // split treats token as a regular expression, so regex characters in the phrase
                // are not taken literally.
                String[] parts = text.split(token);
                if (parts.length == 0) {
                    return token;
                }
                // Example: pattern "set *" and text "please set volume" give parts ["please ", "
                // volume"], rebuilt as "please  set  volume", and the method then returns
                // "volume".
                String result = parts[0] + " " + token;
                if (parts.length > 1) {
                    result = result + " " + parts[1];
                }
                text = result;
            } else {
                return null;
            }
        }
        if (text.contains(token)) {
            if (text.equals(token)) {
                return token;
            }
            String[] parts = text.split(token);
            String beginning = parts[0];
            String[] words = beginning.split(" ");
            StringBuilder count = new StringBuilder();
            for (String word : words) {
                // Empty strings from doubled spaces fail the regex and add only spaces, which the
                // trim below removes.
                if (!word.matches(FILLER_WORDS)) {
                    count.append(word).append(" ");
                }
            }
            // Any non-filler word before the phrase rejects the text; for example, "now set
            // volume" returns null.
            if (!count.toString().trim().equals("")) {
                return null;
            }
            if (parts.length > 1) {
                return parts[1].trim();
            }
            // A phrase at the end with only fillers before it returns the phrase itself; for
            // example, "please set" gives "set".
            return token;
        }
        return null;
    }

    public static String extractValueStrict(String pattern, String rawText) {
        String token = pattern.toLowerCase();
        String text = rawText;
        if (token.contains("*")) {
            token = token.replace("*", "").trim();
            if (text.contains(token)) {
                String[] parts = text.split(token);
                if (parts.length == 0) {
                    return token;
                }
                String result = parts[0] + " " + token;
                if (parts.length > 1) {
                    result = result + " " + parts[1];
                }
                text = result;
            } else {
                return null;
            }
        }
        if (text.contains(token)) {
            if (text.equals(token)) {
                return token;
            }
            String[] parts = text.split(token);
            // An empty split result, as with text made only of repeated phrases such as "setset",
            // yields null.
            if (parts.length > 0) {
                String beginning = parts[0];
                String[] words = beginning.split(" ");
                StringBuilder count = new StringBuilder();
                for (String word : words) {
                    if (!word.matches(FILLER_WORDS)) {
                        count.append(word).append(" ");
                    }
                }
                if (!count.toString().trim().equals("")) {
                    return null;
                }
                if (parts.length > 1) {
                    // Unlike extractValue, text after the phrase is returned only for wildcard
                    // patterns; a plain pattern followed by more text yields null.
                    if (pattern.contains("*")) {
                        return parts[1].trim();
                    }
                    return null;
                }
                return token;
            }
            return null;
        }
        return null;
    }
}
