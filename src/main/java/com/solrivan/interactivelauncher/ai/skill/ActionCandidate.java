package com.solrivan.interactivelauncher.ai.skill;

import java.util.ArrayList;

/**
 * One action the assistant can run: action is its key ("CALL_PHONE", "DYNAMIC_ACTION"...),
 * skillName the spoken action word, keywords its trigger words (keywords[0] names the action to
 * the user) and params its slots. Built by ActionRegistry and SkillFormBuilder.
 */
public class ActionCandidate {
    public String action;
    public String skillName;
    public String[] keywords;
    public ArrayList<CommandDef> params;
    public String command;
    public int filled;
    public String name;
    public String text;
    public String rawText;
    public String helpText;
    public String[] permissions;
    public int requestCode;
    public SkillState skillState;

    /**
     * Every field starts null or zero; the builders set them directly, so readers of keywords or
     * params must allow for null.
     */
    public ActionCandidate() {

    }
}
