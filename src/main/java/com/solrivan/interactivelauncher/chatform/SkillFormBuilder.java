/*
 * Builds spoken fill-in forms for creating, deleting and naming skills, for busy reminders, and
 * for forms downloaded from a URL. Each start method assembles a FormDefinition and hands it to
 * submitForm. submitForm turns every field into a CommandDef slot of an ActionCandidate, registers
 * that as the dynamic form, and triggers the fill_dynamic_form command. Downloaded text goes
 * through parseFormResponse, which tries HTML first and JSON second. Once a downloaded form sets
 * the static formInProgress flag, later submissions speak the title before starting.
 */
package com.solrivan.interactivelauncher.chatform;

import android.text.TextUtils;

import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.skill.ActionCandidate;
import com.solrivan.interactivelauncher.ai.skill.CommandDef;
import com.solrivan.interactivelauncher.ai.skill.CommandRegistry;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.device.HttpClient;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.GsonParser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SkillFormBuilder {
	/**
	 * Set only by parseFormResponse and never reset in this class, so after one downloaded form
	 * every later submission takes the spoken path.
	 */
	public static boolean formInProgress = false;

	/**
	 * One required field asks for the phrase of the skill to delete; postType and title are both
	 * DELETE_SKILL and the post action is empty.
	 */
	public void startDeleteSkill() {

		FormDefinition formDefinition = new FormDefinition();
		List<FormField> fields2 = new ArrayList<FormField>();
		fields2.add(new FormField(LauncherUtils.getStringWithLanguage(R.string.textPhrase), LauncherUtils.getStringWithLanguage(R.string.skillTextPhraseDelete)));

		formDefinition.fields = fields2;
		formDefinition.postAction = "";
		formDefinition.postType = "DELETE_SKILL";
		formDefinition.title = "DELETE_SKILL";

		submitForm(formDefinition);
	}

	/**
	 * Downloads on a separate thread so the caller isn't blocked. The result goes to
	 * parseFormResponse on that thread, which treats an empty result as a download failure.
	 */
	public void fetchAndParseForm(final String url) {

		Thread t = new Thread(new Runnable() {
			public void run() {
				String text = HttpClient.getStringResponse(url, null);
				parseFormResponse(text);
			}
		});
		ThreadUtils.prepareThread(t).start();

	}

	/**
	 * Two confirmable fields, phrase then action. The action is always marked confirmed; the
	 * phrase counts as confirmed only when a default phrase is given for an existing skill
	 * (newSkillToCreate false).
	 */
	public void startCreateSkill(String defaultPhrase, String defaultAction, boolean newSkillToCreate) {

		FormDefinition formDefinition = new FormDefinition();
		List<FormField> fields2 = new ArrayList<FormField>();
		FormField phraseField = new FormField(LauncherUtils.getStringWithLanguage(R.string.textPhrase), LauncherUtils.getStringWithLanguage(R.string.textPhraseError), true,
				LauncherUtils.getStringWithLanguage(R.string.correct_text_phrase));
		phraseField.defaultValue = defaultPhrase;
		if (!TextUtils.isEmpty(defaultPhrase) && !newSkillToCreate) {
			phraseField.confirmed = true;
		}
		fields2.add(phraseField);

		FormField actionField = new FormField(LauncherUtils.getStringWithLanguage(R.string.skillAction), LauncherUtils.getStringWithLanguage(R.string.skillActionError), true,
				LauncherUtils.getStringWithLanguage(R.string.correct_action));
		actionField.confirmed = true;
		actionField.defaultValue = defaultAction;
		fields2.add(actionField);

		formDefinition.fields = fields2;
		formDefinition.postAction = "";
		formDefinition.postType = "CREATE_SKILL";
		formDefinition.title = "CREATE_SKILL";

		submitForm(formDefinition);
	}

	/**
	 * Each field becomes a CommandDef of kind 15 named after the field. Optional fields are
	 * hidden; confirmable ones are locked, with the confirm template as help text; confirmable and
	 * already confirmed ones set requiresNetwork. The prompt goes into payload and the default
	 * into label.
	 */
	private void submitForm(FormDefinition formDefinition) {
		ActionCandidate chain = new ActionCandidate();
		chain.keywords = new String[]{"fill_dynamic_form"};
		chain.action = "DYNAMIC_ACTION";
		ArrayList<CommandDef> commands = new ArrayList<CommandDef>();

		for (FormField field : formDefinition.fields) {
			CommandDef cmd = new CommandDef(field.name, (short) 15);
			if (field.optional) {
				cmd.hidden = true;
			}
			if (field.confirmEnabled) {
				cmd.locked = true;
				cmd.helpText = field.confirmTemplate;
			}
			if (field.confirmEnabled && field.confirmed) {
				cmd.requiresNetwork = true;
			}
			cmd.payload = field.errorMessage;
			cmd.label = field.defaultValue;
			commands.add(cmd);
		}
		chain.params = commands;

		chain.name = formDefinition.title;
		// The command is "postType|postAction", e.g. "CREATE_SKILL|" for a local form with an empty
		// action.
		chain.command = formDefinition.postType + "|" + formDefinition.postAction;

		// Registration comes before the trigger below, which uses the same fill_dynamic_form
		// keyword set on the chain.
		CommandRegistry.setDynamicForm(chain);

		// While a form is in progress, the title is queued and spoken with fill_dynamic_form as
		// the callback id; otherwise the command runs at once without speech.
		if (formInProgress) {
			UiMessenger.queueSpeech(formDefinition.title);
			UiMessenger.speakWithCallbackId(formDefinition.title, "fill_dynamic_form");
		} else {
			UiMessenger.executeRaw("fill_dynamic_form");
		}
	}

	/**
	 * Empty text speaks the download error. Text that parses as HTML or JSON with both postType
	 * and postAction is submitted, and one with only a title has its title spoken. A null JSON
	 * result returns silently, and any exception speaks the form parsing error.
	 */
	public void parseFormResponse(String text) {
		int errorMessage = R.string.form_parsing_error;

		if (TextUtils.isEmpty(text)) {
			errorMessage = R.string.issue_while_downloading_form;
		} else {

			try {
				FormDefinition formDefinition = HtmlFormParser.parseForm(text);
				if (formDefinition == null) {
					formDefinition = new GsonParser<FormDefinition>().fromJson2(text, FormDefinition.class);
				} else {
					// HTML forms get "|htmlform" appended, so their command reads
					// "url|<action>|htmlform".
					formDefinition.postAction += "|htmlform";
				}
				if (formDefinition != null) {
					if (!TextUtils.isEmpty(formDefinition.postType) && !TextUtils.isEmpty(formDefinition.postAction)) {
						formInProgress = true;
						for (FormField field : formDefinition.fields) {
							// Each prompt is wrapped in the what_is_the template unless it already
							// contains a question mark, in which case it is kept verbatim.
							String pattern = LauncherUtils.getStringWithLanguage(R.string.what_is_the);
							String result = MessageFormat.format(pattern, field.errorMessage);
							if(field.errorMessage.contains("?")){
								result = field.errorMessage;
							}
							field.errorMessage = result;
						}
						submitForm(formDefinition);
					} else if (!TextUtils.isEmpty(formDefinition.title)) {
						UiMessenger.speakMessage(formDefinition.title);
						UiMessenger.queueSpeech(formDefinition.title);
					}
				}

				return;

			} catch (Exception e) {
				// Falls through to the parsing error message
			}

		}

		UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(errorMessage));
	}

	/**
	 * Single field for a command name, posted as COMMAND_NAME with an empty action.
	 */
	public void startCommandName() {
		FormDefinition formDefinition = new FormDefinition();
		List<FormField> fields2 = new ArrayList<FormField>();
		fields2.add(new FormField(LauncherUtils.getStringWithLanguage(R.string.commandName), LauncherUtils.getStringWithLanguage(R.string.PleaseTypeCommandName)));

		formDefinition.fields = fields2;
		formDefinition.postAction = "";
		formDefinition.postType = "COMMAND_NAME";
		formDefinition.title = "COMMAND_NAME";

		submitForm(formDefinition);
	}

	public boolean containsParameter(String commandName) {
		return commandName.contains("@(") && commandName.contains(")") || commandName.contains("@uri=");
	}

	/**
	 * Each "@(name)" placeholder becomes a required field, deduplicated in order of first
	 * appearance. For example, "call @(person) at @(time) and @(person)" splits on ")" into pieces
	 * ending in "@(person", "@(time" and "@(person", giving the fields person and time. The whole
	 * command is kept as postAction.
	 */
	public void startParameterizedCommand(String commandName) {
		String[] split = commandName.split("\\)");
		List<String> fields = new ArrayList<String>();
		for (String string : split) {
			if (string.contains("@(")) {
				String[] split2 = string.split("@\\(");
				if (split2.length > 1) {
					if (!fields.contains(split2[1])) {
						fields.add(split2[1]);
					}
				}
			}
		}

		FormDefinition formDefinition = new FormDefinition();
		List<FormField> fields2 = new ArrayList<FormField>();
		for (String string : fields) {
			String pattern = LauncherUtils.getStringWithLanguage(R.string.what_is_the);
			String result = MessageFormat.format(pattern, string);
			if(string.contains("?")){
				result=string;
			}
			fields2.add(new FormField(string, result));
		}

		formDefinition.fields = fields2;
		formDefinition.postAction = commandName;
		formDefinition.postType = "COMMAND_NAME_PARAMETERIZED";
		formDefinition.title = "COMMAND_NAME_PARAMETERIZED";

		submitForm(formDefinition);

	}

	/**
	 * Always asks for the phrase, then adds a website URL field or an app intent field depending
	 * on which localized choice the argument equals. With neither, only the phrase field is added
	 * and postType and title stay unset.
	 */
	public void startLauncherSkill(String createWebLauncherSkill) {

		FormDefinition formDefinition = new FormDefinition();
		List<FormField> fields2 = new ArrayList<FormField>();

		FormField phraseField = new FormField(LauncherUtils.getStringWithLanguage(R.string.textPhrase), LauncherUtils.getStringWithLanguage(R.string.textPhraseError), true,
				LauncherUtils.getStringWithLanguage(R.string.correct_text_phrase));
		fields2.add(phraseField);

		if (LauncherUtils.getStringWithLanguage(R.string.create_web_launcher_skill).equals(createWebLauncherSkill)) {

			FormField actionField = new FormField(LauncherUtils.getStringWithLanguage(R.string.web_site_url), MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.what_is_the),
					LauncherUtils.getStringWithLanguage(R.string.web_site_url)), true, LauncherUtils.getStringWithLanguage(R.string.correct_web_site_url));

			fields2.add(actionField);
			formDefinition.postType = "CREATE_WEB_LAUNCHER_SKILL";
			formDefinition.title = "CREATE_WEB_LAUNCHER_SKILL";
		} else if (LauncherUtils.getStringWithLanguage(R.string.create_app_launcher_skill).equals(createWebLauncherSkill)) {

			FormField actionField = new FormField(LauncherUtils.getStringWithLanguage(R.string.app_intent),
					MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.what_is_the), LauncherUtils.getStringWithLanguage(R.string.app_intent)), true,
					LauncherUtils.getStringWithLanguage(R.string.correct_app_intent));

			fields2.add(actionField);
			formDefinition.title = "CREATE_APP_LAUNCHER_SKILL";
			formDefinition.postType = "CREATE_APP_LAUNCHER_SKILL";
		}

		formDefinition.fields = fields2;
		formDefinition.postAction = "";

		submitForm(formDefinition);
	}

	/**
	 * Single required field asking for a busy duration, posted as BUSY_REMINDER.
	 */
	public void startBusyReminder() {
		FormDefinition formDefinition = new FormDefinition();
		List<FormField> fields2 = new ArrayList<FormField>();
		fields2.add(new FormField(LauncherUtils.getStringWithLanguage(R.string.TimeDuration), LauncherUtils.getStringWithLanguage(R.string.busyMinutes)));

		formDefinition.fields = fields2;
		formDefinition.postAction = "";
		formDefinition.postType = "BUSY_REMINDER";
		formDefinition.title = "BUSY_REMINDER";

		submitForm(formDefinition);
	}
}
