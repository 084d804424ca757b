/*
 * Carries one word of a parsed command: its text forms, numeric word and tag ids, position, links
 * to neighbouring tokens, and three context flags. The ContextRule constructor turns a single rule
 * into a combination of those flags, and copy duplicates a token so it can be used apart from the
 * original.
 */
package com.solrivan.interactivelauncher.ai.intent;

public class Token {

    public String word;
    public String text;
    public String lemma;
    public short wordId;
    public int position;
    public short tagId;
    /**
     * All three flags start false and are set only by the ContextRule constructor or by copy.
     */
    public boolean identified = false;
    public boolean previousTaken = false;
    public boolean replaced = false;
    public Token next;
    public Token previous;

    public Token(String word, short wordId) {
        this.word = word;
        this.wordId = wordId;
    }

    public Token(String word, short wordId, int position) {
        this.word = word;
        this.wordId = wordId;
        this.position = position;
    }

    public Token(String word, short wordId, short tagId) {
        this.word = word;
        this.wordId = wordId;
        this.tagId = tagId;
    }

    public Token(String word, short wordId, ContextRule rule) {
        this.word = word;
        this.wordId = wordId;
        // Each of the seven rules sets a fixed subset of the three flags. A null rule leaves all
        // three false without throwing, because equals is called on the constant rather than on
        // rule.
        if (ContextRule.takeIdenPreRep.equals(rule)) {
            identified = true;
            previousTaken = true;
            replaced = true;
        } else if (ContextRule.takeIdetifyAndPrevious.equals(rule)) {
            identified = true;
            previousTaken = true;
        } else if (ContextRule.identifyContextAndRep.equals(rule)) {
            identified = true;
            replaced = true;
        } else if (ContextRule.takePreAndRep.equals(rule)) {
            previousTaken = true;
            replaced = true;
        } else if (ContextRule.identifyContext.equals(rule)) {
            identified = true;
        } else if (ContextRule.takePrevious.equals(rule)) {
            previousTaken = true;
        } else if (ContextRule.replaceValue.equals(rule)) {
            replaced = true;
        }
    }

    public static Token copy(Token token) {
        // The copy keeps word, wordId, tagId and the flags, but not text, lemma, position or the
        // next/previous links, so it starts outside any chain.
        Token copy = new Token(token.word, token.wordId, token.tagId);
        copy.identified = token.identified;
        copy.previousTaken = token.previousTaken;
        copy.replaced = token.replaced;
        return copy;
    }
}
