/*
 * Carries a numeric result code plus either a message to speak or a list of matched action
 * strings; the other field stays null.
 */
package com.solrivan.interactivelauncher.chatform;

import java.util.List;

public class SkillResult {

    public SkillResult(int code, String message) {
        resultCode = code;
        this.message = message;
    }

    public SkillResult(int code, List<String> matches) {
        this.matches = matches;
        resultCode = code;
    }

    public int resultCode;
    public String message;
    public List<String> matches;
}
