package com.solrivan.interactivelauncher.transliteration;

/**
 * One entry of the Devanagari symbol table: type is "vowel", "consonants" or "matra", key the
 * Devanagari character, value its roman letters and matra the vowel sign, or null.
 */
public class Symbol {
    public String type;
    public String key;
    public String value;
    public String matra;

    /**
     * Stores the four arguments as given without checking them; matra may be null for symbols that
     * have no vowel sign.
     */
    public Symbol(String type, String key, String value, String matra) {
        this.type = type;
        this.key = key;
        this.value = value;
        this.matra = matra;
    }
}
