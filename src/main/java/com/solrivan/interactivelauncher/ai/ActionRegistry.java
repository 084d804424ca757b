/*
 * Builds the fixed set of voice-command actions that the assistant can match. The constructor
 * calls fifteen builder methods. Each one returns an ActionCandidate holding its trigger keywords,
 * an action name, any permissions and request code, and an ordered list of CommandDef parameters.
 * registerAction appends each candidate to the actions list and copies its keywords into one flat
 * keyword list. Only after every candidate is registered are both lists handed to
 * CommandRegistry.setSkills. Prompt and help strings are fetched through LocalizedStrings or
 * LauncherUtils while the registry is being built, so they reflect the language active at that
 * moment.
 */
package com.solrivan.interactivelauncher.ai;

import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.skill.ActionCandidate;
import com.solrivan.interactivelauncher.ai.skill.CommandDef;
import com.solrivan.interactivelauncher.ai.skill.CommandRegistry;
import com.solrivan.interactivelauncher.ai.skill.SkillState;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.permissions.PermissionHelper;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ActionRegistry {

    /**
     * Candidates in registration order, so the constructor's call order decides each candidate's
     * position here.
     */
    private ArrayList<ActionCandidate> actions = new ArrayList<>();
    /**
     * Every keyword of every candidate, flattened in registration order, with no record of which
     * candidate it came from and no duplicate check; the keyword arrays below happen to share no
     * word.
     */
    private List<String> keywords = new ArrayList<>();

    public ActionRegistry() {
        registerAction(buildCallAction());
        registerAction(buildAppAction());
        registerAction(buildContactAction());
        registerAction(buildDeviceAction());
        registerAction(buildPlayAction());
        registerAction(buildSearchAction());
        registerAction(buildNavigationAction());
        registerAction(buildFileAction());
        registerAction(buildAlarmAction());
        registerAction(buildReminderAction());
        registerAction(buildMessageAction());
        registerAction(buildEmailAction());
        registerAction(buildTodoAction());
        registerAction(buildPhotoAction());
        registerAction(buildAdjusterAction());
        // This call stays after all registerAction calls so both lists are complete when passed
        // on, which means any new builder must be registered above this line.
        CommandRegistry.setSkills(actions, keywords);
    }


    /**
     * A keyword-only candidate: it shares the ADD_PLAIN_ACTION name with the contact action, has
     * an empty parameter list and sets no permissions or request code.
     */
    private ActionCandidate buildPhotoAction() {
        ActionCandidate action = new ActionCandidate();
        {
            action.keywords = new String[]{"photo","click","selfie","scan","scanning","scanner"};
            action.action = "ADD_PLAIN_ACTION";
            action.params = new ArrayList<>();
        }
        return action;
    }

 /**
  * Appends the candidate, then copies its keywords one by one; keywords must be non-null because
  * the for-each loop throws NullPointerException on a null array, which is why every builder
  * assigns keywords.
  */
 private   void registerAction(ActionCandidate action) {
        actions.add(action);
        for (String key : action.keywords)
            keywords.add(key);
    }

    /**
     * Holds a single free-text "message" parameter whose spoken prompt asks for the note content.
     */
    private ActionCandidate buildTodoAction() {
        ActionCandidate action = new ActionCandidate();
        {
            action.keywords = new String[]{"todo", "note", "notes", "list"};
            action.action = "ADD_TODO";
            action.params = new ArrayList<>();
            action.params.add(new CommandDef("message", (short) 15, LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHAT_NOTE_MESSAGE)));
        }
        return action;
    }

    /**
     * Needs WRITE_CONTACTS under request code 111 and asks first for a name, then for a phone
     * number.
     */
    private ActionCandidate buildContactAction() {
        ActionCandidate action = new ActionCandidate();
        {
            action.keywords = new String[]{"contact"};
            action.action = "ADD_PLAIN_ACTION";
            action.permissions = new String[]{"WRITE_CONTACTS"};
            action.requestCode = 111;
            action.params = new ArrayList<>();
            action.params.add(new CommandDef("name", (short) 7, LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHAT_IS_THE_NAME)));
            CommandDef phone = new CommandDef("phone", (short) 7, LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHAT_IS_THE_CONTACT_NUMBER));
            // Only the phone parameter is locked and marked as not needing the network, and it
            // alone carries a help text.
            phone.locked = true;
            phone.requiresNetwork = false;
            // This help text comes from an Android string resource via LauncherUtils rather than
            // from a VoicePrompt like the other prompts.
            phone.helpText = LauncherUtils.getStringWithLanguage(R.string.confirmPhoneNumber);
            action.params.add(phone);
        }
        return action;
    }

    /**
     * Uses request code 107 and holds two parameters: a time with a spoken prompt, and a hidden
     * subject that has no prompt of its own.
     */
    private ActionCandidate buildReminderAction() {
        ActionCandidate action = new ActionCandidate();
        {
            action.keywords = new String[]{"remind", "reminder"};
            action.action = "SET_REMINDER";
            action.permissions = new String[]{"WAKE_LOCK", "VIBRATE"};
            action.requestCode = 107;
            ArrayList<CommandDef> commandDefs = new ArrayList<>();
            {
                CommandDef time = new CommandDef("time", (short) 23, (short) 13);
                // In "remind me at seven to stretch", "at" is in this list and "to" is in the
                // subject's list, which splits the phrase between the two parameters' word sets.
                time.synonyms = new String[]{"on", "in", "at", "every"};
                time.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHEN_TO_SET_REMINDER);
                commandDefs.add(time);
                // The subject parameter is named "for" yet also lists "to", and it is the only
                // reminder parameter flagged for confirmation.
                CommandDef subject = new CommandDef("for", (short) 23);
                subject.synonyms = new String[]{"for", "to"};
                subject.confirm = true;
                subject.hidden = true;
                commandDefs.add(subject);
            }
            action.params = commandDefs;
        }
        return action;
    }

    /**
     * Unlike the reminder, this sets the SET_ALARM permission but no request code, and lists three
     * parameters: time, a bare "alarm" entry with no synonyms or prompt, and a hidden "to" label.
     */
    private ActionCandidate buildAlarmAction() {
        ActionCandidate action = new ActionCandidate();
        {
            action.keywords = new String[]{"alarm"};
            action.permissions = new String[]{"SET_ALARM"};
            action.action = "SET_ALARM";
            ArrayList<CommandDef> commandDefs = new ArrayList<>();
            {
                CommandDef time;
                // The time object is added before its synonyms and payload are set; this works
                // because the list holds the same reference, so the later assignments are visible
                // through it.
                commandDefs.add(time = new CommandDef("time", (short) 23, (short) 13));
                time.synonyms = new String[]{"for", "at"};
                time.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHEN_TO_SET_ALARM);
                CommandDef label;
                commandDefs.add(new CommandDef("alarm", (short) 11, true));
                commandDefs.add(label = new CommandDef("to", (short) 23));
                label.synonyms = new String[]{"to"};
                label.hidden = true;
            }
            action.params = commandDefs;
        }
        return action;
    }

    private ActionCandidate buildSearchAction() {
        ActionCandidate action = new ActionCandidate();
        {
            // "install" is among these keywords, so install requests map to the GOOGLE_SEARCH
            // action rather than to the app launcher.
            action.keywords = new String[]{"search", "google", "find", "install"};
            action.action = "GOOGLE_SEARCH";
            ArrayList<CommandDef> commandDefs = new ArrayList<>();
            {
                CommandDef query = new CommandDef("string", (short) 15);
                query.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHAT_SEARCH);
                commandDefs.add(query);
            }
            action.params = commandDefs;
        }
        return action;
    }

    private ActionCandidate buildNavigationAction() {
        ActionCandidate action = new ActionCandidate();
        {
            // Has one destination parameter, introduced by "to" or "of", with its own spoken
            // prompt.
            action.keywords = new String[]{"navigate", "navigating", "locate"};
            action.action = "NAVIGATION";
            ArrayList<CommandDef> commandDefs = new ArrayList<>();
            {
                CommandDef destination = new CommandDef("to", (short) 23);
                destination.synonyms = new String[]{"to", "of"};
                destination.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHERE_TO_NAVIGATE);
                commandDefs.add(destination);
            }
            action.params = commandDefs;
        }
        return action;
    }

    /**
     * Besides the device action, this is the only candidate that sets a skillState, and it needs
     * INTERNET under request code 102.
     */
    private ActionCandidate buildPlayAction() {
        ActionCandidate action = new ActionCandidate();
        {
            action.keywords = new String[]{"play", "read", "poem"};
            action.skillState = SkillState.notPlaying;
            action.action = "ACTION_PLAY";
            action.permissions = new String[]{"INTERNET"};
            action.requestCode = 102;
            ArrayList<CommandDef> commandDefs = new ArrayList<>();
            {
                // All five play parameters pass true as the constructor's third argument; the last
                // three, introduced by "on", "by" and "of", share flags value 15.
                CommandDef media = new CommandDef("name", (short) 15, true);
                commandDefs.add(media);
                CommandDef type = new CommandDef("type", (short) 35, true);
                commandDefs.add(type);
                CommandDef error = new CommandDef("on", (short) 23, true);
                error.flags = 15;
                error.synonyms = new String[]{"on"};
                commandDefs.add(error);

                CommandDef errorSpecific = new CommandDef("by", (short) 23, true);
                errorSpecific.flags = 15;
                errorSpecific.synonyms = new String[]{"by"};
                commandDefs.add(errorSpecific);


                CommandDef metaData = new CommandDef("of", (short) 23, true);
                metaData.flags = 15;
                metaData.synonyms = new String[]{"of"};
                commandDefs.add(metaData);
            }
            action.params = commandDefs;
        }
        return action;
    }

    /**
     * Starts in skillState off and lists three parameters in order: device with a prompt, a hidden
     * "on" entry with flags 33 and no prompt, and state with the on-or-off prompt.
     */
    private ActionCandidate buildDeviceAction() {
        ActionCandidate action = new ActionCandidate();
        {
            action.keywords = new String[]{"turn", "switch"};
            action.skillState = SkillState.off;
            action.action = "DEVICE_MANAGER";
            ArrayList<CommandDef> commandDefs = new ArrayList<>();
            {
                CommandDef device = new CommandDef("device", (short) 10);
                device.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHICH_DEVICE);
                commandDefs.add(device);
                CommandDef error = new CommandDef("on", (short) 23);
                error.flags = 33;
                error.synonyms = new String[]{"on"};
                error.hidden = true;
                commandDefs.add(error);
                CommandDef state = new CommandDef("state", (short) 33);
                state.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.ON_OR_OFF);
                commandDefs.add(state);
            }
            action.params = commandDefs;
        }
        return action;
    }

    private ActionCandidate buildAppAction() {
        ActionCandidate action = new ActionCandidate();
        {
            // "uninstall" sits with the launch verbs, so removal requests share the
            // APPLICATION_LAUNCHER name and its single application parameter.
            action.keywords = new String[]{"open", "launch", "start", "uninstall"};
            action.action = "APPLICATION_LAUNCHER";
            ArrayList<CommandDef> commandDefs = new ArrayList<>();
            {
                CommandDef application = new CommandDef("application", (short) 17);
                application.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHICH_APP);
                commandDefs.add(application);
            }
            action.params = commandDefs;
        }
        return action;
    }

    private ActionCandidate buildCallAction() {
        ActionCandidate action = new ActionCandidate();
        {
            action.keywords = new String[]{"call", "dial", "connect"};
            action.action = "CALL_PHONE";
            // The call and message actions use the same permissions array object and request code
            // 100, so a permission result carrying 100 cannot be told apart by its code alone.
            action.permissions = PermissionHelper.callPermissions;
            action.requestCode = 100;
            // action.action must already be assigned here, because the help text is built from it.
            action.helpText = ActionExecutor.getMultipleMatchPrompt(action.action, "contacts");
            ArrayList<CommandDef> commandDefs = new ArrayList<>();
            {
                CommandDef to = new CommandDef("to", (short) 7);
                to.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHOM_TO_CALL);
                commandDefs.add(to);
                // This takes "on" or "through" with flags 17, the same synonyms and flags as the
                // message action's channel parameter, which is named "application" there.
                CommandDef on = new CommandDef("on", (short) 23, true);
                on.synonyms = new String[]{"on", "through"};
                on.flags = 17;
                commandDefs.add(on);
                CommandDef application = new CommandDef("with", (short) 23, true);
                application.synonyms = new String[]{"with"};
                application.flags = 15;
                commandDefs.add(application);
                application.synonyms = new String[]{"with"};
            }
            action.params = commandDefs;
        }
        return action;
    }

    private ActionCandidate buildFileAction() {
        ActionCandidate action = new ActionCandidate();
        {
            // "fileopen" is a single joined word; the plain word "open" already belongs to the app
            // action.
            action.keywords = new String[]{"fileopen"};
            action.action = "OPEN_FILE";
            // The file action formats the multiple-match prompt directly with "files" instead of
            // going through getMultipleMatchPrompt.
            action.helpText = MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.MULTIPLE_MATCH), "files");

            ArrayList<CommandDef> commandDefs = new ArrayList<>();
            {
                CommandDef file = new CommandDef("file", (short) 15);
                file.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHICH_FILE);
                commandDefs.add(file);
            }
            action.params = commandDefs;
        }
        return action;
    }

    private ActionCandidate buildMessageAction() {
        ActionCandidate action = new ActionCandidate();
        {
            // Mirrors the call action's recipient and channel parameters, then adds a free-text
            // message parameter that is flagged for confirmation.
            action.keywords = new String[]{"send", "text", "message", "sms", "ask"};
            action.action = "SEND_MESSAGE";
            action.permissions = PermissionHelper.callPermissions;
            action.requestCode = 100;
            action.helpText = ActionExecutor.getMultipleMatchPrompt(action.action, "contacts");
            ArrayList<CommandDef> commandDefs = new ArrayList<>();
            {
                CommandDef to = new CommandDef("to", (short) 7);
                to.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHOM_MESSAGE);
                commandDefs.add(to);
                CommandDef on = new CommandDef("application", (short) 23, true);
                on.synonyms = new String[]{"on", "through"};
                on.flags = 17;
                commandDefs.add(on);
                CommandDef application = new CommandDef("message", (short) 15);
                application.confirm = true;
                application.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHAT_MESSAGE);
                commandDefs.add(application);
            }
            action.params = commandDefs;
        }
        return action;
    }

    private ActionCandidate buildEmailAction() {
        ActionCandidate action = new ActionCandidate();
        {
            action.keywords = new String[]{"email"};
            action.action = "SEND_EMAIL";
            ArrayList<CommandDef> commandDefs = new ArrayList<>();
            {
                // Holds three parameters, each with its own prompt; the "to" recipient and the
                // "for" subject use the two-short constructor with 15 as the second value.
                CommandDef email = new CommandDef("email", (short) 15);
                email.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHAT_EMAIL);
                commandDefs.add(email);
                CommandDef to = new CommandDef("to", (short) 23, (short) 15);
                to.synonyms = new String[]{"to"};
                to.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHOM_EMAIL);
                commandDefs.add(to);
                CommandDef subject = new CommandDef("for", (short) 23, (short) 15);
                subject.synonyms = new String[]{"for"};
                subject.payload = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.WHAT_SUBJECT);
                commandDefs.add(subject);
            }
            action.params = commandDefs;
        }
        return action;
    }

    private ActionCandidate buildAdjusterAction() {
        ActionCandidate action = new ActionCandidate();
        {
            // The keywords cover both the increase and decrease verbs and the joined set_volume
            // and set_brightness tokens.
            action.keywords = new String[]{"increase", "decrease", "set_volume", "set_brightness"};
            action.params = new ArrayList<>();
            CommandDef id = new CommandDef("adjustable", (short) 19, true);
            action.params.add(id);

            action.action = "ACTION_ADJUSTER";
            action.params = new ArrayList<>();
            CommandDef value = new CommandDef("to", (short) 15, true);
            value.synonyms = new String[]{"to"};
            action.params.add(value);
        }
        return action;
    }
}
