/*
 * Checks both directions of transliteration, which depend on App.hindiKeyboardEnabled and
 * App.setupDone; the flags are saved per test instance and restored after each test.
 */
package com.solrivan.interactivelauncher.transliteration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrivan.interactivelauncher.App;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransliteratorTest {

    /**
     * JUnit makes a new instance per test, so these hold the flags as they were before that test.
     */
    private final boolean keyboard = App.hindiKeyboardEnabled, setupDone = App.setupDone;

    @After
    public void tearDown() {
        App.hindiKeyboardEnabled = keyboard;
        App.setupDone = setupDone;
    }

    /** With the Hindi keyboard, Latin-typed Hindi becomes Devanagari: known words from the dictionary, others by sound. */
    @Test
    public void latinToDevanagari() {
        App.hindiKeyboardEnabled = false;
        // With the keyboard off, input passes through unchanged.
        assertEquals("kamal", Transliterator.transliterate("kamal"));
        App.hindiKeyboardEnabled = true;
        assertEquals("राम भाई", Transliterator.transliterate("ram bhai"));
        assertEquals("कमल शादी नमस्ते", Transliterator.transliterate("kamal shaadi namaste"));
        // mapWords swaps only dictionary words and leaves kamal as typed; Night, capitalised,
        // comes back as is.
        assertEquals("रात kamal", Transliterator.mapWords("night kamal"));
        assertEquals("रात", WordDictionary.translate("night"));
        assertEquals("Night", WordDictionary.translate("Night"));
    }

    /** After setup, Devanagari gives its four Latin spellings, a dictionary word its Devanagari form in the second. */
    @Test
    public void devanagariToLatin() {
        App.setupDone = false;
        // Before setup the input comes back alone and unchanged.
        assertArrayEquals(new String[]{"नमस्ते"}, Transliterator2.transliterate("नमस्ते"));
        App.setupDone = true;
        assertArrayEquals(new String[]{"namaste", "namaste", "namaste", "namaste"}, Transliterator2.transliterate("नमस्ते"));
        // Only the second spelling keeps the dictionary word भाई in Devanagari; ghar is the same
        // in all four.
        assertArrayEquals(new String[]{"bhai ghar", "भाई ghar", "bhai ghar", "bhai ghar"}, Transliterator2.transliterate("भाई घर"));
        assertTrue(Transliterator2.isHindi("घर"));
        assertFalse(Transliterator2.isHindi("घर ghar"));
    }
}
