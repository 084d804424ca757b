/*
 * Static registry of action candidates and their keywords. setSkills must run before findSkills,
 * which reads the candidate list directly.
 */
package com.solrivan.interactivelauncher.ai.skill;

import com.solrivan.interactivelauncher.ai.ActionRegistry;

import java.util.ArrayList;
import java.util.List;

public class CommandRegistry {

    private static ArrayList<ActionCandidate> skills;
    public static List<String> keywords;
    public static ActionCandidate dynamicForm;

    public static void setSkills(ArrayList<ActionCandidate> actions, List<String> keywords) {
        CommandRegistry.skills = actions;
        CommandRegistry.keywords = keywords;
    }

    public static List<String> getKeywords() {
        // Constructs an ActionRegistry and discards it, then returns whatever keywords holds
        // afterwards, which may still be null.
        if (CommandRegistry.keywords == null) {
            new ActionRegistry();
        }
        return CommandRegistry.keywords;
    }

    public static void setDynamicForm(ActionCandidate dynamicForm) {
        CommandRegistry.dynamicForm = dynamicForm;
    }

    /**
     * keyword must be non-null. A candidate is added once per matching keyword. Each match clears
     * label and enabled on that candidate's CommandDef objects, so every lookup resets them.
     */
    public static ArrayList<ActionCandidate> findSkills(String keyword) {
        ArrayList<ActionCandidate> result = new ArrayList<>();
        // The dynamic form ends the search early only while one is set; otherwise this keyword is
        // looked up like any other.
        if (dynamicForm != null && keyword.equals("fill_dynamic_form")) {
            result.add(dynamicForm);
            return result;
        }
        int len = skills.size();
        for (int i = 0; i < len; i++) {
            ActionCandidate skill = skills.get(i);
            for (String kw : skill.keywords) {
                if (kw.equals(keyword)) {
                    if (skill.params != null) {
                        for (CommandDef command : skill.params) {
                            command.label = null;
                            command.enabled = false;
                        }
                    }
                    result.add(skill);
                }
            }
        }
        return result;
    }
}
