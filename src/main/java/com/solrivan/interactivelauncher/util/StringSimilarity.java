/*
 * Scores how alike two strings are as one minus the Levenshtein distance divided by the longer
 * length. Identical strings score 1.0, and non-empty strings that start with different characters
 * score 0. similarityAdaptive can first normalize Devanagari spellings, folding similar letters
 * and vowel signs together. isSimilar turns the score into a yes or no at 0.9, and small helpers
 * add word and case-insensitive checks.
 */
package com.solrivan.interactivelauncher.util;

import com.solrivan.interactivelauncher.App;

/**
 * Helper class to find similarity between Strings.
 */

public class StringSimilarity {
    /**
     * Null gives 0 and two empty strings give 1. Example: cat and cart share a first letter, the
     * longer has 4 chars and the distance is 1, so the score is 0.75. An empty string against a
     * non-empty one skips the first-letter check and scores 0.
     */
    public static double similarity(String s1, String s2) {
        String longer = s1, shorter = s2;
        if (s1 == null || s2 == null) return 0.0;
        if ((s1.length() > 0 && s2.length() > 0) && !s1.substring(0, 1).equals(s2.substring(0, 1)))
            return 0;
        if (s1 == null || s2 == null) return 0.0;
        if (s1.length() < s2.length()) { // longer should always have greater
            // length
            longer = s2;
            shorter = s1;
        }

        int longerLength = longer.length();
        if (longerLength == 0) {
            return 1.0; /* both strings are zero length */
        }
        return (longerLength - levenshteinDistance(longer, shorter))
                / (double) longerLength;
    }

    /**
     * Walks the characters once. Spaces, anusvara and virama are skipped, the listed letters and
     * signs are replaced, and ॐ becomes ओम. Any other character is dropped if it falls between
     * U+093A and U+094F and kept otherwise; replaced characters are kept even inside that range.
     * Example: शिव becomes सीव. The result then goes through stripHindiMarks.
     */
    public static String normalizeDevanagari(String input) {
        char[] ch = input.toCharArray();
        StringBuilder resultant = new StringBuilder();
        boolean further, aap;
        for (int i = 0; i < ch.length; i++) {
            further = false;
            aap = false;
            switch (ch[i]) {
                case ' ':
                case 'ं': // unwanted
                    continue;
                case '\u0936': // V:sh
                case '\u0937': // V:sh
                    ch[i] = 'स'; // V:s
                    break;
                case '\u093f': // M: ि becomes ी
                    ch[i] = 'ी';
                    break;
                case '\u0940': // M: ी
                case '\u0942': // M: ू
                    break; //leave them same
                case '\u0941': // M: ु
                    ch[i] = 'ू';
                    break;
                case '\u094b': // T:ओ
                case '\u094a': // T:ऒ
                case '\u094c': // T:औ
                    ch[i] = 'ौ';
                    break;
                case '\u092c': /* V:b */
                    ch[i] = 'व'; /* V:v */
                    break;
                case '\u094d': // virama is dropped
                    continue;
                case '\u0950': // ॐ is written as ओम
                    further = true;
                    break;
                default:
                    aap = true;
            }
            // other characters in the vowel-sign range are dropped
            if (ch[i] < '\u093a' || ch[i] > '\u094f' || !aap)
            {
                if (further) {
                    resultant.append("ओम");
                } else {
                    resultant.append(ch[i]);
                }
            }
        }

        return stripHindiMarks(resultant.toString());
    }

    public static double similarityAdaptive(String s1, String s2) {
        String longer = s1, shorter = s2;
        if (s1 != null && s2 != null) {
            // A global App setting turns normalization on, so the same two strings can score
            // differently depending on it.
            if (App.useHindiNormalization) {
                return normalizedHindiSimilarity(s1, s2);
            } else {
                if ((s1.length() > 0 && s2.length() > 0) && !s1.substring(0, 1).equals(s2.substring(0, 1)))
                    return 0;
                if (s1 == null || s2 == null) return 0.0;
                if (s1.length() < s2.length()) { // longer should always have greater
                    // length
                    longer = s2;
                    shorter = s1;
                }

                int longerLength = longer.length();
                if (longerLength == 0) {
                    return 1.0; /* both strings are zero length */
                }
                return (longerLength - levenshteinDistance(longer, shorter))
                        / (double) longerLength;
            }
        }
        return 0.0;
    }

    private static String stripHindiMarks(String input) {
        if (input.contains("न्"))//two chars: नun
            input = input.replaceAll("न्", "");
        if (input.contains("ं"))//One char
            input = input.replaceAll("ं", "");
        return input;
    }

    public static boolean isSimilar(String thisWord, String string) {
        // 0.9f widens to slightly under 0.9, so a score of exactly 0.9 passes. Without
        // normalization, one edit is accepted when the longer string has 10 or more characters,
        // but not at 9 (8/9 is about 0.89).
        return StringSimilarity.similarityAdaptive(thisWord, string) > 0.9f;
    }

    public static boolean containsWord(String text, String theWord) {
        // The word needs a space before it, so it matches at the start of text only if it also
        // appears later; go home contains home.
        return text.contains(" " + theWord + " ") || text.endsWith(" " + theWord);
    }

    public static boolean isSimilarIgnoreCase(String string, String strings) {
        return isSimilar(string.toLowerCase(), strings.toLowerCase());
    }

    public static boolean equalsIgnoreCase(String s, String text) {
        return s.toLowerCase().equals(text.toLowerCase());
    }

    // Levenshtein edit distance
    private static int levenshteinDistance(String s1, String s2) {
        int[] costs = new int[s2.length() + 1];
        for (int i = 0; i <= s1.length(); i++) {
            int lastValue = i;
            for (int j = 0; j <= s2.length(); j++) {
                if (i == 0)
                    costs[j] = j;
                else {
                    if (j > 0) {
                        int newValue = costs[j - 1];
                        if (s1.charAt(i - 1) != s2.charAt(j - 1))
                            newValue = Math.min(Math.min(newValue, lastValue),
                                    costs[j]) + 1;
                        costs[j - 1] = lastValue;
                        lastValue = newValue;
                    }
                }
            }
            if (i > 0)
                costs[s2.length()] = lastValue;
        }
        return costs[s2.length()];
    }

    /**
     * Normalizes both inputs before the same first-letter check and ratio, so spellings that
     * differ only in folded letters score 1.0. An input made only of dropped characters becomes
     * empty.
     */
    private static double normalizedHindiSimilarity(String s1, String s2) {
        String longer;
        String shorter;
        s1 = normalizeDevanagari(s1);
        s2 = normalizeDevanagari(s2);
        longer = s1;
        shorter = s2;
        if ((s1.length() > 0 && s2.length() > 0) && !s1.substring(0, 1).equals(s2.substring(0, 1)))
            return 0;
        if (s1 == null || s2 == null) return 0.0;
        if (s1.length() < s2.length()) { // longer should always have greater
            // length
            longer = s2;
            shorter = s1;
        }

        int longerLength = longer.length();
        if (longerLength == 0) {
            return 1.0; /* both strings are zero length */
        }
        return (longerLength - levenshteinDistance(longer, shorter))
                / (double) longerLength;
    }
}
