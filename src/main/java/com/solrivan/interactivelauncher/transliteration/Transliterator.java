/*
 * Converts space-separated romanized words into characters of another script when
 * App.hindiKeyboardEnabled is set; otherwise it returns the input unchanged. Each word is first
 * looked up in a word dictionary. Words not found there have their spelling normalized, are split
 * into vowel, consonant and other tokens, and are mapped through a rule table to numeric character
 * entities, which are then turned into characters. One lazily created instance and a static Rules
 * object hold the patterns and maps, built on first use and shared by every call. mapWords
 * performs only the dictionary step.
 */
package com.solrivan.interactivelauncher.transliteration;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.android.PatternRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Transliterator {

    /**
     * Both are static and shared. The constructor builds Rules only while it is null, so the
     * tables are built once.
     */
    static Transliterator instance;
    static Rules rules;

    private Transliterator() {
        if (rules == null)
            rules = new Rules();
    }

    /**
     * Returns the start of the first match, or -1 if there is none. Callers compare the result
     * with 0 to ask whether the string begins with a match.
     */
    static int indexOfMatch(Pattern p, String s) {

        Matcher matcher = p.matcher(s);
        if (matcher.find()) {
            return matcher.start();
        }
        return -1;
    }

    public static String transliterate(String str) {
        if (!App.hindiKeyboardEnabled)
            return str;
        if (instance == null)
            instance = new Transliterator();

        String[] words = str.split(" ");
        String ret = "";
        for (String word : words) {
            // A dictionary hit is used as it is; a null or empty entry falls through to rule-based
            // conversion.
            String tempWord = rules.wordMap.get(word);
            if (TextUtils.isEmpty(tempWord)) {
                // A null result from PatternRegistry leaves the word unchanged.
                String returnValue = PatternRegistry.replaceMatchedText(new String[]{"whaa", "wha", "wh", "w"}, new String[]{"bha", "bha", "bh", "v"}, word);
                if (returnValue != null) {
                    word = returnValue;
                }

                ret += " " + instance.toDevanagari(word);
            } else {
                ret += " " + tempWord;
            }
        }
        // Replaces one precomposed character in the output with a two-character sequence.
        ret = ret.replace("\u095c", "\u0921\u093c");
        // Tokenize has no rule for a lone "c", and tokenMap has no entry for it, so it would pass
        // into the output as a Latin letter. It is stripped here.
        ret = ret.replace("c", "");

        // Every word was prefixed with a space, and trim removes the leading one.
        return ret.trim();
    }

    /**
     * Dictionary-only pass: known words are replaced and all others are kept. With no matching
     * entries, "abc def" comes back as "abc def".
     */
    public static String mapWords(String str) {
        if (!App.hindiKeyboardEnabled)
            return str;
        if (instance == null)
            instance = new Transliterator();

        String[] words = str.split(" ");
        String ret = "";
        for (String word : words) {
            String tempWord = rules.wordMap.get(word);
            ret += " " + (tempWord != null ? tempWord : word);
        }
        return ret.trim();
    }

    /**
     * At each position it tries a vowel, then a consonant, then takes a single character. A vowel
     * gets a "~" prefix unless it directly follows a consonant. A consonant not followed by a
     * vowel gets a "*" token. For example, "kam" gives k, a (no tilde, since it follows k), m,
     * then "*" because the string ends.
     */
    private List<String> tokenize(String str) {
        List<String> tokenList = new ArrayList<>();
        // a vowel takes its independent form unless it directly follows a consonant
        boolean checkForTilde = true;
        while (str.length() > 0) {

            if (indexOfMatch(rules.vowelPattern, str) == 0) {
                // indexOfMatch already found the first match at 0, so find() returns that same
                // leading token.
                Matcher matcher = rules.vowelPattern.matcher(str);
                String mStr = "";
                if (matcher.find()) {
                    mStr = matcher.group(0);
                }
                if (checkForTilde) {
                    tokenList.add("~" + mStr);
                } else {
                    tokenList.add(mStr);
                }
                str = str.substring(mStr.length());
                checkForTilde = true;
                continue;
            }

            if (indexOfMatch(rules.consonantPattern, str) == 0) {
                Matcher matcher = rules.consonantPattern.matcher(str);
                String mStr = "";
                if (matcher.find()) {
                    mStr = matcher.group(0);
                }
                tokenList.add(mStr);
                str = str.substring(mStr.length());

                // A consonant at the end of the string, or followed by anything other than a
                // vowel, gets the "*" marker.
                if (indexOfMatch(Pattern.compile(rules.vowelRegex), str) != 0 || str.length() == 0) {
                    tokenList.add("*");
                }
                checkForTilde = false;
                continue;
            }

            // A character that is neither a vowel nor a consonant pattern, such as a digit or a
            // lone c, passes through as a one-character token. checkForTilde is left unchanged.
            tokenList.add("" + str.charAt(0));
            str = str.substring(1);
        }

        return tokenList;
    }

    /**
     * Tokens with no rule map to themselves, so unmatched characters reach the output unchanged.
     */
    private String mapToken(String token) {
        String mappedToken = rules.tokenMap.get(token);
        return mappedToken != null ? mappedToken : token;
    }

    /**
     * For [k, a, m, *], k, m and * map to entity text and "a" maps to the empty string, giving
     * "&#2325;&#2350;&#2381;".
     */
    private String convertTokens(String str) {

        if (str == null)
            return "";
        List<String> tokenList = tokenize(str);

        List<String> tokenList1 = new ArrayList<>();
        for (int i = 0; i < tokenList.size(); i++) {
            tokenList1.add(mapToken(tokenList.get(i)));
        }
        StringBuilder result = new StringBuilder();
        for (String s : tokenList1) {
            result.append(s);
        }
        return result.toString();
    }

    /**
     * Rewrites English-style spellings in each word before tokenizing, in a fixed order where each
     * step sees the previous step's result.
     */
    private String normalizeSpelling(String str) {
        String[] words = str.split(" ");

        for (int i = 0; i < words.length; i++) {

            // A single final "a" is doubled, so "rama" becomes "ramaa" and tokenizes as "aa". A
            // word already ending in "aa" is left as it is.
            if (words[i].endsWith("a") && !words[i].endsWith("aa"))
                words[i] = words[i] + "a";

            // Words shorter than two characters skip the remaining steps, which read the last two
            // characters.
            if (words[i].length() < 2) {
                continue;
            }

            char ch = words[i].charAt(words[i].length() - 1);
            if (ch == 'c') {
                words[i] = words[i].substring(0, words[i].length() - 2) + "k";
            }

            words[i] = words[i].replace("cr", "kr");
            words[i] = words[i].replace("cr", "kr");
            words[i] = words[i].replace("wh", "b");


            words[i] = words[i].replace("x", "eks");

            // Only the first "c" is checked, and only when a character follows it. Before "e" or
            // "i" the c becomes "s"; before another vowel it becomes "k". So "cell" becomes "sell"
            // and "cat" becomes "kat". replace changes every copy of that pair.
            int index = words[i].indexOf('c');

            if (index > -1 && index < words[i].length() - 1) {
                char nextChar = words[i].charAt(index + 1);


                if (index != -1 && rules.vowels.indexOf(nextChar) != -1) {
                    if (nextChar == 'e' || nextChar == 'i') {
                        words[i] = words[i].replace("c" + nextChar, "s" + nextChar);
                    } else {
                        words[i] = words[i].replace("c" + nextChar, "k" + nextChar);
                    }
                }
            }

            char c1 = words[i].charAt(words[i].length() - 1);
            char c2 = ' ';
            if (words[i].length() >= 2)
                c2 = words[i].charAt(words[i].length() - 2);
            // A final "y", or a final "i" after a consonant, becomes "ee", so "hari" becomes
            // "haree".
            if (c1 == 'y' || (c1 == 'i' && rules.consonants.indexOf(c2) != -1)) {
                String[] chars = words[i].split("");
                chars[chars.length - 1] = "ee";
                String newResult = "";
                for (String s : chars)
                    newResult += s;
                words[i] = newResult;
            }

            // A "d" before a non-h character, or at the end of the word, becomes "Dh", so "dal"
            // becomes "Dhal". An existing "dh" is left alone.
            Pattern pattern = Pattern.compile("(d[^h]|d$)");

            String string = words[i];
            Matcher matcher = pattern.matcher(string);
            while (matcher.find()) {
                int count = matcher.groupCount();
                for (int j = 0; j < count; j++) {
                    String group = matcher.group(j);
                    String source = group, target = "Dh";
                    if (group.length() > 1) {
                        target = target + group.charAt(1);
                    }
                    string = string.replace(source, target);
                }

            }
            words[i] = string;
        }

        String converted = "";
        for (String s : words)
            converted += " " + s;
        return converted.trim();
    }

    /**
     * Walks the entity text, copying any text between entities as it is and replacing each "&#N;"
     * with the character whose code is N.
     */
    private String toDevanagari(String str) {
        String norStr = normalizeSpelling(str);

        String roman = convertTokens(norStr), devanagari = "";

        while (roman.length() > 0) {
            Matcher matcher = rules.entityPattern.matcher(roman);
            if (matcher != null && matcher.find()) {
                String entity = matcher.group(0);
                int index = indexOfMatch(rules.entityPattern, roman);
                devanagari += roman.substring(0, index);

                matcher = rules.digitPattern.matcher(entity);
                if (matcher.find()) {
                    // Six specific codes from the table are remapped to other codes before output,
                    // so those table values never appear as written.
                    int unicode = Integer.parseInt(matcher.group(0));
                    switch (unicode) {
                        case 2392:
                            unicode = 2325;
                            break;
                        case 2393:
                            unicode = 2326;
                            break;
                        case 2394:
                            unicode = 2327;
                            break;
                        case 2395:
                            unicode = 2332;
                            break;
                        case 2398:
                            unicode = 2347;
                            break;
                        case 2399:
                            unicode = 2351;
                            break;

                    }
                    // The char cast keeps only the low 16 bits, and every value in the table fits.
                    devanagari += Character.toString((char) unicode);
                }
                // Continues after the entity; the text before it has already been copied.
                roman = roman.substring(index + entity.length());
                continue;
            }
            // No entity is left, so the rest is copied and the loop ends.
            devanagari += roman.substring(0);
            roman = "";
        }

        return devanagari.endsWith("\u094d") ? devanagari.substring(0, devanagari.length() - 1) : devanagari;
    }

    /**
     * The regexes nest longer spellings inside greedy optional groups, so for example "kh" is
     * taken whole rather than as "k" followed by "h".
     */
    private class Rules {
        private String vowels = "aeiou";
        private String consonants = "bcdfghjklmnpqrstvwxyz";
        private String vowelRegex = "(A((O(M)?)|(o))?)|(En)|(H)|(I)|(M)|(TR)|(U)|(\\:)|(\\|(\\|)?)|(a((A)|(a)|(i)|(u))?)|(e(e)?)|(i)|(o(o)?)|(tR)|(u)";
        private String consonantRegex = "(B(h)?)|(Ch)|(D((dD)|(h))?)|(G)|(L(lL)?)|(N(nN)?)|(R(rR)?)|(Sh)|(T(h)?)|(Y)|(b(h)?)|(ch)|(d(h)?)|(f)|(g((G)|(h))?)|(h)|(j(h)?)|(k(h)?)|(l)|(m)|(n(Y)?)|(p(h)?)|(q(h)?)|(r)|(s(h)?)|(t(h)?)|(v)|(y)|(z)";
        public ArrayMap<String, String> wordMap;

        /**
         * Each entry is "token,entity". A leading "~" marks the form tokenize produces for a vowel
         * that does not follow a consonant. When a key repeats, the later entry overwrites the
         * earlier one in tokenMap.
         */
        private String[] table = {
                "~a,&#2309;",
                "~aa,&#2310;",
                "~A,&#2310;",
                "~i,&#2311;",
                "~e,&#2319;",
                "~ee,&#2312;",
                "~I,&#2312;",
                "~u,&#2313;",
                "~oo,&#2314;",
                "~U,&#2314;",
                "~tR,&#2315;",
                "~En,&#2317;",
                "~o,&#2323;",
                "~ai,&#2320;",
                "~Ao,&#2321;",
                "~au,&#2324;",
                "~TR,&#2400;",
                "a,",
                "aa,&#2366;",
                "A,&#2366;",
                "A,&#2366;",
                "i,&#2367;",
                "e,&#2375;",
                "ee,&#2368;",
                "I,&#2368;",
                "u,&#2369;",
                "oo,&#2370;",
                "U,&#2370;",
                "tR,&#2371;",
                "En,&#2373;",
                "o,&#2379;",
                "ai,&#2376;",
                "Ao,&#2377;",
                "au,&#2380;",
                "TR,&#2372;",
                "k,&#2325;",
                "kh,&#2326;",
                "g,&#2327;",
                "gh,&#2328;",
                "G,&#2329;",
                "ch,&#2330;",
                "Ch,&#2331;",
                "j,&#2332;",
                "jh,&#2333;",
                "nY,&#2334;",
                "t,&#2340;",
                "T,&#2335;",
                "d,&#2337;",
                "D,&#2338;",
                "N,&#2339;",
                "th,&#2336;",
                "Th,&#2341;",
                "dh,&#2343;",
                "Dh,&#2342;",
                "n,&#2344;",
                "NnN,&#2345;",
                "p,&#2346;",
                "ph,&#2347;",
                "b,&#2348;",
                "bh,&#2349;",
                "B,&#2349;",
                "Bh,&#2349;",
                "m,&#2350;",
                "y,&#2351;",
                "r,&#2352;",
                "R,&#2353;",
                "l,&#2354;",
                "L,&#2355;",
                "LlL,&#2356;",
                "v,&#2357;",
                "sh,&#2358;",
                "Sh,&#2359;",
                "s,&#2360;",
                "h,&#2361;",
                "q,&#2392;",
                "qh,&#2393;",
                "gG,&#2394;",
                "z,&#2395;",
                "DdD,&#2396;",
                "RrR,&#2397;",
                "f,&#2398;",
                "Y,&#2399;",
                "AO,&#2305;",
                "M,&#2306;",
                "H,&#2307;",
                ":,&#2307;",
                "aA,&#2365;",
                "|,&#2404;",
                "||,&#2405;",
                "AOM,&#2384;",
                "~AO,&#2305;",
                "~M,&#2306;",
                "~H,&#2307;",
                "~:,&#2307;",
                "~aA,&#2365;",
                "~|,&#2404;",
                "~||,&#2405;",
                "~AOM,&#2384;",
                "*,&#2381;",
        };
        private Pattern vowelPattern;
        private Pattern consonantPattern;
        private Pattern entityPattern;
        private Pattern digitPattern;

        private ArrayMap<String, String> tokenMap = new ArrayMap<>();

        private Rules() {
            for (String rule : table) {
                String[] pairs = rule.split(",");
                // split drops trailing empty strings, so "a," yields one part and is stored with
                // an empty value.
                if (pairs.length > 1)
                    tokenMap.put(pairs[0], pairs[1]);
                else
                    tokenMap.put(pairs[0], "");
            }
            vowelPattern = Pattern.compile(vowelRegex);
            consonantPattern = Pattern.compile(consonantRegex);
            entityPattern = Pattern.compile("&#[0-9]+;");
            digitPattern = Pattern.compile("[0-9]+");
            wordMap = WordDictionary.getWords();
        }
    }
}
