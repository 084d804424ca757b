/*
 * Mutable holder for one assistant reply: display text, success flag, and speech and status
 * strings.
 */
package com.solrivan.interactivelauncher.assistant;

public class AssistantReply {
    public String text;
    public boolean success;
    @SuppressWarnings("unused")
    public boolean hidden;
    public String speech;
    public String complete;
    public String searching;
}
