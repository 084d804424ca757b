/*
 * Handles an incoming skill URI by its "action" query parameter, using "value" as the argument.
 * "fill_form" fetches and parses a form from the value, "add_skill" reads the value as Skill JSON
 * and adds it to SkillManager, "action" runs the value through UiMessenger, and any other action
 * does nothing. A URI with no action parameter is passed whole as the form URL. Any exception
 * during handling makes the system-error message be spoken.
 */
package com.solrivan.interactivelauncher.chatform;

import android.net.Uri;

import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.GsonParser;

public class SkillUriHandler {

    public static void handleUri(Uri data) {

        try {
            String uriAction = data.getQueryParameter("action");
            SkillFormBuilder formBuilder;
            if (uriAction != null) {
                String value = data.getQueryParameter("value");
                switch (uriAction) {
                    case "fill_form":
                        formBuilder = new SkillFormBuilder();
                        formBuilder.fetchAndParseForm(value);
                        break;
                    case "add_skill":
                        GsonParser<Skill> serializer = new GsonParser<>();
                        Skill skill = serializer.fromJson2(value, Skill.class);
                        // A skill without a key is dropped silently here, before addSkill's
                        // empty-key message could be spoken.
                        if (skill.key != null) {
                            SkillManager.getInstance().addSkill(skill);
                        }
                        break;
                    case "action":
                        UiMessenger.executeRaw(value);
                        break;
                    default:
                        break;
                }
            } else {
                formBuilder = new SkillFormBuilder();
                String formUrl = data.toString();
                formBuilder.fetchAndParseForm(formUrl);
            }
        } catch (Exception e) {
            UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.SystemError));
        }
    }
}
