/*
 * Turns a matched voice command (an ActionCandidate with its named parameters) into a Response for
 * the caller to act on. That Response can carry an intent to launch, a follow-up action type, a
 * message to show or speak, a command text to run next, or a parameter still to be asked for.
 * execute rewrites time tokens and aliases in the command and its labels, then branches on the
 * first "|"-separated segment of the command. Most other handlers read their parameters by name
 * through getParamValue and build their Response directly, some launching intents themselves. The
 * handlers lean on static state held by App (date parser, word index, store search), CommandCache
 * and UserPreferenceManager.
 */
package com.solrivan.interactivelauncher.ai;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.AlarmClock;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.joestelmach.natty.DateGroup;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.AssistantConfig;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.chat.CommandCache;
import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.ai.skill.ActionCandidate;
import com.solrivan.interactivelauncher.ai.skill.CommandDef;
import com.solrivan.interactivelauncher.ai.skill.CommandRegistry;
import com.solrivan.interactivelauncher.ai.intent.Token;
import com.solrivan.interactivelauncher.ai.models.TodoItem;
import com.solrivan.interactivelauncher.android.IntentFactory;
import com.solrivan.interactivelauncher.android.LaunchOptions;
import com.solrivan.interactivelauncher.android.LaunchType;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.ShortcutHelper;
import com.solrivan.interactivelauncher.device.AlarmScheduler;
import com.solrivan.interactivelauncher.device.CallState;
import com.solrivan.interactivelauncher.device.HttpClient;
import com.solrivan.interactivelauncher.chatform.HtmlFormParser;
import com.solrivan.interactivelauncher.chatform.SkillAliases;
import com.solrivan.interactivelauncher.chatform.SkillFormBuilder;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.localization.VoicePrompt;
import com.solrivan.interactivelauncher.permissions.PermissionHelper;
import com.solrivan.interactivelauncher.permissions.PermissionStatus;
import com.solrivan.interactivelauncher.assistant.QueryResolver;
import com.solrivan.interactivelauncher.store.AppStore;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.transliteration.Transliterator;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.util.StringSimilarity;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;
import com.solrivan.interactivelauncher.voice.ParsedIntent;
import com.solrivan.interactivelauncher.voice.SpeechReader;

import java.io.File;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Declares no fields. Every method works on its arguments and on static state in App,
 * CommandCache, UserPreferenceManager and CallState, so calls share nothing through this object.
 */
public class ActionExecutor {
    /**
     * Parses a time phrase found inside a message and schedules a reminder for it. The return
     * value is the first parse group's text, or "" when the text is empty or nothing parses.
     */
    private String scheduleReminder(String time) {
        if (!TextUtils.isEmpty(time)) {
            // App.dispatcher yields date groups, and only the first date of the first group is
            // used below, even if the phrase holds several times.
            List<DateGroup> groups = App.dispatcher.parse(time);
            if (groups == null || groups.size() == 0) {
                return "";
            } else {
                // The first group is non-empty by the check above. This line assumes that group
                // holds at least one date.
                Date date = (Date) groups.get(0).getDates().get(0);
                long timeInMilliseconds = date.getTime();
                // A time that has already passed today is moved to the same time one day later.
                // For example, "meet at 9 am" heard at 10 am is scheduled for 9 am the next day.
                if (System.currentTimeMillis() > timeInMilliseconds) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    c.add(Calendar.DATE, 1);
                    timeInMilliseconds = c.getTimeInMillis();
                }
                // The whole phrase serves both as the reminder text and as the last argument. It
                // is not only the matched time span.
                AlarmScheduler.scheduleReminder(timeInMilliseconds, time, VoiceCommandTextHelper.isTwelveHourFree(time), time);
                UiMessenger.showMessage(MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SETTING_REMINDER), VoiceCommandTextHelper.translateWords(time)), true);
                // scheduleIntent receives date.getTime(), the time as parsed, not the shifted
                // timeInMilliseconds above.
                IntentFactory.scheduleIntent(time, date.getTime());
                // Returns the part of the input the parser matched as a date, not the whole
                // phrase.
                return groups.get(0).getText();
            }
        }
        return "";
    }

    private long findWhatsappDataId(String mobileNumber, Context context, String type) {
        long data_id = 0;
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, null, null, ContactsContract.Data.DISPLAY_NAME);
        boolean isStartWithPlus = false;
        // An empty or null type selects the voice-call MIME type. Any non-empty type, such as a
        // "with" value from makeCall, selects the video-call one.
        String mimeType = TextUtils.isEmpty(type) ? "vnd.android.cursor.item/vnd.com.whatsapp.voip.call" : "vnd.android.cursor.item/vnd.com.whatsapp.video.call";
        if (mobileNumber.contains("+")) {
            isStartWithPlus = true;
        }
        // data_id is taken from the matching row only. If no row matches, the result is 0.
        while (cursor.moveToNext()) {
            String value = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
            String mime = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));

            // Rows whose value is five characters or shorter are skipped, as are rows with a null
            // value or MIME type.
            if (value != null && mime != null && value.length() > 5) {
                if (mime.equals(mimeType)) {
                    // Spaces and the "@s.whatsapp.net" suffix are stripped, so only the bare
                    // number is compared, and it must match exactly.
                    value = value.replaceAll(" ", "").replace("@s.whatsapp.net", "");
                    if (isStartWithPlus && !value.startsWith("+")) {
                        value = "+" + value;
                    }
                    if (value.equals(mobileNumber)) {
                        data_id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));
                        break;
                    }
                }
            }
        }
        return data_id;
    }

    /**
     * Widens a short number to the stored form it is a suffix of. It returns the first stored
     * number that ends with mobileNumber and is either "+"-prefixed or longer, and otherwise
     * returns mobileNumber unchanged.
     */
    private String findContactNumber(String mobileNumber, Context context) {
        Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, null, null, ContactsContract.Data.DISPLAY_NAME);
        while (c.moveToNext()) {
            // No MIME filter is applied, so the number column is read on every Data row, whatever
            // kind of row it is.
            String strNotiMobile = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            if (strNotiMobile != null) {
                strNotiMobile = strNotiMobile.replaceAll(" ", "").replace("@s.whatsapp.net", "");
                // Only the first character is dropped when it is "0", so "05550100" becomes
                // "5550100".
                if (strNotiMobile.startsWith("0")) {
                    strNotiMobile = strNotiMobile.replaceFirst("0", "");
                }
                // For example, input "5550100" against stored "+1 555 0100" gives "+15550100".
                // That starts with "+" and ends with the input, so it is returned. A stored number
                // equal to the input and without "+" fails the length test.
                if ((strNotiMobile.startsWith("+") || strNotiMobile.length() > mobileNumber.length()) && strNotiMobile.endsWith(mobileNumber)) {
                    return strNotiMobile;
                }
            }
        }
        return mobileNumber;
    }

    /**
     * Maps a file path to a MediaStore images content Uri by looking up the row's _ID and
     * appending it to the external images Uri.
     */
    private Uri getImageUri(String path) {
        Uri uri;
        Cursor cursor;
        int column_index_ID;
        String[] projection;
        // The path is passed as a LIKE argument, so any "%" or "_" in it act as wildcards rather
        // than literal characters.
        uri = MediaStore.Images.Media.getContentUri("external");
        projection = new String[]{MediaStore.Images.Media._ID};
        cursor = App.appContext.getContentResolver().query(uri,
                projection, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{path}, null);
        assert cursor != null;
        // Only the first row is read. When nothing matches, reading the empty cursor throws, and
        // openFile's catch turns that into its CANT_OPEN error.
        cursor.moveToFirst();
        column_index_ID = cursor.getColumnIndex(
                MediaStore.Images.Media._ID);
        long imageId = cursor.getLong(column_index_ID);
        cursor.close();
        return Uri.parse(uri.toString() + "/" + imageId);
    }

    /**
     * Does the same as getImageUri, but against the external audio table.
     */
    private Uri getAudioUri(String path) {
        Uri uri;
        Cursor cursor;
        int column_index_ID;
        String[] projection;
        uri = MediaStore.Audio.Media.getContentUri("external");
        projection = new String[]{MediaStore.Audio.Media._ID};
        cursor = App.appContext.getContentResolver().query(uri,
                projection, MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{path}, null);
        // As with images, the first matching row's _ID is used, and an empty result throws to the
        // caller.
        cursor.moveToFirst();
        column_index_ID = cursor.getColumnIndex(
                MediaStore.Audio.Media._ID);
        long imageId = cursor.getLong(column_index_ID);
        cursor.close();
        return Uri.parse(uri.toString() + "/" + imageId);
    }

    /**
     * Builds an ACTION_VIEW intent for a store item's file. On success r gets the intent, an
     * "Opening" message and autoExecute. A missing MIME type, an unhandled item type or any lookup
     * failure sets isError and the CANT_OPEN prompt instead.
     */
    private Response openFile(Response r, StoreItem storeItem) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        String mimeType = FileCache.getMimeType(storeItem.filePath());
        // Without a MIME type there is nothing to open with, so the method stops here with an
        // error and no intent.
        if (null == mimeType || mimeType.equals("")) {
            r.isError = true;
            r.message = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.CANT_OPEN);
        } else {
            try {
                // The "audio/mpeg3" MIME type is tested before the item type, so such a file
                // always goes through the audio table. Otherwise type 5 uses the image table, type
                // 6 uses the file path directly, and any other type throws into the catch below.
                if (mimeType.equals("audio/mpeg3")) {
                    uri = getAudioUri(storeItem.filePath());
                } else if (storeItem.storeItemType == 5) {
                    uri = getImageUri(storeItem.filePath());
                } else if (storeItem.storeItemType == 6) {
                    File file = new File(storeItem.filePath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(App.appContext, "com.example.interactivelauncher.myfileprovider", file);
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setDataAndType(uri, mimeType);
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The chooser replaces the plain intent, so r.intent gets the chooser
                        // rather than the inner view intent.
                        intent = Intent.createChooser(viewIntent, "Open File");
                        r.intent = intent;
                    } else {
                        uri = Uri.fromFile(file);
                        intent.setDataAndType(uri, mimeType);
                    }
                    r.intent = intent;
                    r.message = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.Opening), "");
                    r.autoExecute = true;
                    // Returns early because the intent's data is already set. The shared
                    // setDataAndType below would otherwise overwrite the chooser's own data.
                    return r;
                } else {
                    throw new Exception("mime type not handled!");
                }
                // This shared tail runs only for the audio and image cases, whose content Uri came
                // from MediaStore.
                intent.setDataAndType(uri, mimeType);
                r.message = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.Opening), "");
                r.intent = intent;
                r.autoExecute = true;
            } catch (Exception e) {
                App.logDebug("ActionExecuter:openFile:"+e.getMessage());
                r.isError = true;
                r.message = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.CANT_OPEN);
            }
        }
        return r;
    }

    /**
     * Keys are action names. App launch, messaging and calling get their own question. Any other
     * key falls back to MULTIPLE_MATCH with appName as {0}, which handleMatches fills with
     * "record".
     */
    public static String getMultipleMatchPrompt(String key, String appName) {
        switch (key) {
            case "APPLICATION_LAUNCHER":
                return LocalizedStrings.getLocalizedByPrompt(VoicePrompt.whichApplicationToOpen);
            case "SEND_MESSAGE":
                return LocalizedStrings.getLocalizedByPrompt(VoicePrompt.whomDoYouWantToMessage);
            case "CALL_PHONE":
                return LocalizedStrings.getLocalizedByPrompt(VoicePrompt.whomDoYouWantToCall);
            default:
                return MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.MULTIPLE_MATCH), appName);
        }
    }

    /**
     * Produces a follow-up of increase or decrease volume or brightness, with payload set to the
     * target percent, or -1 when no level was found. "set_volume" and "set_brightness" reuse the
     * increase branch and carry the absolute level in payload.
     */
    Response adjustVolumeOrBrightness(ActionCandidate action, List<Token> tokens) {
        String value = "";
        String index = "";
        Response r = new Response();
        r.autoExecute = true;

        /* Find volume related words in the user request [increase,decrease,set audio] */
        List<Token> brightnessOrAudio = App.actionManager.wordIndex.filterByType(tokens, (short) 3);
        // Only the first type-3 token decides the direction. With none, "increase" is assumed.
        if (brightnessOrAudio.size() > 0) {
            value = brightnessOrAudio.get(0).word;
        } else {
            value = "increase";
        }
        /* Find adjust related words in the user request [brightness] */
        List<Token> domain = App.actionManager.wordIndex.filterByType(tokens, (short) 19);
        // The raw label is used so that words like "max", "percent" and "auto" are still intact
        // for the checks below.
        String to = getRawParam("to", action.params);
        int percent = -1;
        // The first token with a number prefix sets percent. "max" and "min" are rewritten to
        // "100" and "2" first, so "volume max" gives 100.
        for (Token s : tokens) {
            String word = s.word;
            if (word.equals("max")) {
                word = "100";
            } else if (word.equals("min")) {
                word = "2";
            }
            Pair<String, String> extractedNumber = VoiceCommandTextHelper.extractWordPrefix(word, 1);
            if (!TextUtils.isEmpty(extractedNumber.first)) {
                percent = Integer.parseInt(extractedNumber.second.trim());
                break;
            }
        }

        // The "to" parameter is read only when no token gave a number, or when it mentions auto.
        // In that case auto overrides any number already found.
        if (percent == -1 || to.contains("auto")) {
            // For example, "75 percent" becomes "75" and then percent 75. "maximum" becomes "100".
            // A non-numeric remainder leaves percent unchanged.
            if (to.contains("percent")) to = to.replace("percent", "").trim();
            if (to.equals("max") || to.equals("maximum")) to = "100";
            else if (to.equals("min") || to.equals("minimum")) to = "2";

            index = "";

            if (!TextUtils.isEmpty(to) && to.contains("auto")) {
                final int brightness = 43; // fixed level used for auto brightness
                index = String.valueOf(brightness);
            } else {
                index = to;
            }

            if (VoiceCommandTextHelper.isNumeric(index)) {
                int val = Integer.parseInt(index);
                percent = val;
            }
        }

        // Set commands take the increase path. The caller is then expected to use payload as the
        // level to reach.
        if (value.equals("set_volume") || value.equals("set_brightness")) {
            value = "increase";
        }
        // Any direction word other than increase or decrease ends in DONT_UNDERSTAND with
        // autoExecute off, though payload is still set below.
        switch (value) {
            case "increase":
                // Tag 50 on the domain token selects brightness. Any other tag, or no domain
                // word, means volume.
                if (domain.isEmpty() || domain.get(0).tagId != 50) {
                    r.followUp = AssistantActionType.INCREASE_VOLUME;
                } else {
                    r.followUp = AssistantActionType.INCREASE_BRIGHTNESS;
                }
                break;
            case "decrease":
                if (domain.isEmpty() || domain.get(0).tagId != 50) {
                    r.followUp = AssistantActionType.DECREASE_VOLUME;
                } else {
                    r.followUp = AssistantActionType.DECREASE_BRIGHTNESS;
                }
                break;
            default:
                r.autoExecute = false;
                r.isError = true;
                r.message = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.DONT_UNDERSTAND);
                break;
        }
        // Stored as an Integer, -1 when no number came from either the tokens or the "to"
        // parameter.
        r.payload = percent;
        return r;
    }

    /**
     * Maps the skill name to a camera command, a scan follow-up or contact creation. Unknown skill
     * names return a bare Response with autoExecute on and nothing else set.
     */
    Response handleCameraOrScan(ActionCandidate action) {
        Response r = new Response();
        r.autoExecute = true;
        // A null skill name returns before the switch, since switching on a null String would
        // throw.
        if (null == action.skillName) {
            return r;
        }
        // Photo-type skills return the command text "open camera" for the caller to run, not an
        // intent.
        switch (action.skillName) {
            case "photo":
            case "click":
            case "selfie":
                r.command = "open camera";
                break;
            case "scan":
            case "scanner":
            case "scanning": {
                // Scanning needs the camera permission. If it is not granted, requiresPermission
                // is set and no follow-up is chosen.
                if (PermissionHelper.requestPermissions(new String[]{"CAMERA"}, App.appContext, 102) == PermissionStatus.Granted) {
                    // The word "code" anywhere in the utterance selects code scanning. Everything
                    // else selects text scanning.
                    if (action.text.contains("code")) {
                        r.followUp = AssistantActionType.SCAN_CODE;
                    } else {
                        r.followUp = AssistantActionType.SCAN_TEXT;
                    }
                } else {
                    r.requiresPermission = true;
                }
            }
            break;
            case "contact": {
                return addContact(action);
            }
        }
        return r;
    }

    /**
     * Reads the name and phone parameters and inserts a contact. A numeric name or a non-numeric
     * phone stops early, returning the faulty parameter as pendingParam with its label cleared so
     * it is asked for again.
     */
    private Response addContact(ActionCandidate action) {
        String n = getNormalizedParam("name", action.params);
        // A "__" prefix marks a spoken number. replace removes every "__", not only the leading
        // one.
        if (n.startsWith("__")) {
            n = n.replace("__", "");
        }
        // The response starts as the success text. Each failure path below overwrites the message
        // or title and turns autoExecute off.
        Response r = new Response(LauncherUtils.getStringWithLanguage(R.string.addedNewContact), true);
        CommandDef pendingParam = null;

        // A purely numeric name is rejected. The name parameter is taken by position and is
        // assumed to be at index 0.
        if (VoiceCommandTextHelper.isNumeric(n)) {
            r.autoExecute = false;
            pendingParam = action.params.get(0);
            pendingParam.label = "";
            r.displayTitle = LauncherUtils.getStringWithLanguage(R.string.contactNameIsNotValid);
            r.pendingParam = pendingParam;
            return r;
        }

        // The phone parameter is likewise assumed to be at index 1 when it is sent back as
        // pending.
        String m = getNormalizedParam("phone", action.params);
        if (m.startsWith("__")) {
            m = m.replace("__", "");
        }
        if (VoiceCommandTextHelper.isNumeric(m)) {
            try {
                // Uses the legacy Contacts.People provider. The first insert creates the person
                // row with number, label and name.
                ContentValues newValues = new ContentValues();
                newValues.put(Contacts.People.NUMBER, m);
                newValues.put(Contacts.People.TYPE, 0);
                newValues.put(Contacts.People.LABEL, n);
                newValues.put(Contacts.People.NAME, n);
                Uri newUri = App.appContext.getContentResolver().insert(Contacts.People.CONTENT_URI, newValues);
                // The phone row is written under the new person's phones directory, so the second
                // insert depends on newUri from the first.
                Uri phoneUri = Uri.withAppendedPath(newUri, Contacts.People.Phones.CONTENT_DIRECTORY);
                newValues.clear();
                newValues.put(Contacts.Phones.TYPE, Contacts.People.TYPE_MOBILE);
                newValues.put(Contacts.Phones.NUMBER, m);

                App.appContext.getContentResolver().insert(phoneUri, newValues);
            } catch (Exception e) {
                r.autoExecute = false;
                r.message = "Facing some error while creating new contact";
            }
        } else {
            r.autoExecute = false;
            pendingParam = action.params.get(1);
            pendingParam.label = "";
            r.displayTitle = LauncherUtils.getStringWithLanguage(R.string.contactNumberIsNotValid);
            r.pendingParam = pendingParam;
            return r;
        }
        return r;
    }

    /**
     * An entry containing "@(" names a parameter, so value is treated as that parameter's name and
     * swapped for its label. Otherwise value is returned literally. For example, "q=@(song)" with
     * song labelled "hello" yields "hello".
     */
    private String resolveValue(String data, String value, ArrayList<CommandDef> params) {
        String rl = value;
        if (data.contains("@(")) {
            rl = getParamValue(value, params);
        }
        return rl;
    }

    /**
     * Returns the label of the first parameter named key. A missing key or a null or empty label
     * gives "".
     */
    private String getParamValue(String key, List<CommandDef> params) {
        String value = "";
        for (CommandDef c : params) {
            if (c.name.equals(key)) {
                if (TextUtils.isEmpty(c.label)) {
                    value = "";
                } else {
                    value = c.label;
                }
                // Labels of kind 15, and the "message" parameter, are passed through
                // translateWords before returning.
                if (15 == c.kind || "message".equals(key)) {
                    value = VoiceCommandTextHelper.translateWords(value);
                }
                break;
            }
        }

        // Only the "message" parameter loses its "__" number marks here. Other parameters keep
        // them, and callers strip them themselves.
        if ("message".equals(key) && value.indexOf("__") != -1) {
            value = value.replaceAll("__", "");
        }
        return value;
    }

    /**
     * The command has the form "url|<endpoint>" with an optional third segment. The parameters are
     * posted to segs[1], and the reply decides the message.
     */
    private Response submitForm(ActionCandidate action) {
        String[] segs = action.command.split("\\|");
        StringBuilder sb = new StringBuilder("");
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("Accept", "*/*");
        // Only the exact third segment "htmlform" selects form encoding. Anything else, including
        // a missing third segment, sends JSON.
        if (segs.length >= 3 && "htmlform".equals(segs[2])) {
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            for (CommandDef c : action.params) {
                // Only "&" is escaped in values, to %26. Every pair ends with "&", and the final
                // one is trimmed below. For example, a=x&b=y.
                // A number in an answer comes marked "__" by the query parser; the mark is not sent.
                sb.append(c.name + "=" + c.label.replace("__", "").replaceAll("&", "%26") + "&");
            }
            String payload = sb.toString();
            if (payload.endsWith("&")) {
                payload = payload.substring(0, payload.length() - 1);
            }
            sb = new StringBuilder(payload);
        } else {
            // The JSON body maps each parameter name to its label as a string.
            headers.put("Content-Type", "application/json");
            JsonObject json = new JsonObject();
            for (CommandDef c : action.params) {
                // Values are sent less the number mark. Two parameters give {"a":"1","b":"2"}.
                json.addProperty(c.name, String.valueOf(c.label).replace("__", ""));
            }
            sb.append(json.toString());
        }
        // HttpClient returns the reply body. A null or empty reply falls through to the generic
        // "Submitting form" response.
        String token = HttpClient.postData(sb.toString(), segs[1], headers);
        if (null != token && !TextUtils.isEmpty(token)) {
            Response r = null;
            // Any third segment, not only "htmlform", sends the reply to the HTML confirmation
            // parser. A null confirmation falls back to the localized submitting text.
            if (segs.length >= 3) {
                String confirmation = HtmlFormParser.parseConfirmation(token);
                if (confirmation != null) {
                    r = new Response<>(confirmation, true);
                } else {
                    r = new Response<>(LauncherUtils.getStringWithLanguage(R.string.submitting_form), true);
                }
            } else {
                // With only two segments, the reply is handed to SkillFormBuilder and the response
                // message is left empty.
                SkillFormBuilder sfb = new SkillFormBuilder();
                sfb.parseFormResponse(token);
                r = new Response<>("", true);
            }
            return r;
        }
        return new Response<>("Submitting form", true);
    }

    /**
     * Searches the store (type 2) for the parameter's label. A "__" marked number is cut to the
     * part after the first "__", so "__5550100" splits to ["", "5550100"] and "5550100" is
     * searched.
     */
    private List<StoreItem> findStoreItems(ActionCandidate action, String key) {
        String m = getParamValue(key, action.params);
        AppStore appStore = null;
        // Both branches use the same store. Only the search text differs.
        if (m.startsWith("__")) {
            appStore = App.actionManager;
            m = m.split("__")[1];
        } else {
            appStore = App.actionManager;
        }
        List<StoreItem> items = appStore.search(m, (short) 2);
        return items;
    }

    /**
     * Opens, or for the "uninstall" skill offers to remove, the app named in the first parameter.
     * A failed match leaves a prompt and pending parameter through handleMatches.
     */
    Response openApp(ActionCandidate action) {
        Response r = new Response();
        String appName = action.params.get(0).label;
        List<StoreItem> items = App.actionManager.search(appName, (short) 1);

        // When several apps match but the first one's display name or name equals the request
        // exactly, the list is cut to that one, so handleMatches does not ask.
        if (items.size() > 1) {
            StoreItem item = items.get(0);
            if (item.displayName.equals(appName) || item.name.equals(appName)) {
                items.clear();
                items.add(item);
            }
        }
        // Continues only on exactly one match. Otherwise r already holds the prompt.
        if (handleMatches(r, action, items, 0)) {
            StoreItem item = items.get(0);
            // Uninstall returns an ACTION_DELETE intent for the package instead of launching.
            if (null != action.skillName && action.skillName.equals("uninstall")) {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + item.packageName));
                r = new Response<>(intent, LocalizedStrings.getLocalizedByPrompt(VoicePrompt.OPENING_UNI_SCREEN), true);
                return r;
            }
            Intent intent = null;
            ComponentName component = new ComponentName(item.packageName.toString(), item.activityName);
            // The app is started here through LauncherApps for the current user. On success
            // r.intent stays null, and the caller sees only the subtitle and OPEN_APP follow-up.
            UserManager manager = (UserManager) App.appContext.getSystemService(Context.USER_SERVICE);
            if (manager != null) {
                UserHandle process = android.os.Process.myUserHandle();
                long profileId = manager.getSerialNumberForUser(process);
                LauncherApps launcher = (LauncherApps) App.appContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                // Launch options are only built from Android N on. Earlier versions pass null.
                Bundle opts = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? null : LaunchOptions.createOptions(LaunchType.APPLICATION).toBundle();
                assert launcher != null;
                // The current user is turned into a serial number and back before starting the
                // main activity.
                try {
                    UserHandle userHandle = manager.getUserForSerialNumber(profileId);
                    launcher.startMainActivity(component, userHandle, null, opts);
                } catch (Exception e) {
                    Intent launchIntent = App.appContext.getPackageManager().getLaunchIntentForPackage(item.packageName.toString());
                    if (null != launchIntent) {
                        String className = launchIntent.getComponent().getClassName();
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setComponent(new ComponentName(item.packageName.toString(), className));
                        r.intent = intent;
                    } else {
                        intent = new Intent(item.packageName.toString());
                        r.intent = intent;
                    }
                }
            } else {
                intent = new Intent(item.packageName.toString());
                r.intent = intent;
            }
            // Subtitle and follow-up are set on every single-match path, whether the app was
            // started here or an intent was left for the caller.
            r.subtitle = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.open_app_cmd), item.displayName);
            r.followUp = AssistantActionType.OPEN_APP;
            r.autoExecute = true;
        }
        return r;
    }

    /**
     * Returns true only for exactly one item. On that path r.wordTypes maps each item's name to
     * its store key, tagged 17 for type 1 and 7 for type 2.
     */
    private boolean handleMatches(Response r, ActionCandidate action, List<StoreItem> items, int index) {
        // With no match, the parameter's payload text becomes the prompt and the parameter is
        // marked pending.
        if (items.size() == 0 || items.size() > 1) {
            r.message = action.params.get(index).payload;
            r.pendingParam = action.params.get(index);

            // With several matches, the multiple-match question replaces that prompt and the
            // candidates go out in r.storeItems.
            if (items.size() > 1) {
                r.message = getMultipleMatchPrompt(action.action, "record");
                r.storeItems = items;
            }
            return false;
        } else {
            // Items of any other type add no entry to wordTypes.
            r.wordTypes = new ArrayMap<>();
            for (StoreItem w : items) {
                switch (w.storeItemType) {
                    case 1:
                        r.wordTypes.put(w.name, new TaggedPair<String, Short>(w.referencedStoreKey, (short) 17));
                        break;
                    case 2:
                        r.wordTypes.put(w.name, new TaggedPair<String, Short>(w.referencedStoreKey, (short) 7));
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Builds a time phrase and a reminder text, parses the time, and schedules it both with
     * AlarmScheduler and IntentFactory. It returns a "setting reminder" response with the
     * utterance as subtitle.
     */
    Response setReminder(ActionCandidate action) {
        Response r = null;
        String timeText = getParamValue("time", action.params);
        String on = CommandCache.extractArgument(new String[]{"on"}, true);
        if (!TextUtils.isEmpty(on)) {
            // The cached "on" argument is prepended only if absent, so "7 pm" with "friday"
            // becomes "friday 7 pm".
            if (timeText.indexOf(on) == -1) {
                timeText = on + " " + timeText;
            }
        }
        // The reminder text comes from "for", then from the "saying" argument, and finally falls
        // back to the time phrase itself.
        String message = getParamValue("for", action.params);
        if (TextUtils.isEmpty(message)) {
            message = CommandCache.extractArgument(new String[]{"saying"}, false);
            if (TextUtils.isEmpty(message)) {
                message = timeText;
            }
        }
        // In Hindi keyboard mode a leftover "for" is removed from the time phrase.
        if (App.hindiKeyboardEnabled && timeText.contains("for")) {
            timeText = timeText.replace("for", "").trim();
        }
        // Among type-44 tokens, the first "today" or "tomorrow" is put in front of the time phrase
        // and removed from the message. For example, "7 pm" becomes "tomorrow 7 pm".
        List<TaggedPair> dateTokens = CommandCache.findByType((short) 44);
        if (dateTokens.size() > 0) {
            boolean updated = false;
            for (TaggedPair data : dateTokens) {
                switch ((String) data.value) {
                    case "tomorrow":
                        if (!timeText.contains("tomorrow")) {
                            timeText = "tomorrow " + timeText;
                            if (null != message && message.contains("tomorrow")) {
                                message = message.replace("tomorrow", "");
                            }
                        }
                        updated = true;
                        break;
                    case "today":
                        if (!timeText.contains("today")) {
                            timeText = "today " + timeText;
                            if (null != message && message.contains("today")) {
                                message = message.replace("today", "");
                            }
                        }
                        updated = true;
                        break;
                }
                // The loop stops at the first today or tomorrow. Other type-44 values are passed
                // over.
                if (updated) {
                    break;
                }
            }
        }

        // An unparsable phrase gives an empty list, and get(0) throws. Nothing here catches that,
        // so the exception reaches the caller.
        Date dateTime = (Date) ((DateGroup) App.dispatcher.parse(timeText).get(0)).getDates().get(0);
        long timeInMilliseconds = dateTime.getTime();
        // As in scheduleReminder, a time already passed moves one day ahead, while scheduleIntent
        // below gets the unshifted time.
        if (System.currentTimeMillis() > timeInMilliseconds) {
            Calendar c = Calendar.getInstance();
            c.setTime(dateTime);
            c.add(Calendar.DATE, 1);
            timeInMilliseconds = c.getTimeInMillis();
        }
        // A message starting "i am busy", the form that execute builds for BUSY_REMINDER, is
        // replaced by the prefixed "set phone normal" command in lower case.
        if (null != message && message.startsWith("i am busy")) {
            message = (AssistantConfig.actionPrefix + "set phone normal").toLowerCase();
        } else {
            message = VoiceCommandTextHelper.translateWords(message);
        }
        // The original utterance is passed along as the last argument.
        AlarmScheduler.scheduleReminder(timeInMilliseconds, message, VoiceCommandTextHelper.isTwelveHourFree(timeText), action.text);
        IntentFactory.scheduleIntent(message, dateTime.getTime());
        r = new Response(MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SETTING_REMINDER), MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.ReminderFor), message)), true);
        r.subtitle = action.text;
        return r;
    }

    /**
     * Builds an ACTION_SET_ALARM intent from the parsed hour and minute. The message comes from
     * the "to" parameter, and repeat days come from type-42 tokens.
     */
    Response setAlarm(ActionCandidate action) {
        Response r = new Response();
        String timeText = getParamValue("time", action.params);
        String on = CommandCache.extractArgument(new String[]{"on"}, true);
        if (!TextUtils.isEmpty(on)) {
            // The day is prepended only if it is not already inside the time text.
            if (timeText.indexOf(on) == -1) {
                timeText = on + " " + timeText;
            }
        }
        String message = getParamValue("to", action.params);
        // Unlike reminders, there is no past-time shift, because only the hour and minute are sent
        // to the clock app. An unparsable phrase throws at get(0).
        DateGroup group = (DateGroup) App.dispatcher.parse(timeText).get(0);
        Date date = (Date) group.getDates().get(0);

        List<TaggedPair> dateTokens = CommandCache.findByType((short) 42);
        StringBuilder sb = new StringBuilder();
        ArrayList<Integer> selectedDays = new ArrayList<>();
        if (dateTokens.size() > 0) {
            // Every type-42 token's text is added to the spoken day list. Only the seven English
            // weekday names also become repeat days.
            for (TaggedPair days : dateTokens) {
                sb.append((String) days.value);
                sb.append(" ");
                // Day values are Calendar constants, the form AlarmClock.EXTRA_DAYS expects.
                switch ((String) days.value) {
                    case "sunday":
                        selectedDays.add(Calendar.SUNDAY);
                        break;
                    case "monday":
                        selectedDays.add(Calendar.MONDAY);
                        break;
                    case "tuesday":
                        selectedDays.add(Calendar.TUESDAY);
                        break;
                    case "wednesday":
                        selectedDays.add(Calendar.WEDNESDAY);
                        break;
                    case "thursday":
                        selectedDays.add(Calendar.THURSDAY);
                        break;
                    case "friday":
                        selectedDays.add(Calendar.FRIDAY);
                        break;
                    case "saturday":
                        selectedDays.add(Calendar.SATURDAY);
                        break;
                }
            }
        }

        Intent alarm = new Intent(AlarmClock.ACTION_SET_ALARM);
        // An empty "to" parameter gets a fixed default alarm label.
        if (TextUtils.isEmpty(message))
            alarm.putExtra(AlarmClock.EXTRA_MESSAGE, "Alarm set by IC Assistant");
        else
            alarm.putExtra(AlarmClock.EXTRA_MESSAGE, message);

        // The hour is local time in the 0–23 range, which EXTRA_HOUR expects.
        alarm.putExtra(AlarmClock.EXTRA_HOUR, date.getHours());
        alarm.putExtra(AlarmClock.EXTRA_MINUTES, date.getMinutes());
        // An "on" day can appear both in timeText and in the day list, so the text goes through
        // removeDuplicateWords before translation.
        r.message = MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SETTING_ALARM), timeText, sb.toString());
        r.message = VoiceCommandTextHelper.removeDuplicateWords(r.message, " ");
        r.message = VoiceCommandTextHelper.translateWords(r.message);
        // EXTRA_DAYS is only added when at least one weekday was recognized, so otherwise the
        // alarm is one-off.
        if (selectedDays.size() > 0) {
            alarm.putExtra(AlarmClock.EXTRA_DAYS, selectedDays);
        }
        r.intent = alarm;
        r.autoExecute = true;
        r.subtitle = action.text;
        return r;
    }

    /**
     * Uses the first parameter's translated label, without "__" marks, as the query. An install
     * request opens a store search intent. Otherwise no intent is built, and the search URL goes
     * out in subtitle with an OPEN_URL follow-up.
     */
    Response searchWeb(ActionCandidate action) {
        String query = VoiceCommandTextHelper.translateWords(action.params.get(0).label);
        if (null != query && query.indexOf("__") != -1) {
            query = query.replaceAll("__", "");
        }

        // The skill name must be exactly "install" to search the app store.
        if (!TextUtils.isEmpty(action.skillName) && action.skillName.equals("install")) {
            //launch appstore to search app in the store
            Intent intent = (new Intent(Intent.ACTION_VIEW))
                    .setData(Uri.parse("market://search?q=" + query));
            Response r = new Response(intent, LauncherUtils.getStringWithLanguage(R.string.searching_play_store_for) + query, true);
            r.subtitle = action.text;
            return r;
        }
        // The intent argument is null here. The caller opens the subtitle URL through the OPEN_URL
        // follow-up.
        Response response = new Response(null, MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.searching_for), query), true);
        response.subtitle = "https://www.google.com/search?q=" + query;
        response.followUp = AssistantActionType.OPEN_URL;
        return response;
    }

    /**
     * Builds a "google.navigation:q=" view intent with the "to" parameter as the destination.
     */
    Response navigate(ActionCandidate action) {
        Response response = null;
        String to = getParamValue("to", action.params);
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + to);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // In Hindi keyboard mode the destination comes first, followed by the translated word, to
        // match that word order.
        if (App.hindiKeyboardEnabled) {
            response = new Response(mapIntent, to + VoiceCommandTextHelper.translateWords("navigating"), true);
        } else {
            response = new Response(mapIntent, "navigating to " + to, true);
        }
        response.subtitle = action.text;
        return response;
    }

    Response composeEmail(ActionCandidate action) {
        String to = getParamValue("to", action.params);
        // Spoken addresses are rebuilt, for example "john at gmail dot com" becomes
        // "john@gmail.com". " at the rate " is replaced before " at " so that it is not split
        // into two.
        to = to.replace(" at the rate ", "@").replace(" at ", "@").replace(" dot ", ".").replace(" ", "");
        // The email body comes from the "email" parameter and the subject from "for".
        String body = getParamValue("email", action.params);
        String subject = getParamValue("for", action.params);
        Intent mailIntent = LauncherUtils.createEmailIntent(to, body, subject);
        Response response = new Response(mailIntent, "sending email..", true);
        return response;
    }

    /**
     * Makes sure the store is loaded before searching, then opens the first type-6 match through
     * openFile.
     */
    Response openStoreItem(ActionCandidate action) {
        Response r = new Response();
        String fileName = action.params.get(0).label;
        if (!App.getStore().itemsLoaded) {
            App.getStore().loadFromStore();
        }
        // searchFirst returns a single item, which is passed to openFile as is.
        StoreItem item = App.actionManager.searchFirst(fileName, (short) 6);
        r = openFile(r, item);
        return r;
    }

    /**
     * Finds the callee through a contact search or a "__" marked spoken number. It then builds a
     * phone call intent or a WhatsApp call intent and ends with a CALL follow-up. Without a usable
     * match, handleMatches leaves a prompt.
     */
    Response makeCall(ActionCandidate action) {
        Response r = new Response();
        List<StoreItem> items = findStoreItems(action, "to");
        String selectedContactName = "", mobile = "";

        // A "__" label is a spoken number. If the number search still finds exactly one contact,
        // that contact is used, otherwise the digits themselves are dialed.
        if (action.params.get(0).label.startsWith("__") || handleMatches(r, action, items, 0)) {
            StoreItem item = null;
            if (items.size() == 1) {
                for (StoreItem s : items) {
                    item = s;
                    mobile = s.mobileNumber;
                    selectedContactName = s.displayName;
                }
            } else {
                // The part after the first "__" is taken. For example, "__12345678901" gives
                // "12345678901", which is longer than 10 digits and becomes "+12345678901".
                String number = action.params.get(0).label.split("__")[1];
                // numbers that look international get a leading plus
                selectedContactName = (number.length() > 10) ? "+" + number : number;
                mobile = selectedContactName;
            }
            // An "on" value of "speaker" also sets the shared CallState.speakerOn flag for the
            // call.
            String on = getParamValue("on", action.params);
            if (null != on && on.equals("speaker")) {
                r.followUp = AssistantActionType.TURN_SPEAKER_ON;
                CallState.speakerOn = true;
            }
            // The speaker check has to happen here, because followUp is overwritten with CALL at
            // the end. After that only CallState records the speaker request.
            if (AssistantActionType.TURN_SPEAKER_ON.equals(r.followUp)) {
                r.message = MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.CALLING_ON_SPEAKER), selectedContactName);
            } else {
                r.message = MessageFormat.format(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.CALLING), selectedContactName);
            }
            String with = getParamValue("with", action.params);
            // An "on" value of "whatsapp" targets the WhatsApp Data row. Any non-empty "with"
            // value picks a video call, matching the MIME type chosen in findWhatsappDataId.
            if (!TextUtils.isEmpty(on) && on.equals("whatsapp")) {
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_VIEW);
                String mobileNumber = mobile;
                if (null != mobileNumber) {
                    // A leading "0" is dropped, and a number without "+" is widened to its full
                    // stored form before the Data row lookup.
                    if (mobileNumber.startsWith("0")) {
                        mobileNumber = mobileNumber.replaceFirst("0", "");
                    }
                    if (!mobileNumber.startsWith("+")) {
                        mobileNumber = findContactNumber(mobileNumber, App.appContext);
                    }
                }
                // The intent points at the contacts Data row for the WhatsApp call, with the MIME
                // type of the row that was looked up (voice, or video when "with" is given).
                whatsappIntent.setDataAndType(Uri.parse("content://com.android.contacts/data/"
                                + findWhatsappDataId(mobileNumber, App.appContext, with)),
                        TextUtils.isEmpty(with) ? "vnd.android.cursor.item/vnd.com.whatsapp.voip.call" : "vnd.android.cursor.item/vnd.com.whatsapp.video.call");
                whatsappIntent.setPackage("com.whatsapp");
                r.intent = whatsappIntent;
            } else {
                // Ordinary calls use ACTION_CALL with a tel: Uri. The number is saved as the last
                // dialed one, and the contact is added to recentContacts. For a raw number that
                // item is null.
                r.intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mobile, null));
                UserPreferenceManager.getInstance().lastDialedNumber = mobile;
                UserPreferenceManager.getInstance().savePreferenceAsync(true);
                App.actionManager.recentContacts.add(item);
            }
            r.autoExecute = true;
            // The WhatsApp case adds a localized suffix to the same call subtitle.
            r.subtitle = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.call_cmd), selectedContactName);
            if (!TextUtils.isEmpty(on) && on.equals("whatsapp")) {
                r.subtitle += " " + LauncherUtils.getStringWithLanguage(R.string.on_whatsapp);
            }
            r.followUp = AssistantActionType.CALL;
        }
        return r;
    }

    /**
     * Resolves the recipient like makeCall. Then it either builds a WhatsApp send link, when
     * "application" is close to "whatsapp", or returns a SEND_MESSAGE follow-up whose payload is a
     * list of (name, (number, message)) pairs.
     */
    Response sendMessage(ActionCandidate action) {
        Response r = new Response();
        String mobile = "", selectedContactName = "";
        List<StoreItem> items = findStoreItems(action, "to");

        // As in makeCall, the raw-number check comes first, so handleMatches, which would set a
        // prompt, runs only for names.
        if (action.params.get(0).label.startsWith("__") || handleMatches(r, action, items, 0)) {
            StoreItem item = null;
            // The contact's name is used here, not its display name as in makeCall.
            if (items.size() == 1) {
                for (StoreItem s : items) {
                    item = s;
                    mobile = s.mobileNumber;
                    selectedContactName = s.name;
                }
            } else {
                // For a raw number, the digits after "__" serve as both name and number.
                selectedContactName = mobile = action.params.get(0).label.split("__")[1];
            }
            r.message = "";
            String message = getParamValue("message", action.params);
            String appName = getParamValue("application", action.params);

            // A similarity score above 0.75 counts as WhatsApp, so close mishearings still match.
            if (StringSimilarity.similarity(appName, "whatsapp") > 0.75) {

                try {
                    // Formatting characters are stripped. Numbers without "+" also lose a leading
                    // "0" and are widened to their full stored form.
                    String strHdnMobile = PhoneNumberUtils.stripSeparators(mobile);
                    if(null != mobile && !mobile.contains("+")){
                        if (strHdnMobile.startsWith("0")) {
                            strHdnMobile = strHdnMobile.replaceFirst("0", "");
                        }
                        strHdnMobile = findContactNumber(strHdnMobile, App.appContext);
                    }
                    // An empty number ends with a "not on WhatsApp" message, naming the contact
                    // when there is one.
                    if (TextUtils.isEmpty(strHdnMobile)) {
                        r.autoExecute = false;
                        String msg = (null != item) ? item.name + " is not there on Whatsapp" : mobile + " is not exists on Whatsapp";
                        r.message = msg;
                        return r;
                    }
                    // The message is URL-encoded as UTF-8, so "see you" is sent as "see+you".
                    String url = "https://api.whatsapp.com/send?phone=" + strHdnMobile + "&text=" + URLEncoder.encode(message, "UTF-8");
                    Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.setData(Uri.parse(url));
                    r.intent = whatsappIntent;
                } catch (Exception e) {
                    r.isError = true;
                    r.message = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SOME_ERROR);
                    App.logDebug("ActionExecuter:handleSendMessage:"+e.getMessage());
                }
            } else {
                // The payload list holds one pair. With a contact it is (contact name, (number,
                // message)), and for a raw number it is (number, (number, message)).
                r.followUp = AssistantActionType.SEND_MESSAGE;
                r.payload = new ArrayList<TaggedPair<String, TaggedPair<String, String>>>();

                if (null != item) {
                    ((List<TaggedPair<String, TaggedPair<String, String>>>) r.payload).add(new TaggedPair(item.name, new TaggedPair(mobile, message)));
                } else {
                    ((List<TaggedPair<String, TaggedPair<String, String>>>) r.payload).add(new TaggedPair(selectedContactName, new TaggedPair(selectedContactName, message)));
                }
            }
            // A message mentioning a meeting is also searched for a time. scheduleReminder
            // schedules only if a date parses, and its return value is unused here.
            if (null != message && (message.contains("meeting") || message.contains("meet") || message.contains("scheduling"))) {
                scheduleReminder(message);
            }
            r.autoExecute = true;
            // The subtitle reads "Text <message> <name>", falling back to the number when no name
            // is known.
            r.subtitle = MessageFormat.format("Text {0} {1}", message, (selectedContactName.equals(""))?mobile:selectedContactName);
            if (StringSimilarity.similarity(appName, "whatsapp") > 0.75) {
                r.subtitle+=" on whatsapp";
            }
        }
        return r;
    }

    /**
     * Returns the translated label of the first parameter with this name, or "" when it is missing
     * or its label is empty. Unlike getParamValue, no "__" marks are removed.
     */
    private String getNormalizedParam(String paramName, List<CommandDef> params) {
        String p = "";
        for (CommandDef c : params) {
            if (c.name.equals(paramName)) {
                return VoiceCommandTextHelper.translateWords(TextUtils.isEmpty(c.label) ? "" : c.label);
            }
        }
        return p;
    }

    /**
     * Same lookup as getNormalizedParam, but the label is left untranslated.
     */
    private String getRawParam(String paramName, List<CommandDef> params) {
        String p = "";
        for (CommandDef c : params) {
            if (c.name.equals(paramName)) {
                return TextUtils.isEmpty(c.label) ? "" : c.label;
            }
        }
        return p;
    }

    /**
     * Requires action.command to be "|"-separated. Segment 0 picks the branch, and for
     * unrecognized values segment 1 must exist as the intent action.
     */
    public Response execute(ActionCandidate action, List<Token> tokens) {
        // Clears any dynamic form left from the previous command before handling this one.
        CommandRegistry.setDynamicForm((ActionCandidate) null);
        // Time tokens are replaced in the command and in every non-null label, and labels are then
        // translated, so all branches see normalized text.
        action.command = LauncherUtils.replaceTimeTokens(action.command);
        for (CommandDef c : action.params) {
            if (null != c.label) {
                c.label = VoiceCommandTextHelper.translateWords(LauncherUtils.replaceTimeTokens(c.label));
            }
        }

        String[] segments = action.command.split("\\|");
        StringBuilder sb = new StringBuilder();
        // Each segment is swapped for its alias when SkillAliases has one and rejoined with "|".
        // The branch checks below use these aliased segments.
        for (int i = 0; i < segments.length; ++i) {
            String alias = SkillAliases.getAlias(segments[i]);
            if (!TextUtils.isEmpty(alias))
                segments[i] = alias;
            sb.append(segments[i]);
            if (i < segments.length - 1)
                sb.append("|");
        }
        String data = sb.toString();
        // Each parameter name is matched case-insensitively as a regex, with only "?" escaped, and
        // rewritten in its own spelling. So "@(Song)" becomes "@(song)" when a parameter is named
        // "song".
        for (CommandDef c : action.params) {
            String p = c.name.replace("?", "\\?");
            data = data.replaceAll("(?i)" + p, c.name);
            // A label that has an alias is replaced by the alias as a whole.
            String alias = SkillAliases.getAlias(c.label);
            if (!TextUtils.isEmpty(alias))
                c.label = c.label.replace(c.label, alias);
        }
        // The rewritten command is stored back, so submitForm and the parameterized branch parse
        // the normalized text.
        action.command = data;

        // submitForm reads the endpoint and optional encoding from the rest of the command.
        if (segments[0].equals("url")) {
            return submitForm(action);
        } else if (segments[0].equals("CREATE_SKILL")) {
            // The first two labels are taken as the new skill's name and command, so both
            // parameters must be present.
            SkillManager.getInstance().showNewSkillModal(action.params.get(0).label, action.params.get(1).label);
            return new Response<>(LauncherUtils.getStringWithLanguage(R.string.added_skills), true);
        } else if (segments[0].equals("DELETE_SKILL")) {
            SkillManager.getInstance().deleteSkillByName(action.params.get(0).label);
            return new Response<>("", true);
        } else if (segments[0].equals("BUSY_REMINDER")) {
            // The busy time becomes a command text, "i am busy for N minutes", for the caller to
            // run next.
            Response response = new Response<>("", true);
            response.command = "i am busy for " + action.params.get(0).label + " minutes";
            return response;
        } else if (segments[0].equals("COMMAND_NAME")) {
            Response response = new Response<>("", true);
            response.followUp = AssistantActionType.NO_ACTION;
            // The label is run as a raw command right away, and NO_ACTION tells the caller there
            // is nothing more to do.
            UiMessenger.executeRaw(action.params.get(0).label);
            return response;
        } else if (segments[0].equals("COMMAND_NAME_PARAMETERIZED")) {
            Response response = new Response<>("", true);
            // rawP is everything after the first "|". An "app:" prefix goes to runAppCommand,
            // "shortcut:<package>__<id>" launches a shortcut, and anything else becomes a command
            // text.
            String rawP = action.command.substring(action.command.indexOf("|") + 1, action.command.length());
            if(rawP.startsWith("app:")){
                runAppCommand(action, response, rawP);
            }else if(rawP.startsWith("shortcut:")){
                // The " _ic_escape" marker and the prefix are removed, leaving package and
                // shortcut id joined by "__".
                String pkgIdPair = rawP.replace(" _ic_escape","").replace("shortcut:", "");
                String[] segs = pkgIdPair.split("__");
                ShortcutHelper helper = new ShortcutHelper();
                helper.launch(segs[0], segs[1]);
                return new Response<>("", true);
            }else{
                // Each "@(name)" placeholder gets its label. For example, "play @(song)" with song
                // "hello" becomes "play hello", which is returned as the command to run.
                String raw_p_copy = rawP;
                for (CommandDef c : action.params) {
                    String p = "@\\(" + c.name.replace("?", "\\?") + "\\)";
                    raw_p_copy = raw_p_copy.replaceAll(p, c.label);
                }
                response.command = raw_p_copy;
            }
            return response;
        } else if (segments[0].equals("CREATE_WEB_LAUNCHER_SKILL") || segments[0].equals("CREATE_APP_LAUNCHER_SKILL")) {
            if (segments[0].equals("CREATE_WEB_LAUNCHER_SKILL")) {
                SkillManager.getInstance().showNewSkillModal(action.params.get(0).label, "open " + action.params.get(1).label);
            } else {
                SkillManager.getInstance().showNewSkillModal(action.params.get(0).label, "app:" + action.params.get(1).label);
            }
            return new Response<>(LauncherUtils.getStringWithLanguage(R.string.added_skills), true);
        }
        // For any other segment 0, segment 1 is used as an intent action, with the parameters as
        // its extras.
        Intent i = new Intent();
        // Each parameter's label goes into the extras under the parameter's name.
        i.setAction(segments[1]);
        Bundle b = new Bundle();
        for (CommandDef cc : action.params) {
            b.putString(cc.name, cc.label);
        }
        i.putExtras(b);
        return new Response<>(i, "Opening app with data", true);
    }

    // rawP has the form app:<package or action>,<extra>|<extra>|@uri=<uri>
    private void runAppCommand(ActionCandidate action, Response response, String rawP) {
        // The package, or intent action, is the text after "app:" up to the first comma.
        String[] pkgIdPair = rawP.split("app:");
        String pkg = pkgIdPair[1];
        if(pkg.contains(",")){
            pkg = pkg.substring(0, pkg.indexOf(","));
        }
        String[] data = new String[0];
        if(pkgIdPair[1].contains(pkg + ",")){
            data = pkgIdPair[1].split(pkg + ",")[1].split("\\|");
        }
        Intent intent=null;
        String rawURI = "";
        boolean usesURI = false;
        // Only the first "@uri=" entry is used.
        for(String d : data){
            if(d.contains("@uri=")){
                usesURI = true;
                rawURI = d.replace("@uri=","");
                break;
            }
        }
        // With a URI, its "@(name)" placeholders are filled by plain replacement, and a VIEW
        // intent is limited to the package. Without one, pkg itself is used as the intent action.
        if(usesURI){
            String raw_URI_Copy = rawURI;
            for (CommandDef c : action.params) {
                raw_URI_Copy = raw_URI_Copy.replace("@("+c.name+")",c.label);
            }
            intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(raw_URI_Copy));
            intent.setPackage(pkg);
        }else{
            intent = new Intent(pkg);
        }
        Bundle bundle = new Bundle();
        for(String d : data){
            if(d.contains("@uri=")){
                continue;
            }
            // An entry without "=" is of the form "@(key)". The key is the text between "(" and
            // the last character, and the value is that parameter's label.
            if(!d.contains("=")){
                String key = d.substring(d.indexOf("(")+1, d.length()-1);
                intent.putExtra(key, resolveValue(d, key, action.params));
                bundle.putString(key, resolveValue(d, key, action.params));
            } else if(d.contains("=")){
                String key = d.split("=")[0].trim();
                String rhsWithMarks = d.split("=")[1];
                String rhs = rhsWithMarks.substring(rhsWithMarks.indexOf("(")+1, rhsWithMarks.length()-1);
                bundle.putString(key, resolveValue(d, rhs, action.params));
                intent.putExtra(key, resolveValue(d, rhs, action.params));
            }
        }
        // The bundle repeats the same keys and values, so merging it leaves the extras as already
        // set.
        intent.putExtras(bundle);
        // The intent is launched here. The response carries no intent, only autoExecute and an
        // empty message.
        UiMessenger.launchIntent(intent);
        response.autoExecute = true;
        response.message = "";
    }

    /**
     * Maps a device and a state to an on or off follow-up after checking permissions. Camera
     * returns "open camera" as a command, and an unknown device gets only message and subtitle.
     */
    Response toggleDevice(ActionCandidate action) {
        Response r = new Response();
        String device = getParamValue("device", action.params);
        String state = getParamValue("state", action.params);
        VoiceCommandTextHelper voiceCommandTextHelper = new VoiceCommandTextHelper();
        // The state counts as "on" when containsAny finds one of on, normal, unmute or noise.
        // Everything else takes the off branch.
        boolean intState = voiceCommandTextHelper.containsAny(new String[]{"on", "normal", "unmute", "noise"}, state);
        switch (device) {
            case "wifi":
            case "hotspot": {
                // A refused permission sets requiresPermission and chooses no follow-up. Each
                // device asks for its own permission set.
                PermissionStatus status = PermissionHelper.requestPermissions(new String[]{"ACCESS_WIFI_STATE", "CHANGE_WIFI_STATE"}, App.appContext, 102);
                if (status == PermissionStatus.Granted) {
                    if (device.equals("wifi")) {
                        r.followUp = (intState) ? AssistantActionType.TURN_ON_WIFI : AssistantActionType.TURN_OFF_WIFI;
                    } else {
                        r.followUp = (intState) ? AssistantActionType.TURN_ON_HOTSPOT : AssistantActionType.TURN_OFF_HOTSPOT;
                    }
                } else {
                    r.requiresPermission = true;
                }
            }
            break;
            case "flashlight":
            case "torch": {
                PermissionStatus status = PermissionHelper.requestPermissions(new String[]{"FLASHLIGHT", "CAMERA"}, App.appContext, 102);
                if (status == PermissionStatus.Granted) {
                    r.followUp = (intState) ? AssistantActionType.TURN_ON_FLASHLIGHT : AssistantActionType.TURN_OFF_FLASHLIGHT;
                } else {
                    r.requiresPermission = true;
                }
            }
            break;
            case "bluetooth": {
                PermissionStatus status = PermissionHelper.requestPermissions(new String[]{"BLUETOOTH", "BLUETOOTH_ADMIN"}, App.appContext, 102);
                if (status == PermissionStatus.Granted) {
                    r.followUp = (intState) ? AssistantActionType.TURN_ON_BLUETOOTH : AssistantActionType.TURN_OFf_BLUETOOTH;
                } else {
                    r.requiresPermission = true;
                }
            }
            break;
            case "phone": {
                PermissionStatus status = PermissionHelper.requestPermissions(new String[]{"VIBRATE"}, App.appContext, 102);
                if (status == PermissionStatus.Granted) {
                    r.followUp = (intState) ? AssistantActionType.UNMUTE_PHONE : AssistantActionType.MUTE_PHONE;
                } else {
                    r.requiresPermission = true;
                }
            }
            break;
            case "camera": {
                // Camera needs no check here and hands back a command text like
                // handleCameraOrScan.
                r.command = "open camera";
            }
            break;
        }
        // Message and subtitle are left empty while a permission is pending.
        if (!r.requiresPermission) {
            r.message = (App.hindiKeyboardEnabled) ? Transliterator.mapWords(device + " " + state) : MessageFormat.format("{0} {1}", device, state);
            r.subtitle = MessageFormat.format("Turn {0} {1}", device, state);
        }
        // autoExecute is set on every path, including a pending permission.
        r.autoExecute = true;
        return r;
    }

    /**
     * Stories, jokes and poems skip the read-query resolver. Other types are first offered to
     * QueryResolver, and its non-null result wins.
     */
    Response handlePlayMusic(ActionCandidate action, List<Token> tokens) {
        String mediaType = getParamValue("type", action.params);
        // This branch is empty on purpose so that those three types go straight to the playback
        // logic.
        if ("story".equals(mediaType) || "joke".equals(mediaType) || "poem".equals(mediaType)) {
        } else {
            Response r = QueryResolver.resolveReadQuery(action, tokens);
            if (null != r) return r;
        }

        ParsedIntent intent = new ParsedIntent();
        Response r = new Response();
        Short tokenTypeId = 0;
        if (!TextUtils.isEmpty(mediaType)) {
            // A non-empty type must be in the dictionary, or get returns null and this throws. With
            // no type, 37 is used as the default tag.
            tokenTypeId = App.actionManager.wordIndex.dictionary.get(mediaType).tagId;
        } else {
            tokenTypeId = 37;
        }
        intent.type = tokenTypeId;
        // The app comes from the "on" parameter or, failing that, from the cached "on" argument.
        intent.application = getParamValue("on", action.params);
        if (TextUtils.isEmpty(intent.application)) {
            intent.application = CommandCache.extractArgument(new String[]{"on"}, false);
        }
        intent.name = getParamValue("name", action.params);
        intent.by = getParamValue("by", action.params);
        intent.of = getParamValue("of", action.params);
        // The "of" text is appended unless already present. An empty "of" is contained in any
        // string, so nothing is added, while name "theme" with of "movie x" gives "theme movie x".
        if (!intent.name.contains(intent.of)) {
            intent.name += " " + intent.of;
        }

        // Stories and jokes are always read aloud. A poem is read only when no app was named, and
        // otherwise goes on to the PLAY follow-up.
        if ("story".equals(mediaType)) {
            SpeechReader.play(intent.name, mediaType);
            return new Response<>(MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.Playing), mediaType), true);
        } else if ("joke".equals(mediaType)) {
            SpeechReader.play(intent.name, mediaType);
            return new Response<>(MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.Playing), mediaType), true);
        } else if ("poem".equals(mediaType) && TextUtils.isEmpty(intent.application)) {
            SpeechReader.play(intent.name, mediaType);
            return new Response<>(MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.Playing), mediaType), true);
        }
        // A local file is tried only when the app is ready, no app or artist was named, "online"
        // was not said, and the name is non-empty.
        if (App.isReady && TextUtils.isEmpty(intent.application) && TextUtils.isEmpty(intent.by) && !intent.name.contains("online") && !TextUtils.isEmpty(intent.name)) {
            //play from device if found
            if (!App.getStore().itemsLoaded) {
                App.getStore().loadFromStore();
            }
            // The words "song" and "music" are removed before the type-6 store search.
            String name = intent.name.replace("song", "").replace("music", "").trim();
            List<StoreItem> storeItems = App.actionManager.search(name, (short) 6);
            if (storeItems.size() > 0) {
                StoreItem item = storeItems.get(0);
                // Only a first result of type 4 is opened. openFile resolves it only when its MIME
                // type is "audio/mpeg3", and other types end in its CANT_OPEN error.
                if (4 == item.storeItemType) {
                    r = openFile(r, item);
                    return r;
                }
            }
        }

        // Before handing off to a player, "online", the artist's words and the app's name are
        // removed from the name.
        if (intent.name.contains("online")) {
            intent.name = intent.name.replace("online", "");
        }
        // Each artist word is removed wherever found. For example, name "hello adele" with by
        // "adele" leaves "hello ".
        if (!TextUtils.isEmpty(intent.by)) {//remove artist name if found
            for (String s : intent.by.split(" ")) {
                if (intent.name.contains(s)) {
                    intent.name = intent.name.replaceAll(s, "");
                }
            }
        }
        if (null != intent.application && null != intent.name) {
            intent.name = intent.name.replace(intent.application, "");
        }
        // The parsed intent travels in payload, and the original utterance is the message for the
        // PLAY follow-up.
        r.payload = intent;
        r.autoExecute = true;
        r.followUp = AssistantActionType.PLAY;
        r.message = action.text;
        return r;
    }

    /**
     * Shows the note list, starts a new note or list, or appends to a recent list. The list is
     * kept in the user preference and saved asynchronously after each change.
     */
    Response handleNote(ActionCandidate action) {
        String message = getParamValue("message", action.params);
        Response response = new Response(LocalizedStrings.getLocalizedByPrompt(VoicePrompt.ADDING_NOTES), true);
        String iid = VoiceCommandTextHelper.randomUuid();
        if (TextUtils.isEmpty(message) || null != message && message.contains("show")) {
            response.message = LocalizedStrings.getLocalizedByPrompt(VoicePrompt.SHOWING_NOTES);
            Intent intent = new Intent();
            intent.setAction("ic_assistant.intent.todo_List");
            response.intent = intent;
        } else {
            List<TodoItem> items = UserPreferenceManager.getInstance().getPreference().todoList;
            if (null == items) {
                items = new ArrayList<>();
                UserPreferenceManager.getInstance().getPreference().todoList = items;
            }
            // Only the most recent item is a merge candidate. Either "new" marker in the utterance
            // forces a fresh item.
            boolean added = false;
            TodoItem itemToMerge = null;
            if (items.size() > 0) {
                itemToMerge = items.get(items.size() - 1);
            }
            if (null == itemToMerge || action.text.contains("नया") || action.text.contains("new")) {

            } else {
                // Appends to the last item when its title mentions a list and it was created under
                // two minutes ago. For example, "shopping list" followed one minute later by
                // "milk" adds "##milk".
                if (null != itemToMerge && !TextUtils.isEmpty(itemToMerge.title) && (
                        (itemToMerge.title.contains("लिस्ट") || itemToMerge.title.contains("list"))) &&
                        VoiceCommandTextHelper.minutesBetween(itemToMerge.createdDate, System.currentTimeMillis()) < 2) {

                    // createdDate is reset on each append, so the two-minute window restarts with
                    // every item added.
                    itemToMerge.message += "##" + message;
                    response.followUp = AssistantActionType.NEXT_LIST_ITEM;
                    added = true;
                    itemToMerge.createdDate = System.currentTimeMillis();
                    itemToMerge.isList = true;
                    UserPreferenceManager.getInstance().savePreferenceAsync(true);
                }
            }
            if (!added) {
                TodoItem todo = new TodoItem();
                todo.id = iid;
                todo.message = message;
                todo.createdDate = System.currentTimeMillis();
                todo.title = action.text;
                if (action.text.contains("list") || action.text.contains("लिस्ट")) {
                    todo.message += "##";
                    items.add(todo);
                    response.followUp = AssistantActionType.LIST_ITEM_NEW;
                } else {
                    items.add(todo);
                    Intent intent = new Intent();
                    intent.setAction("ic_assistant.intent.todo_List");
                    response.intent = intent;
                }
                UserPreferenceManager.getInstance().savePreferenceAsync(true);
            }
        }
        // The subtitle is "Note <message>", followed by any subtitle already set.
        response.subtitle = (TextUtils.isEmpty(response.subtitle)) ? MessageFormat.format("Note {0}", message) : MessageFormat.format("Note {0}", message) + response.subtitle;
        return response;
    }
}
