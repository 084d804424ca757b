/*
 * Keeps the in-memory list of chat board rows and fills it from localized strings, greeting skills
 * and cached menu rows. addMessage and appendMessage share one duplicate filter keyed on lastText:
 * a message whose text repeats the last accepted one is dropped unless it is one of three
 * localized section titles. Only appendMessage sends the new size to UiMessenger, and the other
 * methods that change the list leave that to notifyChanged. Store items and quick-action
 * suggestions are kept beside the message list, not in it.
 */
package com.solrivan.interactivelauncher.ai.chat;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Preference.Greetings;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.Preference.model.Notice;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.chatform.Skill;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;
import com.solrivan.interactivelauncher.store.StoreItem;

import java.util.ArrayList;
import java.util.List;

public class ChatBoard {

    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * Text of the last message the duplicate filter accepted; blank header rows do not change it.
     */
    private String lastText = "";
    private List<StoreItem> storeItems = new ArrayList<>();
    /**
     * The five menu rows are built on the first loadMessages call and reused by every later call,
     * so the same objects are added again each time.
     */
    private List<ChatMessage> menuItems = new ArrayList<>();

    /**
     * Builds a viewType 8 row. A zero text or action id leaves that field untouched, so text keeps
     * the random UUID passed to the constructor and action stays null. iconResId is stored as
     * given, zero included.
     */
    private ChatMessage createMessage(int textResId, int actionResId, int iconResId) {
        ChatMessage message = new ChatMessage(VoiceCommandTextHelper.randomUuid());
        if (textResId != 0) message.text = LauncherUtils.getStringWithLanguage(textResId);
        if (actionResId != 0) message.action = LauncherUtils.getStringWithLanguage(actionResId);
        message.iconRes = iconResId;
        message.viewType = 8;
        return message;
    }

    /**
     * On an empty board getMessage(0) adds and returns a greeting built from the stored preference
     * name, and the count becomes 1. A pos outside the list throws IndexOutOfBoundsException.
     */
    public ChatMessage getMessage(int pos) {
        if (messages.size() == 0) {
            messages.add(new ChatMessage(true, "Hello, " + UserPreferenceManager.getInstance().getPreference().name));
        }
        return messages.get(pos);
    }

    public List<StoreItem> getStoreItems() {
        return storeItems;
    }

    /**
     * Unlike addMessage, this inserts no header row and notifies the UI.
     */
    public void appendMessage(ChatMessage message) {
        messages.size();
        // Text must be non-null. A repeat of lastText is dropped unless it equals the localized
        // quick guide, skills or most recent title, and those three may repeat.
        if (!message.text.equals(lastText) || message.text.equals(LauncherUtils.getStringWithLanguage(R.string.quick_guide_for_some_basic_commands)) || message.text.equals(LauncherUtils.getStringWithLanguage(R.string.skills)) || message.text.equals(LauncherUtils.getStringWithLanguage(R.string.most_recent))) {
            messages.add(message);
            lastText = message.text;
            // The UI is told the new size only when a message was actually added.
            UiMessenger.updateChatAdapter(0 + messages.size());
        }
    }

    /**
     * Keeps a single slot: the first non-null item is added, later ones replace it, and null
     * leaves the list unchanged.
     */
    public void setStoreItem(StoreItem skill) {
        if (skill != null) {
            if (storeItems.size() == 0) {
                storeItems.add(skill);
            } else {
                storeItems.set(0, skill);
            }
        }
    }

    public int getMessageCount() {
        return this.messages.size();
    }

    /**
     * viewId 0 yields fixed label/command pairs, some with literal command strings. viewId 6
     * yields one pair per recent notice of type 6, with its message as both label and command. Any
     * other id yields an empty list.
     */
    public List<TaggedPair<String, String>> getSuggestions(int viewId) {
        List<TaggedPair<String, String>> quickActions = new ArrayList<>();
        if (viewId == 0) {
            quickActions.add(new TaggedPair<>(LauncherUtils.getStringWithLanguage(R.string.call), LauncherUtils.getStringWithLanguage(R.string.call)));
            quickActions.add(new TaggedPair<>(LauncherUtils.getStringWithLanguage(R.string.playvideo), LauncherUtils.getStringWithLanguage(R.string.play_video)));
            quickActions.add(new TaggedPair<>(LauncherUtils.getStringWithLanguage(R.string.help), LauncherUtils.getStringWithLanguage(R.string.show_help)));
            quickActions.add(new TaggedPair<>(LauncherUtils.getStringWithLanguage(R.string.text_scan), "scan this"));
            quickActions.add(new TaggedPair<>(LauncherUtils.getStringWithLanguage(R.string.scan_code), "scan code"));
            quickActions.add(new TaggedPair<>(LauncherUtils.getStringWithLanguage(R.string.more_plus), LauncherUtils.getStringWithLanguage(R.string.more_plus)));
            quickActions.add(new TaggedPair<>(LauncherUtils.getStringWithLanguage(R.string.create_skill), LauncherUtils.getStringWithLanguage(R.string.create_skill)));
            quickActions.add(new TaggedPair<>(LauncherUtils.getStringWithLanguage(R.string.add_new_contact), LauncherUtils.getStringWithLanguage(R.string.add_new_contact)));
            quickActions.add(new TaggedPair<>(LauncherUtils.getStringWithLanguage(R.string.google_news), "open https://news.google.com/"));
        } else if (viewId == 6) {
            ArrayList<Notice> recentNotices = UserPreferenceManager.getInstance().getRecentByType(6);
            if (recentNotices.size() > 0) {
                for (Notice recentNotice : recentNotices) {
                    quickActions.add(new TaggedPair<>(recentNotice.message, recentNotice.message));
                }
            }
        }
        return quickActions;
    }

    /**
     * ChatMessage does not override equals, so this removes the first entry that is this same
     * object; lastText is unchanged.
     */
    public void removeMessage(ChatMessage message) {
        this.messages.remove(message);
    }

    /**
     * Drops rows from the front, so 53 messages lose the three oldest; no UI update is sent.
     */
    public void trimMessages() {
        // Keep only the newest 50 messages
        while (messages.size() > 50) {
            messages.remove(0);
        }
    }

    /**
     * Adds without notifying the UI and runs the same duplicate filter as appendMessage.
     */
    public void addMessage(ChatMessage message) {
        // While the feature lock reports true, a header row is inserted whenever the list is one
        // short of a multiple of 20. At 19 messages the header becomes the 20th and the new
        // message the 21st, even if the filter below then drops that message.
        if (App.isFeatureLocked(false) && (messages.size() + 1) % 20 == 0){
            ChatMessage blank = new ChatMessage(true);
            messages.add(blank);
        }
        if (!message.text.equals(lastText) || message.text.equals(LauncherUtils.getStringWithLanguage(R.string.quick_guide_for_some_basic_commands)) || message.text.equals(LauncherUtils.getStringWithLanguage(R.string.skills)) || message.text.equals(LauncherUtils.getStringWithLanguage(R.string.most_recent))) {
            messages.add(message);
            lastText = message.text;
        }
    }

    /**
     * Unlike reset, this keeps lastText, so a first message that repeats the text accepted before
     * clearing is still dropped.
     */
    public void clearMessages() {
        messages.clear();
    }

    /**
     * Replaces the list and clears lastText, so the next message passes the filter unless its text
     * is empty.
     */
    public void reset() {
        messages = new ArrayList<>();
        lastText = "";
    }

    /**
     * The list must be non-empty, otherwise remove(-1) throws; lastText is not rolled back.
     */
    public void removeLast() {
        messages.remove(messages.size() - 1);
    }

    /**
     * Sends the current size, for use after methods that change the list without notifying.
     */
    public void notifyChanged() {
        UiMessenger.updateChatAdapter(messages.size());
    }

    /**
     * Adds the greeting skills in reverse of the SkillManager order, then the cached menu rows in
     * view types 4, 5, 1, 2, 3, a spacer of view type 0 and an explore-more row. All of them go
     * through addMessage, with its filter and header rule.
     */
    public void loadMessages() {
        List<Skill> newList = new ArrayList<>(SkillManager.getInstance().findSkillsByAction(Greetings.getGreetingKey()));
        for (int i = newList.size() - 1; i >= 0; i--) {
            ChatMessage message = new ChatMessage(VoiceCommandTextHelper.randomUuid());
            Skill skill = newList.get(i);
            message.text = skill.name;
            message.action = skill.key;
            message.iconRes = R.drawable.chatboard_skills;
            // skillName receives the skill's icon URL, not its name.
            message.skillName = skill.iconUrl;
            message.viewType = 8;
            addMessage(message);
        }
        if (menuItems.size() == 0) {
            ChatMessage message = new ChatMessage(VoiceCommandTextHelper.randomUuid());
            message.viewType = 4;
            menuItems.add(message);

            message = new ChatMessage(VoiceCommandTextHelper.randomUuid());
            message.viewType = 5;
            menuItems.add(message);

            message = new ChatMessage(VoiceCommandTextHelper.randomUuid());
            message.viewType = 1;
            menuItems.add(message);

            message = new ChatMessage(VoiceCommandTextHelper.randomUuid());
            message.viewType = 2;
            menuItems.add(message);

            message = new ChatMessage(VoiceCommandTextHelper.randomUuid());
            message.viewType = 3;
            menuItems.add(message);
        }
        for (ChatMessage note : menuItems) {
            addMessage(note);
        }
        // Its text is a fresh random UUID, so the filter keeps it.
        ChatMessage spaceTag = new ChatMessage(VoiceCommandTextHelper.randomUuid());
        spaceTag.viewType = 0;
        addMessage(spaceTag);
        addMessage(createMessage(R.string.explore_more, R.string.explore_more, R.drawable.chatboard_explore));
    }

    /**
     * Appends fixed viewType 8 shortcut rows and a final card of view type 6, all through
     * addMessage without notifying the UI.
     */
    public void addQuickActions() {
        addMessage(createMessage(R.string.call, R.string.call, R.drawable.chatboard_call2));

        ChatMessage message = createMessage(R.string.send_message, R.string.send_message, R.drawable.chatboard_text);
        message.viewType = 8;
        addMessage(message);

        message = createMessage(R.string.show_news, R.string.show_news, R.drawable.chatboard_news);
        message.viewType = 8;
        // Replaces the localized action with a literal open command.
        message.action = "open https://news.google.com";
        addMessage(message);

        message = createMessage(R.string.open_cast_screen, R.string.open_cast_screen, R.drawable.chatboard_cast);
        message.viewType = 8;
        addMessage(message);

        // Label and action come from different strings here.
        message = createMessage(R.string.create_your_command, R.string.create_skill, R.drawable.chatboard_robot);
        message.viewType = 8;
        addMessage(message);

        message = createMessage(R.string.find_more_skill, R.string.find_more_skill, R.drawable.chatboard_find);
        message.viewType = 8;
        addMessage(message);

        // Empty text is filtered like any other, so this card is dropped only when the last
        // accepted text is also empty.
        ChatMessage card = new ChatMessage("");
        card.viewType = 6;
        addMessage(card);
    }
}
