/*
 * Renders the chat board's messages as rows of a RecyclerView. Every row starts from the same
 * response_view layout. bindRow checks a message's flags in a fixed order: header, selected
 * prompt, fromUser, choices, skills, non-negative viewType, and finally plain text. It then
 * removes the layout sections that branch does not use, and buildRow supplies the card body for
 * the dashboard view types. Taps, long presses and prompt submissions go out through
 * onCommand(type, text), which is empty here, so a subclass can override it to act on them. The
 * confirmButton field keeps the latest prompt's OK button until clearListener or release drops it,
 * and purgeEmptyItems removes choice, skill and loading messages from App.actionManager.ranking.
 */
package com.solrivan.interactivelauncher.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.tmall.ultraviewpager.UltraViewPager;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.AssistantConfig;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.Preference.model.Notice;
import com.solrivan.interactivelauncher.ai.chat.ChatBoard;
import com.solrivan.interactivelauncher.ai.chat.ChatMessage;
import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.ai.models.TodoItem;
import com.solrivan.interactivelauncher.android.IconCache;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.chatform.Skill;
import com.solrivan.interactivelauncher.chatform.SkillAliases;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.listener.ItemCallback;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder receives a plain ViewHolder and casts
 * it back to ResponseHolder.
 */
public class ChatboardAdapter extends RecyclerView.Adapter {
    /**
     * Holds the inflated row and the RecyclerView it belongs to. The container gives child views
     * built during binding their context and inflation parent; they are inflated with attachToRoot
     * false and added to the row by hand.
     */
    public static class ResponseHolder extends RecyclerView.ViewHolder {

        View rootView;
        ViewGroup container;

        public ResponseHolder(View view, ViewGroup container) {
            super(view);
            this.rootView = view;
            this.container = container;
        }
    }

    /**
     * The localized word for "or", padded with one space on each side. If R.string.or resolves to
     * "or", this is " or ", which bindRow turns into line breaks in choice titles.
     */
    String listSeparator;
    ChatBoard chatItems;

    Button confirmButton;

    /**
     * Only stores the board. The separator is read once here, so a language change after
     * construction is not picked up by this adapter.
     */
    public ChatboardAdapter(ChatBoard items) {
        this.chatItems = items;
        listSeparator = " " + LauncherUtils.getStringWithLanguage(R.string.or) + " ";
    }

    @Override
    public int getItemViewType(int position) {
        // Every message gets its own view type, so RecyclerView never hands a holder built for
        // one row to another. bindRow depends on this because it cuts sections out of the row and
        // binds it only once.
        return System.identityHashCode(chatItems.getMessage(position));
    }

    /**
     * The viewType arriving here is the identity hash from getItemViewType, not a layout kind, and
     * inflateHolder does not use it: every holder gets the same response_view layout.
     */
    @Override
    public ResponseHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Single exit point for user actions. The codes used in this class are 0 after a prompt value
     * is submitted, 2 to run a command from a tap, 3 for the messaging or announce choices, 4 on
     * long press or skill change, 5 on a tap of a single message card, 400 when a detail panel
     * opens, and 500 when a prompt field takes focus.
     */
    public void onCommand(int type, String message) {

    }

    /**
     * Captures the command string at bind time. A later tap sends onCommand(2, command) even if
     * the underlying data has changed since.
     */
    private void setClickCommand(View view, final String command) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommand(2, command);
            }
        });
    }

    /**
     * Builds the body of a dashboard card for viewType and returns it unattached. bindRow adds it
     * to the host card's dynamic content. The title view passed in is filled here for most types.
     * When no case matches, root stays null and null is returned. Colours depend on
     * App.isListening: while listening, text is near white on the skill icon colour; otherwise it
     * is dark with the temp colour.
     */
    private View buildRow(int viewType, ResponseHolder holder, TextView title, final ChatMessage message) {
        // Read once per build, so every text view created below uses the same colour even if
        // App.isListening changes mid-build.
        int themeColor = App.activityContext.getColor(App.isListening ? R.color.skill_icon_color : R.color.temp);
        title.setTextColor(App.activityContext.getColor(App.isListening ? R.color.colorWhiteTransparent_80 : R.color.colorBlackTransparent_80));

        View root = null;
        switch (viewType) {
            // horizontally scrolling tiles; type 0 uses the smaller tiles
            case 0:
            case 6: {
                root = LayoutInflater.from(holder.container.getContext()).inflate(R.layout.chatboard_links, holder.container, false);
                LinearLayout parentView = (LinearLayout) root.findViewById(R.id.parentView);
                // Tile data comes from the item source for this view type; each pair is a label
                // (key) and a command (value).
                List<TaggedPair<String, String>> data = App.actionManager.ranking.getSuggestions(viewType);
                // One tile per suggestion, laid out in the order getSuggestions returns them,
                // inside the horizontal parentView.
                for (int i = 0; i < data.size(); i++) {
                    TaggedPair item = data.get(i);

                    // Labels longer than 20 characters are cut without an ellipsis. "Open the
                    // camera app now please" becomes "Open the camera app " (exactly 20
                    // characters, trailing space kept).
                    String title_pair = VoiceCommandTextHelper.capitalize((String) item.key);
                    int size;
                    if (title_pair.length() > 20) {
                        title_pair = title_pair.substring(0, 20);
                    }

                    TextView childItem = new TextView(holder.container.getContext());
                    // Type 0 tiles are 140dp wide with 18sp text and at least 60dp tall. Type 6
                    // tiles are 200dp wide with 22sp text and at least 150dp tall. Widths and
                    // heights go through dpToPx; the text sizes are plain sp values.
                    if (viewType == 0) {
                        childItem.setLayoutParams(new LinearLayout.LayoutParams(LauncherUtils.dpToPx(140), LinearLayout.LayoutParams.MATCH_PARENT));
                        ((TextView) childItem).setTextSize(18);
                        size = 60;
                    } else {
                        childItem.setLayoutParams(new LinearLayout.LayoutParams(LauncherUtils.dpToPx(200), LinearLayout.LayoutParams.MATCH_PARENT));
                        ((TextView) childItem).setTextSize(22);
                        size = 150;
                    }

                    childItem.setMinHeight(LauncherUtils.dpToPx(size));
                    // These padding values are raw pixels, not dp, so the visual padding shrinks
                    // on denser screens.
                    childItem.setPadding(10, 20, 10, 20);
                    ((TextView) childItem).setGravity(Gravity.CENTER);
                    ((TextView) childItem).setText(title_pair);
                    // The command is also kept as the content description, so accessibility
                    // services announce the command rather than the truncated label.
                    childItem.setContentDescription((CharSequence) item.value);
                    ((TextView) childItem).setTextColor(themeColor);
                    ((TextView) childItem).setBackgroundColor(LauncherUtils.nextColor());
                    // The tile runs item.value, not the capitalized or truncated label shown on
                    // it.
                    setClickCommand(childItem, (String) item.value);

                    parentView.addView(childItem);
                }
                break;
            }
            // recent songs, calls and apps
            case 1:
            case 2:
            case 3: {
                // Both stay null unless the list for this type is empty. The call-to-action row
                // below depends on emptyAction being set.
                String emptyText = null;
                String emptyAction = null;

                // Recent entries are looked up by the same numeric type: 1 for songs, 2 for calls
                // and 3 for apps.
                ArrayList<Notice> entries = UserPreferenceManager.getInstance().getRecentByType(viewType);

                // Chooses the header text and, only when no recent entries exist, a prompt and the
                // command that prompt runs. For example, an empty app list gets the open_apps
                // prompt, and tapping it runs the localized "open" command.
                switch (viewType) {
                    case 3:
                        title.setText(VoiceCommandTextHelper.capitalize(LauncherUtils.getStringWithLanguage(R.string.recentApps)));
                        if (entries.size() == 0) {
                            emptyText = LauncherUtils.getStringWithLanguage(R.string.open_apps);
                            emptyAction = LauncherUtils.getStringWithLanguage(R.string.open);
                        }
                        break;
                    case 1:
                        title.setText(VoiceCommandTextHelper.capitalize(LauncherUtils.getStringWithLanguage(R.string.recentSongs)));
                        if (entries.size() == 0) {
                            emptyText = LauncherUtils.getStringWithLanguage(R.string.play_some_songs);
                            emptyAction = LauncherUtils.getStringWithLanguage(R.string.play_some_song_cmd);
                        }
                        break;
                    case 2:
                        title.setText(VoiceCommandTextHelper.capitalize(LauncherUtils.getStringWithLanguage(R.string.recentCalls)));
                        if (entries.size() == 0) {
                            emptyText = LauncherUtils.getStringWithLanguage(R.string.make_your_first_call);
                            emptyAction = LauncherUtils.getStringWithLanguage(R.string.call);
                        }
                        break;
                    case 4:
                        title.setText(VoiceCommandTextHelper.capitalize(LauncherUtils.getStringWithLanguage(R.string.others)));
                        break;
                }

                root = LayoutInflater.from(holder.container.getContext()).inflate(R.layout.chatboard_layout, holder.container, false);
                LinearLayout listContainer = (LinearLayout) root.findViewById(R.id.listItems);
                // Appears only for an empty list, so the row shows either the prompt or the
                // entries, never both.
                if (!TextUtils.isEmpty(emptyAction)) {
                    TextView ctaDesc = new TextView(holder.container.getContext());
                    ctaDesc.setTextColor(themeColor);
                    ctaDesc.setTextSize(20);

                    listContainer.addView(ctaDesc);
                    ctaDesc.setText(VoiceCommandTextHelper.capitalize(emptyText));
                    setClickCommand(ctaDesc, emptyAction);
                }
                // Each Notice's message serves as both the visible label (capitalized) and the raw
                // command sent on tap.
                for (Notice item : entries) {
                    TextView entryText = new TextView(holder.container.getContext());
                    entryText.setTextColor(themeColor);
                    entryText.setTextSize(20);

                    listContainer.addView(entryText);

                    entryText.setText(VoiceCommandTextHelper.capitalize(item.message));
                    setClickCommand(entryText, item.message);
                }
                break;
            }
            // reminders
            case 5: {
                // The reminders card reuses the generic list layout, and a tap on the whole card
                // runs "show notes".
                title.setText(VoiceCommandTextHelper.capitalize(LauncherUtils.getStringWithLanguage(R.string.Reminders)));
                root = LayoutInflater.from(holder.container.getContext()).inflate(R.layout.chatboard_layout, holder.container, false);

                setClickCommand(root, "show notes");
                List<TodoItem> todoList = UserPreferenceManager.getInstance().getPreference().todoList;
                int count = 0;
                LinearLayout listContainer = (LinearLayout) root.findViewById(R.id.listItems);

                for (int j = todoList.size() - 1; j >= 0; j--) {
                    TodoItem todo = todoList.get(j);
                    if (todo.isReminder) {
                        if (count >= 3) {
                            break;
                        }
                        count++;

                        TextView view = new TextView(holder.container.getContext());
                        view.setText(VoiceCommandTextHelper.capitalize("Reminder " + todo.message));
                        view.setTextSize(15);
                        view.setTextColor(themeColor);
                        LauncherUtils.setViewMargins(view, 0, 20, 0, 0);

                        TextView date = new TextView(holder.container.getContext());
                        // reminderDate is treated as epoch milliseconds, and toLocaleString
                        // formats it in the device's default locale.
                        date.setText(VoiceCommandTextHelper.capitalize(new Date(todo.reminderDate).toLocaleString()));
                        date.setTextSize(10);
                        date.setTextColor(themeColor);

                        listContainer.addView(view);
                        LauncherUtils.setViewMargins(view, 0, 10, 0, 0);
                        listContainer.addView(date);
                    }
                }
                // count still being 0 means no reminder was found. A "add reminder" line then
                // takes the list's place and starts the create_reminder_for command.
                if (count == 0) {
                    TextView createView = new TextView(holder.container.getContext());
                    createView.setText(LauncherUtils.getStringWithLanguage(R.string.add_reminder));
                    createView.setTextSize(20);
                    createView.setTextColor(themeColor);
                    listContainer.addView(createView);
                    setClickCommand(createView, LauncherUtils.getStringWithLanguage(R.string.create_reminder_for));
                }
                break;
            }
            // notes and lists
            case 4: {
                // The notes card has its own two-button layout. Tapping anywhere on it runs "show
                // notes", like the reminders card.
                title.setText(VoiceCommandTextHelper.capitalize(LauncherUtils.getStringWithLanguage(R.string.notes)));
                root = LayoutInflater.from(holder.container.getContext()).inflate(R.layout.chatboard_two_button_layout, holder.container, false);
                List<TodoItem> todoList = UserPreferenceManager.getInstance().getPreference().todoList;

                setClickCommand(root, "show notes");
                // The header count comes from getPendingTodoCount, separate from the items listed
                // below. MessageFormat fills the count into the localized notes_string pattern.
                int count = UserPreferenceManager.getInstance().getPendingTodoCount();
                TextView createView = (TextView) root.findViewById(R.id.title);
                createView.setTextColor(themeColor);

                if (count != 0) {
                    createView.setText(VoiceCommandTextHelper.capitalize(MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.notes_string), count)));
                } else {
                    createView.setText(VoiceCommandTextHelper.capitalize(LauncherUtils.getStringWithLanguage(R.string.create_your_first_list)));
                    // Only when nothing is pending does the header get its own click, which starts
                    // the create_list command instead of showing notes.
                    setClickCommand(createView, LauncherUtils.getStringWithLanguage(R.string.create_list));
                }

                LinearLayout listContainer = (LinearLayout) root.findViewById(R.id.listItems);
                count = 0;
                for (int j = todoList.size() - 1; j >= 0; j--) {
                    TodoItem todo = todoList.get(j);
                    if (todo.isReminder) {
                        continue;
                    }
                    if (count >= 5) {
                        break;
                    }

                    count++;
                    // An item counts as a list when flagged isList or when its text contains "##".
                    // Its pieces are then split on "##", with "####" first collapsed to "##" and
                    // every "[]" removed.
                    if (todo.isList || todo.message.contains("##")) {
                        // Worked example: "Groceries##[]milk##[]eggs" becomes ["Groceries",
                        // "milk", "eggs"]. The first piece is the list name, shown as "Groceries
                        // List".
                        String[] listItems = todo.message.replaceAll("####", "##").replaceAll("\\[\\]", "").split("##");
                        TextView listTitle = new TextView(holder.container.getContext());
                        listTitle.setTextSize(16);
                        listTitle.setTextColor(themeColor);
                        listTitle.setText(VoiceCommandTextHelper.capitalize(listItems[0] + " List"));
                        listContainer.addView(listTitle);

                        StringBuilder builder = new StringBuilder();
                        if (listItems.length > 1) {
                            // At most three entries follow the name, numbered from 1. The example
                            // above gives "\t1. milk\n\t2. eggs\n". A list with only a name gets
                            // no detail view.
                            for (int i = 1; i < listItems.length && i < 4; i++) {
                                builder.append("\t" + i + ". " + listItems[i] + "\n");
                            }
                            TextView noteDetail = new TextView(holder.container.getContext());
                            noteDetail.setTextSize(14);
                            noteDetail.setTextColor(themeColor);
                            noteDetail.setText(VoiceCommandTextHelper.capitalize(builder.toString()));
                            listContainer.addView(noteDetail);
                        }

                    } else {
                        TextView note = new TextView(holder.container.getContext());
                        note.setTextSize(16);
                        note.setTextColor(themeColor);
                        // Plain notes are cut to their first 50 characters, with no ellipsis.
                        note.setText(VoiceCommandTextHelper.capitalize(todo.message.length() > 50 ? todo.message.substring(0, 50) : todo.message));
                        listContainer.addView(note);
                    }
                }
                break;
            }
            // single message card
            case 8: {
                // Sets the title to the raw text first; only long messages get the shortened title
                // below. For type 8, bindRow then removes the title view, so the card body is what
                // stays visible.
                title.setText(message.text);
                root = LayoutInflater.from(holder.container.getContext()).inflate(R.layout.chatboard_layout, holder.container, false);
                TextView childItem = new TextView(holder.container.getContext());

                childItem.setTextColor(themeColor);
                // Hyphens become spaces before the length check, so the 40-character limit applies
                // to the displayed form.
                String textString = VoiceCommandTextHelper.capitalize(message.text).replace("-", " ");
                // For a 50-character text, the title becomes the first 18 characters plus "..."
                // (21 characters), and the body becomes the first 40 plus "..." (43 characters).
                if (textString.length() > 40) {
                    title.setText(textString.substring(0, 18) + "...");
                    textString = textString.substring(0, 40) + "...";
                }

                childItem.setText(textString);
                childItem.setTextSize(20);

                // A long press sends the message's action with code 4 and consumes the event, so
                // no click follows.
                childItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onCommand(4, message.action);
                        return true;
                    }
                });

                // The action is stored on the view rather than read from the message, so the click
                // handler below can clear it after use.
                childItem.setContentDescription(message.action);

                childItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String commandText = v.getContentDescription().toString();
                        if (!TextUtils.isEmpty(commandText)) {
                            onCommand(5, commandText);
                        }

                        // After the explore_more action has been sent once, the description is
                        // emptied. Later taps then fail the isEmpty check and send nothing.
                        if (LauncherUtils.getStringWithLanguage(R.string.explore_more).equals(commandText)) {
                            v.setContentDescription("");
                        }
                    }
                });

                ((LinearLayout) root.findViewById(R.id.listItems)).addView(childItem);
            }
        }
        // null when viewType matched none of the cases above.
        return root;
    }

    @Override
    public int getItemCount() {
        return chatItems.getMessageCount();
    }

    /**
     * Called once the chat board holds count messages, so the list shows the new rows.
     */
    public void updateItemCount(int count) {
        // count is not read; the whole list is marked changed. Rows already bound keep their
        // content because of the guard at the start of bindRow.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder v, final int position) {
        // The cast holds because onCreateViewHolder only ever returns holders built by
        // inflateHolder.
        bindRow((ResponseHolder) v, position);
    }

    /**
     * Binds message i into its holder once. The row layout contains every possible section; each
     * branch removes the ones it does not use and fills the rest. Branches are tested in order, so
     * a message with both choices and skills is shown as choices. Any exception thrown while
     * binding is caught at the bottom and the row stays as far as it got.
     */
    public void bindRow(ResponseHolder v, final int i) {
        try {
            final ChatMessage item = chatItems.getMessage(i);
            final View vg = v.rootView;
            final ViewGroup parent = (ViewGroup) (vg);

            // The row's content description doubles as an "already bound" flag, because sections
            // are removed from the view and cannot be restored on a second bind. The last branch
            // overwrites the flag with item.text, so a message with empty text would be rebound on
            // the next pass.
            if (!TextUtils.isEmpty(vg.getContentDescription())) {
                return;
            }
            vg.setContentDescription("ValueSet");

            // Header messages hide both response cards and keep neither the user bubble, the
            // parameter prompt nor the skills area.
            if (item.hasHeader) {
                parent.removeView(vg.findViewById(R.id.response_user));
                parent.removeView(vg.findViewById(R.id.requiredParametersContainer));
                parent.removeView(vg.findViewById(R.id.skills));

                vg.findViewById(R.id.responseText_ic).setVisibility(View.GONE);
                vg.findViewById(R.id.response_ic).setVisibility(View.GONE);
            } else {
                if (item.selected) {
                    parent.removeView(vg.findViewById(R.id.response_user));
                    parent.removeView(vg.findViewById(R.id.skills));
                    parent.removeView(vg.findViewById(R.id.response_ic));

                    String[] parts = item.text.split("__");
                    final EditText input = ((EditText) vg.findViewById(R.id.editString));
                    final TextView editStringReplacer = ((TextView) vg.findViewById(R.id.editStringReplacer));
                    final LinearLayout commandActions = (LinearLayout) vg.findViewById(R.id.command_actions);

                    // A non-empty skillName means the prompt was already shown or answered, for
                    // instance when a fresh holder is bound for the same message. The row then
                    // collapses to plain text and the input and action are removed.
                    if (!TextUtils.isEmpty(item.skillName)) {
                        if (input != null) {
                            // maskString marks a prompt that was shown but not answered, so the
                            // input keeps its layout text instead of the mask.
                            if (!item.skillName.equals(AssistantConfig.maskString)) {
                                input.setText(item.skillName);
                            }
                            MaterialCardView requiredParameterContainer = (MaterialCardView) vg.findViewById(R.id.requiredParametersContainer);

                            editStringReplacer.setText(input.getText());
                            editStringReplacer.setVisibility(View.VISIBLE);
                            // The parameter container is detached from the row first; the input
                            // and action button are then removed from inside that detached card.
                            parent.removeView(vg.findViewById(R.id.requiredParametersContainer));
                            requiredParameterContainer.removeView(input);
                            requiredParameterContainer.removeView(vg.findViewById(R.id.requiredParametersContainer_action));
                        }
                        return;
                    }

                    // Only the most recently bound prompt's OK button is remembered here;
                    // clearListener works on this reference.
                    confirmButton = ((Button) vg.findViewById(R.id.okButton));
                    final Button okButton = confirmButton;
                    // maskString in the data also means "no prefill".
                    if (parts[2].equals(AssistantConfig.maskString)) {
                        parts[2] = "";
                    }
                    // Set before any user input, so a later bind of this message takes the
                    // collapsed path above. runSet replaces it with the real answer.
                    item.skillName = AssistantConfig.maskString;

                    boolean isTodo = false;
                    if (parts[2].equals("LIST_ITEM")) {
                        parts[2] = "";
                        isTodo = true;
                    }
                    input.setText(parts[2]);

                    // Focus is requested through ThreadUtils.runOnMainThread, and onCommand(500,
                    // "") reports when the field took focus. Exceptions there are swallowed so
                    // binding is not affected.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (input != null && input.requestFocus()) {
                                    onCommand(500, "");
                                }
                            } catch (Exception e) {
                            }
                        }
                    });

                    // The anonymous runnable below needs an effectively final copy of isTodo.
                    boolean finalIsTodo = isTodo;
                    final Runnable runSet = new Runnable() {
                        @Override
                        public void run() {
                            String text = input.getText().toString();
                            if (TextUtils.isEmpty(text)) {
                                return;
                            }
                            SkillAliases.putAlias(text.toLowerCase(), text);
                            if (finalIsTodo) {
                                text = "todo " + text;
                            }
                            UiMessenger.executeRaw(text);
                            item.skillName = text;
                            onCommand(0, "");
                            // The UI switches to the read-only text only when an OK button exists.
                            // Clearing the listener stops the same answer from being sent twice by
                            // the button.
                            if (okButton != null) {
                                okButton.setOnClickListener(null);
                                okButton.setVisibility(View.GONE);
                                input.setVisibility(View.GONE);

                                String textString = input.getText().toString();
                                editStringReplacer.setText(textString);
                                editStringReplacer.setVisibility(View.VISIBLE);
                                commandActions.setVisibility(View.GONE);
                            }
                        }
                    };
                    // Both the "Command Name" and "to" labels make the field single-line, with a
                    // Go key that submits through runSet.
                    if (parts.length > 3) {
                        if (parts[3].equals("Command Name") || parts[3].equals("to")) {
                            input.setSingleLine(true);
                            input.setImeOptions(EditorInfo.IME_ACTION_GO);
                            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if (actionId == EditorInfo.IME_ACTION_GO) {
                                        runSet.run();
                                    }
                                    // Returning false leaves the default editor-action handling in
                                    // place after submitting.
                                    return false;
                                }
                            });
                        }

                        // "Command Name" also shows the command action buttons, each of which
                        // carries a command word in its content description.
                        if (parts[3].equals("Command Name")) {
                            commandActions.setVisibility(View.VISIBLE);
                            for (int j = 0; j < commandActions.getChildCount(); j++) {
                                commandActions.getChildAt(j).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String cmd = v.getContentDescription().toString();
                                        // Puts the button's word in front of what was typed and
                                        // submits through the OK button. "open" with input
                                        // "camera" gives "open camera"; with empty input it gives
                                        // "open " with a trailing space. After clearListener has
                                        // run, performClick finds no listener and nothing is sent.
                                        input.setText(cmd + " " + (TextUtils.isEmpty(input.getText()) ? "" : input.getText().toString()));
                                        okButton.performClick();
                                    }
                                });
                            }
                        }
                    }

                    // Attached last, but the buttons and Go key above only reach runSet through
                    // user events, which arrive after binding finishes.
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            runSet.run();
                        }
                    });
                } else if (item.fromUser) {
                    // Messages marked fromUser show their text in the response_ic card; every
                    // other section is removed.
                    parent.removeView(vg.findViewById(R.id.response_user));
                    parent.removeView(vg.findViewById(R.id.requiredParametersContainer));
                    parent.removeView(vg.findViewById(R.id.skills));

                    TextView text = (TextView) vg.findViewById(R.id.responseText_ic);
                    text.setText(item.text);

                    // The returned preference object is not used in this branch.
                    UserPreferenceManager.getInstance().getPreference();
                    // -2 marks a centered, borderless confirmation text
                    if (item.viewType == -2) {
                        MaterialCardView responseContainer = (MaterialCardView) vg.findViewById(R.id.response_ic);
                        styleCard(responseContainer);
                        text.setGravity(Gravity.CENTER_HORIZONTAL);
                        text.setTextSize(22);
                        if (!App.isListening) {
                            text.setTextColor(App.activityContext.getColor(R.color.temp));
                        }
                    }
                } else if (item.choices != null) {
                    // A list of tappable cards built from the choices strings, shown in the skills
                    // area under a header.
                    parent.removeView(vg.findViewById(R.id.response_user));
                    parent.removeView(vg.findViewById(R.id.requiredParametersContainer));
                    parent.removeView(vg.findViewById(R.id.response_ic));

                    LinearLayout container = (LinearLayout) vg.findViewById(R.id.skills);
                    // Expanded messages hide the whole skills area and skip building cards.
                    if (item.expanded) {
                        container.setVisibility(View.GONE);
                        return;
                    }
                    String skillsString = LauncherUtils.getStringWithLanguage(R.string.skills);
                    // When the header text equals the localized "skills" title, each choice is
                    // looked up as a skill key and rendered with skill_layout. Otherwise each
                    // choice is a plain action rendered with action_layout, using the first help
                    // string from getHelpFor.
                    boolean isSkill = item.text.equals(skillsString);

                    TextView header = (TextView) vg.findViewById(R.id.mainSkillTitle);
                    header.setText(item.text);
                    if (App.isListening) {
                        header.setTextColor(App.activityContext.getColor(R.color.white_smoke));
                    }
                    for (final String choice : item.choices) {
                        final LinearLayout skillCard = (LinearLayout) (isSkill ? LayoutInflater.from(v.container.getContext()).inflate(R.layout.skill_layout, v.container, false)
                                : LayoutInflater.from(v.container.getContext()).inflate(R.layout.action_layout, v.container, false));
                        final TextView detailTitle = (TextView) skillCard.findViewById(R.id.skillDetailsHelp);
                        if (isSkill) {
                            final Skill skill = SkillManager.getInstance().getSkillByKey(choice);
                            detailTitle.setText(skill.action);

                            TextView description = (TextView) skillCard.findViewById(R.id.skillDescription);
                            description.setText(skill.description);

                            TextView subTitle = (TextView) skillCard.findViewById(R.id.skillName);
                            subTitle.setText(skill.name);

                            // The settings button shows this card's detail panel and signals it
                            // with onCommand(400).
                            View settingButton = skillCard.findViewById(R.id.skillButtonSettings);
                            settingButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    skillCard.findViewById(R.id.skillDetailsContainer).setVisibility(View.VISIBLE);
                                    onCommand(400, "");
                                }
                            });

                            // The change button reports the original choice key with code 4, not
                            // the displayed title.
                            View change = skillCard.findViewById(R.id.skillChangeButton);
                            change.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onCommand(4, choice);
                                }
                            });

                            ImageView imageView = (ImageView) skillCard.findViewById(R.id.skill_image);
                            // The image is loaded through Glide only when the skill has an icon
                            // URL; otherwise the layout's image stays.
                            if (!TextUtils.isEmpty(skill.iconUrl)) {
                                Glide.with(v.container.getContext())
                                        .load(skill.iconUrl)
                                        .into(imageView);
                            }

                            TextView commandList = (TextView) skillCard.findViewById(R.id.skillDetailsSubTitle);
                            // When name and description are identical, the key (with newlines
                            // turned into spaces) is shown instead, so the same text does not
                            // appear twice.
                            String key = skill.name.equals(skill.description) ? skill.key.replace("\n", " ") : skill.description;
                            commandList.setText(key);
                            if (App.isListening) {
                                commandList.setTextColor(App.activityContext.getColor(R.color.white_smoke));
                            }
                        } else {
                            detailTitle.setText(App.actionManager.getHelpFor(choice)[0]);
                        }

                        TextView skillTitle = (TextView) skillCard.findViewById(R.id.skillDetailsTitle);
                        // Separators become line breaks, asterisks are removed and the first
                        // character is uppercased. With separator " or ", "call mom or phone mom"
                        // becomes "Call mom\nphone mom". An empty result makes substring throw,
                        // which the outer catch absorbs.
                        String choiceText = choice.replaceAll(listSeparator, "\n").replaceAll("\\*", "");
                        skillTitle.setText(choiceText.substring(0, 1).toUpperCase() + choiceText.substring(1));

                        MaterialCardView cardContainer = (MaterialCardView) skillCard.findViewById(R.id.skillCard);
                        if (App.isListening) {
                            // While listening, App.visibleCount is passed straight through as the
                            // card background colour.
                            cardContainer.setBackgroundColor(App.visibleCount);
                            skillTitle.setTextColor(App.activityContext.getColor(R.color.white_smoke));
                        }

                        // For action cards, the settings button only reveals the help line.
                        // onCommand(400) fires just on the first reveal, because later taps see it
                        // already visible.
                        if (!isSkill) {
                            skillCard.findViewById(R.id.skillButtonSettings).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (detailTitle.getVisibility() != View.VISIBLE) {
                                        detailTitle.setVisibility(View.VISIBLE);
                                        onCommand(400, "");
                                    }
                                }
                            });
                        }

                        skillTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This local choice shadows the loop variable and holds the
                                // displayed title, with its capitalization and line breaks, not
                                // the original choice string.
                                String choice = ((TextView) v).getText().toString();

                                String updateContacts = LauncherUtils.getStringWithLanguage(R.string.update_contacts);
                                String updateFiles = LauncherUtils.getStringWithLanguage(R.string.update_files);
                                String messaging = LauncherUtils.getStringWithLanguage(R.string.messaging);
                                String announce = LauncherUtils.getStringWithLanguage(R.string.callAnnounce);

                                // The update contacts and update files titles speak a status line
                                // and then run fixed English commands, whatever the display
                                // language.
                                if (updateContacts.equals(choice)) {
                                    UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.updating_contacts));
                                    onCommand(2, "update contacts");
                                } else if (updateFiles.equals(choice)) {
                                    UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.updating_files));
                                    onCommand(2, "update files");
                                } else if (messaging.equals(choice) || announce.equals(choice)) {
                                    // Messaging and announce go out with code 3. Any other title
                                    // is sent as a command with code 2, using the displayed text.
                                    onCommand(3, choice);
                                } else {
                                    onCommand(2, choice);
                                }
                            }
                        });
                        container.addView(skillCard);
                    }

                } else if (item.skills != null) {
                    // Skills from the server shown in a horizontal UltraViewPager carousel, with a
                    // single shared detail panel inside serverView.
                    parent.removeView(vg.findViewById(R.id.response_user));
                    parent.removeView(vg.findViewById(R.id.requiredParametersContainer));
                    parent.removeView(vg.findViewById(R.id.response_ic));

                    LinearLayout container = (LinearLayout) vg.findViewById(R.id.skills);

                    if (item.expanded) {
                        container.setVisibility(View.GONE);
                        return;
                    }

                    TextView header = (TextView) vg.findViewById(R.id.mainSkillTitle);
                    header.setText(item.text);

                    final View serverView = LayoutInflater.from(v.container.getContext()).inflate(R.layout.skill_layout_server, v.container, false);
                    final UltraViewPager pager = (UltraViewPager) serverView.findViewById(R.id.ultra_viewpager);
                    pager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);

                    // Choosing a page fills the shared detail panel with that skill's text. Its
                    // change button is relabelled so a tap adds the skill through
                    // SkillManager.addSkill.
                    SkillPagerAdapter adapter = new SkillPagerAdapter(false, item.skills, new ItemCallback() {
                        @Override
                        public void onEvent(Object itemData) {
                            final Skill skill = (Skill) itemData;
                            serverView.findViewById(R.id.skillDetailsContainer).setVisibility(View.VISIBLE);
                            UiMessenger.queueSpeech("SHOW_INTERACTIONS");

                            String skillsText = skill.key;
                            TextView detailTitle = (TextView) serverView.findViewById(R.id.skillName);
                            // Alternatives in the key, joined by the localized " or ", are put on
                            // separate lines.
                            detailTitle.setText(skillsText.replaceAll(" " + LauncherUtils.getStringWithLanguage(R.string.or) + " ", "\n"));

                            detailTitle = (TextView) serverView.findViewById(R.id.skillDetailsHelp);
                            detailTitle.setText(skill.action);

                            TextView description = (TextView) serverView.findViewById(R.id.skillDescription);
                            // "__" in the description marks line breaks.
                            description.setText(skill.description.replaceAll("__", "\n"));

                            Button change = (Button) serverView.findViewById(R.id.skillChangeButton);
                            change.setText(LauncherUtils.getStringWithLanguage(R.string.add_to_my_skills));
                            change.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SkillManager.getInstance().addSkill(skill);
                                }
                            });
                        }
                    });

                    // The adapter is set before initIndicator and the sizing and transformer
                    // calls, so the carousel is set up with its pages already in place.
                    pager.setAdapter(adapter);
                    pager.initIndicator();
                    pager.setMultiScreen(0.6f);
                    pager.setItemRatio(1.0);
                    pager.setRatio(2.0f);
                    pager.setMaxHeight(800);
                    pager.setAutoMeasureHeight(true);
                    pager.setPageTransformer(false, new com.tmall.ultraviewpager.transformer.UltraScaleTransformer());
                    pager.setInfiniteLoop(true);

                    container.addView(serverView);
                } else if (item.viewType >= 0) {
                    // Dashboard cards: only the host card stays, its body comes from buildRow, and
                    // its title, icon and colour are chosen by viewType.
                    parent.removeView(vg.findViewById(R.id.response_ic));
                    parent.removeView(vg.findViewById(R.id.response_user));
                    parent.removeView(vg.findViewById(R.id.requiredParametersContainer));
                    parent.removeView(vg.findViewById(R.id.skills));

                    MaterialCardView hostCard = vg.findViewById(R.id.hostCard);
                    hostCard.setVisibility(View.VISIBLE);

                    TextView title = (TextView) hostCard.findViewById(R.id.hostCardTitle);
                    ImageView icon = (ImageView) hostCard.findViewById(R.id.hostCardImg);

                    LinearLayout container = (LinearLayout) hostCard.findViewById(R.id.dynamicContent);
                    View view = buildRow(item.viewType, v, title, item);
                    container.addView(view);

                    // Types 0, 6 and 8 show no header, so their title view is removed from the
                    // card.
                    if (item.viewType == 0 || item.viewType == 6 || item.viewType == 8) {
                        ((ViewGroup) title.getParent()).removeView(title);
                    }
                    // Type 0 becomes a flat, transparent card with no icon. Every other type gets
                    // a colour and an icon.
                    if (item.viewType == 0) {
                        icon.setVisibility(View.GONE);
                        styleCard(hostCard);
                    } else {
                        // One colour per card, used both for the background and, on API 28 and
                        // above, for the ambient shadow.
                        int color = LauncherUtils.nextColor();
                        switch (item.viewType) {
                            case 1:
                                icon.setImageDrawable(App.activityContext.getDrawable(R.drawable.chatboard_music));
                                break;
                            case 4:
                                icon.setImageDrawable(App.activityContext.getDrawable(R.drawable.chatboard_notes));
                                break;
                            case 5:
                                icon.setImageDrawable(App.activityContext.getDrawable(R.drawable.chatboard_reminders));
                                break;
                            case 2:
                                icon.setImageDrawable(App.activityContext.getDrawable(R.drawable.chatboard_calls));
                                break;
                            case 3:
                                icon.setImageDrawable(App.activityContext.getDrawable(R.drawable.chatboard_apps));
                                break;
                        }
                        icon.setAlpha(App.isListening ? 0.3f : 0.5f);

                        // A non-zero iconRes replaces the type icon chosen above. When skillName
                        // starts with "file_", the drawable comes from IconCache under that name
                        // instead of from iconRes itself.
                        if (item.iconRes != 0) {
                            Drawable itemIconDrawable;
                            if (item.skillName != null && item.skillName.startsWith("file_")) {
                                itemIconDrawable = IconCache.getOrLoad(item.skillName);
                            } else {
                                itemIconDrawable = App.activityContext.getDrawable(item.iconRes);
                            }
                            icon.setImageDrawable(itemIconDrawable);
                        }

                        hostCard.setCardBackgroundColor(color);
                        // setOutlineAmbientShadowColor exists only from API 28 (Android P), hence
                        // the version check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            hostCard.setOutlineAmbientShadowColor(color);
                        }
                    }
                } else {
                    // Any remaining message is the user's own text, shown in the response_user
                    // bubble. Its text becomes the row's bound flag in place of "ValueSet".
                    parent.removeView(vg.findViewById(R.id.requiredParametersContainer));
                    parent.removeView(vg.findViewById(R.id.skills));
                    parent.removeView(vg.findViewById(R.id.response_ic));

                    ((TextView) vg.findViewById(R.id.responseText_user)).setText(item.text);
                    vg.setContentDescription(item.text);

                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so an id follows the slot rather than the message
        // when rows are inserted or removed.
        return i;
    }

    /**
     * Inflated with a null root, so the row is not attached here. The RecyclerView itself is kept
     * in the holder to serve as the parent for views inflated during binding.
     */
    public ResponseHolder inflateHolder(@NonNull final ViewGroup parent, int viewType) {
        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.response_view, null);
        return new ResponseHolder(vi, parent);
    }

    /**
     * Removes background, elevation, padding and, on API 28 and above, the ambient shadow, so the
     * card's content appears directly on the chat background. Used for type 0 host cards and for
     * -2 user confirmations.
     */
    private void styleCard(MaterialCardView hostCard) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            hostCard.setOutlineAmbientShadowColor(Color.TRANSPARENT);
        }
        hostCard.setCardBackgroundColor(Color.TRANSPARENT);
        hostCard.setCardElevation(0);
        hostCard.setContentPadding(0, 0, 0, 0);
    }

    /**
     * After this, the last prompt's OK button does nothing, and its command buttons, which submit
     * through performClick, do nothing either. The Go key still submits, because it calls runSet
     * directly.
     */
    public void clearListener() {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(null);
        }
        confirmButton = null;
    }

    /**
     * Drops the rows left over from earlier prompts (choices, skills, loading) and redraws.
     */
    public void clear() {
        purgeEmptyItems();
        // The refresh comes after removal so getItemCount reflects the shortened board.
        notifyDataSetChanged();
    }

    /**
     * Lets go of the last prompt's confirm button before the adapter is dropped.
     */
    public void release() {
        clearListener();
    }

    /**
     * Collects first and removes afterwards, because removing while walking by index would shift
     * later messages down and skip them. A message is removed when it has choices, has skills, or
     * its text equals the localized loading string. For [text, choices, loading, text], the
     * messages at indexes 1 and 2 go. This works on App.actionManager.ranking, not on the
     * chatItems field.
     */
    public void purgeEmptyItems() {
        List<ChatMessage> nullOnes = new ArrayList<>();
        String loading = LauncherUtils.getStringWithLanguage(R.string.loading);

        for (int i = 0; i < App.actionManager.ranking.getMessageCount(); i++) {
            ChatMessage message = App.actionManager.ranking.getMessage(i);
            if (message.choices == null && message.skills == null && !loading.equals(message.text)) {
                continue;
            }
            nullOnes.add(message);
        }
        for (int i = 0; i < nullOnes.size(); i++) {
            App.actionManager.ranking.removeMessage(nullOnes.get(i));
        }
    }
}
