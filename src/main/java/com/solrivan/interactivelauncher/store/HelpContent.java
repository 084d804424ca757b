/*
 * Builds the fixed text the launcher shows to users: lists of (title, body) string pairs
 * describing spoken and touch commands, lists explaining the requested permissions, and a map from
 * language labels to language tags. Every method is static, the class holds no fields, and each
 * call allocates a new collection, so a caller may sort or edit what it gets without affecting
 * later results. The two permission methods read the static flag App.hindiKeyboardEnabled on each
 * call to choose between two literal sets. getHelpPairs resolves one row through LauncherUtils,
 * while getHelpPairsHindi uses only literals. No call order between the methods is required.
 */
package com.solrivan.interactivelauncher.store;

import android.util.ArrayMap;
import android.util.Pair;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each static method rebuilds its whole collection from literals on every call, so repeated calls
 * cost one allocation per pair. Nothing is cached that could go stale, and nothing is shared
 * between callers.
 */
public class HelpContent {
    /**
     * Returns the command help as pairs, in exactly the order of the add calls below. The body
     * strings break into lines only at their explicit \n escapes. Braces such as {message} are
     * plain characters, because nothing here formats or substitutes into the strings. The result
     * is an ArrayList, so it keeps duplicates, is indexed from zero and may be changed by the
     * caller.
     */
    public static List<Pair<String, String>> getHelpPairs() {
        List<Pair<String, String>> helpContentPairs = new ArrayList<>();
        // This is the only row whose text is not a literal. Its title is whatever
        // LauncherUtils.getStringWithLanguage returns for R.string.what_can, so it can differ from
        // run to run while every other row stays fixed. The body is the empty string "" rather
        // than null, so a caller can test its length without a null check.
        helpContentPairs.add(new Pair<String, String>(LauncherUtils.getStringWithLanguage(R.string.what_can), ""));
        // The + between literals joins them into one string. The visible line breaks come only
        // from the \n escapes, so splitting this body on "\n" gives three sentences. The line
        // break in the source between the parts adds nothing to the text.
        helpContentPairs.add(new Pair<String, String>("IC Assistant touch actions.", "Quick search: Touch bottom text box.\n" +
                "Typing into text box will filter items by text.\n" +
                "Long press on home screen to open settings menu for changing wallpaper or for configuring IC assistant settings or to make it default."));


        // Titles are free text, not keys. Nothing in this method checks them for uniqueness, so
        // code that looks rows up by title must define its own rule for repeats.
        helpContentPairs.add(new Pair<String, String>("Help?", "Say, show help\n" +
                "Say, what can you do"));
        helpContentPairs.add(new Pair<String, String>("Cancel or reject current action?", "Say, cancel it"));
        // The body has three lines. The first literal ends with "screen, " followed by \n, so that
        // line keeps a trailing comma and space, because no trimming is done here.
        helpContentPairs.add(new Pair<String, String>("Apps", "Say, open application name\n" +
                "or tap application icon on screen, \n" +
                "or search application through text box and click app icon."));
        // This body ends with a trailing \n after its last phrasing. In Java, String.split("\n")
        // drops trailing empty strings, so splitting gives four parts, yet the string's length
        // still counts that final break. Code that counts lines by counting \n characters gets
        // four here, not five.
        helpContentPairs.add(new Pair<String, String>("Call", "Say, call person name\n" +
                "Say, call person name on speaker\n"+
                "Say, connect person name\n" +
                "or touch person name in quick search\n"));
        // This is a single-literal body with no \n, so any splitting on line breaks returns it
        // whole as one element.
        helpContentPairs.add(new Pair<String, String>("Long press on quick items", "Will give you more options to see app info, or send message, or whatsapp"));
        helpContentPairs.add(new Pair<String, String>("Install App", "Say, install app name"));
        helpContentPairs.add(new Pair<String, String>("Uninstall App", "Say, uninstall app name"));
        // Like the Call body, this text is one phrasing followed by a final \n, so split("\n")
        // returns one element, not two.
        helpContentPairs.add(new Pair<String, String>("Navigation", "Say, navigate to address\n"));
        helpContentPairs.add(new Pair<String, String>("News", "say, show news\n" +
                "say, show latest news"));
        helpContentPairs.add(new Pair<String, String>("Add contact", "Say, create new contact\n" +
                "Say, Add new contact"));
        // The body lists nine phrasings joined by eight \n breaks. Only the first line starts with
        // "Say,". The brace forms {message} and {message contains person name} stay as written,
        // because nothing here replaces them.
        helpContentPairs.add(new Pair<String, String>("Message", "Say, send message to person name saying {message}\n" +
                "text person name saying {message}\n" +
                "text saying {message} person name\n" +
                "sms {message contains person name}\n" +
                "sms {message} person name\n" +
                "send text message to person name saying {message}\n" +
                "text to person name saying {message}\n" +
                "tell person name message\n" +
                "ask person name message"));
        // The four phrasings are separated by three \n breaks, and the last literal has no
        // trailing break. A line count therefore equals the number of \n characters plus one.
        helpContentPairs.add(new Pair<String, String>("Message WhatsApp", "Say, send whatsapp message to person name saying {message}\n" +
                "send whatsapp to person name saying {message}\n" +
                "whatsapp person name message\n" +
                "text person name message on whatsapp"));

        helpContentPairs.add(new Pair<String, String>("WhatsApp audio call", "Say, call person name on whatsapp"));
        // This is a two-line body. Only the first line carries the "Say," prefix, which is kept
        // exactly as typed.
        helpContentPairs.add(new Pair<String, String>("WhatsApp video call", "Say, call person name on whatsapp with video\n" +
                "whatsapp call person name with video"));
        // The third line is a note rather than a phrasing. It lives in the same body string, so it
        // always appears under this title and never as a separate row.
        helpContentPairs.add(new Pair<String, String>("Reminder", "Say, remind me on monday for an interview.\n" +
                "Say, remind me in 2 hours for {message}\n" +
                "Reminder can be cancelled just by deleting them from notes"));
        // Breaks occur both inside the first literal (before "or just say note") and at the end of
        // the literals, so the body has four lines in total: two for adding, one for showing and
        // one for a reminder note.
        helpContentPairs.add(new Pair<String, String>("Todo, Notes", "To add: Say, Add note for {message}\nor just say note {message}\n" +
                "To show: Say, show notes or show todo list\n" +
                "Note with reminder: Say, note {message} at {time}"));
        // The second literal starts with a space, so the second line of this body begins with a
        // blank. The text is stored verbatim, with no trimming.
        helpContentPairs.add(new Pair<String, String>("Smart list", "To add: Say, create list {list-title}\n" +
                " assistant will ask you for first, second and next item, at the end, just say, show list."));
        helpContentPairs.add(new Pair<String, String>("Alarm", "set alarm for 6 am\n" +
                "set alarm at 6 am on monday tuesday wednesday"));
        helpContentPairs.add(new Pair<String, String>("Search", "Say, search {words}"));
        helpContentPairs.add(new Pair<String, String>("Bluetooth", "To turn on: Say, turn on bluetooth\nTo turn off: Say, turn off bluetooth"));
        // This is one literal with a single inner \n, giving exactly two lines, one for turning on
        // and one for turning off.
        helpContentPairs.add(new Pair<String, String>("Wifi", "To turn on: Say, turn on wifi or turn wifi on\nTo turn off: Say, turn wifi off or turn off wifi"));
        // There are six lines. The first ends with "brightness " plus \n, so it keeps a trailing
        // space before the break. The last line has no trailing \n.
        helpContentPairs.add(new Pair<String, String>("Brightness", "Say, Increase brightness \n" +
                "decrease brightness\n" +
                "set brightness to auto\n" +
                "set brightness to maximum\n" +
                "set brightness to minimum\n" +
                "set brightness to {number} percent"));
        // There are seven lines. As with Brightness, the first line keeps a trailing space before
        // its \n.
        helpContentPairs.add(new Pair<String, String>("Volume", "Say, Increase volume \n" +
                "Decrease volume\n" +
                "set volume to maximum\n" +
                "set volume to minimum\n" +
                "set volume to {number} percent\n" +
                "Volume up\n" +
                "Volume down"));

        // The body has ten \n-separated lines. The first line, "Play songs ", keeps its trailing
        // space, and the last literal closes without a break.
        helpContentPairs.add(new Pair<String, String>("Play songs", "Say, Play songs \n" +
                "Play {song name}\n" +
                "Play videos\n" +
                "Play video {video name}\n" +
                "Play song {song name}\n" +
                "Play songs {song name} on Gaana\n" +
                "Play songs {song name} on Saavan\n" +
                "Play song it's my life on Gaana\n" +
                "Play song aaj phir on Saavan by {Singer name}\n" +
                "Play song."));



        helpContentPairs.add(new Pair<String, String>("QR or Barcode Scanner", "Say, Scan code"));

        // Like the first row, this pair puts a whole statement in the title slot and leaves the
        // body as "". Every empty body in this class is written as "", never null, so checking for
        // a length of zero is enough to tell such rows apart.
        helpContentPairs.add(new Pair<String, String>("IC Assistant supports YouTube, Gaana and Saavan for playing songs and videos", ""));

        helpContentPairs.add(new Pair<String, String>("Text Scanner", "Say, Scan this \n" +
                "Say, Scan text"));

        helpContentPairs.add(new Pair<String, String>("Get information", "Say, what is the {time} or {weather} or {temperature}"));
        helpContentPairs.add(new Pair<String, String>("Define word", "Say, what is {word}\n" +
                "define {word}"));
        // This is a five-line body. The file extensions appear as literal text, and nothing here
        // matches or filters files.
        helpContentPairs.add(new Pair<String, String>("File search", "To search file: Tab Files button on quick search button and untap contacts and application\n" +
                "type files name to search\n" +
                "type .mp3 file all mp3 files\n" +
                "type .jpg or .jpeg or .png for image files\n" +
                "type .doc or .docx or .xlsx or .pdf or .txt for document files"));

        // The body ends with "..." and has no line break, so it is a single line.
        helpContentPairs.add(new Pair<String, String>("You can also ask like", "Can you please or can you or could you please..."));
        helpContentPairs.add(new Pair<String, String>("Update user name", "Say or type, call me as {desired name}"));
        // This is another title-only row with an empty body. Its long title holds the entire
        // message, so any layout that clips titles would cut this text.
        helpContentPairs.add(new Pair<String, String>("If you have saved single contact by multiple names, in that case IC Assistant helps you to call or message by any name including sending or calling person or whatsapp.", ""));

        // The second line starts with a space after the \n ("\n Will be"). The space is stored as
        // written.
        helpContentPairs.add(new Pair<String, String>("Feature not working", "All reminders will be removed by android system if phone is restarted.\n Will be fixed, in coming version."));
        helpContentPairs.add(new Pair<String, String>("Third party service", "Open weather map service for weather details. Need location details."));

        // The list holds 37 pairs, and index 0 is the row backed by a resource. Any caller that
        // picks rows by position depends on this add order.
        return helpContentPairs;
    }

    public static List<Pair<String, String>> getHelpPairsHindi(){
        List<Pair<String, String>> helpContentPairs = new ArrayList<>();
        helpContentPairs.add(new Pair<String, String>("\u0907\u0902\u091f\u0930\u090f\u0915\u094d\u091f\u093f\u0935 \u0935\u0949\u092f\u0938 \u0932\u0949\u0928\u094d\u091a\u0930 \u091f\u091a \u090f\u0915\u094d\u0936\u0928\u0964", "\u0924\u094d\u0935\u0930\u093f\u0924 \u0916\u094b\u091c: \u0928\u0940\u091a\u0947 \u0907\u0928\u092a\u0941\u091f \u092c\u0949\u0915\u094d\u0938 \u0915\u094b \u091f\u091a \u0915\u0930\u0947\u0902\n\u0935\u0949\u0932\u092a\u0947\u092a\u0930 \u092c\u0926\u0932\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u092f\u093e \u0906\u0908\u0938\u0940 \u0938\u0939\u093e\u092f\u0915 \u0938\u0947\u091f\u093f\u0902\u0917\u094d\u0938 \u092f\u093e \u0935\u0949\u0932\u092a\u0947\u092a\u0930 \u092c\u0926\u0932\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0938\u0947\u091f\u093f\u0902\u0917\u094d\u0938 \u092e\u0947\u0928\u0942 \u0916\u094b\u0932\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0939\u094b\u092e \u0938\u094d\u0915\u094d\u0930\u0940\u0928 \u092a\u0930 \u0932\u0902\u092c\u0947 \u0938\u092e\u092f \u0924\u0915 \u092a\u094d\u0930\u0947\u0938"));

        // The body has four \n-separated lines and no trailing break.
        helpContentPairs.add(new Pair<String, String>("\u0938\u0939\u093e\u092f\u0924\u093e", "\u0915\u0939\u0947\u0902, \u0907\u0938\u094d\u0924\u0947\u092e\u093e\u0932 \u0915\u0930\u0928\u093e \u0926\u093f\u0916\u093e\u0913\n\u0915\u0939\u0947\u0902, \u0938\u0939\u093e\u092f\u0924\u093e \u0926\u093f\u0916\u093e\u0913\n\u0915\u0939\u0947\u0902, \u0938\u0939\u093e\u092f\u0924\u093e \u0926\u093f\u0916\u093e\u0928\u093e\n\u0915\u0939\u0947\u0902, \u092f\u0942\u091c \u0915\u0930\u0928\u093e \u092c\u0924\u093e\u0913"));
        helpContentPairs.add(new Pair<String, String>("\u0928\u093e \u0915\u0939\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f", "\u0915\u0939\u0947\u0902, \u0928\u0939\u0940\u0902"));

        helpContentPairs.add(new Pair<String, String>("\u0928\u094d\u092f\u0942\u095b", "\u0915\u0939\u0947\u0902, \u0928\u094d\u092f\u0942\u095b \u0926\u093f\u0916\u093e\u0928\u093e\n\u0926\u093f\u0932\u094d\u0932\u0940 \u0915\u0940 \u0928\u094d\u092f\u0942\u095b \u0926\u093f\u0916\u093e\u0928\u093e"));
        helpContentPairs.add(new Pair<String, String>("\u0928\u093e\u092e \u091a\u0947\u0902\u091c \u0915\u0930\u0947\u0902", "\u0915\u0939\u0947\u0902, \u092e\u0947\u0930\u093e \u0928\u093e\u092e \u0905\u092e\u093f\u0924 \u0939\u0948\u0902"));
        helpContentPairs.add(new Pair<String, String>("\u0910\u092a\u094d\u0938", "\u0915\u0939\u0947\u0902, \u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u0916\u094b\u0932\u0928\u093e\n\u092f\u093e \u0938\u094d\u0915\u094d\u0930\u0940\u0928 \u092a\u0930 \u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u0906\u0907\u0915\u0928 \u091f\u091a \u0915\u0930\u0947\u0902\n\u092f\u093e \u091f\u0947\u0915\u094d\u0938\u094d\u091f \u092c\u0949\u0915\u094d\u0938 \u0915\u0947 \u092e\u093e\u0927\u094d\u092f\u092e \u0938\u0947 \u0910\u092a\u094d\u0938 \u0916\u094b\u091c\u0947\u0902 \u0914\u0930 \u0910\u092a \u0906\u0907\u0915\u0928 \u092a\u0930 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947\u0902\u0964"));
        helpContentPairs.add(new Pair<String, String>("\u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u0907\u0902\u0938\u094d\u091f\u0949\u0932 \u0915\u0930\u0947\u0902", "\u0907\u0928\u0938\u094d\u091f\u0949\u0932 \u0910\u092a \u0915\u093e \u0928\u093e\u092e"));
        helpContentPairs.add(new Pair<String, String>("\u0910\u092a \u0915\u094b \u0905\u0928\u0907\u0902\u0938\u094d\u091f\u0949\u0932 \u0915\u0930\u0947\u0902", "\u0905\u0928\u0907\u0902\u0938\u094d\u091f\u0949\u0932 \u0910\u092a \u0915\u093e \u0928\u093e\u092e"));
        helpContentPairs.add(new Pair<String, String>("\u0930\u093e\u0938\u094d\u0924\u093e \u0926\u093f\u0916\u093e\u0928\u093e", "\u091c\u0917\u0939 \u0915\u093e \u0930\u093e\u0938\u094d\u0924\u093e \u0926\u093f\u0916\u093e\u0928\u093e\n\u091c\u0917\u0939 \u0915\u093e \u0930\u093e\u0938\u094d\u0924\u093e \u0926\u093f\u0916\u093e\u0913"));

        // The body starts with "\n" + ..., so its first character is a line break. Splitting on
        // "\n" gives an empty first element followed by the text, and a leading empty string is
        // not dropped by split.
        helpContentPairs.add(new Pair<String, String>("\u0928\u092f\u093e \u0915\u093e\u0902\u091f\u0947\u0915\u094d\u091f \u091c\u094b\u0921\u093c\u0947", "\n" + "\u0915\u0939\u0947\u0902, \u0928\u092f\u093e \u0938\u0902\u092a\u0930\u094d\u0915 \u091c\u094b\u095c\u0928\u093e"));

        // The \" escapes put double-quote characters into the text itself. The body also ends with
        // a trailing \n, which split("\n") discards but which length-based code will still count.
        helpContentPairs.add(new Pair<String, String>("\u0915\u0949\u0932", "\u0915\u0939\u0947\u0902 \"\u0935\u094d\u092f\u0915\u094d\u0924\u093f \u0928\u093e\u092e\" \u0915\u094b \u0915\u0949\u0932 \u0915\u0930\u0928\u093e\n" + "\u092f\u093e \u0915\u0939\u0947\u0902 \u0935\u094d\u092f\u0915\u094d\u0924\u093f \u0928\u093e\u092e \u0915\u094b \u0915\u0949\u0932 \u0915\u0930\u0928\u093e\" \u092f\u093e \u0924\u094d\u0935\u0930\u093f\u0924 \u0916\u094b\u091c \u092e\u0947\u0902 \u0935\u094d\u092f\u0915\u094d\u0924\u093f \u0915\u093e \u0928\u093e\u092e \u0938\u094d\u092a\u0930\u094d\u0936 \u0915\u0930\u0947\u0902\n"));


        helpContentPairs.add(new Pair<String, String>("\u092e\u0948\u0938\u0947\u091c", "\u0915\u0939\u0947\u0902, \u0935\u094d\u092f\u0915\u094d\u0924\u093f \u0915\u093e \u0928\u093e\u092e \u0915\u094b \u092e\u0948\u0938\u0947\u091c \u092d\u0947\u091c\u0928\u093e \u0915\u0940 {\u092e\u0948\u0938\u0947\u091c}"));
        helpContentPairs.add(new Pair<String, String>("\u0935\u094d\u0939\u093e\u091f\u094d\u0938\u090f\u092a \u092e\u0948\u0938\u0947\u091c", "\u0915\u0939\u0947\u0902, \u0935\u094d\u092f\u0915\u094d\u0924\u093f \u0915\u093e \u0928\u093e\u092e \u0915\u094b \u0935\u094d\u0939\u093e\u091f\u094d\u0938\u090f\u092a \u092a\u0930 \u092e\u0948\u0938\u0947\u091c \u092d\u0947\u091c\u0928\u093e \u0915\u0940 {\u092e\u0948\u0938\u0947\u091c}"));
        helpContentPairs.add(new Pair<String, String>("\u0935\u094d\u0939\u093e\u091f\u094d\u0938\u090f\u092a \u0915\u0949\u0932", "\u0915\u0939\u0947\u0902, \u0935\u094d\u092f\u0915\u094d\u0924\u093f \u0915\u093e \u0928\u093e\u092e \u0915\u094b \u0935\u094d\u0939\u093e\u091f\u094d\u0938\u090f\u092a \u092a\u0930 \u0915\u0949\u0932 \u0915\u0930\u0928\u093e"));
        helpContentPairs.add(new Pair<String, String>("\u0935\u094d\u0939\u093e\u091f\u094d\u0938\u090f\u092a \u0935\u0940\u0921\u093f\u092f\u094b \u0915\u0949\u0932", "\u0915\u0939\u0947\u0902, \u0935\u094d\u092f\u0915\u094d\u0924\u093f \u0915\u093e \u0928\u093e\u092e \u0915\u094b \u0935\u094d\u0939\u093e\u091f\u094d\u0938\u090f\u092a \u092a\u0930 \u0935\u0940\u0921\u093f\u092f\u094b \u0915\u0949\u0932 \u0915\u0930\u0928\u093e"));
        // A vertical bar | appears inside this body as plain text. Nothing in this class splits on
        // it, and the line break comes only from the \n between the two literals.
        helpContentPairs.add(new Pair<String, String>("\u0930\u093f\u092e\u093e\u0907\u0902\u0921\u0930 \u092f\u093e \u092f\u093e\u0926 \u0926\u093f\u0932\u093e\u0928\u093e", "\u0915\u0939\u0947\u0902, {\u091f\u093e\u0907\u092e} \u0915\u093e \u0930\u093f\u092e\u093e\u0907\u0902\u0921\u0930 \u0938\u0947\u091f \u0915\u0930\u0947\u0902| \u091c\u0948\u0938\u0947 \u0915\u0940 30 \u092e\u093f\u0928\u091f \u0915\u093e \u0930\u093f\u092e\u093e\u0907\u0902\u0921\u0930 \u0938\u0947\u091f \u0915\u0930\u094b\n" + "\u092f\u093e \u0915\u0939\u0947\u0902, \u092e\u0941\u091d\u0947 \u0967\u0966 \u092e\u093f\u0928\u091f \u092e\u0947\u0902 \u0911\u092b\u093f\u0938 \u091c\u093e\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0930\u093f\u092e\u093e\u0907\u0902\u0921 \u0915\u0930\u093e \u0926\u0947\u0928\u093e"));

        helpContentPairs.add(new Pair<String, String>("\u0928\u094b\u091f \u092f\u093e \u091f\u093f\u092a\u094d\u092a\u095c\u0940", "\u0928\u094b\u091f \u0915\u0930\u094b \u0915\u0940 \u092e\u0941\u091d\u0947 \u0928\u092f\u093e \u092e\u094d\u092f\u0942\u091c\u093f\u0915 \u0938\u093f\u0938\u094d\u091f\u092e \u0916\u0930\u0940\u0926\u0928\u093e \u0939\u0948\u0902"));


        // The second literal ends with a space before its closing quote, so the body keeps a
        // trailing space. No trimming is applied.
        helpContentPairs.add(new Pair<String, String>("\u0905\u0932\u093e\u0930\u094d\u092e", "\u0915\u0939\u0947\u0902 \u092e\u0941\u091d\u0947 \u0938\u093e\u095d\u0947 \u091a\u093e\u0930 \u092c\u091c\u0947 \u0909\u0920\u093e \u0926\u0947\u0928\u093e\n" + "\u092f\u093e \u0915\u0939\u0947\u0902, \u0938\u0941\u092c\u0939 \u0938\u093e\u095d\u0947 \u092a\u093e\u0902\u091a \u092c\u091c\u0947 \u0915\u093e \u0905\u0932\u093e\u0930\u094d\u092e \u0938\u0947\u091f \u0915\u0930\u094b "));


        helpContentPairs.add(new Pair<String, String>("\u0916\u094b\u091c", "\u0915\u0939\u0947\u0902, \u0938\u0930\u094d\u091a {\u0936\u092c\u094d\u0926}"));

        // This body has two lines split by one \n. Spacing inside the escaped text, including a
        // double space, is kept exactly.
        helpContentPairs.add(new Pair<String, String>("\u092c\u094d\u0932\u0942\u091f\u0942\u0925", "\u0911\u0928 \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f: \u0915\u0939\u0947\u0902, \u092c\u094d\u0932\u0942\u091f\u0942\u0925 \u0911\u0928 \u0915\u0930\u0928\u093e\n\u0911\u092b \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f: \u0915\u0939\u0947\u0902, \u092c\u094d\u0932\u0942\u091f\u0942\u0925 \u0911\u092b  \u0915\u0930\u0947\u0902"));
        helpContentPairs.add(new Pair<String, String>("\u0935\u093e\u0908\u092b\u093c\u093e\u0908", "\u0911\u0928 \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f: \u0915\u0939\u0947\u0902, \u0935\u093e\u0908\u092b\u093c\u093e\u0908 \u0911\u0928 \u0915\u0930\u0928\u093e\n\u0911\u092b \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f: \u0915\u0939\u0947\u0902, \u0935\u093e\u0908\u092b\u093c\u093e\u0908 \u0911\u092b \u0915\u0930\u0947\u0902"));
        // Four literals join into one body that ends with \n. Split gives four lines, while
        // counting \n characters also gives four.
        helpContentPairs.add(new Pair<String, String>("\u091a\u092e\u0915 \u092f\u093e \u092c\u094d\u0930\u093e\u0907\u091f\u0928\u0947\u0938", "\u0915\u0939\u0947\u0902, \u092c\u094d\u0930\u093e\u0907\u091f\u0928\u0947\u0938 \u0924\u0947\u091c \u0915\u0930\u0928\u093e\n" +
                "\u0915\u0939\u0947\u0902, \u092c\u094d\u0930\u093e\u0907\u091f\u0928\u0947\u0938 \u0915\u092e \u0915\u0930\u0928\u093e\n" +
                "\u092c\u094d\u0930\u093e\u0907\u091f\u0928\u0947\u0938 \u0915\u094b \u0911\u091f\u094b \u0938\u0947\u091f \u0915\u0930\u0928\u093e\n" +
                "\u092c\u094d\u0930\u093e\u0907\u091f\u0928\u0947\u0938 \u0915\u094b 80 \u092a\u0930\u0938\u0947\u0902\u091f \u0915\u0930\u0928\u093e\n"));
        // This follows the same pattern as the body above, with three lines and a trailing \n that
        // split drops.
        helpContentPairs.add(new Pair<String, String>("\u0935\u0949\u0932\u094d\u092f\u0942\u092e", "\u0915\u0939\u0947\u0902, \u0935\u0949\u0932\u094d\u092f\u0942\u092e \u0924\u0947\u091c \u0915\u0930\u0928\u093e\n" +
                "\u0915\u0939\u0947\u0902, \u0935\u0949\u0932\u094d\u092f\u0942\u092e \u0915\u092e \u0915\u0930\u0928\u093e\n" +
                "\u0935\u0949\u0932\u094d\u092f\u0942\u092e \u0915\u094b 80 \u092a\u0930\u0938\u0947\u0902\u091f \u0915\u0930\u0928\u093e\n"));
        // This body ends with \n. Its brace groups are plain characters, as in the English list.
        helpContentPairs.add(new Pair<String, String>("\u0917\u093e\u0928\u0947 \u092c\u091c\u093e\u0913", "\u0915\u0939\u094b, \u0917\u093e\u0928\u0947 \u092a\u094d\u0932\u0947 \u0915\u0930\u0928\u093e\u0964\n" +
                "{\u0917\u0940\u0924 \u0915\u093e \u0928\u093e\u092e} \u092a\u094d\u0932\u0947 \u0915\u0930\u0928\u093e\n" +
                "{\u0935\u0940\u0921\u093f\u092f\u094b \u0915\u093e \u0928\u093e\u092e} \u0935\u0940\u0921\u093f\u092f\u094b \u092a\u094d\u0932\u0947 \u0915\u0930\u0928\u093e\n"));
        // Escaped text and ASCII extensions such as .mp3 and .pdf mix freely in one literal. There
        // are five lines, with no trailing break on the last.
        helpContentPairs.add(new Pair<String, String>("\u092b\u093c\u093e\u0907\u0932 \u0916\u094b\u091c", "\u092b\u093c\u093e\u0907\u0932 \u0916\u094b\u091c\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f: \u0924\u094d\u0935\u0930\u093f\u0924 \u0916\u094b\u091c \u092c\u091f\u0928 \u092a\u0930 \u091f\u0948\u092c \u092b\u093c\u093e\u0907\u0932\u0947\u0902 \u092c\u091f\u0928 \u0914\u0930 \u0938\u0902\u092a\u0930\u094d\u0915\u094b\u0902 \u0914\u0930 \u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u0915\u094b \u0905\u0928\u092a\u0948\u092a \u0915\u0930\u0947\u0902\u0964\n" +
                "\u0916\u094b\u091c \u0915\u0947 \u0932\u093f\u090f \u092b\u093c\u093e\u0907\u0932\u0947\u0902 \u0928\u093e\u092e \u091f\u093e\u0907\u092a \u0915\u0930\u0947\u0902\u0964\n" +
                "\u092a\u094d\u0930\u0915\u093e\u0930 .mp3 \u0938\u092d\u0940 \u090f\u092e\u092a\u0940 3 \u092b\u093c\u093e\u0907\u0932 \u092b\u093c\u093e\u0907\u0932\u0964\n" +
                "\u091b\u0935\u093f \u092b\u093c\u093e\u0907\u0932\u094b\u0902 \u0915\u0947 \u0932\u093f\u090f .jpg \u092f\u093e .jpeg \u092f\u093e .png \u091f\u093e\u0907\u092a \u0915\u0930\u0947\u0902\u0964\n" +
                "\u0926\u0938\u094d\u0924\u093e\u0935\u0947\u091c\u093c \u092b\u093c\u093e\u0907\u0932\u094b\u0902 \u0915\u0947 \u0932\u093f\u090f .doc \u092f\u093e .docx \u092f\u093e .xlsx \u092f\u093e .pdf \u092f\u093e .txt \u091f\u093e\u0907\u092a \u0915\u0930\u0947\u0902"));
        // The title is the same string as the title of this list's first row. An ArrayList keeps
        // both, so the list has two rows with equal titles, and a map keyed by title would keep
        // only one of them.
        helpContentPairs.add(new Pair<String, String>("\u0907\u0902\u091f\u0930\u090f\u0915\u094d\u091f\u093f\u0935 \u0935\u0949\u092f\u0938 \u0932\u0949\u0928\u094d\u091a\u0930 \u091f\u091a \u090f\u0915\u094d\u0936\u0928\u0964", "\u0924\u094d\u0935\u0930\u093f\u0924 \u0916\u094b\u091c: \u092c\u093e\u090f\u0902 \u0928\u0940\u091a\u0947 \u0928\u0940\u0932\u0947 \u0935\u0943\u0924\u094d\u0924 \u092f\u093e \u091f\u0947\u0915\u094d\u0938\u094d\u091f \u092c\u0949\u0915\u094d\u0938 \u091f\u091a \u0915\u0930\u0947\u0902\u0964.\n\u091f\u0947\u0915\u094d\u0938\u094d\u091f \u092c\u0949\u0915\u094d\u0938 \u092e\u0947\u0902 \u091f\u093e\u0907\u092a \u0915\u0930\u0928\u0947 \u0938\u0947 \u091f\u0947\u0915\u094d\u0938\u094d\u091f \u0926\u094d\u0935\u093e\u0930\u093e \u0906\u0907\u091f\u092e \u092b\u093c\u093f\u0932\u094d\u091f\u0930 \u0939\u094b \u091c\u093e\u090f\u0902\u0917\u0947\u0964\n\u0938\u0947\u091f\u093f\u0902\u0917\u094d\u0938 \u092e\u0947\u0928\u0942 \u0916\u094b\u0932\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0939\u094b\u092e \u0938\u094d\u0915\u094d\u0930\u0940\u0928 \u092a\u0930 \u0926\u0947\u0930 \u0924\u0915 \u0927\u0940\u0930\u0947 \u0938\u0947 \u092a\u094d\u0930\u0947\u0938 \u0915\u0930\u0947\u0902"));
        // This is the last row, at index 26. A caller iterating in order reaches it after the row
        // with the repeated title above.
        helpContentPairs.add(new Pair<String, String>("\u0930\u0926\u094d\u0926 \u0915\u0930\u0947\u0902 \u092f\u093e \u0935\u0930\u094d\u0924\u092e\u093e\u0928 \u0915\u093e\u0930\u094d\u0930\u0935\u093e\u0908 \u0915\u094b \u0905\u0938\u094d\u0935\u0940\u0915\u093e\u0930 \u0915\u0930\u0947\u0902", "\u0915\u0948\u0902\u0938\u093f\u0932 \u0914\u0930 \u0930\u093f\u091c\u0947\u0915\u094d\u091f \u0915\u0939\u0947\u0902"));

        // The list holds 27 pairs. The caller owns it, and the next call builds a new one.
        return helpContentPairs;
    }

    /**
     * Maps a display label to a language tag. get with a label returns its tag; for example,
     * get("English, India") returns "en-IN". Each call builds a new map holding 21 entries.
     */
    public static ArrayMap<String, String> getLanguageCodes() {
        // ArrayMap keeps its keys in arrays sorted by hash code and finds them by binary search.
        // Iterating with keyAt(i) from 0 to size() - 1 therefore does not follow the put order
        // below, and code that lists labels in a fixed order has to sort them itself.
        ArrayMap<String, String> languageRegion = new ArrayMap<>();
        // The key is an escaped literal, and its value "hi" has no region part. Splitting it on
        // '-' yields one element, while "en-IN" yields two ("en" and "IN"), so parsing code must
        // allow both shapes.
        languageRegion.put("\u0939\u093f\u0902\u0926\u0940", "hi");
        // The values from here on share the language-region form. The language part is "en" in
        // each, and only the two-letter region after the hyphen changes.
        languageRegion.put("English, India", "en-IN");
        languageRegion.put("English, United States", "en-US");
        languageRegion.put("English, Canada", "en-CA");
        languageRegion.put("English, China", "en-CN");
        languageRegion.put("English, United Kingdom", "en-GB");
        languageRegion.put("English, Australia", "en-AU");
        languageRegion.put("English, Denmark", "en-DK");
        languageRegion.put("English, Hong Kong", "en-HK");
        languageRegion.put("English, Indonesia", "en-ID");
        languageRegion.put("English, Ireland", "en-IE");
        languageRegion.put("English, Japan", "en-JA");
        languageRegion.put("English, Malaysia", "en-MY");
        languageRegion.put("English, New Zealand", "en-NZ");
        languageRegion.put("English, Norway", "en-NO");
        languageRegion.put("English, Philippines", "en-PH");
        languageRegion.put("English, Singapore", "en-SG");
        languageRegion.put("English, South Africa", "en-ZA");
        languageRegion.put("English, Sweden", "en-SE");
        languageRegion.put("English, Zimbabwe", "en-ZW");
        // The value "*" has neither a language part nor a hyphen, so code that splits on '-' gets
        // the single element "*". It has to handle this value before treating the result as a
        // language tag. All 21 keys are distinct, so no put replaces an earlier one.
        languageRegion.put("Not Listed here", "*");
        // The caller gets a mutable ArrayMap. Adding or removing entries changes only that copy.
        return languageRegion;
    }

    /**
     * Returns the first set of permission explanation rows. The branch is chosen from
     * App.hindiKeyboardEnabled as it stands when this method runs, so a later change to that
     * flag only shows after the list is rebuilt.
     */
    public static List<Pair<String, String>> getLocationAndStoragePermissions() {
        // Either branch adds four rows, and the first row of each has an empty-string body. Index
        // 0 is therefore a title-only row whatever the flag says, and indices 1 to 3 hold the
        // per-permission explanations.
        List<Pair<String, String>> locationAndStoragePermissions = new ArrayList<>();
        if (!App.hindiKeyboardEnabled) {
            locationAndStoragePermissions.add(new Pair<String, String>("Developer tried their best to provide you consistent and reliable IC Assistant to assist you in best possible way. But for any kind inconsistency/issues caused due to any reason, developer will not be responsible in any means.", ""));
            // In this branch the titles are Android manifest permission names without the
            // android.permission. prefix. Here they are only display text: nothing in this method
            // requests or checks a permission.
            locationAndStoragePermissions.add(new Pair<String, String>("RECORD_AUDIO", "To trigger voice based actions, I need to open speech recognition engine, and that record your voice when you ask it to do."));
            locationAndStoragePermissions.add(new Pair<String, String>("ACCESS_FINE_LOCATION", "To show current weather info I need this permission."));
            locationAndStoragePermissions.add(new Pair<String, String>("READ_EXTERNAL_STORAGE", "To match the them with wallpaper background. and search files in your device."));
        } else {
            // The titles in this branch are escaped text, not permission constant names. On this
            // branch the title alone does not identify which manifest permission a row explains.
            locationAndStoragePermissions.add(new Pair<String, String>("\u0921\u0947\u0935\u0932\u092a\u0930 \u0928\u0947 \u0906\u092a\u0915\u094b \u0938\u0930\u094d\u0935\u094b\u0924\u094d\u0924\u092e \u0938\u0902\u092d\u0935 \u0924\u0930\u0940\u0915\u0947 \u0938\u0947 \u0938\u0939\u093e\u092f\u0924\u093e \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0906\u092a\u0915\u094b \u0932\u0917\u093e\u0924\u093e\u0930 \u0914\u0930 \u0935\u093f\u0936\u094d\u0935\u0938\u0928\u0940\u092f \u0906\u0908\u0938\u0940 \u0938\u0939\u093e\u092f\u0915 \u092a\u094d\u0930\u0926\u093e\u0928 \u0915\u0930\u0928\u0947 \u0915\u0940 \u092a\u0942\u0930\u0940 \u0915\u094b\u0936\u093f\u0936 \u0915\u0940\u0964 \u0932\u0947\u0915\u093f\u0928 \u0915\u093f\u0938\u0940 \u092d\u0940 \u0915\u093e\u0930\u0923 \u0938\u0947 \u0915\u093f\u0938\u0940 \u092d\u0940 \u0924\u0930\u0939 \u0915\u0940 \u0924\u094d\u0930\u0941\u091f\u093f \u092f \u092a\u0930\u0947\u0936\u093e\u0928\u0940 \u0915\u0947 \u0932\u093f\u090f, \u0921\u0947\u0935\u0932\u092a\u0930 \u0915\u093f\u0938\u0940 \u092d\u0940 \u0924\u0930\u0939 \u0938\u0947 \u091c\u093f\u092e\u094d\u092e\u0947\u0926\u093e\u0930 \u0928\u0939\u0940\u0902 \u0939\u094b\u0917\u093e\u0964.", ""));
            locationAndStoragePermissions.add(new Pair<String, String>("\u0927\u094d\u0935\u0928\u093f \u0930\u093f\u0915\u0949\u0930\u094d\u0921 \u0915\u0930\u0947\u0902", "\u0906\u0935\u093e\u091c \u0906\u0927\u093e\u0930\u093f\u0924 \u0915\u094d\u0930\u093f\u092f\u093e\u0913\u0902 \u0915\u094b \u091f\u094d\u0930\u093f\u0917\u0930 \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f, \u092e\u0941\u091d\u0947 \u092d\u093e\u0937\u0923 \u092a\u0939\u091a\u093e\u0928 \u0907\u0902\u091c\u0928 \u0916\u094b\u0932\u0928\u0947 \u0915\u0940 \u0906\u0935\u0936\u094d\u092f\u0915\u0924\u093e \u0939\u0948, \u0914\u0930 \u091c\u092c \u0906\u092a \u0907\u0938\u0947 \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0915\u0939\u0947\u0902\u0917\u0947 \u0924\u094b \u0905\u092a\u0928\u0940 \u0906\u0935\u093e\u091c \u0930\u093f\u0915\u0949\u0930\u094d\u0921 \u0915\u0930\u0947\u0902\u0964"));
            locationAndStoragePermissions.add(new Pair<String, String>("\u0938\u094d\u0925\u093e\u0928 \u0915\u093e \u0935\u093f\u0935\u0930\u0923", "\u0935\u0930\u094d\u0924\u092e\u093e\u0928 \u092e\u094c\u0938\u092e \u0915\u0940 \u091c\u093e\u0928\u0915\u093e\u0930\u0940 \u0926\u093f\u0916\u093e\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u092e\u0941\u091d\u0947 \u0907\u0938\u0915\u0940 \u0905\u0928\u0941\u092e\u0924\u093f \u091a\u093e\u0939\u093f\u090f\u0964"));
            locationAndStoragePermissions.add(new Pair<String, String>("\u0938\u094d\u091f\u094b\u0930\u0947\u091c \u092a\u0930\u092e\u093f\u0936\u0928", "\u0935\u0949\u0932\u092a\u0947\u092a\u0930 \u092a\u0943\u0937\u094d\u0920\u092d\u0942\u092e\u093f \u0915\u0947 \u0938\u093e\u0925 \u0935\u093f\u0937\u092f \u0938\u0947 \u092e\u0947\u0932 \u0916\u093e\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f\u0964 \u0914\u0930 \u0906\u092a\u0915\u0947 \u0921\u093f\u0935\u093e\u0907\u0938 \u092e\u0947\u0902 \u092b\u093c\u093e\u0907\u0932\u0947\u0902 \u0916\u094b\u091c\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f\u0964"));
        }
        // The list holds four pairs. The flag value read above fixes the language of all four, and
        // a change to the flag affects only the next call.
        return locationAndStoragePermissions;
    }

    /**
     * Reads App.hindiKeyboardEnabled once per call and returns one of two literal sets. The
     * English set has 9 rows and the other has 12, so the row count and the meaning of each index
     * depend on the flag. Callers should iterate rather than index by fixed position.
     */
    public static List<Pair<String, String>> getCallAndSystemPermissions() {
        List<Pair<String, String>> callAndSystemPermissions = new ArrayList<>();
        // When the flag is false the English rows are used, and when it is true the
        // escaped-literal rows are used. There is no third case, and the flag is not read again
        // during the build.
        if (!App.hindiKeyboardEnabled) {
            // The first row of each branch is title-only, with an empty-string body. This matches
            // the layout of the first row in getLocationAndStoragePermissions.
            callAndSystemPermissions.add(new Pair<String, String>("Voice data will be sent to Google for Speech to text conversion.", ""));
            // The titles here are permission constant names used as text, as in the other
            // permission list. The bodies are plain sentences with no \n.
            callAndSystemPermissions.add(new Pair<String, String>("CALL_PHONE", "I only need this permission, when you ask me to call person from your contacts. IC don't use your contact information for any kind of purpose apart from performing call operation when you ask it."));
            callAndSystemPermissions.add(new Pair<String, String>("READ_CONTACTS", "Allows an application to read the user's contacts data, I need this permission only to get the contact number of person when you want me to call or sms."));
            callAndSystemPermissions.add(new Pair<String, String>("MODIFY_AUDIO_SETTINGS", "Allows an application to modify global audio settings. I need this to change volume."));
            callAndSystemPermissions.add(new Pair<String, String>("CHANGE_WIFI_STATE", "Allows applications to change Wi-Fi connectivity state."));
            callAndSystemPermissions.add(new Pair<String, String>("BLUETOOTH", "To perform bluetooth operation."));
            callAndSystemPermissions.add(new Pair<String, String>("VIBRATE", "Allows access to the vibrator."));
            callAndSystemPermissions.add(new Pair<String, String>("INTERNET", "Allows applications to open network sockets."));
            // This is the last English row, at index 8. The other branch continues to index 11.
            callAndSystemPermissions.add(new Pair<String, String>("WRITE_SETTINGS", "Allows an application to read or write the system settings. To set screen brightness, i need this permission."));
        } else {
            // This branch starts with a title-only row whose body is "", like the English branch.
            // After that, the positions of the two branches stop matching.
            callAndSystemPermissions.add(new Pair<String, String>("\u0935\u093e\u0915\u094d \u0921\u0947\u091f\u093e \u0915\u094b \u092d\u093e\u0937\u0923 \u092e\u0947\u0902 \u092a\u093e\u0920 \u0930\u0942\u092a\u093e\u0902\u0924\u0930\u0923 \u0915\u0947 \u0932\u093f\u090f \u0917\u0942\u0917\u0932 \u0915\u094b \u092d\u0947\u091c\u093e \u091c\u093e\u090f\u0917\u093e\u0964", ""));
            // Two literals joined with a \n between them give this body two lines. No other row in
            // this branch has an inner line break.
            callAndSystemPermissions.add(new Pair<String, String>("\u092b\u094b\u0928 \u0915\u094b \u0915\u0949\u0932 \u0915\u0930\u0947\u0902", "\u092e\u0941\u091d\u0947 \u0915\u0947\u0935\u0932 \u0907\u0938 \u0905\u0928\u0941\u092e\u0924\u093f \u0915\u0940 \u0906\u0935\u0936\u094d\u092f\u0915\u0924\u093e \u0939\u0948, \u091c\u092c \u0906\u092a \u092e\u0941\u091d\u0938\u0947 \u0905\u092a\u0928\u0947 \u0938\u0902\u092a\u0930\u094d\u0915\u094b\u0902 \u0938\u0947 \u0935\u094d\u092f\u0915\u094d\u0924\u093f \u0915\u094b \u0915\u0949\u0932 \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0915\u0939\u0924\u0947 \u0939\u0948\u0902\u0964 IC \u0915\u093f\u0938\u0940 \u092d\u0940 \u092a\u094d\u0930\u0915\u093e\u0930 \u0915\u0947 \u0909\u0926\u094d\u0926\u0947\u0936\u094d\u092f \u0915\u0947 \u0932\u093f\u090f \u0906\u092a\u0915\u0940 \u0938\u0902\u092a\u0930\u094d\u0915 \u091c\u093e\u0928\u0915\u093e\u0930\u0940 \u0915\u093e \u0909\u092a\u092f\u094b\u0917 \u0928\u0939\u0940\u0902 \u0915\u0930\u0924\u093e \u0939\u0948 \n" +
                    "\u091c\u092c \u0906\u092a \u092a\u0942\u091b\u0924\u0947 \u0939\u0948\u0902 \u0924\u094b \u0915\u0949\u0932 \u0911\u092a\u0930\u0947\u0936\u0928 \u0915\u0930\u0928\u0947 \u0915\u0947 \u0905\u0932\u093e\u0935\u093e\u0964"));
            callAndSystemPermissions.add(new Pair<String, String>("\u092a\u0922\u093c\u0947\u0902 \u0938\u0902\u092a\u0930\u094d\u0915", "\u0915\u093f\u0938\u0940 \u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u0915\u094b \u0909\u092a\u092f\u094b\u0917\u0915\u0930\u094d\u0924\u093e \u0915\u0947 \u0938\u0902\u092a\u0930\u094d\u0915 \u0921\u0947\u091f\u093e \u0915\u094b \u092a\u0922\u093c\u0928\u0947 \u0915\u0940 \u0905\u0928\u0941\u092e\u0924\u093f \u0926\u0947\u0924\u093e \u0939\u0948, \u092e\u0941\u091d\u0947 \u092f\u0939 \u0905\u0928\u0941\u092e\u0924\u093f \u0915\u0947\u0935\u0932 \u0909\u0938 \u0935\u094d\u092f\u0915\u094d\u0924\u093f \u0915\u0940 \u0938\u0902\u092a\u0930\u094d\u0915 \u0938\u0902\u0916\u094d\u092f\u093e \u092a\u094d\u0930\u093e\u092a\u094d\u0924 \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u091a\u093e\u0939\u093f\u090f \u091c\u092c \u0906\u092a \u092e\u0941\u091d\u0947 \u0915\u0949\u0932 \u092f\u093e \u090f\u0938\u090f\u092e\u090f\u0938 \u0915\u0930\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0948\u0902\u0964"));
            // This branch adds rows that have no counterpart at the same index in the English set.
            // For example, index 3 in the English set holds MODIFY_AUDIO_SETTINGS, so code must
            // not assume index n means the same permission in both languages.
            callAndSystemPermissions.add(new Pair<String, String>("\u092a\u0922\u093c\u0947\u0902 \u090f\u0938\u090f\u092e\u090f\u0938", "\u0915\u093f\u0938\u0940 \u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u0915\u094b \u0906\u0928\u0947 \u0935\u093e\u0932\u0947 \u0938\u0902\u0926\u0947\u0936\u094b\u0902 \u0915\u094b \u092a\u0922\u093c\u0928\u0947 \u0926\u0947\u0924\u093e \u0939\u0948\u0964 \u092f\u0926\u093f \u0906\u092a \u0906\u092a\u093e\u0924\u0915\u093e\u0932\u0940\u0928 \u0915\u0949\u0932 \u0905\u0927\u093f\u0938\u0942\u091a\u0928\u093e \u0938\u0947\u0935\u093e \u0915\u094b \u0938\u0915\u094d\u0937\u092e \u0915\u0930\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0948\u0902 \u0924\u094b \u0907\u0938\u0915\u0940 \u0906\u0935\u0936\u094d\u092f\u0915\u0924\u093e \u0939\u094b\u0917\u0940, \u0915\u094d\u092f\u094b\u0902\u0915\u093f \u092e\u0941\u091d\u0947 \u0906\u092a\u093e\u0924\u0915\u093e\u0932\u0940\u0928 \u0915\u0949\u0932 \u0915\u0947 \u0932\u093f\u090f \u0906\u092a\u0915\u094b \u0938\u091a\u0947\u0924 \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0938\u0902\u0926\u0947\u0936 \u0938\u0947 \u0906\u092a\u093e\u0924\u0915\u093e\u0932\u0940\u0928 \u0915\u094b\u0921 \u092a\u0922\u093c\u0928\u0947 \u0915\u0940 \u0906\u0935\u0936\u094d\u092f\u0915\u0924\u093e \u0939\u0948\u0964"));
            callAndSystemPermissions.add(new Pair<String, String>("\u0911\u0921\u093f\u092f\u094b \u0938\u0947\u091f\u093f\u0902\u0917\u094d\u0938 \u092c\u0926\u0932\u0947\u0902", "\u0915\u093f\u0938\u0940 \u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u0915\u094b \u0935\u0948\u0936\u094d\u0935\u093f\u0915 \u0911\u0921\u093f\u092f\u094b \u0938\u0947\u091f\u093f\u0902\u0917\u094d\u0938 \u0915\u094b \u0938\u0902\u0936\u094b\u0927\u093f\u0924 \u0915\u0930\u0928\u0947 \u0915\u0940 \u0905\u0928\u0941\u092e\u0924\u093f \u0926\u0947\u0924\u093e \u0939\u0948\u0964 \u092e\u0941\u091d\u0947 \u0935\u0949\u0932\u094d\u092f\u0942\u092e \u092c\u0926\u0932\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0907\u0938\u0915\u0940 \u0906\u0935\u0936\u094d\u092f\u0915\u0924\u093e \u0939\u0948\u0964"));
            callAndSystemPermissions.add(new Pair<String, String>("\u0935\u093e\u0908\u092b\u093c\u093e\u0908 \u0915\u094b \u091a\u093e\u0932\u0942 \u092f\u093e \u092c\u0902\u0926 \u0915\u0930\u0947\u0902", "\u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u0915\u094b \u0935\u093e\u0908-\u092b\u093e\u0908 \u0915\u0928\u0947\u0915\u094d\u091f\u093f\u0935\u093f\u091f\u0940 \u0938\u094d\u0925\u093f\u0924\u093f \u092c\u0926\u0932\u0928\u0947 \u0915\u0940 \u0905\u0928\u0941\u092e\u0924\u093f \u0926\u0947\u0924\u093e \u0939\u0948\u0964"));
            callAndSystemPermissions.add(new Pair<String, String>("\u092c\u094d\u0932\u0942\u091f\u0942\u0925", "\u092c\u094d\u0932\u0942\u091f\u0942\u0925 \u0911\u092a\u0930\u0947\u0936\u0928 \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f\u0964"));
            callAndSystemPermissions.add(new Pair<String, String>("\u0938\u0902\u0926\u0947\u0936 \u092d\u0947\u091c\u094b", "\u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u0915\u094b \u090f\u0938\u090f\u092e\u090f\u0938 \u0938\u0902\u0926\u0947\u0936 \u092d\u0947\u091c\u0928\u0947 \u0915\u0940 \u0905\u0928\u0941\u092e\u0924\u093f \u0926\u0947\u0924\u093e \u0939\u0948\u0964"));
            // This is a single body literal. The ASCII word PhoneAccounts sits inside the escaped
            // text unchanged.
            callAndSystemPermissions.add(new Pair<String, String>("\u092a\u0922\u093c\u0947\u0902 \u092b\u094b\u0928 \u0938\u094d\u091f\u0947\u091f", "\u0915\u0947\u0935\u0932 \u0921\u093f\u0935\u093e\u0907\u0938 \u0915\u0940 \u092b\u093c\u094b\u0928 \u0928\u0902\u092c\u0930, \u0935\u0930\u094d\u0924\u092e\u093e\u0928 \u0938\u0947\u0932\u094d\u092f\u0942\u0932\u0930 \u0928\u0947\u091f\u0935\u0930\u094d\u0915 \u0915\u0940 \u091c\u093e\u0928\u0915\u093e\u0930\u0940, \u0915\u093f\u0938\u0940 \u092d\u0940 \u091a\u0932 \u0930\u0939\u0940 \u0915\u0949\u0932 \u0915\u0940 \u0938\u094d\u0925\u093f\u0924\u093f, \u0914\u0930 \u0921\u093f\u0935\u093e\u0907\u0938 \u092a\u0930 \u092a\u0902\u091c\u0940\u0915\u0943\u0924 \u0915\u093f\u0938\u0940 \u092d\u0940 PhoneAccounts \u0915\u0940 \u090f\u0915 \u0938\u0942\u091a\u0940, \u091c\u093f\u0938\u092e\u0947\u0902 \u092e\u0941\u091d\u0947 \u092f\u0939 \u0905\u0928\u0941\u092e\u0924\u093f \u091a\u093e\u0939\u093f\u090f, \u0915\u094d\u092f\u094b\u0902\u0915\u093f \u092f\u0939 \u090f\u0938\u090f\u092e\u090f\u0938 \u092d\u0947\u091c\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0906\u0935\u0936\u094d\u092f\u0915 \u0939\u0948, \u0915\u0947\u0935\u0932 \u092b\u093c\u094b\u0928 \u0915\u0940 \u0938\u094d\u0925\u093f\u0924\u093f \u0924\u0915 \u092a\u0939\u0941\u0902\u091a\u0928\u0947 \u0915\u0940 \u0905\u0928\u0941\u092e\u0924\u093f \u0926\u0947\u0924\u093e \u0939\u0948\u0964"));
            callAndSystemPermissions.add(new Pair<String, String>("\u0915\u0902\u092a\u0928", "\u0935\u093e\u0907\u092c\u094d\u0930\u0947\u091f\u0930 \u0924\u0915 \u092a\u0939\u0941\u0902\u091a \u0915\u0940 \u0905\u0928\u0941\u092e\u0924\u093f \u0926\u0947\u0924\u093e \u0939\u0948\u0964"));
            callAndSystemPermissions.add(new Pair<String, String>("\u0907\u0902\u091f\u0930\u0928\u0947\u091f", "\u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u0915\u094b \u0928\u0947\u091f\u0935\u0930\u094d\u0915 \u0938\u0949\u0915\u0947\u091f \u0916\u094b\u0932\u0928\u0947 \u0926\u0947\u0924\u093e \u0939\u0948\u0964"));
            // This is the last row of this branch, at index 11, giving 12 rows in total.
            callAndSystemPermissions.add(new Pair<String, String>("\u0930\u093e\u0907\u091f \u0938\u0947\u091f\u093f\u0902\u0917", "\u0915\u093f\u0938\u0940 \u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u0915\u094b \u0938\u093f\u0938\u094d\u091f\u092e \u0938\u0947\u091f\u093f\u0902\u0917\u094d\u0938 \u0915\u094b \u092a\u0922\u093c\u0928\u0947 \u092f\u093e \u0932\u093f\u0916\u0928\u0947 \u0915\u0940 \u0905\u0928\u0941\u092e\u0924\u093f \u0926\u0947\u0924\u093e \u0939\u0948\u0964 \u0938\u094d\u0915\u094d\u0930\u0940\u0928 \u0915\u0940 \u091a\u092e\u0915 \u0938\u0947\u091f \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f, \u092e\u0941\u091d\u0947 \u0907\u0938\u0915\u0940 \u0905\u0928\u0941\u092e\u0924\u093f \u091a\u093e\u0939\u093f\u090f\u0964"));
        }
        // The caller receives either 9 or 12 pairs, depending on the flag value read at the start
        // of this call.
        return callAndSystemPermissions;
    }
}
