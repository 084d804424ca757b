/*
 * Keeps a fixed table from lowercase Latin keys to Devanagari words and phrases, plus its inverse.
 * translate looks a single key up when App.hindiKeyboardEnabled is set, and getReverseWords feeds
 * Transliterator2, which matches typed Devanagari words back to their keys. Both maps are static
 * and shared, and each accessor builds what it needs on demand, so no initialisation call has to
 * come first.
 */
package com.solrivan.interactivelauncher.transliteration;

import android.util.ArrayMap;

import com.solrivan.interactivelauncher.App;

import java.util.Map;

public class WordDictionary {
    /**
     * words is filled once by initWords and reverseWords once by getReverseWords; nothing here
     * changes either map after that.
     */
    private static ArrayMap<String, String> words, reverseWords;

    /**
     * Returns the shared field itself, so every caller sees and holds the same map.
     */
    public static ArrayMap<String, String> getWords() {
        if (words == null) {
            initWords();
        }
        return words;
    }
    /**
     * Exact, case-sensitive lookup of the whole input: with the flag set, 'ram' gives 'राम' while
     * 'Ram' and 'ram ji' come back unchanged, and a key stored with an empty value such as 'the'
     * gives an empty string.
     */
    public static String translate(String in) {
        String result;
        if (App.hindiKeyboardEnabled) {
            // Called only so that words is filled before the direct field read below.
            getWords();
            result = words.get(in);
            if (result == null) {
                result = in;
            }
        } else {
            result = in;
        }
        return result;
    }
    /**
     * Inverts words once. Keys that share a value, such as mein and mei, collapse to one reverse
     * entry, and which key survives follows the ArrayMap's iteration order rather than the order
     * of the put calls.
     */
    public static ArrayMap<String, String> getReverseWords() {
        if (reverseWords == null) {
            reverseWords = new ArrayMap<>();
            getWords();
            for (Map.Entry<String, String> entry:words.entrySet()) {
                reverseWords.put(entry.getValue(), entry.getKey());
            }
        }
        return reverseWords;
    }

    /**
     * A repeated key here would overwrite the earlier value; the map itself is what
     * getReverseWords later inverts.
     */
    private static void initWords() {
        words = new ArrayMap<>();
        words.put("ram", "राम");
        words.put("mein", "में");
        words.put("mei", "में");
        words.put("krishan", "कृष्ण");
        words.put("krishna", "कृष्णा");
        words.put("radha", "राधा");
        words.put("hanuman", "हनुमान");
        words.put("night", "रात");
        words.put("morning", "सुबह");
        words.put("afternoon", "दोपहर");
        words.put("whatsapp", "व्हाट्सप्प");
        words.put("bade", "\u092c\u095c\u0947");
        words.put("bhai", "भाई");
        words.put("didi", "दीदी");
        words.put("bahen", "बहन");
        words.put("chota", "छोटा");
        words.put("bada", "\u092c\u095c\u093e");
        words.put("dada", "दादा");
        words.put("music", "म्यूजिक");
        words.put("auto", "ऑटो");
        words.put("data", "डाटा");
        words.put("transfer", "ट्रांसफर");
        words.put("notes", "नोट्स");
        words.put("instagram", "इंस्टाग्राम");
        words.put("cab", "कैब");
        words.put("cabs", "कैब्स");
        words.put("scanner", "स्कैनर");
        words.put("camera", "कैमरा");
        words.put("google", "गूगल");
        words.put("microsoft", "माइक्रोसॉफ्ट");
        words.put("gmail", "जीमेल");
        words.put("mode", "मोड");
        words.put("launcher", "लांचर");
        words.put("app", "ऐप");
        words.put("apps", "ऐप्स");
        words.put("message", "मैसेज");
        words.put("messanger", "मेस्सेंजर");
        words.put("messages", "मेसेजेस");
        words.put("youtube", "यूट्यूब");
        words.put("jio", "जिओ");
        words.put("share", "शेयर");
        words.put("shareit", "शेयरएट");
        words.put("firefox", "फायरफॉक्स");
        words.put("chrome", "क्रोम");
        words.put("swiggy", "स्विग्गी");
        words.put("yadav", "यादव");
        words.put("singh", "सिंह");
        words.put("temp", "टेम्प");
        words.put("temperature", "तापमान");
        words.put("air", "एयर");
        // These three spellings and mumy further down share one value, so transliterate can turn a
        // typed मम्मी into only one of them.
        words.put("mummy", "मम्मी");
        words.put("mammy", "मम्मी");
        words.put("mummi", "मम्मी");
        words.put("gurgoan", "गुरुग्राम");
        words.put("settings", "सेटिंग्स");
        // An empty value makes translate return an empty string; in the reverse map this key, am,
        // pm, the and turning all fall onto the single empty key.
        words.put("skype", "");
        words.put("business", "\u092c\u093f\u095b\u0928\u0947\u0938");
        words.put("papa", "पापा");
        words.put("mama", "मां");
        words.put("chacha", "चाचा");
        words.put("ma", "मामा");
        words.put("badi", "\u092c\u095c\u0940");
        words.put("choti", "छोटी");
        words.put("chote", "छोटे");
        words.put("master", "मास्टर");
        words.put("web", "वेब");
        words.put("storage", "स्टोरेज");
        words.put("internet", "इंटरनेट");
        words.put("connection", "कनेक्शन");
        words.put("speed", "स्पीड");
        words.put("4g", "४जी");
        words.put("express", "एक्सप्रेस");
        words.put("prime", "प्राइम");
        words.put("analyze", "एनालाइज");
        words.put("analyzer", "एनालाइजर");
        words.put("assistant", "असिस्टेंट");
        words.put("console", "कंसोल");
        words.put("play", "प्ले");
        words.put("pause", "पॉज");
        words.put("android", "एंड्राइड");
        words.put("earth", "पृथ्वी");
        words.put("camscanner", "स्कैनर");
        words.put("remix", "रीमिक्स");
        words.put("lab", "लैब");
        words.put("customer", "कस्टमर");
        words.put("fufa", "फूफा");
        words.put("buba", "बुआ");
        words.put("mami", "मामी");
        words.put("maami", "मामी");
        words.put("sardar", "सरदार");
        words.put("setting", "सेटिंग");
        words.put("it", "इट");
        words.put("city", "शहर");
        words.put("village", "गाँव");
        words.put("town", "नगर");
        words.put("country", "देश");
        words.put("language", "भाषा");
        words.put("culture", "संस्कृति");
        words.put("evening", "शाम");
        words.put("tomorrow", "कल");
        words.put("dady", "डैडी");
        words.put("paytm", "पेटीएम");
        words.put("pay", "पे");
        words.put("buy", "बाय");
        words.put("rovan", "रोवन");
        words.put("ajay", "अजय");
        words.put("ic", "आईसी");
        words.put("icici", "आईसीआईसीआई");
        words.put("today", "आज");
        words.put("dadi", "दादी");
        words.put("mam", "मेंम");
        words.put("maam", "मेंम");
        words.put("dear", "डिअर");
        words.put("happy", "हैप्पी");
        words.put("mumy", "मम्मी");
        words.put("hdfc", "एचडीफसी");
        words.put("bank", "बैंक");
        words.put("psychology", "साइकोलॉजी");
        words.put("doctor", "डॉक्टर");
        words.put("kumar", "कुमार");
        words.put("weather", "मौसम");
        words.put("ki", "की");
        words.put("uncle", "अंकल");
        words.put("g", "जी");
        words.put("sir", "सर");
        words.put("madam", "मैडम");
        words.put("second", "सेकण्ड्");
        words.put("minute", "मिनट");
        words.put("hour", "घंटा");
        // second and seconds, and minute and minutes, share values, so each pair keeps one key
        // after reversal, while hour and hours stay distinct.
        words.put("seconds", "सेकण्ड्");
        words.put("minutes", "मिनट");
        words.put("hours", "घंटे");
        words.put("am", "");
        words.put("pm", "");
        // Values with spaces become reverse keys with spaces, and Transliterator2 looks words up
        // one at a time, so it never matches such a phrase whole.
        words.put("increasing", "\u092c\u095c\u093e \u0930\u0939\u0940 \u0939\u0942\u0901");
        words.put("decreasing", "घटा रही हूँ");
        words.put("increased", "\u092c\u095d \u091a\u0941\u0915\u0940 \u0939\u0948");
        words.put("decreased", "घट चुकी है");
        words.put("reduced", "घट चुकी है");
        words.put("volume", "आबाज");
        words.put("brightness", "ब्राइटनेस");
        words.put("alarm", "अलार्म");
        words.put("the", "");
        words.put("time", "समय");
        words.put("is", "हैं");
        words.put("on", "ऑन");
        words.put("off", "बंद");
        words.put("turning", "");
        words.put("torch", "टोर्च");
        words.put("flashlight", "फ्लैशलाइट");
        // This value begins with a space, so translate returns that leading space and the reverse
        // key starts with one too.
        words.put("navigating", " का रास्ता दिखा रही हूँ");
        words.put("no", "नहीं");
        words.put("yes", "हाँ");
        words.put("mute", "चुप");
        words.put("unmute", "आवाज");
        words.put("teacher", "टीचर");
        words.put("collage", "कॉलेज");
        words.put("sister", "सिस्टर");
        words.put("call", "कॉल");
        words.put("address", "एड्रेस");
        words.put("school", "स्कूल");
        // send shares its value with message, as camscanner does with scanner, so only one key of
        // each pair comes back from the reverse map.
        words.put("send",   "मैसेज");
        words.put("water",  "वाटर");
        words.put("mobile",  "मोबाइल");
        words.put("calling",  "\u095e\u094b\u0928 \u0915\u0930 \u0930\u0939\u0940 \u0939\u0942\u0901");
        words.put("opening",  "ओपन कर रही हूँ");
        words.put("phone", "\u095e\u094b\u0928");
        words.put("snooze",  "साइलेंट");
        words.put("percent",  "परसेंट");
        words.put("haze",   "धुन्ध");
        words.put("rain",   "बारिश");
        words.put("clear",  "स्पष्ट");
        words.put("sky",    "आकाश");
        words.put("cold",   "सर्दी");
        words.put("hot",    "गरम");
        words.put("rainy",  "बरसाती");
        words.put("contacts",  "कॉन्टेक्ट्स");
        words.put("recorder",   "रिकॉर्डर");
        words.put("store",  "स्टोर");
        words.put("map",    "मैप");
        words.put("downloads",  "डौनलोडस");
        words.put("feedback",   "फीडबैक");
        words.put("security",   "सिक्योरिटी");
    }
}
