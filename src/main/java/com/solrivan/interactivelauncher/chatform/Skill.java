/*
 * Holds one voice skill, a trigger key mapped to an action, as public fields that Gson reads and
 * writes under the serialized names.
 */
package com.solrivan.interactivelauncher.chatform;

import com.google.gson.annotations.SerializedName;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

public class Skill {

    /**
     * Splits command on separator as a regex. With two or more pieces, key and name take the first
     * piece, action and description take the second, and a random id is set. If the separator is
     * absent, a can't-add message is spoken instead.
     */
    public Skill(String command, String separator) {
        String[] commands = command.split(separator);
        if (commands.length > 1) {
            this.key = commands[0];
            this.action = commands[1];
            this.name = commands[0];
            this.description = commands[1];
            this.id = VoiceCommandTextHelper.randomId();
        } else {
            if (!command.contains(separator))
                UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.can_not_add_skill));
        }
    }

    public Skill() {
    }

    @SerializedName("action")
    public String action;
    @SerializedName("description")
    public String description;
    @SerializedName("key")
    public String key;
    @SerializedName("textPhrase")
    public String textPhrase;
    @SerializedName("name")
    public String name;
    @SerializedName("icon_url")
    public String iconUrl;
    @SerializedName("id")
    public int id;
}
