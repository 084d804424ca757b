/*
 * Mutable data row for the chat board: public fields are set directly after construction, and each
 * constructor fills only the fields for its kind of row. Constructors that take a leading boolean
 * also store a random UUID in createdAt, and the others leave it null.
 */
package com.solrivan.interactivelauncher.ai.chat;

import com.solrivan.interactivelauncher.chatform.Skill;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.util.List;


public class ChatMessage {

    public String text;
    public String action;
    public String skillName;
    public int iconRes = 0;
    private String createdAt;
    public List<String> choices;
    public List<Skill> skills;
    public boolean fromUser;
    public boolean hasHeader = false;
    public boolean selected = false;
    public boolean expanded = false;
    /**
     * Stays -1 until a caller assigns a view type.
     */
    public int viewType = -1;

    public ChatMessage(boolean fromUser, String text) {
        this.fromUser = fromUser;
        this.text = text;
        this.createdAt = VoiceCommandTextHelper.randomUuid();
    }

    public ChatMessage(boolean fromUser, String text, String action) {
        this.fromUser = fromUser;
        this.text = text;
        this.action = action;
        this.createdAt = VoiceCommandTextHelper.randomUuid();
    }

    public ChatMessage(String text) {
        this.text = text;
    }

    public ChatMessage(List<String> choices) {
        this.choices = choices;
    }

    /**
     * List<String> and List<Skill> erase to the same type, so the boolean keeps this overload
     * distinct; its value is not stored.
     */
    public ChatMessage(List<Skill> skills, boolean empty) {
        this.skills = skills;
    }

    /**
     * Used for blank header rows; fromUser stays false and text stays null.
     */
    public ChatMessage(boolean hasHeader) {
        this.hasHeader = hasHeader;
        this.createdAt = VoiceCommandTextHelper.randomUuid();
    }
}
