package com.solrivan.interactivelauncher;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.solrivan.interactivelauncher.Preference.Greetings;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.activity.BaseActivity;
import com.solrivan.interactivelauncher.activity.SettingActivity;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.ai.chat.ChatMessage;
import com.solrivan.interactivelauncher.ai.chat.CommandCache;
import com.solrivan.interactivelauncher.ai.skill.CommandDef;
import com.solrivan.interactivelauncher.adapter.ChatboardAdapter;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.animate.ICAnimation;
import com.solrivan.interactivelauncher.chatform.Skill;
import com.solrivan.interactivelauncher.chatform.SkillAliases;
import com.solrivan.interactivelauncher.chatform.SkillFormBuilder;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.transliteration.Transliterator;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;
import com.solrivan.interactivelauncher.voice.SpeechReader;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.List;

import net.igenius.customcheckbox.CustomCheckBox;

public class HomeActivity extends BaseActivity {

    List<StoreItem> previousSearchResult;
    boolean listeningForListItem = true;
    boolean showingMultipleMatch = false;
    private RecyclerView recyclerView;
    private ChatboardAdapter searchItemsAdapter;


    /**
     * Shows the chat board unless a multiple-match list is on screen. The adapter and recycler
     * view are built on the first call only and reused after that. Any exception is swallowed,
     * which can leave the screen partly updated.
     */
    private void showInteractions() {
        try {
            if (showingMultipleMatch) {
                return;
            }
            findViewById(R.id.layout_suggestions).setVisibility(View.VISIBLE);
            findViewById(R.id.quickSearch).setVisibility(View.GONE);
            App.hasStarted = true;
            showHideSearchGroups(true, true);
            // This is read before the welcome row is added. On an empty board, this call adds the
            // greeting but skips the scroll at the end.
            boolean itemAvailable = App.actionManager.itemSource.size() != 0;
            if (!itemAvailable) {
                ChatMessage welcomeItem = new ChatMessage(Greetings.getGreeting() + "\n" + UserPreferenceManager.getInstance().getPreference().name);
                welcomeItem.fromUser = true;
                // The greeting row uses view type -2, which none of the command codes below
                // handle.
                welcomeItem.viewType = -2;
                App.actionManager.itemSource.add(welcomeItem);
                App.actionManager.itemSource.notifyChanged();
            }

            // recyclerView is assigned in the same branch as the adapter, so both exist from the
            // first call on.
            if (searchItemsAdapter == null) {
                searchItemsAdapter = new ChatboardAdapter(App.actionManager.itemSource) {
                    @Override
                    public void onCommand(int viewType, String value) {
                        super.onCommand(viewType, value);
                        if (viewType == 0) {
                            setShouldSpeak(false);
                        } else if (viewType == 1) {
                            hideKeyboard(getWindow().getDecorView());
                            startVoiceRecognitionActivity(true);
                        } else if (viewType == 2) {
                            executeFreshCommand(value);
                        } else if (viewType == 3) {
                            Intent i = new Intent(HomeActivity.this, SettingActivity.class);
                            executeIntent(i);
                        } else if (viewType == 4) {
                            LauncherUtils.showSkillMenu(value, HomeActivity.this);
                        } else if (viewType == 5) {
                            // The count is read before the chip's text is processed, so the
                            // position passed below is based on the board before this chip's
                            // output. For example, 6 rows gives 7.
                            int recyclerCount = App.actionManager.itemSource.size();
                            // The "explore more" chip removes the last row, which is itself, and
                            // asks for the skill list instead of sending its own text.
                            if (LauncherUtils.getStringWithLanguage(R.string.explore_more).equals(value)) {
                                App.actionManager.itemSource.removeLast();
                                onRawStringPipeLineFirst(LauncherUtils.getStringWithLanguage(R.string.show_skills));
                            } else {
                                onRawStringPipeLineFirst(value);
                            }
                            recyclerView.b(recyclerCount + 1);
                        } else if (viewType == 400) {
                            runHandler(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.scrollBy(0, 400);
                                }
                            }, 100);
                        } else if (viewType == 500) {
                            // The keyboard is requested only while nothing is being spoken; input
                            // method errors are ignored.
                            if (!isSpeaking()) {
                                try {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.showSoftInput(getWindow().getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
                                    }
                                } catch (Exception e) {
                                    // There was an error, do nothing
                                }
                            }
                        }
                    }
                };

                recyclerView = findViewById(R.id.aiInteractions);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(searchItemsAdapter);
            }
            if (App.actionManager != null && App.actionManager.itemSource != null && itemAvailable) {
                recyclerView.b(App.actionManager.itemSource.size() - 1);
            }
        } catch (Exception e) {
            // There was an error
        }

    }

    /**
     * If the search group is not visible, the most used action is fed in as a text change first.
     * The popup's bottom margin is 340 with the Hindi keyboard and AssistantConfig.maxWidth
     * otherwise.
     */
    private void showKeyBoard() {
        showHideSearchGroups(true, false);
        if (!isSearchVisible()) {
            handleTextChangeEvent(Utterance.mostUsedAction, null);
        }
        WebView webWiew = (WebView) findViewById(R.id.webViewKeyboard);
        webWiew.setVisibility(View.VISIBLE);
        webWiew.bringToFront();
        if (App.isHindiKeyboardEnabled()) {
            LauncherUtils.setViewMargins(findViewById(R.id.dynamicPopupLayout), 0, 0, 0, 340);
        } else {
            LauncherUtils.setViewMargins(findViewById(R.id.dynamicPopupLayout), 0, 0, 0, AssistantConfig.maxWidth);
        }
        LauncherUtils.animateView(webWiew, -500.0F, 1.0F, 100.0F, 100.0F);

    }

    /**
     * The stub is found only before its first inflation; after that findViewById returns null and
     * the already inflated layout is reused. The action text has the form "<actions> <skill_tag>
     * <times>", which both checkbox listeners below take apart and rebuild.
     */
    private void showNewSkillModal(final Skill skill) {
        ViewStub viewStubEditSkill = (ViewStub) findViewById(R.id.viewStubNewSkill);
        if (viewStubEditSkill != null)  viewStubEditSkill.inflate();

        final ScrollView wrapper = (ScrollView) findViewById(R.id.layout_new_skill);

        wrapper.setVisibility(View.VISIBLE);
        wrapper.bringToFront();
        wrapper.scrollTo(0, 0);
        ((EditText) wrapper.findViewById(R.id.skillName)).setText(skill.name);
        ((TextView) wrapper.findViewById(R.id.skillNameCurrent)).setText(skill.name);
        ((EditText) wrapper.findViewById(R.id.skillTextPhrase)).setText(skill.key);
        ((EditText) wrapper.findViewById(R.id.skillDescription)).setText(skill.description);
        ((EditText) wrapper.findViewById(R.id.skillAction)).setText(skill.action);

        final String TagSplitter = LauncherUtils.getStringWithLanguage(R.string.skill_tag);
        String And = LauncherUtils.getStringWithLanguage(R.string.and);
        String time = "";
        // split treats TagSplitter as a regular expression. time is the text after the first tag,
        // or stays empty when the action has no tag.
        if (skill.action.contains(TagSplitter)) {
            time = skill.action.split(TagSplitter)[1];
        }
        String Bulb_p = LauncherUtils.getStringWithLanguage(R.string.enable_bluetooth);
        String Full_volume_p = LauncherUtils.getStringWithLanguage(R.string.enable_full_volume);
        String Dark_p = LauncherUtils.getStringWithLanguage(R.string.play_in_dark);
        String Cast_p = LauncherUtils.getStringWithLanguage(R.string.open_cast_screen);

        String Morning = LauncherUtils.getStringWithLanguage(R.string.morning);
        String Evening = LauncherUtils.getStringWithLanguage(R.string.evening);
        String Night = LauncherUtils.getStringWithLanguage(R.string.night);
        String Afternoon = LauncherUtils.getStringWithLanguage(R.string.afternoon);

        CustomCheckBox morning = (CustomCheckBox) wrapper.findViewById(R.id.morning);
        CustomCheckBox afternoon = (CustomCheckBox) wrapper.findViewById(R.id.afternoon);
        CustomCheckBox evening = (CustomCheckBox) wrapper.findViewById(R.id.evening);
        CustomCheckBox night = (CustomCheckBox) wrapper.findViewById(R.id.night);
        CustomCheckBox enable_bluetooth = (CustomCheckBox) wrapper.findViewById(R.id.enable_bluetooth);
        CustomCheckBox maxSound = (CustomCheckBox) wrapper.findViewById(R.id.maxSound);
        CustomCheckBox playInDark = (CustomCheckBox) wrapper.findViewById(R.id.playInDark);
        CustomCheckBox enableCast = (CustomCheckBox) wrapper.findViewById(R.id.enableCast);


        // These boxes are set before any listener is attached at 238, so loading an existing skill
        // does not rewrite its action text. Matching is by substring over the whole action, time
        // part included.
        maxSound.setChecked(skill.action.contains(Full_volume_p));
        playInDark.setChecked(skill.action.contains(Dark_p));
        enableCast.setChecked(skill.action.contains(Cast_p));
        enable_bluetooth.setChecked(skill.action.contains(Bulb_p));

        // Each checkbox's content description is the phrase it adds. Checking appends " <and>
        // <phrase>" to the action part unless the phrase is already there. Unchecking removes only
        // that exact form. For example, with "X" as the phrase and "T" as the tag, "call mom T
        // morning" becomes "call mom <and> X T morning". The time part after the tag is kept and
        // re-appended.
        CustomCheckBox.OnCheckedChangeListener checkboxListener = new CustomCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked) {
                String p = checkBox.getContentDescription().toString();
                EditText skillAction = (EditText) wrapper.findViewById(R.id.skillAction);
                String addOn = "";
                String skill_action = "";
                if (!TextUtils.isEmpty(skillAction.getText())) {
                    String action = skillAction.getText().toString();
                    String[] tmp = action.split(TagSplitter);
                    skill_action = tmp[0].trim();
                    if (tmp.length > 1) {
                        addOn = tmp[1];
                    }
                }
                String currentAction = " " + And + " " + p;
                if (isChecked) {
                    if (!skill_action.contains(p)) {
                        skill_action += currentAction;
                    }
                } else {
                    // A phrase typed by hand without the leading connector is not removed here.
                    skill_action = skill_action.replace(currentAction, "");
                }


                skillAction.setText(skill_action + ((addOn.length() > 0) ? (" " + TagSplitter + " " + addOn.trim()) : ""));
            }
        };

        maxSound.setOnCheckedChangeListener(checkboxListener);
        playInDark.setOnCheckedChangeListener(checkboxListener);
        enable_bluetooth.setOnCheckedChangeListener(checkboxListener);
        enableCast.setOnCheckedChangeListener(checkboxListener);

        // Time boxes are updated only when the action has a time part. Otherwise they keep their
        // earlier state, which can carry over from a previous opening, since the inflated layout
        // is reused. Like the boxes above, they are set before timeListener is attached.
        if (time.length() > 0) {
            morning.setChecked(time.contains(Morning));
            evening.setChecked(time.contains(Evening));
            night.setChecked(time.contains(Night));
            afternoon.setChecked(time.contains(Afternoon));
        }


        // Works on the time part the same way, adding " <time>" when checked and removing it when
        // unchecked. If the time part ends up empty, the tag is dropped too, leaving only the
        // action part.
        CustomCheckBox.OnCheckedChangeListener timeListener = new CustomCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked) {
                String time = checkBox.getContentDescription().toString();
                EditText skillAction = (EditText) wrapper.findViewById(R.id.skillAction);
                String timeAction = "";

                String action = "";
                if (!TextUtils.isEmpty(skillAction.getText())) {
                    String[] tmp = skillAction.getText().toString().split(TagSplitter);
                    action = tmp[0].trim();
                    if (tmp.length > 1) {
                        timeAction = tmp[1];
                    }
                }

                String currentTime = " " + time;
                if (isChecked) {
                    if (!timeAction.contains(time)) {
                        timeAction += currentTime;
                    }
                } else {
                    timeAction = timeAction.replace(currentTime, "").trim();
                }
                skillAction.setText(action + ((timeAction.length() > 0) ? (" " + TagSplitter + " " + timeAction.trim()) : ""));
            }
        };

        morning.setOnCheckedChangeListener(timeListener);
        evening.setOnCheckedChangeListener(timeListener);
        night.setOnCheckedChangeListener(timeListener);
        afternoon.setOnCheckedChangeListener(timeListener);

        // Saving needs a non-empty action; otherwise a toast is shown and the modal stays open.
        // The fields are written into the Skill instance passed in, so the caller's object changes
        // before the upsert.
        wrapper.findViewById(R.id.saveSkill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String skillAction = ((EditText) wrapper.findViewById(R.id.skillAction)).getText().toString();
                if (!TextUtils.isEmpty(skillAction)) {
                    skill.action = skillAction;
                    skill.name = ((EditText) wrapper.findViewById(R.id.skillName)).getText().toString();
                    skill.key = ((TextView) wrapper.findViewById(R.id.skillTextPhrase)).getText().toString();
                    skill.description = ((TextView) wrapper.findViewById(R.id.skillDescription)).getText().toString();
                    SkillManager.getInstance().upsertSkill(skill);
                    UiMessenger.queueSpeech(MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.skill_added_successfully), skill.key));
                    wrapper.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getApplicationContext(), LauncherUtils.getStringWithLanguage(R.string.skillActionError), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Calls the hidden StatusBarManager by reflection, using expandNotificationsPanel from API 17
     * and expand before that. A missing method or a refused call is silently ignored.
     */
    private void showNotifications() {
        try {
            Object sbservice = getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method showsb;
            if (Build.VERSION.SDK_INT >= 17) {
                showsb = statusbarManager.getMethod("expandNotificationsPanel");
            } else {
                showsb = statusbarManager.getMethod("expand");
            }

            showsb.invoke(sbservice);

        } catch (Exception ex) {
            // There was an error, do nothing
        }
    }

    /**
     * The stub is inflated on first use only. "fill_dynamic_form" is a marker that gets replaced
     * by the localized executing text, and all text is transliterated before display. Nothing
     * happens if the container is absent.
     */
    private void showProcessing(boolean show, String text) {
        ViewStub stub = (ViewStub) findViewById(R.id.viewStubProcessing);
        if (stub != null) stub.inflate();
        if (text != null && text.equals("fill_dynamic_form")) {
            text = LauncherUtils.getStringWithLanguage(R.string.executing_command);
        }
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.auraProcessingContainer);
        if (layout != null) {
            layout.bringToFront();
            ICAnimation processingAnimation = (ICAnimation) findViewById(R.id.auraProcessing);
            processingAnimation.setColor(Color.RED, Color.YELLOW, Color.GREEN);
            if (show) {
                showHideGroup(layout, true, R.color.dark_black);
                processingAnimation.resume();
                getWindow().setNavigationBarColor(temp);
            } else {
                showHideGroup(layout, false, 0);
                processingAnimation.pause();
            }
            TextView auraProcessingText = (TextView) findViewById(R.id.auraProcessingText);
            text = Transliterator.transliterate(text);
            auraProcessingText.setText(text);
        }
    }

    private void showReminderMessageButton() {
        Button button = findViewById(R.id.btnCancelReminder);
        button.setVisibility(View.VISIBLE);
        String message = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.Stop_Reminder) + "\n" + App.lastQuery;
        button.setText(message);
        button.bringToFront();
    }

    /**
     * The message is chosen in this order. An unlocked command with a label gets the NoMatchFound
     * prompt filled with that label and its payload. Otherwise an empty topic falls back to the
     * payload, and anything else uses the topic.
     */
    private void showRequiredParams(String topic, CommandDef commandDef) {
        showingMultipleMatch = false;
        String message;
        if (!TextUtils.isEmpty(commandDef.label) && !commandDef.locked) {
            message = MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.NoMatchFound),
                    commandDef.label, commandDef.payload);
        } else if (TextUtils.isEmpty(topic)) {
            message = commandDef.payload;
        } else {
            message = topic;
        }
        showMessageWithSTT(message, Flag_shouldSpeak, Flag_shouldSpeak, false);
        showProcessing(false, " ");
        // The label is overwritten only after the message is built. The spoken message uses the
        // original label, while the edit-text action carries LIST_ITEM. listeningForListItem
        // starts true, and commandDef itself is changed.
        if (listeningForListItem) {
            commandDef.label = "LIST_ITEM";
        }
        if (TextUtils.isEmpty(commandDef.label)) {
            // The action string has the form "ACTION__EDITTEXTBIG__<label or mask>__<name>". The
            // mask from AssistantConfig stands in when there is no label.
            UiMessenger.speechQueueOrShow("ACTION__EDITTEXTBIG__" + AssistantConfig.maskString + "__" + commandDef.name);
        } else {
            UiMessenger.speechQueueOrShow("ACTION__EDITTEXTBIG__" + commandDef.label + "__" + commandDef.name);
        }
        UiMessenger.queueSpeech("SHOW_INTERACTIONS");
        showInteractions();

    }

    private void showResponseLayout(boolean show) {
        try {
            if (show) {
                findViewById(R.id.aiInteractions).setVisibility(View.GONE);
                findViewById(R.id.dynamicPopupLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.dynamicPopupLayout).bringToFront();
                if (!isKeyboardVisible()) {
                    LauncherUtils.setViewMargins(findViewById(R.id.dynamicPopupLayout), 0, 0, 0, AssistantConfig.minHeight);
                }
            } else {
                findViewById(R.id.dynamicPopupLayout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // There was an error, do nothing
        }
    }

    /**
     * Spaces are collapsed and newlines flattened before the action list is built, so actions see
     * one line of text. Only the displayed copy is capped at 1000 characters plus "...": a
     * 1500-character scan shows 1003, but its actions use all 1500.
     */
    private void showScannerResult(final String scannedText) {
        String text = VoiceCommandTextHelper.collapseSpaces(scannedText);
        text = text.replaceAll("\n"," ");
        final List<Pair<String, String>> actionList = VoiceCommandTextHelper.buildActionList(text);
        ListView resultList = (ListView) findViewById(R.id.scanResult);
        findViewById(R.id.scanResultHolder).setVisibility(View.VISIBLE);
        findViewById(R.id.scanResultHolder).bringToFront();
        getWindow().setNavigationBarColor(getColor(R.color.dark_green_grey_more_dark));

        if (text.length() > 1000) {
            text = text.substring(0, 1000) + "...";
        }
        ((TextView) findViewById(R.id.scannedText)).setText(text);
        resultList.setAdapter(new BaseAdapter() {
            public Pair<String, String> getPair(int position) {
                return actionList.get(position);
            }

            @Override
            public int getCount() {
                return actionList.size();
            }

            @Override
            public Object getItem(int position) {
                return getPair(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A fresh row is inflated on every call; the recycled view is not used.
                View convertView = getLayoutInflater().inflate(R.layout.scan_view, null);
                TextView header = (TextView) convertView.findViewById(R.id.scan_view_header);
                TextView description = (TextView) convertView.findViewById(R.id.scan_view_des);
                String action = getPair(position).first;
                String actionText = getPair(position).second;

                // Capitalizes only the first letter, so "COPY" is shown as "Copy".
                header.setText(action.substring(0, 1).toUpperCase() + getPair(position).first.substring(1).toLowerCase());
                if (!TextUtils.isEmpty(actionText) && actionText.startsWith("http://") || actionText.startsWith("https://")) {
                    description.setText(actionText);
                    description.setVisibility(View.VISIBLE);
                }
                return convertView;
            }


        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (actionList != null) {
                    Pair<String, String> action = actionList.get(position);
                    // The checks use different case rules. read_it and fill_form compare exactly,
                    // create_skill compares the lowercased label, add_to_home compares the
                    // uppercased localized string, and copy and list compare lowercase. Any other
                    // pair is sent as the utterance "<first> <second>".
                    if (LauncherUtils.getStringWithLanguage(R.string.read_it).equals(action.first)) {
                        SpeechReader.play(action.second, "text");
                    } else if (LauncherUtils.getStringWithLanguage(R.string.create_skill).equals(action.first.toLowerCase())) {
                        final String scannedUrl = action.second;
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A cached title is taken once and used as the skill name after
                                // stripping separators. With no title, the command instead carries
                                // an "@(...?)" prompt asking the user for a name.
                                String skillName = CommandCache.consume("title");
                                if (TextUtils.isEmpty(skillName)) {
                                    executeFreshCommand(MessageFormat.format("{0} @({1}?) {2} open {3}",
                                            LauncherUtils.getStringWithLanguage(R.string.when_i_say), LauncherUtils.getStringWithLanguage(R.string.please_give_a_name_to_it), LauncherUtils.getStringWithLanguage(R.string.skillSplitter), scannedUrl));
                                } else {
                                    skillName = SkillManager.getInstance().stripSeparators(skillName);
                                    executeFreshCommand(MessageFormat.format("{0} {1} {2} open {3}",
                                            LauncherUtils.getStringWithLanguage(R.string.when_i_say), skillName, LauncherUtils.getStringWithLanguage(R.string.skillSplitter), scannedUrl));
                                }
                                // This maps the lowercased "open <url>" to the original-case form,
                                // so a lowercased command can still reach the exact URL.
                                SkillAliases.putAlias("open " + scannedUrl.toLowerCase(), "open " + scannedUrl);
                            }
                        });

                    } else if (LauncherUtils.getStringWithLanguage(R.string.fill_form).equals(action.first)) {
                        SkillFormBuilder skillFormBuilder = new SkillFormBuilder();
                        skillFormBuilder.fetchAndParseForm(action.second);
                    } else if (LauncherUtils.getStringWithLanguage(R.string.add_to_home).toUpperCase().equals(action.first)) {
                        if (!App.isFeatureLocked(true)) {
                            SkillManager.getInstance().upsertSkill(SkillManager.getInstance().createSkillFromUrl(action));
                            loadUserApps();
                            clearFocusedItems(true);
                            showInteractions();
                        }
                    } else if ("copy".equals(action.first.toLowerCase())) {
                        // Before API 11 only the text-only clipboard class exists; later versions
                        // store a labelled ClipData.
                        if (Build.VERSION.SDK_INT < 11) {
                            ClipboardManager _clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            _clipboard.setText(action.second);
                        } else {
                            android.content.ClipboardManager _clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData _clipData = ClipData.newPlainText("Scanned Text", action.second);
                            _clipboard.setPrimaryClip(_clipData);
                        }
                        clearFocusedItems(true);
                    } else if ("list".equals(action.first.toLowerCase())) {
                        // This stores the raw scannedText with newlines turned into "##", not the
                        // flattened text used elsewhere.
                        UserPreferenceManager.addTodo("User List", scannedText.replaceAll("\n", "##"), false, System.currentTimeMillis());
                        clearFocusedItems(true);
                        onRawString(new Utterance("show notes"));
                    } else {
                        onRawString(new Utterance(action.first + " " + action.second));
                    }
                    // Whatever action ran, the result panel is hidden and its adapter detached.
                    findViewById(R.id.scanResultHolder).setVisibility(View.GONE);
                    try {
                        ((ListView) findViewById(R.id.scanResult)).setAdapter(null);
                    } catch (Exception e) {
                        // There was an error, do nothing

                    }
                }
            }
        });
    }

    /**
     * suggestions must not be empty, because the title comes from its first item. The list is kept
     * for later use as previousSearchResult.
     */
    private void showSuggestion(List<StoreItem> suggestions) {
        previousSearchResult = suggestions;
        String title = suggestions.get(0).referencedStoreKey;
        displayResult(suggestions, title);
    }

}
