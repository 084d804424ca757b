package com.solrivan.interactivelauncher.chatform;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.TextMatcher;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.device.HttpClient;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.ai.chat.CommandCache;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.util.GsonParser;
import com.solrivan.interactivelauncher.util.StringSimilarity;
import com.solrivan.interactivelauncher.util.TimeRangeMatcher;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SkillManager {

    private static SkillManager instance;
    FileCache storage;
    private List<Skill> skills;
    /**
     * One entry per or-alternative of each skill key, in list order, with duplicates kept; it must
     * be cleared before rebuildTriggerWords, which only appends, or every entry would appear
     * twice.
     */
    private List<String> triggerWords = new ArrayList<String>();
    private List<String> whenPhrases;
    private String showSkillsPhrase;
    private String removeSkillPhrase;
    private String deleteSkillPhrase;
    /**
     * The separators are padded with spaces so they match only between whole words; split and
     * replaceAll treat them as regexes.
     */
    String skillSplitter = " " + LauncherUtils.getStringWithLanguage(R.string.skillSplitter) + " ";
    String andSeparator = " " + LauncherUtils.getStringWithLanguage(R.string.and) + " ";
    String orSeparator = " " + LauncherUtils.getStringWithLanguage(R.string.or)  + " ";
    String skillTag = LauncherUtils.getStringWithLanguage(R.string.skill_tag);
    GsonParser<List<Skill>> serializer = new GsonParser<>(true);
    /**
     * Set to true by upsertSkill and addSkill; nothing in this class resets it.
     */
    public static boolean skillsChanged = false;

    private SkillManager() {

        // With the Hindi keyboard on, the shared filler-word pattern used by TextMatcher is
        // replaced by a Hindi list before any matching runs.
        if (App.hindiKeyboardEnabled) {
            TextMatcher.FILLER_WORDS = "सुनो|सुनिए|हेलो|हैलो|आप|नमस्ते|शुभ रात्रि|नमस्कार|शुभ प्रभात|कृप्या|कृपया|आप|तुम|सकती|हो|\\||.|आयसि|आयसी|आइसी|आईसी|क्या|प्लीज|करो|करना|कीजिये|करदो";
        }

        storage = new FileCache("_information_learning_skills", App.appContext);
        String skillsText = storage.readFile();
        // An empty file means no skills were ever saved, so this branch is the first-run path.
        if (!skillsText.equals(""))
            skills = serializer.parseScheduleItems(skillsText);
        else {
            skills = new ArrayList<Skill>();
            App.notifier.showNotification(
                    LauncherUtils.getStringWithLanguage(R.string.skills),
                    LauncherUtils.getStringWithLanguage(R.string.learn_more_about_skills),
                    new Intent(Intent.ACTION_VIEW).setData(Uri.parse(LauncherUtils.getStringWithLanguage(R.string.icasfeo_skill)))
            );

            try {
                // Non-English languages without the Hindi keyboard get a spoken notice and a
                // background fetch; English and Hindi get the built-in seed list below.
                if (!App.hindiKeyboardEnabled && !LauncherUtils.getLanguage().startsWith("en")) {
                    UiMessenger.queueSpeech(LauncherUtils.replaceUserTokens(LauncherUtils.getLocalizedString(R.string.no_language_support,
                            true)));

                    Thread fetchLocalizedSkillsThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String lang = LauncherUtils.getLanguage().toLowerCase();
                            if (!App.hindiKeyboardEnabled && !lang.startsWith("en")) {
                                String url = LauncherUtils.getStringWithLanguage(R.string.notificationUrl);
                                // For a language of "fr-fr", for example, the request goes to the
                                // notification URL followed by "/localized-skills?lang=fr-fr".
                                url += "/localized-skills?lang=" + lang;
                                String response = HttpClient.getStringResponse(url, null);
                                if (!TextUtils.isEmpty(response)) {
                                    GsonParser<List<Skill>> skillsParser = new GsonParser<>();
                                    final List<Skill> localizedSkills = skillsParser.parseScheduleItems(response);
                                    // The merge is posted to the main thread, so the list is only
                                    // changed there and not from the fetch thread.
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            addMissingSkills(localizedSkills);
                                        }
                                    });
                                }
                            }
                        }
                    });

                    fetchLocalizedSkillsThread = ThreadUtils.prepareThread(fetchLocalizedSkillsThread);

                    // The empty handler means an exception on the fetch thread ends it silently,
                    // and the list stays empty until a later merge.
                    fetchLocalizedSkillsThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                        }
                    });

                    fetchLocalizedSkillsThread.start();

                } else {

                    // Each resource string holds a key and an action joined by skillSplitter,
                    // which the Skill constructor splits apart.
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.torch_skill), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.youtube_skill), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.gmail_skill), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.alarm_skill), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.show_skill), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.show_news_skill), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.meditation_sound_skill), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.meditation_sound_sleep_skill), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.navigation_skills), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.enable_bluetooth_skill), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.enable_full_volume_skill), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.play_in_dark_skill), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.open_cast_screen_skill), skillSplitter));
                    // For these three skills the same text is used as both key and action.
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.create_skill) + skillSplitter + LauncherUtils.getStringWithLanguage(R.string.create_skill), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.delete_skill) + skillSplitter + LauncherUtils.getStringWithLanguage(R.string.delete_skill), skillSplitter));
                    skills.add(new Skill(LauncherUtils.getStringWithLanguage(R.string.find_more_skill) + skillSplitter + LauncherUtils.getStringWithLanguage(R.string.find_more_skill), skillSplitter));

                    // Saving right away gives the next start a non-empty file, so seeding is
                    // skipped. On the localized path, saving waits for addMissingSkills.
                    saveSkills();
                }
            } catch (Exception ignored) {
            }
        }
        // Lowercased because processQuery lowercases the query before comparing.
        whenPhrases = new ArrayList<>();
        whenPhrases.add(LauncherUtils.getLowercaseString(R.string.when_i_say));
        whenPhrases.add(LauncherUtils.getLowercaseString(R.string.when_i_say_something));
        whenPhrases.add(LauncherUtils.getLowercaseString(R.string.when_i_speak));

        deleteSkillPhrase = LauncherUtils.getLowercaseString(R.string.delete_skill);
        showSkillsPhrase = LauncherUtils.getLowercaseString(R.string.show_skills);
        removeSkillPhrase = LauncherUtils.getLowercaseString(R.string.delete_skill);

        // On the localized path the list is still empty here; addMissingSkills rebuilds the
        // trigger words once the fetch returns.
        rebuildTriggerWords();
    }

    /**
     * A key of "lights" + orSeparator + "torch", for example, adds two trigger words. A null skill
     * or null key adds nothing.
     */
    private void addTriggerWords(Skill skill, int id) {
        if (skill != null && skill.key != null) {
            String[] words = skill.key.split(orSeparator);
            for (String word : words) {
                triggerWords.add(word);
            }
        }
    }

    /**
     * Appends to matches every action part of every trigger word that the query matches, in
     * trigger order. An action part is skipped when the same raw text is already in matches.
     */
    private void collectMatches(String q, List<String> matches) {
        q = q.trim();
        boolean queryHasOn = StringSimilarity.containsWord(q, "on");
        boolean queryHasOff = StringSimilarity.containsWord(q, "off");
        for (int i = 0; i < triggerWords.size(); i++) {
            String triggerWord = triggerWords.get(i);
            //prevent confusion between turn on/turn off wifi/bluetooth
            if (q.contains("turn") && ((queryHasOn && !StringSimilarity.containsWord(triggerWord, "on")) ||
                    (queryHasOff && !StringSimilarity.containsWord(triggerWord, "off")))) {
                // For example, "turn on wifi" skips the trigger "turn off wifi", even though the
                // two would otherwise score as similar.
                continue;
            }
            // A trigger matches when the similarity score is above 0.85, or when
            // extractValueStrict returns a non-empty value for the trigger and the query.
            boolean isMatching = StringSimilarity.similarity(q, triggerWord) > 0.85;
            String potentialMatch = isMatching || !TextUtils.isEmpty(TextMatcher.extractValueStrict(triggerWord, q)) ? triggerWord : null;
            if (!TextUtils.isEmpty(potentialMatch)) {
                List<String> actions = findActions(potentialMatch);
                String and = "\n" + LauncherUtils.getStringWithLanguage(R.string.and) + " ";
                for (String action : actions) {
                    // Action parts are split on andSeparator or on a newline followed by the
                    // localized "and", joined as regex alternatives.
                    String[] actionParts = action.split(andSeparator + "|" + and);
                    // The trigger with "*" removed, e.g. "play *" becomes "play"; this text is
                    // removed from the query to get the value that fills the placeholder.
                    String actionKey = potentialMatch.replace("*", "").trim();
                    for (String actionPart : actionParts) {
                        // The duplicate test runs on the raw part, before the skill tag is cut and
                        // before trimming or the escape suffix.
                        if (!matches.contains(actionPart) && !TextUtils.isEmpty(actionPart)) {
                            if (actionPart.contains(skillTag)) {
                                // Only the text before the skill tag is kept, because the tail
                                // after the tag holds time words (see createSkillFromUrl and
                                // findSkillsByAction).
                                actionPart = actionPart.split(skillTag)[0];
                            }
                            // Example: trigger "play *", query "play jazz" and action "search
                            // @(song)" give the placeholder "(song)" and the value "jazz", so the
                            // part becomes "search jazz". If the query equals the key, or the
                            // value is "*", the placeholder stays.
                            if (potentialMatch.contains("*") && q.contains(actionKey) && actionPart.contains("@(")) {
                                // The placeholder runs from the first "(" to the first ")" in the
                                // part, so only the first placeholder is filled.
                                String placeholder = actionPart.substring(actionPart.indexOf("("), actionPart.indexOf(")") + 1);
                                if (!q.trim().equals(actionKey)) {
                                    String value = q.replace(actionKey, "").trim();
                                    if (!"*".equals(value)) {
                                        actionPart = actionPart.replace("@" + placeholder, value);
                                    }
                                }
                                actionPart = actionPart.trim();
                                // For example, the action "say hello" for the query "hello"
                                // becomes "say hello _ic_escape".
                                if (actionPart.endsWith(q))
                                    actionPart += " _ic_escape";
                                matches.add(actionPart);
                            } else {
                                actionPart = actionPart.trim();
                                if (actionPart.endsWith(q))
                                    actionPart += " _ic_escape";
                                matches.add(actionPart);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends and never clears; callers clear triggerWords first. The id counter is passed along
     * but not read.
     */
    private void rebuildTriggerWords() {
        int id = 0;
        for (Skill skill : skills) {
            addTriggerWords(skill, id++);
        }
    }

    /**
     * Serializes the whole list and overwrites the stored file, so the file always mirrors the
     * list in memory.
     */
    private void saveSkills() {
        String serializedSkills = serializer.toJson2(skills);
        storage.writeFile(serializedSkills);
    }

    private SkillResult addSkillFromText(String s) {
        if (!s.contains(skillSplitter))
            return new SkillResult(6, LauncherUtils.getStringWithLanguage(R.string.can_not_add_skill));
        String[] parts = s.split(skillSplitter);
        String key = parts[0];
        // The action is s with every "key + splitter" removed. So "lights" + splitter + "torch on"
        // gives the key "lights" and the action "torch on".
        String action = s.replace(key + skillSplitter, "");

        showNewSkillModal(key, action);

        return new SkillResult(2, "");
    }

    /**
     * Removes every skill whose lowercased key equals the given key, scores above 0.85 similarity
     * with it, or has an or-alternative equal to it once "*" and surrounding spaces are ignored.
     * Returns code 6 with a message when nothing matches and code 1 after the removal.
     */
    private SkillResult deleteSkill(String key) {
        String keyLowerCased = key.toLowerCase();
        List<Skill> matchingSkills = new ArrayList<>();
        for (Skill skill : skills) {
            String k = skill.key.toLowerCase();
            boolean matched = k.equals(keyLowerCased) || (StringSimilarity.similarity(k,
                    keyLowerCased) > 0.85);
            if (!matched && k.contains(orSeparator)) {
                String[] parts = k.split(orSeparator);
                for (String part : parts) {
                    if (part.toLowerCase().replace("*","").trim().equals(keyLowerCased.replace("*","").trim())) {
                        matched = true;
                        break;
                    }
                }
            }
            if (matched) {
                matchingSkills.add(skill);
            }
        }
        boolean isSpeechQueued = false;

        // Returning here leaves the list, the stored file and the trigger words untouched.
        if (matchingSkills.size() == 0) {
            return new SkillResult(6, LauncherUtils.getStringWithLanguage(R.string.no_matching_skill));
        }

        for (Skill skill : matchingSkills) {
            skills.remove(skill);
            isSpeechQueued = true;
        }

        triggerWords.clear();
        rebuildTriggerWords();
        saveSkills();
        if (isSpeechQueued)
            UiMessenger.queueSpeech("SHOW_INTERACTIONS_INIT");
        return new SkillResult(1, LauncherUtils.getStringWithLanguage(R.string.skill_deleted_successfully));
    }

    /**
     * Matching is case-sensitive against the whole key, against each or-alternative (as given or
     * with "*" stripped), or against a single key with "*" stripped. Triggers still carry their
     * "*", so "play *" matches its own key exactly in the first branch.
     */
    private List<String> findActions(String key) {
        List<String> res = new ArrayList<>();
        for (Skill skill : skills) {

            String k = skill.key;

            if (k.equals(key)) {
                res.add(skill.action);
            } else if (k.contains(orSeparator)) {
                String[] ks = k.split(orSeparator);
                boolean isMatching = false;
                for (String currentKey : ks) {
                    if (currentKey.equals(key)) {
                        isMatching = true;
                        break;
                    } else if (currentKey.contains("*")) {
                        currentKey = currentKey.replace("*", "").trim();
                        if (currentKey.equals(key)) {
                            isMatching = true;
                            break;
                        }
                    }
                }
                if (isMatching)
                    res.add(skill.action);
            } else if (k.contains("*")) {
                k = k.replace("*", "").trim();
                if (k.equals(key)) {
                    res.add(skill.action);
                    // In this single-key wildcard branch the scan stops at the first hit, so later
                    // skills are not checked.
                    break;
                }
            }
        }
        return res;
    }

    public Skill createSkillFromUrl(Pair<String, String> urlMatch) {
        Skill skill = new Skill();
        String title = CommandCache.consume("title");
        if (TextUtils.isEmpty(title)) {
            title = urlMatch.second;
            title = title.replaceAll("http://", "");
            title = title.replaceAll("https://", "");
            title = title.replaceAll("www.", "");
            if (title.length() > 15) {
                title = title.substring(0, 14);
            }
        }
        skill.textPhrase = title;
        skill.key = title;
        skill.name = title;
        skill.description = title;
        // The action is "open <url>" followed by the skill tag and the localized morning, evening,
        // night and afternoon words. findSkillsByAction reads those words after the tag.
        skill.action = MessageFormat.format("open {0} {1} {2} {3} {4} {5}", urlMatch.second,
                LauncherUtils.getStringWithLanguage(R.string.skill_tag),
                LauncherUtils.getStringWithLanguage(R.string.morning),
                LauncherUtils.getStringWithLanguage(R.string.evening),
                LauncherUtils.getStringWithLanguage(R.string.night),
                LauncherUtils.getStringWithLanguage(R.string.afternoon)
        );
        return skill;
    }

    /**
     * An id of 0 gets a random id first. A skill with the same id is then updated in place:
     * action, key, description and name change, while textPhrase and iconUrl are kept. With no
     * such skill, the new one is appended. Save, rebuild, UI refresh and the changed flag follow
     * in both cases.
     */
    public void upsertSkill(Skill skill) {
        if (skill.id == 0) {
            skill.id = VoiceCommandTextHelper.randomId();
        }
        Skill addedSkill = null;
        //TODO: maybe don't actually loop here - check the standard Java data structures for alternatives?
        for (Skill s : skills) {
            if (s.id == skill.id) {
                addedSkill = s;
                break;
            }
        }
        if (addedSkill != null) {
            addedSkill.action = skill.action;
            addedSkill.key = skill.key;
            addedSkill.description = skill.description;
            addedSkill.name = skill.name;
        } else {
            skills.add(skill);
        }
        saveSkills();
        triggerWords.clear();
        rebuildTriggerWords();
        UiMessenger.queueSpeech("SHOW_INTERACTIONS_INIT");
        skillsChanged = true;
    }

    /**
     * Looks the skill up by its trimmed exact key and sends it as JSON under "skill" to the add
     * modal. An unknown key sends nothing.
     */
    public void showSkillEditor(String skillKey) {
        Skill skill = getSkillByKey(skillKey);
        if (skill != null) {
            Bundle b = new Bundle();
            GsonParser<Skill> serializer = new GsonParser<>();
            b.putString("skill", serializer.toJson2(skill));
            UiMessenger.enqueueMessage("SHOW_SKILL_ADD_MODAL", b);
        }
    }

    /**
     * Prepares an unsaved skill for the add modal. The key is lowercased, and the action is
     * replaced by its alias when SkillAliases holds one. Name and description are empty on a new
     * Skill, so both always become the key, and the id stays 0.
     */
    public void showNewSkillModal(String key, String action) {
        key = key.toLowerCase();
        String aliasedKey = SkillAliases.getAlias(action);
        action = aliasedKey == null ? action : aliasedKey;
        Skill skill = new Skill();
        skill.key = key;
        skill.action = action;
        if (TextUtils.isEmpty(skill.name))
            skill.name = skill.key;
        if (TextUtils.isEmpty(skill.description))
            skill.description = skill.key;
        Bundle b = new Bundle();
        GsonParser<Skill> serializer = new GsonParser<>();
        b.putString("skill", serializer.toJson2(skill));
        UiMessenger.enqueueMessage("SHOW_SKILL_ADD_MODAL", b);
    }

    /**
     * Appends each incoming skill whose key has no exact match in the list, leaving existing
     * skills unchanged. The notice is spoken only when the list ends up longer than the incoming
     * list: 5 skills added to an empty list give 5 against 5, so no notice, while 5 new skills
     * added to 3 existing give 8 against 5.
     */
    public void addMissingSkills(List<Skill> missingskills) {
        int count = missingskills.size();
        for (Skill s : missingskills) {
            boolean alreadyExist = false;
            for (Skill skill : skills) {
                if (s.key.equals(skill.key)) {
                    alreadyExist = true;
                    break;
                }
            }
            if (!alreadyExist) {
                skills.add(s);
            }
        }

        if (count < skills.size()) {
            UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.Added_New_Skills));
        }

        saveSkills();
        triggerWords.clear();
        rebuildTriggerWords();
    }

    /**
     * Returns the raw keys, so or-separators and "*" are still in them.
     */
    public List<String> getSkillPhrases() {
        List<String> phrases = new ArrayList<>();
        for (Skill skill : skills) {
            phrases.add(skill.key);
        }

        return phrases;
    }

    /**
     * A skill with an empty key is rejected with speech. Otherwise the skill is appended with no
     * duplicate check and no id assignment. The spoken confirmation shows each skillSplitter in
     * the key as a new line with "or" and drops every "*".
     */
    public void addSkill(Skill skill) {
        if (skill != null && TextUtils.isEmpty(skill.key)) {
            UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.can_not_add_skill));
            return;
        }
        skills.add(skill);
        saveSkills();
        triggerWords.clear();
        rebuildTriggerWords();
        UiMessenger.queueSpeech("SHOW_INTERACTIONS_INIT");
        UiMessenger.queueSpeech(MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.skill_added_successfully), skill.key.replaceAll(skillSplitter,"\n or ").replaceAll("\\*","")));
        skillsChanged = true;
    }

    /**
     * Speaks deleteSkill's message whether or not a skill was removed.
     */
    public void deleteSkillByName(String name) {
        UiMessenger.queueSpeech(deleteSkill(name).message);
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static SkillManager getInstance() {
        instance = instance == null ? new SkillManager() : instance;
        return instance;
    }

    public SkillResult processQuery(String input) {
        if (input == null) {
            return new SkillResult(5, "");
        }
        String query = input.toLowerCase();
        query = query.replaceAll("\n", " or ");
        if (query.contains(orSeparator)) {
            String[] queries = query.split(orSeparator);
            query = queries[0];
        }

        List<String> matches = new ArrayList<>();

        String when = TextMatcher.extractValue(deleteSkillPhrase, query);
        if (!TextUtils.isEmpty(when)) {
            return deleteSkill(when);
        }

        when = TextMatcher.extractValue(deleteSkillPhrase, query);
        if (!TextUtils.isEmpty(when)) {
            return deleteSkill(when);
        }

        for (String phrase : whenPhrases) {
            when = TextMatcher.extractValue(phrase, query);
            if (!TextUtils.isEmpty(when)) {
                return addSkillFromText(when);
            }
        }

        String showSkills = TextMatcher.extractValue(showSkillsPhrase, query);
        if (!TextUtils.isEmpty(showSkills)) {
            return new SkillResult(8, "");
        }

        collectMatches(query, matches);

        if (matches.size() > 0) {
            return new SkillResult(4, matches);
        }

        return new SkillResult(5, "");
    }

    /**
     * Runs on a background thread. The language is cut before "-", so "en-US" gives "en". The JSON
     * is parsed only to check that it holds at least one skill; the raw response then goes to the
     * UI under "server_skills". An empty response does nothing, and an exception speaks the
     * system-error message.
     */
    public void fetchServerSkills() {
        Thread fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.loading));
                    String lang = LauncherUtils.getLanguage().split("-")[0];
                    String url = MessageFormat.format(App.appContext.getString(R.string.icasefeo_skills), lang);
                    String response = HttpClient.getStringResponse(url, new ArrayMap<String, String>());

                    if (!TextUtils.isEmpty(response)) {
                        GsonParser<List<Skill>> serializer = new GsonParser<>();
                        List<Skill> newSkills = serializer.parseScheduleItems(response);
                        if (newSkills != null && newSkills.size() > 0) {
                            Bundle b = new Bundle();
                            b.putString("server_skills", response);
                            UiMessenger.enqueueMessage("SHOW_SERVER_SKILLS", b);
                        } else {
                            UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.SystemError));
                        }
                    }
                } catch (Exception e) {
                    UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.SystemError));
                }
            }
        });

        fetchThread = ThreadUtils.prepareThread(fetchThread);
        fetchThread.start();
    }

    /**
     * Inserts the skill at the front only if no skill has an equal key, and assigns a random id
     * when the id is 0. Unlike addSkill, it sends no UI refresh and leaves skillsChanged alone. An
     * empty key is rejected with speech.
     */
    public void prependSkill(Skill skill) {
        if (skill != null && TextUtils.isEmpty(skill.key)) {
            UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.can_not_add_skill));
            return;
        }
        boolean skillExists = false;
        for (int i = 0; i < skills.size(); i++) {
            Skill s = skills.get(i);
            if (s.key.equals(skill.key)) {
                skillExists = true;
                break;
            }
        }
        if (!skillExists) {
            if (skill.id == 0) {
                skill.id = VoiceCommandTextHelper.randomId();
            }
            skills.add(0, skill);
            saveSkills();
            triggerWords.clear();
            rebuildTriggerWords();
        }
    }

    /**
     * Uses the same normalization as processQuery but skips the delete, add and show phrases, so
     * only trigger matching runs.
     */
    public SkillResult matchQuery(String input) {
        if (input == null) {
            return new SkillResult(5, "");
        }
        String query = input.toLowerCase();
        query = query.replaceAll("\n", " or ");
        if (query.contains(orSeparator)) {
            String[] queries = query.split(orSeparator);
            query = queries[0];
        }

        List<String> matches = new ArrayList<>();
        collectMatches(query, matches);
        if (matches.size() > 0) {
            return new SkillResult(4, matches);
        }
        return new SkillResult(5, "");
    }

    /**
     * Only actions that contain the skill tag and have text after it are considered, and only the
     * piece after the first tag is read. A skill is kept when that piece contains value, or when
     * its time ranges include the current hour.
     */
    public List<Skill> findSkillsByAction(String value) {
        List<Skill> matchingSkills = new ArrayList<>();
        for (Skill skill : skills) {
            if (skill.action.contains(skillTag)) {
                String[] parts = skill.action.split(skillTag);
                if (parts.length > 1) {
                    String text = parts[1];
                    List<String> range = TimeRangeMatcher.splitTimeRanges(text);
                    if (text.contains(value) || TimeRangeMatcher.matchesCurrentHour(range)) {
                        matchingSkills.add(skill);
                    }
                }
            }
        }

        return matchingSkills;
    }

    /**
     * Trims the key and returns the first skill whose key is exactly equal to it, case-sensitive,
     * or null if there is none.
     */
    public Skill getSkillByKey(String skillKey) {
        skillKey = skillKey.trim();
        for (Skill skill : skills) {
            if (skill.key.equals(skillKey)) {
                return skill;
            }
        }
        return null;
    }

    /**
     * Matching is a substring test against the lowercased key. q is not lowercased here, so a q
     * with uppercase letters finds nothing. Each hit becomes a store item of type 9.
     */
    public List<StoreItem> searchStoreItems(String q) {
        List<StoreItem> resultItems = new ArrayList<>();
        for (Skill s : skills) {
            if (s.key.toLowerCase().contains(q)) {
                StoreItem item = new StoreItem();
                item.storeItemType = 9;
                item.displayName = s.key;
                item.name = s.description;
                item.referencedStoreKey = s.key;
                item.extraNames = s.iconUrl;
                resultItems.add(item);
            }
        }
        return resultItems;
    }

    /**
     * Removes the padded separators together with their spaces, so "lights" + skillSplitter +
     * "torch" becomes "lightstorch". The skill tag has no padding.
     */
    public String stripSeparators(String text) {
        return text.toString()
                .replaceAll(skillSplitter, "")
                .replaceAll(andSeparator, "")
                .replaceAll(orSeparator, "")
                .replaceAll(skillTag, "");

    }
}
