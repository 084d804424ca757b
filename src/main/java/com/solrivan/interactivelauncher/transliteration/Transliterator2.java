/*
 * Turns text written in Devanagari into four Latin-letter spellings, word by word. Each
 * space-separated word is first looked up whole in the reverse map from WordDictionary. Otherwise
 * transliterateWord maps it character by character through an ordered symbol table and derives the
 * four spellings from one raw result. The private constructor builds that table, adding vowels
 * before addMatras because the matra entries are derived from them, and transliterate creates the
 * single instance lazily; isHindi is an independent check needing no setup.
 */
package com.solrivan.interactivelauncher.transliteration;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.solrivan.interactivelauncher.App;

import java.util.ArrayList;
import java.util.List;

public class Transliterator2 {
    /**
     * Searched front to back by findByRoman, so an earlier entry shadows a later one with the same
     * key; order is vowels, matras, then consonants.
     */
    private List<Symbol> entries;
    private static Transliterator2 instance = null;
    private static ArrayMap<String, String> reverseWords;

    public static String consonants = "bcdfghjklmnpqrstvwxyz";

    private Transliterator2() {
        entries = new ArrayList<>();
        // Each vowel record is letter,sign,value, so 'आ,ा,Ā' makes both the letter आ and, through
        // addMatras, the sign ा read as Ā.
        addVowels("अ,अ,A#आ,ा,Ā#इ,ि,I#ई,ी,Ī#उ,ु,U#ऊ,ू,OO#ऋ,ृ,Ŕ#ए,े,E#ऐ,ै,AI#ओ,ो,O#औ,ौ,AU#");
        addMatras();
        // Only the first and third fields are used: 'फ,PH,F' gives F and 'ड,D,Ḍ' gives Ḍ.
        addConsonants("ब,B,B#भ,BH,BH#द,D,D#ड,D,Ḍ#ध,DH,DH#ढ,DH,ḌH#ग,G,G#घ,GH,GH#ह,H,H#ज,J,J#झ,J,JH#य,J,Y#क,K,K#ख,KH,KH#म,M,M#न,N,N#ञ,N,Ñ#ण,N,Ṇ#ङ,N,Ṇ#ल,L,L#प,P,P#फ,PH,F#र,R,R#स,S,S#ष,SCH,Ṣ#श,SCH,Ś#च,TSCH,CH#छ,TSCH,CH#त,T,T#ट,T,Ṭ#थ,T,TH#ठ,T,ṬH#व,W,V#");
    }

    private void addMatras() {
        // entries.size() is re-read while matras are appended; the loop still ends because
        // appended entries have type matra and fail the vowel test.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).type == "vowel" && entries.get(i).value != "A") {
                entries.add(new Symbol("matra", entries.get(i).matra, entries.get(i).value, null));
            }
        }
        entries.add(new Symbol("matra", "", "A", null));
        // The virama and the nukta map to an empty value, so they emit nothing, yet as prev they
        // stop an A being inserted before the next consonant.
        entries.add(new Symbol("matra", "्", "", null));
        entries.add(new Symbol("matra", "ॉ", "AU", null));
        entries.add(new Symbol("matra", "़", "", null));
    }

    public static String[] transliterate(String roman) {// returns all possible transliterations of the text.
        // Before setup the caller gets a one-element array rather than the usual four.
        if (!App.setupDone) {
            return new String[]{roman};
        }
        if (instance == null) {
            instance = new Transliterator2();
            reverseWords = WordDictionary.getReverseWords();
        }
        String translation = "";
        roman = roman.trim();
        String[] parts = roman.split(" ");
        List<String[]> my = new ArrayList<>();
        for (String part : parts) {
            // Empty parts, from runs of spaces, skip the lookup because the reverse map has an
            // empty key that would otherwise match; transliterateWord then returns four empty
            // strings for them.
            translation = part.isEmpty() ? null : reverseWords.get(part);
            if (TextUtils.isEmpty(translation)) {
                String[] all = transliterateWord(part);
                my.add(all);
            } else {
                // A dictionary hit puts the Latin key in variants 0, 2 and 3 and keeps the typed
                // word in variant 1.
                String[] single = new String[]{translation, part, translation, translation};
                my.add(single);
            }
        }
        String all[] = new String[4];
        int counter = 0;
        // Sentence j joins variant j of every word with spaces, so for 'राम कमा' sentence 0 is
        // 'ram kama' and sentence 1 is 'राम kama'.
        for (int j = 0; j < all.length; j++) {
            counter = 0;
            translation = "";
            while (counter < parts.length) {
                translation += my.get(counter)[j] + " ";
                counter++;
            }
            all[j] = translation.trim();
        }
        return all;
    }

    /**
     * True only when some character lies in अ..ह and none lies in 'A'..'z', a range that also
     * covers the six symbols between 'Z' and 'a'; 'राम 2' gives true, 'राम A' false.
     */
    public static boolean isHindi(String text) {
        char[] chars = text.toCharArray();
        boolean ans = false;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= 'अ' && c <= 'ह') {
                ans = true;
            }
        }
        if (ans) {
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (c >= 'A' && c <= 'z') {
                    ans=false;
                }
            }
        }
        return ans;
    }

    private static String[] transliterateWord(String roman) {
        String translation = "";
        String[] parts = roman.split("");
        Symbol prev = null;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("")) {
                continue;
            }
            Symbol current = instance.findByRoman(parts[i]);
            if (parts[i].equals(" ")) {
                translation += " ";
                prev = null;
            } else if (current != null) {
                //determining consonant or not.
                if (prev != null && prev.type.equals("consonants") && current.type.equals("consonants")) {
                    // A consonant right after a consonant gets the inherent A first: 'कम' gives
                    // 'KAM', while 'क्म' gives 'KM' because the virama in between is prev.
                    translation += "A";
                }
                //end of determination.
                //special case: े followed by ं.
                if (prev != null && prev.key.equals("े") && current.key.equals("ं")) {
                    translation += "IN";
                } else {
                    switch (current.type) {
                        case "matra":
                            translation += current.value;
                            break;
                        case "consonants":
                            translation += current.value;
                            break;
                        case "vowel":
                            translation += current.value;
                            break;
                    }
                }
                //end of special case.
                prev = current;
            } else {
                // Characters with no entry, such as the anusvara ं, Latin letters or digits, are
                // copied as they are and reset prev.
                translation += parts[i];
                prev = null;
            }
        }
        String[] parts1 = translation.split(" ");
        for (int i = 0; i < parts1.length; i++) {
            // Only a final ĀĪ or Ā triggers the rewrite, but replace changes every occurrence:
            // 'भाई' gives BHĀĪ then BHAI, and 'रामा' gives RĀMĀ then RAMA.
            if (parts1[i].endsWith("ĀĪ")) {
                parts1[i] = parts1[i].replace("ĀĪ", "AI");
            }
            if (parts1[i].endsWith("Ā")) {
                parts1[i] = parts1[i].replace("Ā", "A");
            }
        }
        String temp = parts1[0];
        String commonWordsTranslation = temp.replaceAll("Ś", "sh").replaceAll("Ṭ", "th").replaceAll("ं", "n").replaceAll("Ā", "A").replaceAll("Ī", "I").replaceAll("Ṣ", "S");
        String commonWordsTranslation2 = temp.replaceAll("Ś", "sh").replaceAll("Ṭ", "th").replaceAll("ं", "n").replaceAll("Ā", "AA").replaceAll("Ī", "ee");
        String[] returnTemp = new String[4];
        String tempTemp = "";
        if (temp.endsWith("ī") && temp.length() > 2 && consonants.indexOf(temp.charAt(temp.length() - 2)) != -1) {
            tempTemp = temp.substring(0, tempTemp.length() - 1) + "y";
        }
        // All four are lowercased, so variant 1 equals variant 0 and variant 2 keeps the marks:
        // 'शाम' gives ŚĀM, then 'sham', 'śām' and 'shaam' for variants 0, 2 and 3.
        returnTemp[0] = commonWordsTranslation.trim().toLowerCase();
        returnTemp[1] = returnTemp[0].toLowerCase();
        returnTemp[2] = temp.trim().toLowerCase();
        returnTemp[3] = commonWordsTranslation2.trim().toLowerCase();
        return returnTemp;
    }

    private void addVowels(String SYMBOLS_String) {
        String[] SYMBOLS = SYMBOLS_String.split("#");
        for (int i = 0; i < SYMBOLS.length; i++) {
            String[] arr = SYMBOLS[i].split(",");
            entries.add(new Symbol("vowel", arr[0], arr[2], arr[1]));
        }
    }

    private void addConsonants(String SYMBOLS_String) {
        String[] SYMBOLS = SYMBOLS_String.split("#");
        for (int i = 0; i < SYMBOLS.length; i++) {
            String[] arr = SYMBOLS[i].split(",");
            entries.add(new Symbol("consonants", arr[0], arr[2], null));
        }
    }

    private Symbol findByRoman(String roman) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).key.equals(roman)) {
                return entries.get(i);
            }
        }
        return null;
    }

}
