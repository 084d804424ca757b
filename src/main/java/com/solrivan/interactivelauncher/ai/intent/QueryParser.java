/*
 * Turns a spoken or typed command, in English, romanized Hindi or Devanagari, into a list of
 * Tokens, each carrying a canonical word and a numeric word class. A shared dictionary maps single
 * words and space-separated phrases to Tokens; the constructor and the loaders fill it, and
 * lookupWord reads it with an exact hit first and fuzzy matching second. parse drives the whole
 * pipeline: cache check, phrase rewriting with buildPhrases and lookupWord, resolveWords,
 * normalizeTimeExpressions, tagging of contact and app names with __Person and __App markers, and
 * a final token build with neighbour-based corrections. Results, and aliases that map canonical
 * words to what the user said, go into CommandCache. The static stopWords and lastMatchedText are
 * shared by every instance.
 */
package com.solrivan.interactivelauncher.ai.intent;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.ai.chat.CommandCache;
import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.util.StringSimilarity;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class QueryParser {

	public static String knownAppNames = "google facebook amazon flipkart instagram sonlyliv";
	/**
	 * Joins the words of a multiword canonical value so that it survives split(" ") as one word;
	 * parse turns it back into spaces after the second resolveWords pass. That step uses the
	 * literal "_w_" rather than this field, so both must change together.
	 */
	private final String spaceMarker = "_w_";
	/**
	 * Joins the words of a phrase whose token is class 23 while keeping the spoken text, not the
	 * canonical word. At the end of parse, tokens containing it are swapped for the dictionary
	 * entry of the phrase with spaces restored, and alias rewriting skips surface text that lies
	 * inside them.
	 */
	private final String hashSpaceMarker = "#w#";
	/**
	 * Live map from surface form (a word or a space-separated phrase) to its Token. Lookups use
	 * exact string keys, so a multiword key is reachable only through the phrase windows that
	 * buildPhrases produces.
	 */
	public ArrayMap<String, Token> dictionary;
    /**
     * Public array of word-class ids that a caller can hand to collectPhrasesOfTypes or
     * collectTextRuns as the type filter.
     */
    public Short[] contextTypes = new Short[] {(short) 23, (short) 27, (short) 28, (short) 30
			, (short) 52, (short) 29, (short) 45, (short) 55, (short) 41};
    /**
     * Verb-like classes: the English loader gives 1 to call/open/send, 2 to play/read, 3 to
     * increase/decrease, 5 to add/show/delete, 6 to turn/switch, 48 to remind and 53 to set_value.
     */
    public Short[] commandTypes = new Short[] {(short) 1, (short) 3, (short) 2, (short) 6
				, (short) 48, (short) 53, (short) 5};
    /**
     * All three verbs are English dictionary keys, with class 2 for read and class 5 for show and
     * display.
     */
    public String[] displayVerbs = new String[] {"read", "show", "display"};
    /**
     * Snapshot of dictionary, copied at the end of the English and the Devanagari loaders.
     * loadHindiPhrases does not copy into it, so isUnknownWord still sees the pre-Hindi entries
     * for any key that loader added or overwrote.
     */
    public ArrayMap<String, Token> baseDictionary = new ArrayMap<>();
    /**
     * Cache of the dictionary entries of classes 7, 17 and 41, the only candidates for fuzzy
     * matching in lookupWord. It is filled only while empty, so dictionary entries added after the
     * first fill are not included.
     */
    ArrayMap<String, Token> entityDictionary = new ArrayMap<>();
    /**
     * Static, so every QueryParser shares one list. The first buildPhrases call on any instance
     * fills it from that instance's dictionary plus a fixed word list, and later instances reuse
     * it unchanged.
     */
    public static List<String> stopWords = new ArrayList<>();
    /**
     * Lazily filled with every class-23 key the first time containsPrepositionWord runs; later
     * additions to dictionary are not picked up.
     */
    private List<String> prepositionWords = new ArrayList<>();
    /**
     * hindiLoaded makes loadHindiIfNeeded run loadHindiPhrases at most once; englishLoaded is set
     * once the English vocabulary is in place.
     */
    private boolean hindiLoaded = false, englishLoaded = false;

	/**
	 * Load order matters: addWordIfAbsent keeps the first token stored for a key, so loading
	 * Devanagari entries before English gives them precedence for any key both define.
	 * App.setupDone is read only here, so an instance built before setup never gets the Devanagari
	 * entries.
	 */
	public QueryParser() {
 		dictionary = new ArrayMap<>();
        if (App.setupDone) {
            loadDevanagariDictionary();
        }
        loadEnglishDictionary();
	}
	
	// Rewrites spoken Hinglish clock phrases: sava -> :15, sade -> :30, pone -> :45 of the previous hour
	private String normalizeTimeExpressions(String text, List<String> phrases) {
		// Phrases arrive longest first from buildPhrases. Each one gets two rewrites: a
		// whole-phrase dictionary substitution, then, after setup, a structural match of two- or
		// three-word clock expressions.
		for (String phr : phrases) {
			List<Token> tokens = lookupWord(phr, (short) 0);
			// Substitution happens only for a top token flagged replaced and not of class 15 (the
			// unknown-word class). The phrase is swapped by word-boundary regex, and the alias
			// pairs the phrase with its canonical word.
			if (tokens.size() > 0 && tokens.get(0).replaced && 15 != tokens.get(0).wordId) {
				text = text.replaceAll("\\b" + phr + "\\b", tokens.get(0).word);
				CommandCache.putAlias(phr, tokens.get(0).word);
			}
			
			if (App.setupDone) {
				// Each word is looked up alone, and first, second and third take the top token of
				// the first, second and third words. lookupWord always returns at least one token,
				// so for a two- or three-word phrase these slots are all filled before the checks
				// below use them.
				String[] words = phr.split(" ");
				Token first = null, second = null, third = null;
				
				for (String word : words) {
					List<Token> datas = lookupWord(word, (short)0);
					if (datas.size() > 0) {
						if (first == null) {
							first = datas.get(0);
						} else if (second == null) {
							second = datas.get(0);
						} else if (third == null) {
							third = datas.get(0);
						}
					}
				}
				
				// Three-word form: period of day (class 41), fraction word, hour. Only "morning"
				// yields am; evening, afternoon and night yield pm. Example: "morning sava 8"
				// becomes "8:15 am at" and "evening sade 6" becomes "6:30 pm at".
				if (words.length == 3) {
					String key = words[0] + " " + words[1] + " " + words[2];
					if (41 == first.wordId) {
						if (similarToAny(new String[] {"sava", "sawa"}, second.word)) {
							String value = "morning".equals(first.word) ? third.word + ":15 am at" : third.word + ":15 pm at";
							text = text.replace(key, value);
						} else
						if (similarToAny(new String[] {"sade", "saare", "saree", "sare"}, second.word)) {
							String value = "morning".equals(first.word) ? third.word + ":30 am at" : third.word + ":30 pm at";
							text = text.replace(key, value);
						} else
						if (similarToAny(new String[] {"pone", "sony"}, second.word)) {
							int val = 0;
							try {
								val = Integer.parseInt(third.word);
							} catch (Exception e){}
							String value = "morning".equals(first.word) ? (val - 1) + ":45 am at" : (val - 1) + ":45 pm at";
							text = text.replace(key, value);
						}
					}
				} else
				if (words.length == 2) {
					if (41 == first.wordId) {
						if (14 == second.wordId) {
							String key = words[0] + " " + words[1];
							String value = "morning".equals(first.word) ? second.word + ":00 am at" : second.word + ":00 pm at";
							text = text.replaceAll(key, value);
						}
					} else
					if (14 == second.wordId) {
						if (similarToAny(new String[] {"sava", "sawa"}, first.word)) {
							String key = words[0] + " " + words[1];
							// Uses the spoken hour words[1] rather than the token word, so "sade
							// 4" becomes "4:30 at".
							String value = words[1] + ":15 at";
							text = text.replaceAll(key, value);
						} else
						if (similarToAny(new String[] {"sade", "saare", "saree", "sare"}, first.word)) {
							String key = words[0] + " " + words[1];
							String value = words[1] + ":30 at";
							text = text.replaceAll(key, value);
						} else
						if (similarToAny(new String[] {"pone", "sony"}, first.word)) {
							int val = 0;
							try {
								val = Integer.parseInt(second.word);
							} catch (Exception e) {}
							String key = words[0] + " " + words[1];
							// Quarter-to again: "pone 5" becomes "4:45 at".
							String value = (val - 1) + ":45 at";
							text = text.replaceAll(key, value);
						}
					}
				}
			}
		}
		return text;
	}
	
	/**
	 * Splits the words into runs separated by stop words, then emits, from every position in a
	 * run, windows of one, two and three words. The list is sorted longest first so callers try
	 * multiword matches before their parts. Example: a run "call ram kumar now" yields "call",
	 * "call ram", "call ram kumar", "ram", "ram kumar", "ram kumar now", "kumar", "kumar now" and
	 * "now", ordered by character length.
	 */
	private List<String> buildPhrases(String words[]) {
		// The stop-word list is built once and then shared through the static field.
		if (stopWords.size() == 0) {
			for (ArrayMap.Entry<String,Token> entry : dictionary.entrySet()) {
				short value = entry.getValue().wordId;
				if (!App.setupDone && 23 == value || 27 == value
						|| 28 == value || 30 == value
						|| 52 == value || 29 == value
						|| 45 == value || 39 == value
						|| 41 == value || 55 == value
						|| 31 == value) {
					// A matching dictionary entry contributes its canonical word and, when
					// different, its surface key, each only if not already present.
					String word = entry.getValue().word;
					if (!stopWords.contains(word)) {
						stopWords.add(word);
					}
					String key = entry.getKey();
					if (!word.equals(key) && !stopWords.contains(key)) {
						stopWords.add(key);
					}
				}
			}
			// Fixed additions: English auxiliaries and question words, Hindi question words and
			// postpositions in Devanagari and romanized form, and a few verbs. These are appended
			// without a duplicate check.
			String[] engWords = new String[] {
					"are", "is", "will", "would", "could", "can", "shall", "may", "did", "have", "had", "has", "what", "where"
					, "why", "when", "which", "who", "whose", "how", "and", "as", "my", "mine", "able", "your"                                                //english
					, "कब","कहाँ","कैसे","किसलिए","क्या","क्यों","किसको","कोनसा","कोन","कितना","किधर","कितनी","कैसा","कैसी","का"                                                                              //hindi
					, "को", "में", "बाद", "कि", "की", "से"
					, "kab", "kahan", "kaise", "kisliye", "kya","kyun","kisko", "konsa", "kitna", "kidhar", "kitni", "kaisa", "kaisi", "or"
					, "finished", "done", "take"
			};
			for (String s : engWords) {
				stopWords.add(s);
			}
		}
		// stack collects the runs of non-stop words; a stop word closes the current run, and
		// consecutive stop words produce no empty runs.
		List<List<String>> stack = new ArrayList<>();
		List<String> list = new ArrayList<>();

		for (int i = 0; i < words.length; i++) {
			if (stopWords.contains(words[i])) {
				if (list.size() > 0) {
					stack.add(list);
					list = new ArrayList<>();
				}
			} else {
				list.add(words[i]);
			}
		}
		if (list.size() > 0) {
			stack.add(list);
		}

		List<String> phrs = new ArrayList<>();
		for (List<String> wrds : stack) {
			// Windows are capped at three words; shorter runs use their own length so the inner
			// loop never reaches past the run.
			int windowSize = 3;
			if (wrds.size() > 3) {
				windowSize = 3;
			} else {
				windowSize = wrds.size();
			}
			for (int i = 0; i < wrds.size(); i++) {
				String str = null;
				for (int j = 0; j < windowSize; j++) {
					if ((i + j) >= wrds.size()) {
						break;
					}

					if (str != null) {
						str = str + " " + wrds.get(i + j);
					} else {
						str = wrds.get(i + j);
					}
					// Every growing prefix of the window is added, so each start position
					// contributes its 1-, 2- and 3-word phrases.
					phrs.add(str.trim());
				}
			}
		}

		// Descending by character length, not word count. Collections.sort is stable, so phrases
		// of equal length keep their generation order.
		Collections.sort(phrs, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o2.length() - o1.length();
			}
		});
		return phrs;
	}
	
	/**
	 * True as soon as any candidate scores strictly above 0.6 against word; used to tolerate
	 * speech-recognition spellings of the Hindi fraction words.
	 */
	private boolean similarToAny(String[] words, String word) {
		for (String str : words) {
			if (StringSimilarity.similarity(str, word) > 0.6) {
				return true;
			}
		}
		return false;
	}
	
	private void loadEnglishDictionary() {
		addWordIfAbsent("the", new Token("the", (short) 20));
		addWordIfAbsent("off", new Token("off", (short) 33));
		addWordIfAbsent("running", new Token("running", (short) 33));
		addWordIfAbsent("closed", new Token("closed", (short) 33));
		addWordIfAbsent("noise", new Token("noise", (short) 33));
		addWordIfAbsent("silent", new Token("silent", (short) 33));
		addWordIfAbsent("snooze", new Token("snooze", (short) 33));
		addWordIfAbsent("normal", new Token("normal", (short) 33));

		addWordIfAbsent("fill_dynamic_form", new Token("fill_dynamic_form", (short) 1));
		addWordIfAbsent("call", new Token("call", (short) 1));
		addWordIfAbsent("connect", new Token("connect", (short) 1));
		addWordIfAbsent("dial", new Token("call", (short) 1));
		addWordIfAbsent("ring", new Token("ring", (short) 1));
		addWordIfAbsent("navigate", new Token("navigate", (short) 1));
		addWordIfAbsent("locate", new Token("locate", (short) 1));
		addWordIfAbsent("install", new Token("install", (short) 1));
		addWordIfAbsent("uninstall", new Token("uninstall", (short) 1));
		addWordIfAbsent("navigating", new Token("navigating", (short) 1));
		addWordIfAbsent("open", new Token("open", (short) 1));
		addWordIfAbsent("start", new Token("open", (short) 1));
		addWordIfAbsent("launch", new Token("open", (short) 1));
		addWordIfAbsent("play", new Token("play", (short) 2));
		addWordIfAbsent("turn", new Token("turn", (short) 6));
		addWordIfAbsent("switch", new Token("switch", (short) 6));
		addWordIfAbsent("send", new Token("send", (short) 1));
		addWordIfAbsent("text", new Token("text", (short) 1));
		addWordIfAbsent("ask", new Token("ask", (short) 1));
		addWordIfAbsent("message", new Token("message", (short) 1));
		addWordIfAbsent("sms", new Token("sms", (short) 1));
		addWordIfAbsent("email", new Token("email", (short) 1));
		// A two-word key, reachable only when buildPhrases emits "send email" as a window.
		addWordIfAbsent("send email", new Token("email", (short) 1, ContextRule.replaceValue));
		addWordIfAbsent("make", new Token("make", (short) 15));
		addWordIfAbsent("search", new Token("search", (short) 1));
		addWordIfAbsent("close", new Token("close", (short) 1));
		addWordIfAbsent("find", new Token("find", (short) 1));
		addWordIfAbsent("fileopen", new Token("fileopen", (short) 1));
		addWordIfAbsent("scanning", new Token("scanning", (short) 4));
		addWordIfAbsent("scanner", new Token("scanner", (short) 4));
		addWordIfAbsent("scan", new Token("scan", (short) 4));
		addWordIfAbsent("selfie", new Token("selfie", (short) 4));
		addWordIfAbsent("contact", new Token("contact", (short) 4));
		addWordIfAbsent("photo", new Token("photo", (short) 4));
		addWordIfAbsent("click", new Token("click", (short) 4));
		addWordIfAbsent("todo", new Token("todo", (short) 4));
		addWordIfAbsent("note", new Token("todo", (short) 4));
		addWordIfAbsent("list", new Token("list", (short) 4));
		addWordIfAbsent("notes", new Token("todo", (short) 4));
		addWordIfAbsent("next", new Token("next", (short) 15));
		addWordIfAbsent("read", new Token("read", (short) 2));
		addWordIfAbsent("delete", new Token("delete", (short) 5));
		addWordIfAbsent("display", new Token("display", (short) 5));
		addWordIfAbsent("add", new Token("add", (short) 5));
		addWordIfAbsent("create", new Token("create", (short) 5));
		addWordIfAbsent("take", new Token("take", (short) 5));
		addWordIfAbsent("change", new Token("change", (short) 5));
		addWordIfAbsent("show", new Token("show", (short) 5));
		addWordIfAbsent("remind", new Token("remind", (short) 48));
		addWordIfAbsent("reminder", new Token("reminder", (short) 48));
		addWordIfAbsent("set_value", new Token("set_value", (short) 53));
		addWordIfAbsent("need", new Token("need", (short) 31));
		addWordIfAbsent("want", new Token("want", (short) 31));
		addWordIfAbsent("require", new Token("require", (short) 31));
		addWordIfAbsent("give", new Token("give", (short) 31));
		addWordIfAbsent("going", new Token("going", (short) 31));
		addWordIfAbsent("doing", new Token("doing", (short) 31));
		addWordIfAbsent("set", new Token("set", (short) 18));
		addWordIfAbsent("schedule", new Token("schedule", (short) 18));
		addWordIfAbsent("nfc", new Token("nfc", (short) 10));
		addWordIfAbsent("flashlight", new Token("flashlight", (short) 10));
		addWordIfAbsent("torch", new Token("torch", (short) 10));
		addWordIfAbsent("wifi", new Token("wifi", (short) 10));
		addWordIfAbsent("bluetooth", new Token("bluetooth", (short) 10));
		addWordIfAbsent("hotspot", new Token("hotspot", (short) 10));
		addWordIfAbsent("phone", new Token("phone", (short) 10));
		addWordIfAbsent("dialer", new Token("phone", (short) 10));
		addWordIfAbsent("dialler", new Token("phone", (short) 10));
		addWordIfAbsent("alarm", new Token("alarm", (short) 11));
		addWordIfAbsent("wake", new Token("alarm", (short) 11));
		addWordIfAbsent("awake", new Token("alarm", (short) 11));
		addWordIfAbsent("mute", new Token("mute", (short) 33));
		addWordIfAbsent("unmute", new Token("unmute", (short) 33));
		addWordIfAbsent("application", new Token("application", (short) 17));
		addWordIfAbsent("whatsapp", new Token("whatsapp", (short) 17));
		addWordIfAbsent("apps", new Token("application", (short) 17));
		// Pronouns are mostly class 27 while "you" is class 28; buildPhrases treats both classes
		// as stop words.
		addWordIfAbsent("he", new Token("he", (short) 27));
		addWordIfAbsent("she", new Token("she", (short) 27));
		addWordIfAbsent("this", new Token("this", (short) 27));
		addWordIfAbsent("it", new Token("it", (short) 27));
		addWordIfAbsent("we", new Token("we", (short) 27));
		addWordIfAbsent("they", new Token("they", (short) 27));
		addWordIfAbsent("than", new Token("than", (short) 27));
		addWordIfAbsent("you", new Token("you", (short) 28));
		addWordIfAbsent("i", new Token("i", (short) 27));
		addWordIfAbsent("me", new Token("me", (short) 27));
		addWordIfAbsent("too", new Token("too", (short) 21));
		addWordIfAbsent("then", new Token("then", (short) 21));
		addWordIfAbsent("when", new Token("when", (short) 39));
		addWordIfAbsent("there", new Token("there", (short) 21));
		addWordIfAbsent("where", new Token("where", (short) 39));
		addWordIfAbsent("not", new Token("not", (short) 21));
		addWordIfAbsent("till", new Token("till", (short) 21));
		addWordIfAbsent("on", new Token("on", (short) 23));
		addWordIfAbsent("to", new Token("to", (short) 23));
		addWordIfAbsent("for", new Token("for", (short) 23));
		addWordIfAbsent("at", new Token("at", (short) 23));
		addWordIfAbsent("through", new Token("through", (short) 23));
		addWordIfAbsent("using", new Token("using", (short) 23));
		addWordIfAbsent("by", new Token("by", (short) 23, (short) 56));
		addWordIfAbsent("with", new Token("with", (short) 23));
		addWordIfAbsent("of", new Token("of", (short) 23, (short) 56));
		addWordIfAbsent("in", new Token("in", (short) 23));
		addWordIfAbsent("every", new Token("every", (short) 23));
		addWordIfAbsent("saying", new Token("saying", (short) 23));
		addWordIfAbsent("telling", new Token("telling", (short) 23));
		addWordIfAbsent("that", new Token("that", (short) 23));
		addWordIfAbsent("current", new Token("current", (short) 55));
		addWordIfAbsent("old", new Token("old", (short) 55, 1));
		addWordIfAbsent("new", new Token("new", (short) 55, 1));
		addWordIfAbsent("top", new Token("top", (short) 55, 2));
		addWordIfAbsent("very", new Token("very", (short) 55, 3));
		addWordIfAbsent("what", new Token("what", (short) 39));
		addWordIfAbsent("how", new Token("how", (short) 39));
		addWordIfAbsent("who", new Token("who", (short) 39));
		addWordIfAbsent("define", new Token("define", (short) 39));
		addWordIfAbsent("do", new Token("do", (short) 30));
		addWordIfAbsent("does", new Token("does", (short) 30));
		addWordIfAbsent("can", new Token("can", (short) 30));
		addWordIfAbsent("could", new Token("could", (short) 30));
		addWordIfAbsent("am", new Token("am", (short) 30));
		addWordIfAbsent("is", new Token("is", (short) 30));
		addWordIfAbsent("was", new Token("was", (short) 30));
		addWordIfAbsent("be", new Token("be", (short) 30));
		addWordIfAbsent("are", new Token("are", (short) 30));
		addWordIfAbsent("were", new Token("were", (short) 30));
		addWordIfAbsent("has", new Token("has", (short) 30));
		addWordIfAbsent("have", new Token("have", (short) 30));
		addWordIfAbsent("had", new Token("had", (short) 30));
		addWordIfAbsent("will", new Token("will", (short) 30));
		addWordIfAbsent("would", new Token("would", (short) 30));
		addWordIfAbsent("shall", new Token("shall", (short) 30));
		addWordIfAbsent("music", new Token("music", (short) 35, (short) 37));
		addWordIfAbsent("song", new Token("song", (short) 35, (short) 37));
		addWordIfAbsent("songs", new Token("songs", (short) 35, (short) 37));
		addWordIfAbsent("movie", new Token("movie", (short) 35, (short) 36));
		addWordIfAbsent("audio", new Token("audio", (short) 35, (short) 37));
		addWordIfAbsent("video", new Token("video", (short) 35, (short) 36));
		addWordIfAbsent("videos", new Token("videos", (short) 35, (short) 36));
		addWordIfAbsent("read", new Token("read", (short) 2));
		addWordIfAbsent("tell", new Token("read", (short) 2));
		addWordIfAbsent("story", new Token("story", (short) 35));
		addWordIfAbsent("poem", new Token("poem", (short) 35));
		addWordIfAbsent("rhyme", new Token("poem", (short) 35));
		addWordIfAbsent("rhymes", new Token("poem", (short) 35));
		addWordIfAbsent("joke", new Token("joke", (short) 35));
		addWordIfAbsent("tired", new Token("tired", (short) 33));
		addWordIfAbsent("hungry", new Token("hungry", (short) 33));
		addWordIfAbsent("sleepy", new Token("sleepy", (short) 33));
		addWordIfAbsent("driving", new Token("driving", (short) 33));
		addWordIfAbsent("walking", new Token("walking", (short) 33));
		addWordIfAbsent("sleeping", new Token("sleeping", (short) 33));
		addWordIfAbsent("food", new Token("food", (short) 38));
		addWordIfAbsent("pizza", new Token("pizza", (short) 38));
		addWordIfAbsent("bread", new Token("bread", (short) 38));
		addWordIfAbsent("good", new Token("good", (short) 24));
		addWordIfAbsent("bad", new Token("bad", (short) 24));
		addWordIfAbsent("nice", new Token("nice", (short) 24));
		// Class 41 periods of day are what normalizeTimeExpressions tests for in the first
		// position of a clock phrase; the entityDictionary used by fuzzy matching also includes
		// this class.
		addWordIfAbsent("morning", new Token("morning", (short) 41));
		addWordIfAbsent("evening", new Token("evening", (short) 41));
		addWordIfAbsent("afternoon", new Token("afternoon", (short) 41));
		addWordIfAbsent("night", new Token("night", (short) 41));
		addWordIfAbsent("sunday", new Token("sunday", (short) 42));
		addWordIfAbsent("monday", new Token("monday", (short) 42));
		addWordIfAbsent("tuesday", new Token("tuesday", (short) 42));
		addWordIfAbsent("wednesday", new Token("wednesday", (short) 42));
		addWordIfAbsent("thursday", new Token("thursday", (short) 42));
		addWordIfAbsent("friday", new Token("friday", (short) 42));
		addWordIfAbsent("saturday", new Token("saturday", (short) 42));
		addWordIfAbsent("today", new Token("today", (short) 44));
		addWordIfAbsent("yesterday", new Token("yesterday", (short) 44));
		addWordIfAbsent("tomorrow", new Token("tomorrow", (short) 44));
		addWordIfAbsent("time", new Token("time", (short) 12));
		addWordIfAbsent("date", new Token("date", (short) 15));
		addWordIfAbsent("cancel", new Token("cancel", (short) 32));
		addWordIfAbsent("stop", new Token("stop", (short) 32));
		addWordIfAbsent("option", new Token("option", (short) 47));
		addWordIfAbsent("appname", new Token("appname", (short) 17));
		addWordIfAbsent("ic launcher", new Token("ic launcher", (short) 17));
		addWordIfAbsent("please", new Token("please", (short) 45));
		addWordIfAbsent("increase", new Token("increase", (short) 3));
		// "percent" and "%" share the canonical word "%", so either spoken form reaches callers as
		// the same symbol.
		addWordIfAbsent("percent", new Token("%", (short) 57));
		addWordIfAbsent("%", new Token("%", (short) 57));
		addWordIfAbsent("reduce", new Token("decrease", (short) 3));
		addWordIfAbsent("decrease", new Token("decrease", (short) 3));
		addWordIfAbsent("set_volume", new Token("set_volume", (short) 3));
		addWordIfAbsent("volume", new Token("volume", (short) 19, (short) 49));
		addWordIfAbsent("sound", new Token("volume", (short) 19, (short) 49));
		addWordIfAbsent("brightness", new Token("brightness", (short) 19, (short) 50));
		addWordIfAbsent("set_brightness", new Token("set_brightness", (short) 19, (short) 3));
		addWordIfAbsent("max", new Token("max", (short) 57));
		addWordIfAbsent("min", new Token("min", (short) 57));
		addWordIfAbsent("hi", new Token("hi", (short) 52));
		addWordIfAbsent("hello", new Token("hello", (short) 52));
		addWordIfAbsent("hey", new Token("hey", (short) 52));
		addWordIfAbsent("disappointed", new Token("disappointed", (short) 15));
		addWordIfAbsent("speaker", new Token("speaker", (short) 15));
		addWordIfAbsent("launcher", new Token("launcher", (short) 54));
		// Digits 0 to 12 are class 14, the class the two-word clock patterns require for the hour.
		addWordIfAbsent("0", new Token("0", (short) 14));
		addWordIfAbsent("1", new Token("1", (short) 14));
		addWordIfAbsent("2", new Token("2", (short) 14));
		addWordIfAbsent("3", new Token("3", (short) 14));
		addWordIfAbsent("4", new Token("4", (short) 14));
		addWordIfAbsent("5", new Token("5", (short) 14));
		addWordIfAbsent("6", new Token("6", (short) 14));
		addWordIfAbsent("7", new Token("7", (short) 14));
		addWordIfAbsent("8", new Token("8", (short) 14));
		addWordIfAbsent("9", new Token("9", (short) 14));
		addWordIfAbsent("10", new Token("10", (short) 14));
		addWordIfAbsent("11", new Token("11", (short) 14));
		addWordIfAbsent("12", new Token("12", (short) 14));
		// Copies the combined dictionary into the snapshot; when setup is done, this copy also
		// includes the Devanagari entries loaded first.
		baseDictionary.putAll(dictionary);
		englishLoaded = true;
	}
	
	/**
	 * Maps each space-separated word to its top lookupWord token and returns the canonical words
	 * position by position. Each token is also appended to allTokens, which parse passes to both
	 * calls, so that list keeps growing. When there are at least two words, contact-name tokens
	 * (class 7) are ranked by how well the first contact store hit matches, and the other class-7
	 * words are demoted.
	 */
	private String[] resolveWords(String text, List<Token> allTokens) {
		String[] words = text.split(" ");
		String[] newWords = new String[words.length];
		int idx = 0;
		int pos = 0;
		List<Token> appEntries = new ArrayList<>();
		for (String word : words) {
			Token token = lookupWord(word, (short) 0).get(0);
			// An alias records canonical word and spoken word when they differ, except for class
			// 15 and class 23 tokens.
			if (!word.equals(token.word) && 15 != token.wordId && 23 != token.wordId) {
				CommandCache.putAlias(token.word, word);
			}
			newWords[idx] = token.word;
			idx++;
			allTokens.add(token);
			appEntries.add(token);
		}
		double maxScore = 0.0; Token preferred = null;
		// appEntries holds every token of the text, so this test simply asks for two or more
		// words.
		if (appEntries.size() >= 2) {
			for (Token tok : appEntries) {
				if (tok.wordId == 7) {
					// Each class-7 word is searched in the store with type 2; the token whose hit
					// has the most similar displayName becomes preferred.
					StoreItem item = App.actionManager.searchFirst(tok.word, (short) 2);
					if (item != null) {
						double score = StringSimilarity.similarity(item.displayName, tok.word);
						if (score > maxScore) {
							preferred = tok;
							maxScore = score;
						}
					}
				}
			}
			if (preferred != null) {
				for (Token tok : appEntries) {
					if (!tok.word.equals(preferred.word)) {
						if (tok.wordId == 7) {
							// A demoted word is re-translated with
							// VoiceCommandTextHelper.translateWords and its token replaced by a
							// plain class-15 token, leaving one person name in the query.
							newWords[pos] = VoiceCommandTextHelper.translateWords(words[pos]);
							allTokens.set(pos, new Token(newWords[pos], (short) 15));
						}
					}
					// pos advances for every token, matching or not, so it stays aligned with
					// words and newWords.
					pos++;
				}
			}
		}
		return newWords;
	}
	
	/**
	 * Adds romanized Hindi mostly through putWord, which overwrites. Existing English keys
	 * therefore change meaning once this runs: "phone" becomes call (class 1) instead of phone
	 * (class 10), and "do" becomes the digit "2" instead of an auxiliary. Within this method a
	 * later putWord for the same key wins, so "mujhe" ends as "i". The few addWordIfAbsent calls
	 * keep existing entries.
	 */
	private void loadHindiPhrases() {
		hindiLoaded = true;
		//hindi-eng mixed
		putWord("chahta", new Token("want", (short) 31));
		putWord("chahti", new Token("want", (short) 31));
		putWord("hun", new Token("want", (short) 21));
		putWord("pe", new Token("on", (short) 23));
		putWord("pai", new Token("on", (short) 23));
		putWord("band", new Token("off", (short) 33));
		putWord("phone", new Token("call", (short) 1));
		// Multiword keys such as "rasta dikhao" become the single canonical verb navigate when
		// parse rewrites phrases.
		putWord("rasta dikhao", new Token("navigate", (short) 1, ContextRule.replaceValue));
		putWord("rasta dikhana", new Token("navigate", (short) 1, ContextRule.replaceValue));
		putWord("rasta dikha na", new Token("navigate", (short) 1, ContextRule.replaceValue));
		putWord("hatao", new Token("uninstall", (short) 1));
		putWord("open", new Token("open", (short) 1));
		putWord("kholo", new Token("open", (short) 1));
		putWord("chalu", new Token("open", (short) 1));
		putWord("kholio", new Token("open", (short) 1));
		putWord("kholna", new Token("open", (short) 1));
		putWord("khulna", new Token("khulna", (short) 1));
		putWord("chalao", new Token("play", (short) 2, ContextRule.identifyContextAndRep));
		putWord("chalana", new Token("play", (short) 2, ContextRule.identifyContextAndRep));
		putWord("bajao", new Token("play", (short) 2, ContextRule.identifyContextAndRep));
		putWord("bajana", new Token("play", (short) 2, ContextRule.identifyContextAndRep));
		addWordIfAbsent("sunana", new Token("read", (short) 2));
		addWordIfAbsent("sunao", new Token("read", (short) 2));
		addWordIfAbsent("kahani", new Token("story", (short) 35));
		addWordIfAbsent("story", new Token("story", (short) 35));
		addWordIfAbsent("kavita", new Token("poem", (short) 35));
		addWordIfAbsent("chutukla", new Token("joke", (short) 35));
		// A canonical value may itself contain spaces; "purane" expands to "old songs".
		putWord("purane", new Token("old songs", (short) 15, ContextRule.replaceValue));
		putWord("gaane", new Token("song", (short) 35, (short) 37));
		putWord("gaana", new Token("song", (short) 35, (short) 37));
		putWord("film", new Token("movie", (short) 35, (short) 36));
		putWord("on karo", new Token("on", (short) 23, ContextRule.replaceValue));
		putWord("on karna", new Token("on", (short) 23, ContextRule.replaceValue));
		putWord("off karna", new Token("off", (short) 33, ContextRule.replaceValue));
		putWord("off karo", new Token("off", (short) 33, ContextRule.replaceValue));
		putWord("band karo", new Token("off", (short) 33, ContextRule.replaceValue));
		putWord("band karna", new Token("off", (short) 33, ContextRule.replaceValue));
		putWord("band karo", new Token("off", (short) 33, ContextRule.replaceValue));
		putWord("bhejna", new Token("send", (short) 1));
		putWord("bhejiye", new Token("send", (short) 1));
		putWord("bhejo", new Token("send", (short) 1));
		putWord("bhej", new Token("send", (short) 1));
		putWord("sakti", new Token("send", (short) 31));
		putWord("sandesh", new Token("message", (short) 1));
		putWord("khojo", new Token("search", (short) 1));
		addWordIfAbsent("khojna", new Token("search", (short) 1));
		addWordIfAbsent("ढूंढना", new Token("search", (short) 1));
		putWord("band karo", new Token("close", (short) 1, ContextRule.identifyContextAndRep));
		putWord("file kholna", new Token("fileopen", (short) 1, ContextRule.identifyContextAndRep));
		putWord("file open karna", new Token("fileopen", (short) 1, ContextRule.identifyContextAndRep));
		putWord("click", new Token("click", (short) 4));
		putWord("likho", new Token("note", (short) 4, ContextRule.replaceValue));
		putWord("likhna", new Token("note", (short) 4, ContextRule.replaceValue));
		putWord("banao", new Token("add", (short) 5));
		putWord("hatana", new Token("uninstall", (short) 1));
		putWord("hatao", new Token("uninstall", (short) 1));
		putWord("jodna", new Token("add", (short) 5));
		putWord("dikhao", new Token("show", (short) 5));
		putWord("dikana", new Token("show", (short) 5));
		putWord("ke liye", new Token("for", (short) 23, ContextRule.takePrevious));
		putWord("yaad", new Token("yad", (short) 15, ContextRule.replaceValue));
		putWord("utha", new Token("jga", (short) 15, ContextRule.replaceValue));
		putWord("yad dilana", new Token("remind", (short) 48, ContextRule.replaceValue));
		putWord("yad dila 2", new Token("remind", (short) 48, ContextRule.replaceValue));
		putWord("yad dila dena", new Token("remind", (short) 48, ContextRule.replaceValue));
		putWord("jga 2", new Token("alarm", (short) 11, ContextRule.replaceValue));
		putWord("jga dena", new Token("alarm", (short) 11, ContextRule.replaceValue));
		putWord("yad karana", new Token("remind", (short) 48, ContextRule.replaceValue));
		putWord("yad kara 2", new Token("remind", (short) 48, ContextRule.replaceValue));
		putWord("yad kara dena", new Token("remind", (short) 48, ContextRule.replaceValue));
		putWord("mujhe", new Token("mujhe", (short) 27, ContextRule.replaceValue));
		putWord("jaga", new Token("alarm", (short) 11));
		putWord("jagah", new Token("alarm", (short) 11));
		putWord("de na", new Token("dena", (short) 15, ContextRule.replaceValue));
		putWord("jagana", new Token("alarm", (short) 11));
		putWord("chup", new Token("mute", (short) 33));
		putWord("application", new Token("application", (short) 17));
		putWord("app", new Token("application", (short) 17));
		putWord("apps", new Token("application", (short) 17));
		putWord("usko", new Token("he", (short) 27));
		putWord("yeh", new Token("this", (short) 27));
		putWord("ham", new Token("we", (short) 27));
		putWord("ve", new Token("they", (short) 27));
		putWord("usse", new Token("than", (short) 27));
		putWord("bhi", new Token("too", (short) 21));
		putWord("phir", new Token("then", (short) 21));
		putWord("kab", new Token("when", (short) 21));
		putWord("bahan", new Token("there", (short) 21));
		putWord("kahan", new Token("there", (short) 21));
		putWord("tab tak", new Token("till", (short) 21));
		putWord("ha", new Token("yes", (short) 23, ContextRule.replaceValue));
		putWord("haji", new Token("yes", (short) 23, ContextRule.replaceValue));
		putWord("han", new Token("yes", (short) 23, ContextRule.replaceValue));
		putWord("nahi", new Token("no", (short) 32, ContextRule.replaceValue));
		putWord("mat", new Token("no", (short) 32, ContextRule.replaceValue));
		putWord("ki", new Token("saying", (short) 23));
		putWord("ka", new Token("ka", (short) 23, ContextRule.takePrevious));
		putWord("ko", new Token("to", (short) 23, ContextRule.takePrevious));
		putWord("mein", new Token("in", (short) 23, ContextRule.takePrevious));
		putWord("baad", new Token("in", (short) 23, ContextRule.takePrevious));
		putWord("bad", new Token("in", (short) 23, ContextRule.takePrevious));
		putWord("par", new Token("on", (short) 23, ContextRule.takePrevious));
		putWord("jalana", new Token("on", (short) 23, ContextRule.replaceValue));
		putWord("at", new Token("at", (short) 23, ContextRule.takePrevious));
		putWord("dwara", new Token("through", (short) 23, ContextRule.takePrevious));
		putWord("istemal karke", new Token("using", (short) 23, ContextRule.takePrevious));
		putWord("", new Token("liye", (short) 21));
		putWord("ke liye", new Token("for", (short) 23, ContextRule.takePrevious));
		putWord("liye", new Token("for", (short) 23, ContextRule.takePrevious));
		putWord("under", new Token("in", (short) 23));
		putWord("sath", new Token("with", (short) 23));
		putWord("taja", new Token("new", (short) 55));
		putWord("nai", new Token("new", (short) 55));
		putWord("purani", new Token("old", (short) 55, 1));
		putWord("purana", new Token("old", (short) 55, 1));
		putWord("karo", new Token("", (short) 21));
		putWord("karna", new Token("", (short) 31));
		putWord("kardo", new Token("", (short) 31));
		putWord("kar", new Token("kar", (short) 31));
		putWord("karta hai", new Token("karta hai", (short) 30));
		putWord("sakte ho", new Token("can", (short) 30));
		putWord("accha", new Token("good", (short) 24));
		putWord("theek", new Token("good", (short) 24));
		putWord("bura", new Token("bad", (short) 24));
		putWord("mai", new Token("mai", (short) 27));
		putWord("tum", new Token("tum", (short) 28));
		putWord("tareekh", new Token("the date", (short) 15, ContextRule.replaceValue));
		putWord("tarikh", new Token("the date", (short) 15, ContextRule.replaceValue));
		putWord("tariq", new Token("the date", (short) 15, ContextRule.replaceValue));
		putWord("kya", new Token("kya", (short) 39, ContextRule.replaceValue));
		putWord("samay", new Token("the time", (short) 15, ContextRule.replaceValue));
		putWord("hai", new Token("hai", (short) 30, ContextRule.replaceValue));
		putWord("matlab batao", new Token("define", (short) 39, ContextRule.replaceValue));
		putWord("subah", new Token("morning", (short) 41, ContextRule.replaceValue));
		putWord("subha", new Token("morning", (short) 41, ContextRule.replaceValue));
		putWord("sham", new Token("evening", (short) 41, ContextRule.replaceValue));
		putWord("ratri", new Token("night", (short) 41, ContextRule.replaceValue));
		putWord("rat", new Token("night", (short) 41, ContextRule.replaceValue));
		addWordIfAbsent("ravivaar", new Token("sunday", (short) 42));
		addWordIfAbsent("somavaar", new Token("monday", (short) 42));
		addWordIfAbsent("mangalavaar", new Token("tuesday", (short) 42));
		addWordIfAbsent("budhavaar", new Token("wednesday", (short) 42));
		addWordIfAbsent("guroovaar", new Token("thursday", (short) 42));
		addWordIfAbsent("shukravaar", new Token("friday", (short) 42));
		addWordIfAbsent("shanivaar", new Token("saturday", (short) 42));
		addWordIfAbsent("today", new Token("today", (short) 44));
		addWordIfAbsent("yesterday", new Token("yesterday", (short) 44));
		addWordIfAbsent("tomorrow", new Token("tomorrow", (short) 44));
		putWord("aaj", new Token("today", (short) 44, ContextRule.replaceValue));
		putWord("kal", new Token("tomorrow", (short) 44, ContextRule.replaceValue));
		putWord("stop", new Token("stop", (short) 32));
		putWord("roko", new Token("stop", (short) 32));
		putWord("option", new Token("option", (short) 47));
		putWord("karpya", new Token("please", (short) 45));
		putWord("kriypa", new Token("please", (short) 45));
		putWord("tej", new Token("increase", (short) 3));
		putWord("badhana", new Token("increase", (short) 3));
		putWord("badhao", new Token("increase", (short) 3));
		putWord("kam", new Token("decrease", (short) 3));
		putWord("ghatana", new Token("decrease", (short) 3));
		putWord("ghatao", new Token("decrease", (short) 3));
		putWord("avaj", new Token("volume", (short) 19, (short) 49));
		putWord("awaj", new Token("volume", (short) 19, (short) 49));
		putWord("awaz", new Token("volume", (short) 19, (short) 49));
		putWord("avaz", new Token("volume", (short) 19, (short) 49));
		putWord("full", new Token("max", (short) 57));
		putWord("suno", new Token("hello", (short) 52, ContextRule.replaceValue));
		putWord("suniye", new Token("hello", (short) 52, ContextRule.replaceValue));
		putWord("namste", new Token("hello", (short) 52, ContextRule.replaceValue));
		putWord("namaste", new Token("namaste", (short) 52, ContextRule.replaceValue));
		putWord("ram ram", new Token("hello", (short) 52, ContextRule.replaceValue));
		putWord("ram ram g", new Token("hello", (short) 52, ContextRule.replaceValue));
		putWord("namskar", new Token("hello", (short) 52, ContextRule.replaceValue));
		putWord("shubh ratri", new Token("hello", (short) 52, ContextRule.replaceValue));
		putWord("naya contact add", new Token("add contact", (short) 15, ContextRule.replaceValue));
		putWord("naya sampark add", new Token("add contact", (short) 15, ContextRule.replaceValue));
		putWord("naya contact jodna", new Token("add contact", (short) 15, ContextRule.replaceValue));
		putWord("naya sampark jodna", new Token("add contact", (short) 15, ContextRule.replaceValue));
		putWord("nya contact add", new Token("add contact", (short) 15, ContextRule.replaceValue));
		putWord("nya sampark add", new Token("add contact", (short) 15, ContextRule.replaceValue));
		putWord("nya contact jodna", new Token("add contact", (short) 15, ContextRule.replaceValue));
		putWord("nya sampark jodna", new Token("add contact", (short) 15, ContextRule.replaceValue));
		// Clock words become "clock" or "hour" of class 21.
		putWord("bje", new Token("clock", (short) 21, ContextRule.replaceValue));
		putWord("baje", new Token("clock", (short) 21, ContextRule.replaceValue));
		putWord("gante", new Token("hour", (short) 21, ContextRule.replaceValue));
		putWord("ganta", new Token("hour", (short) 21, ContextRule.replaceValue));
		// Number words become digit strings of class 14, so once rewritten they can fill the hour
		// slot of the clock patterns.
		putWord("ek", new Token("1", (short) 14, ContextRule.replaceValue));
		putWord("do", new Token("2", (short) 14, ContextRule.replaceValue));
		putWord("teen", new Token("3", (short) 14, ContextRule.replaceValue));
		putWord("char", new Token("4", (short) 14, ContextRule.replaceValue));
		putWord("panch", new Token("5", (short) 14, ContextRule.replaceValue));
		putWord("paanch", new Token("5", (short) 14, ContextRule.replaceValue));
		putWord("che", new Token("6", (short) 14, ContextRule.replaceValue));
		putWord("cheh", new Token("6", (short) 14, ContextRule.replaceValue));
		putWord("saat", new Token("7", (short) 14, ContextRule.replaceValue));
		putWord("sath", new Token("7", (short) 14, ContextRule.replaceValue));
		putWord("aath", new Token("8", (short) 14, ContextRule.replaceValue));
		putWord("hot baje", new Token("8", (short) 14, ContextRule.replaceValue));
		putWord("nau", new Token("9", (short) 14, ContextRule.replaceValue));
		putWord("das", new Token("10", (short) 14, ContextRule.replaceValue));
		putWord("gyaraha", new Token("11", (short) 14, ContextRule.replaceValue));
		putWord("baraha", new Token("12", (short) 14, ContextRule.replaceValue));
		putWord("barah", new Token("12", (short) 14, ContextRule.replaceValue));
		putWord("mujhe", new Token("i", (short) 27, ContextRule.replaceValue));
		putWord("subah", new Token("morning", (short) 41, ContextRule.replaceValue));
		putWord("shaam", new Token("evening", (short) 41, ContextRule.replaceValue));
		putWord("dopahar", new Token("afternoon", (short) 41, ContextRule.replaceValue));
		putWord("rat", new Token("night", (short) 41, ContextRule.replaceValue));
		putWord("ratri", new Token("night", (short) 41, ContextRule.replaceValue));
	}
	
	/**
	 * Loads Devanagari vocabulary: number words up to 100, periods of day, weekdays, months and
	 * common verbs. Every insert but one uses addWordIfAbsent, so within this method the first
	 * definition of a key wins; "में" keeps "in" and its later "i" entry is ignored. The
	 * constructor calls it only after setup, and it ends by copying into baseDictionary.
	 */
	private void loadDevanagariDictionary() {
		//hindi
		addWordIfAbsent("जीरो", new Token("0", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("एक", new Token("1", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("दो", new Token("2", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("तीन", new Token("3", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("चार", new Token("4", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("पांच", new Token("5", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("छे", new Token("6", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("छह", new Token("6", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("सात", new Token("7", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("आठ", new Token("8", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("नौ", new Token("9", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("दस", new Token("10", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("ग्यारह", new Token("11", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("बारह", new Token("12", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("तेरह", new Token("13", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("चौदह", new Token("14", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("पंद्रह", new Token("15", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("सोलह", new Token("16", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("सत्रह", new Token("17", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("अठारह", new Token("18", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("उन्नीस", new Token("19", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("बीस", new Token("20", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("इक्कीस", new Token("21", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("बाईस", new Token("22", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("तेइस", new Token("23", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("चौबीस", new Token("24", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("पच्चीस", new Token("25", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("छब्बीस", new Token("26", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("सताइस", new Token("27", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("अट्ठाईस", new Token("28", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("उनतीस", new Token("29", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("तीस", new Token("30", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("इकतीस", new Token("31", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("बत्तीस", new Token("32", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("तैंतीस", new Token("33", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("चौंतीस", new Token("34", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("पैंतीस", new Token("35", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("छत्तीस", new Token("36", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("सैंतीस", new Token("37", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("\u0905\u0921\u093c\u0924\u0940\u0938", new Token("38", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("उनतालीस", new Token("39", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("चालीस", new Token("40", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("इकतालीस", new Token("41", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("बयालीस", new Token("42", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("तैतालीस", new Token("43", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("चवालीस", new Token("44", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("पैंतालीस", new Token("45", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("छियालीस", new Token("46", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("सैंतालीस", new Token("47", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("\u0905\u0921\u093c\u0924\u093e\u0932\u0940\u0938", new Token("48", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("उनचास", new Token("49", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("पचास", new Token("50", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("इक्यावन", new Token("51", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("बावन", new Token("52", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("तिरेपन", new Token("53", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("चौवन", new Token("54", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("पचपन", new Token("55", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("छप्पन", new Token("56", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("सतावन", new Token("57", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("अठावन", new Token("58", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("उनसठ", new Token("59", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("साठ", new Token("60", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("इकसठ", new Token("61", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("बासठ", new Token("62", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("तिरसठ", new Token("63", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("चौंसठ", new Token("64", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("पैंसठ", new Token("65", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("छियासठ", new Token("66", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("\u0938\u0921\u093c\u0938\u0920", new Token("67", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("\u0905\u0921\u093c\u0938\u0920", new Token("68", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("उनहतर", new Token("69", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("सत्तर", new Token("70", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("इकहतर", new Token("71", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("बहतर", new Token("72", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("तिहतर", new Token("73", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("चौहतर", new Token("74", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("पचहतर", new Token("75", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("छिहतर", new Token("76", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("सतहतर", new Token("77", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("अठहतर", new Token("78", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("उन्नासी", new Token("79", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("अस्सी", new Token("80", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("इक्यासी", new Token("81", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("बयासी", new Token("82", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("तिरासी", new Token("83", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("चौरासी", new Token("84", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("पचासी", new Token("85", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("छियासी", new Token("86", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("सतासी", new Token("87", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("अट्ठासी", new Token("88", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("नवासी", new Token("89", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("नब्बे", new Token("90", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("इक्यानवे", new Token("91", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("बानवे", new Token("92", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("तिरानवे", new Token("93", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("चौरानवे", new Token("94", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("पचानवे", new Token("95", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("छियानवे", new Token("96", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("सतानवे", new Token("97", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("अट्ठानवे", new Token("98", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("निन्यानवे", new Token("99", (short) 14, ContextRule.replaceValue));
		// A two-word key for one hundred that only a phrase window can match; the single word
		// after it covers the bare form.
		addWordIfAbsent("एक सौ", new Token("100", (short) 14, ContextRule.replaceValue));
		addWordIfAbsent("सौ", new Token("100", (short) 14, ContextRule.replaceValue));
		
		addWordIfAbsent("सुबह", new Token("morning", (short) 41, ContextRule.replaceValue));
		addWordIfAbsent("शाम", new Token("evening", (short) 41, ContextRule.replaceValue));
		addWordIfAbsent("दोपहर", new Token("afternoon", (short) 41, ContextRule.replaceValue));
		addWordIfAbsent("रात", new Token("night", (short) 41, ContextRule.replaceValue));
		addWordIfAbsent("रात्रि", new Token("night", (short) 41, ContextRule.replaceValue));
		// Mapped to the weekday class 42, not to class 44 like today and tomorrow.
		addWordIfAbsent("परसों", new Token("Day after tomorrow", (short) 42, ContextRule.replaceValue));
		addWordIfAbsent("इतबार", new Token("sunday", (short) 42, ContextRule.replaceValue));
		addWordIfAbsent("रविवार", new Token("sunday", (short) 42, ContextRule.replaceValue));
		addWordIfAbsent("सोमवार", new Token("monday", (short) 42, ContextRule.replaceValue));
		addWordIfAbsent("मंगलवार", new Token("tuesday", (short) 42, ContextRule.replaceValue));
		addWordIfAbsent("बुधवार", new Token("wednesday", (short) 42, ContextRule.replaceValue));
		addWordIfAbsent("गुरूवार", new Token("thursday", (short) 42, ContextRule.replaceValue));
		addWordIfAbsent("शुक्रवार", new Token("friday", (short) 42, ContextRule.replaceValue));
		addWordIfAbsent("शनिवार", new Token("saturday", (short) 42, ContextRule.replaceValue));
		addWordIfAbsent("सुबह", new Token("morning", (short) 41, ContextRule.replaceValue));
		addWordIfAbsent("शाम", new Token("evening", (short) 41, ContextRule.replaceValue));
		addWordIfAbsent("रात", new Token("night", (short) 41, ContextRule.replaceValue));
		
		addWordIfAbsent("जनवरी", new Token("january", (short) 43, ContextRule.replaceValue));
		addWordIfAbsent("फरवरी", new Token("february", (short) 43, ContextRule.replaceValue));
		addWordIfAbsent("मार्च", new Token("march", (short) 43, ContextRule.replaceValue));
		addWordIfAbsent("अप्रैल", new Token("april", (short) 43, ContextRule.replaceValue));
		addWordIfAbsent("मई", new Token("may", (short) 43, ContextRule.replaceValue));
		addWordIfAbsent("जून", new Token("june", (short) 43, ContextRule.replaceValue));
		addWordIfAbsent("जुलाई", new Token("july", (short) 43, ContextRule.replaceValue));
		addWordIfAbsent("अगस्त", new Token("august", (short) 43, ContextRule.replaceValue));
		addWordIfAbsent("सितंबर", new Token("september", (short) 43, ContextRule.replaceValue));
		addWordIfAbsent("अक्टूबर", new Token("october", (short) 43, ContextRule.replaceValue));
		addWordIfAbsent("नवंबर", new Token("november", (short) 43, ContextRule.replaceValue));
		addWordIfAbsent("दिसंबर", new Token("december", (short) 43, ContextRule.replaceValue));
		
		addWordIfAbsent("आज", new Token("today", (short) 44, ContextRule.replaceValue));
		addWordIfAbsent("कल", new Token("tomorrow", (short) 44, ContextRule.replaceValue));
		addWordIfAbsent("टाइम", new Token("time", (short) 12));
		addWordIfAbsent("मौसम", new Token("weather", (short) 15));
		addWordIfAbsent("तापमान", new Token("weather", (short) 15));
		addWordIfAbsent("डेट", new Token("date", (short) 13));
		addWordIfAbsent("तारीख", new Token("date", (short) 13));
		addWordIfAbsent("दिनांक", new Token("date", (short) 13));
		//hindi-eng mixed
		addWordIfAbsent("चाहता", new Token("want", (short) 31));
		addWordIfAbsent("चाहती", new Token("want", (short) 31));
		addWordIfAbsent("\u0939\u0942\u0901", new Token("want", (short) 21));
		addWordIfAbsent("पे", new Token("on", (short) 23, ContextRule.takePrevious));
		addWordIfAbsent("पर", new Token("on", (short) 23, ContextRule.takePrevious));
		addWordIfAbsent("बंद", new Token("off", (short) 33));
		addWordIfAbsent("फोन", new Token("call", (short) 1));
		addWordIfAbsent("रास्ता दिखाओ", new Token("navigate", (short) 1, ContextRule.replaceValue));
		addWordIfAbsent("रास्ता दिखाना", new Token("navigate", (short) 1, ContextRule.replaceValue));
		addWordIfAbsent("रास्ता दिखा न", new Token("navigate", (short) 1, ContextRule.replaceValue));
		addWordIfAbsent("हटाओ", new Token("uninstall", (short) 1));
		addWordIfAbsent("ओपन", new Token("open", (short) 1));
		addWordIfAbsent("खोलो", new Token("open", (short) 1));
		addWordIfAbsent("खोलिओ", new Token("open", (short) 1));
		addWordIfAbsent("खोलना", new Token("open", (short) 1));
		addWordIfAbsent("चलाओ", new Token("play", (short) 2, ContextRule.identifyContextAndRep));
		addWordIfAbsent("चलाना", new Token("play", (short) 2, ContextRule.identifyContextAndRep));
		addWordIfAbsent("सुनाना", new Token("play", (short) 2, ContextRule.identifyContextAndRep));
		addWordIfAbsent("बजाओ", new Token("play", (short) 2, ContextRule.identifyContextAndRep));
		addWordIfAbsent("बजाना", new Token("play", (short) 2, ContextRule.identifyContextAndRep));
		addWordIfAbsent("पुराने", new Token("old", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("गाने", new Token("song", (short) 35, (short) 37));
		addWordIfAbsent("सांग", new Token("song", (short) 35, (short) 37));
		addWordIfAbsent("गाना", new Token("song", (short) 35, (short) 37));
		addWordIfAbsent("फिल्म", new Token("movie", (short) 35, (short) 36));
		// The only overwriting insert in this loader.
		putWord("साथ", new Token("with", (short) 23, ContextRule.replaceValue));
		addWordIfAbsent("ऑन करो", new Token("on", (short) 23, ContextRule.replaceValue));
		addWordIfAbsent("ऑन करना", new Token("on", (short) 23, ContextRule.replaceValue));
		addWordIfAbsent("ऑफ करना", new Token("off", (short) 33, ContextRule.replaceValue));
		addWordIfAbsent("ऑफ करो", new Token("off", (short) 33, ContextRule.replaceValue));
		addWordIfAbsent("बंद करो", new Token("off", (short) 33, ContextRule.replaceValue));
		addWordIfAbsent("बंद करना", new Token("off", (short) 33, ContextRule.replaceValue));
		addWordIfAbsent("खोजो", new Token("search", (short) 1));
		addWordIfAbsent("खोजना", new Token("search", (short) 1));
		addWordIfAbsent("\u0922\u0942\u095d\u0928\u093e", new Token("search", (short) 1));
		addWordIfAbsent("ढूंढना", new Token("search", (short) 1));
		addWordIfAbsent("फाइल खोलना", new Token("fileopen", (short) 1, ContextRule.identifyContextAndRep));
		addWordIfAbsent("फाइल ओपन करना", new Token("fileopen", (short) 1, ContextRule.identifyContextAndRep));
		addWordIfAbsent("याद", new Token("yad", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("उठा", new Token("jga", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("याद दिलाना", new Token("remind", (short) 48, ContextRule.replaceValue));
		addWordIfAbsent("याद दिला दो", new Token("remind", (short) 48, ContextRule.replaceValue));
		addWordIfAbsent("याद दिला 2", new Token("remind", (short) 48, ContextRule.replaceValue));
		addWordIfAbsent("याद दिला देना", new Token("remind", (short) 48, ContextRule.replaceValue));
		addWordIfAbsent("जगा दो", new Token("alarm", (short) 11, ContextRule.replaceValue));
		addWordIfAbsent("जगा 2", new Token("alarm", (short) 11, ContextRule.replaceValue));
		addWordIfAbsent("जगा देना", new Token("alarm", (short) 11, ContextRule.replaceValue));
		addWordIfAbsent("याद कराना", new Token("remind", (short) 48, ContextRule.replaceValue));
		addWordIfAbsent("याद करा देना", new Token("remind", (short) 48, ContextRule.replaceValue));
		addWordIfAbsent("याद करा 2", new Token("remind", (short) 48, ContextRule.replaceValue));
		addWordIfAbsent("याद करा दो", new Token("remind", (short) 48, ContextRule.replaceValue));
		addWordIfAbsent("भेजिए", new Token("send", (short) 1));
		addWordIfAbsent("व्हाट्सएप", new Token("whatsapp", (short) 17, ContextRule.replaceValue));
		addWordIfAbsent("केलकुलेटर", new Token("कैल्क्युलेटर", (short) 17, ContextRule.replaceValue));
		addWordIfAbsent("क्रोम", new Token("chrome", (short) 17, ContextRule.replaceValue));
		addWordIfAbsent("वीडियो", new Token("video", (short) 35, ContextRule.replaceValue));
		addWordIfAbsent("यूट्यूब", new Token("youtube", (short) 35, ContextRule.replaceValue));
		addWordIfAbsent("मुझे", new Token("मुझे", (short) 27));
		addWordIfAbsent("जगा", new Token("alarm", (short) 11));
		addWordIfAbsent("दे ना", new Token("देना", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("जगाना", new Token("alarm", (short) 11));
		addWordIfAbsent("चुप", new Token("mute", (short) 33));
		addWordIfAbsent("एप्लीकेशन", new Token("एप्लीकेशन", (short) 17));
		addWordIfAbsent("एप्प", new Token("एप्लीकेशन", (short) 17));
		addWordIfAbsent("एप्प", new Token("एप्लीकेशन", (short) 17));
		addWordIfAbsent("उसको", new Token("उसको", (short) 27));
		addWordIfAbsent("यह", new Token("यह", (short) 27));
		addWordIfAbsent("हम", new Token("हम", (short) 27));
		addWordIfAbsent("वे", new Token("वे", (short) 27));
		addWordIfAbsent("उससे", new Token("उससे", (short) 27));
		addWordIfAbsent("भी", new Token("भी", (short) 21));
		addWordIfAbsent("फिर", new Token("फिर", (short) 21));
		addWordIfAbsent("कब", new Token("कब", (short) 21));
		addWordIfAbsent("तब तक", new Token("till", (short) 21));
		addWordIfAbsent("हाँ", new Token("yes", (short) 23, ContextRule.replaceValue));
		addWordIfAbsent("हाँजी", new Token("yes", (short) 23, ContextRule.replaceValue));
		addWordIfAbsent("नहीं", new Token("no", (short) 32, ContextRule.replaceValue));
		addWordIfAbsent("मत", new Token("no", (short) 32, ContextRule.replaceValue));
		addWordIfAbsent("नो", new Token("no", (short) 32, ContextRule.replaceValue));
		addWordIfAbsent("कैंसिल", new Token("cancel", (short) 32));
		addWordIfAbsent("स्टॉप", new Token("stop", (short) 32));
		addWordIfAbsent("यस", new Token("yes", (short) 23, ContextRule.replaceValue));
		addWordIfAbsent("मत", new Token("not", (short) 21));
		addWordIfAbsent("का", new Token("of", (short) 23, ContextRule.takePrevious));
		addWordIfAbsent("के", new Token("of", (short) 23, ContextRule.takePrevious));
		addWordIfAbsent("को", new Token("to", (short) 23, ContextRule.takePrevious));
		addWordIfAbsent("हर", new Token("every", (short) 23));
		addWordIfAbsent("में", new Token("in", (short) 23, ContextRule.takePrevious));
		addWordIfAbsent("बाद", new Token("in", (short) 23, ContextRule.takePrevious));
		addWordIfAbsent("बाद", new Token("in", (short) 23, ContextRule.takePrevious));
		addWordIfAbsent("कि", new Token("saying", (short) 23));
		addWordIfAbsent("की", new Token("saying", (short) 23));
		addWordIfAbsent("से", new Token("to", (short) 23, ContextRule.takePrevious));
		addWordIfAbsent("चालू", new Token("on", (short) 1));
		addWordIfAbsent("जलाना", new Token("on", (short) 33));
		addWordIfAbsent("ऑन", new Token("on", (short) 33));
		addWordIfAbsent("द्वारा", new Token("through", (short) 23, ContextRule.takePrevious));
		addWordIfAbsent("इस्तेमाल करके", new Token("using", (short) 23, ContextRule.takePrevious));
		addWordIfAbsent("के लिए", new Token("for", (short) 23, ContextRule.takePrevious));
		addWordIfAbsent("लिए", new Token("for", (short) 23, ContextRule.takePrevious));
		addWordIfAbsent("अंदर", new Token("in", (short) 23));
		addWordIfAbsent("अंदर", new Token("with", (short) 23));
		addWordIfAbsent("ताजा", new Token("new", (short) 55));
		addWordIfAbsent("नयी", new Token("new", (short) 55));
		addWordIfAbsent("पुरानी", new Token("old", (short) 55, 1));
		addWordIfAbsent("पुरानी", new Token("old", (short) 55, 1));
		addWordIfAbsent("मिनट", new Token("minute", (short) 21, ContextRule.replaceValue));
		addWordIfAbsent("मिनट्स", new Token("minute", (short) 21, ContextRule.replaceValue));
		addWordIfAbsent("सेकंड", new Token("second", (short) 21, ContextRule.replaceValue));
		addWordIfAbsent("सेकंडस", new Token("second", (short) 21, ContextRule.replaceValue));
		addWordIfAbsent("करो", new Token("", (short) 21));
		addWordIfAbsent("करना", new Token("", (short) 31));
		addWordIfAbsent("करदो", new Token("", (short) 31));
		addWordIfAbsent("कर", new Token("कर", (short) 15));
		addWordIfAbsent("क्या", new Token("क्या", (short) 39, ContextRule.replaceValue));
		addWordIfAbsent("कोन", new Token("क्या", (short) 39, ContextRule.replaceValue));
		addWordIfAbsent("कौन", new Token("क्या", (short) 39, ContextRule.replaceValue));
		addWordIfAbsent("कहाँ", new Token("where", (short) 39, ContextRule.replaceValue));
		addWordIfAbsent("कैसे", new Token("how", (short) 39, ContextRule.replaceValue));
		addWordIfAbsent("कब", new Token("कब", (short) 39, ContextRule.replaceValue));
		addWordIfAbsent("भेजना", new Token("send", (short) 1));
		addWordIfAbsent("भेजो", new Token("send", (short) 1));
		addWordIfAbsent("भेज", new Token("send", (short) 1));
		addWordIfAbsent("सकती हो", new Token("can", (short) 31));
		addWordIfAbsent("सन्देश", new Token("message", (short) 1));
		addWordIfAbsent("क्लिक", new Token("click", (short) 4));

		addWordIfAbsent("लिखो", new Token("note", (short) 4, ContextRule.replaceValue));
		addWordIfAbsent("लिखना", new Token("note", (short) 4, ContextRule.replaceValue));
		addWordIfAbsent("लिस्ट", new Token("list", (short) 4));

		addWordIfAbsent("बनाओ", new Token("add", (short) 5, ContextRule.replaceValue));
		addWordIfAbsent("बनाना", new Token("add", (short) 5, ContextRule.replaceValue));
		addWordIfAbsent("हटाना", new Token("uninstall", (short) 1, ContextRule.replaceValue));
		addWordIfAbsent("हटाओ", new Token("uninstall", (short) 5, ContextRule.replaceValue));
		addWordIfAbsent("\u091c\u094b\u0921\u093c\u0928\u093e", new Token("add", (short) 5, ContextRule.replaceValue));
		addWordIfAbsent("दिखाओ", new Token("show", (short) 5, ContextRule.replaceValue));
		addWordIfAbsent("दिखाना", new Token("show", (short) 5, ContextRule.replaceValue));
		addWordIfAbsent("करता है", new Token("करता है", (short) 30, ContextRule.replaceValue));
		addWordIfAbsent("सकते हो", new Token("can", (short) 30, ContextRule.replaceValue));
		addWordIfAbsent("अच्छा", new Token("good", (short) 24, ContextRule.replaceValue));
		addWordIfAbsent("ठीक है", new Token("good", (short) 24, ContextRule.replaceValue));
		addWordIfAbsent("बुरा", new Token("bad", (short) 24, ContextRule.replaceValue));
		addWordIfAbsent("में", new Token("i", (short) 27, ContextRule.replaceValue));
		addWordIfAbsent("तुम", new Token("you", (short) 28, ContextRule.replaceValue));
		addWordIfAbsent("तारिख", new Token("date", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("डेट", new Token("date", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("समय", new Token("time", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("है", new Token("है", (short) 30, ContextRule.replaceValue));
		addWordIfAbsent("मतलब बताओ", new Token("define", (short) 39, ContextRule.replaceValue));
		addWordIfAbsent("आप", new Token("you", (short) 28, ContextRule.replaceValue));
		addWordIfAbsent("नया", new Token("नया", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("एड कांटेक्ट", new Token("add contact", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("नया कांटेक्ट एड", new Token("add contact", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("नया संपर्क एड", new Token("add contact", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("नया कांटेक्ट जोडना", new Token("add contact", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("नया संपर्क जोडना", new Token("add contact", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("नया कॉन्टैक्ट जोडना", new Token("add contact", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("एड", new Token("add", (short) 5, ContextRule.replaceValue));
		addWordIfAbsent("\u091c\u094b\u0921\u093c\u0928\u093e", new Token("add", (short) 5, ContextRule.replaceValue));
		addWordIfAbsent("स्टॉप", new Token("stop", (short) 32));
		addWordIfAbsent("रोको", new Token("stop", (short) 32));
		addWordIfAbsent("ऑप्शन", new Token("option", (short) 47));
		addWordIfAbsent("कृपया", new Token("please", (short) 45, ContextRule.replaceValue));
		addWordIfAbsent("तेज", new Token("increase", (short) 3, ContextRule.replaceValue));
		addWordIfAbsent("\u092c\u095d\u093e\u0928\u093e", new Token("increase", (short) 3, ContextRule.replaceValue));
		addWordIfAbsent("\u092c\u095d\u093e\u0913", new Token("increase", (short) 3, ContextRule.replaceValue));
		addWordIfAbsent("\u092c\u095d\u093e\u0913", new Token("increase", (short) 3, ContextRule.replaceValue));
		addWordIfAbsent("\u092c\u0922\u093c\u093e\u0928\u093e", new Token("increase", (short) 3, ContextRule.replaceValue));
		addWordIfAbsent("\u092c\u0922\u093c\u093e\u0913", new Token("increase", (short) 3, ContextRule.replaceValue));
		addWordIfAbsent("\u092c\u0922\u093c\u093e\u0913", new Token("increase", (short) 3, ContextRule.replaceValue));
		addWordIfAbsent("कम", new Token("decrease", (short) 3, ContextRule.replaceValue));
		addWordIfAbsent("घटना", new Token("decrease", (short) 3, ContextRule.replaceValue));
		addWordIfAbsent("घटाओ", new Token("decrease", (short) 3, ContextRule.replaceValue));
        addWordIfAbsent("आवाज", new Token("volume", (short) 19, (short) 49));
        addWordIfAbsent("वॉल्यूम", new Token("volume", (short) 19, (short) 49));
        addWordIfAbsent("ब्राइटनेस", new Token("brightness", (short) 19, (short) 50));
        addWordIfAbsent("चमक", new Token("brightness", (short) 19, (short) 50));
        addWordIfAbsent("आटो", new Token("auto", (short) 57, ContextRule.replaceValue));
        addWordIfAbsent("फुल", new Token("set to maximum", (short) 57));
        addWordIfAbsent("परसेंट", new Token("%", (short) 57));
        addWordIfAbsent("प्रतिशत", new Token("%", (short) 57));
        addWordIfAbsent("ऑटो", new Token("%", (short) 57));
		addWordIfAbsent("सुनो", new Token("hello", (short) 52, ContextRule.replaceValue));
		addWordIfAbsent("सुनिए", new Token("hello", (short) 52, ContextRule.replaceValue));
		addWordIfAbsent("नमस्ते", new Token("hello", (short) 52, ContextRule.replaceValue));
		addWordIfAbsent("राम राम", new Token("hello", (short) 52, ContextRule.replaceValue));
		addWordIfAbsent("राम राम जी", new Token("hello", (short) 52, ContextRule.replaceValue));
		addWordIfAbsent("नमस्कार", new Token("hello", (short) 52, ContextRule.replaceValue));
		addWordIfAbsent("शुभ रात्रि", new Token("good night", (short) 52, ContextRule.replaceValue));
		addWordIfAbsent("हेलो", new Token("hello", (short) 52, ContextRule.replaceValue));
		addWordIfAbsent("स्पीकर", new Token("speaker", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("बजे", new Token("time", (short) 15, ContextRule.replaceValue));
		addWordIfAbsent("घंटे", new Token("hour", (short) 21, ContextRule.replaceValue));
		addWordIfAbsent("घंटा", new Token("hour", (short) 21, ContextRule.replaceValue));
		addWordIfAbsent("साइलेंट", new Token("silent", (short) 33));
		addWordIfAbsent("\u0938\u094d\u0928\u0942\u095b", new Token("snooze", (short) 33));
		addWordIfAbsent("नार्मल", new Token("normal", (short) 33));

		addWordIfAbsent("कॉल", new Token("call", (short) 1));
		addWordIfAbsent("कनेक्ट", new Token("connect", (short) 1));
		addWordIfAbsent("रिंग", new Token("ring", (short) 1));
		addWordIfAbsent("नेविगेट", new Token("navigate", (short) 1));
		addWordIfAbsent("इनस्टॉल", new Token("install", (short) 1));
		addWordIfAbsent("इंस्टॉल", new Token("install", (short) 1));
		addWordIfAbsent("अनइंस्टाल", new Token("uninstall", (short) 1));
		addWordIfAbsent("हटाओ", new Token("uninstall", (short) 1));
		addWordIfAbsent("ओपन", new Token("open", (short) 1));
		addWordIfAbsent("स्टार्ट", new Token("open", (short) 1));
		addWordIfAbsent("लांच", new Token("open", (short) 1));
		addWordIfAbsent("प्ले", new Token("play", (short) 2));
		addWordIfAbsent("टर्न", new Token("turn", (short) 6));
		addWordIfAbsent("स्विच", new Token("switch", (short) 6));
		addWordIfAbsent("सेंड", new Token("send", (short) 1));
		addWordIfAbsent("मैसेज", new Token("message", (short) 1));
		addWordIfAbsent("एसएमएस", new Token("sms", (short) 1));
		addWordIfAbsent("ईमेल ", new Token("email", (short) 1, ContextRule.replaceValue));
		addWordIfAbsent("ई-मेल ", new Token("email", (short) 1, ContextRule.replaceValue));
		addWordIfAbsent("सर्च", new Token("search", (short) 1));
		addWordIfAbsent("गूगल", new Token("google", (short) 1));
		addWordIfAbsent("क्लोज", new Token("close", (short) 1));
		addWordIfAbsent("स्कैनर", new Token("scanner", (short) 4));
		addWordIfAbsent("इसको", new Token("this", (short) 27));
		addWordIfAbsent("स्कैन", new Token("scan", (short) 4));
		addWordIfAbsent("सेल्फी", new Token("selfie", (short) 4));
		addWordIfAbsent("फोटो", new Token("photo", (short) 4));
		addWordIfAbsent("नोट", new Token("note", (short) 4));
		addWordIfAbsent("नोट्स", new Token("notes", (short) 4));
		addWordIfAbsent("\u092a\u095d\u0928\u093e", new Token("read", (short) 2));
		addWordIfAbsent("सुनाना", new Token("read", (short) 2));
		addWordIfAbsent("सुनाओ", new Token("read", (short) 2));
		addWordIfAbsent("कहानी", new Token("story", (short) 35));
		addWordIfAbsent("स्टोरी", new Token("story", (short) 35));
		addWordIfAbsent("कविता", new Token("poem", (short) 35));
		addWordIfAbsent("पोयम", new Token("poem", (short) 35));
		addWordIfAbsent("चुटकुला", new Token("joke", (short) 35));
		addWordIfAbsent("जोक", new Token("joke", (short) 35));
		addWordIfAbsent("डिलीट", new Token("delete", (short) 5));
		addWordIfAbsent("डिस्प्ले", new Token("display", (short) 5));
		addWordIfAbsent("ऐड", new Token("add", (short) 5));
		addWordIfAbsent("चेंज", new Token("change", (short) 5));
		addWordIfAbsent("शो", new Token("show", (short) 5));
		addWordIfAbsent("रिमाइंड", new Token("remind", (short) 48));
		addWordIfAbsent("रिमाइंडर", new Token("reminder", (short) 48));
		addWordIfAbsent("फ्लैशलाइट", new Token("flashlight", (short) 10));
		addWordIfAbsent("टोर्च", new Token("torch", (short) 10));
		addWordIfAbsent("टॉर्च", new Token("torch", (short) 10));
		addWordIfAbsent("वाईफाई", new Token("wifi", (short) 10));
		addWordIfAbsent("ब्लूटूथ", new Token("bluetooth", (short) 10));
		addWordIfAbsent("हॉटस्पॉट", new Token("hotspot", (short) 10));
		addWordIfAbsent("डायल", new Token("call", (short) 1));
		// A Latin key inside the Devanagari loader, so "number" exists only when setup was done at
		// construction.
		addWordIfAbsent("नंबर", new Token("", (short) 21));
		addWordIfAbsent("number", new Token("", (short) 21));
		addWordIfAbsent("अलार्म", new Token("alarm", (short) 11));
		addWordIfAbsent("सेट", new Token("set", (short) 18));
		// Refreshes the snapshot; the English loader later copies again over it.
		baseDictionary.putAll(dictionary);
	}

	/**
	 * True when any space-separated word of the input is a class-23 key. The key list is cached on
	 * first use, and since input is split on spaces, a multiword key such as "ke liye" never
	 * matches one piece. lookupWord uses the result to raise its fuzzy threshold.
	 */
	private boolean containsPrepositionWord(String word) {
		if (prepositionWords.size() == 0) {
			for (ArrayMap.Entry<String, Token> entry : dictionary.entrySet()) {
				if (entry.getValue().wordId == 23) {
					prepositionWords.add(entry.getKey());
				}
			}
		}
		String[] words = word.split(" ");
		for (String str : words) {
			if (prepositionWords.contains(str)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Static, so it is shared by all instances. parse and parseFileOpen write the rewritten text
	 * of the most recent query here, and a cache hit in parse restores it.
	 */
	public static String lastMatchedText;
	
	/**
	 * Short path for commands that start with "fileopen ": the dictionary's fileopen token
	 * followed by a class-15 token holding the text after the marker. The dictionary token itself
	 * is placed in the list, so changes a caller makes to it also affect the dictionary entry.
	 * Example: "fileopen report.pdf" gives [fileopen, "report.pdf"].
	 */
	private List<Token> parseFileOpen(String query) {
		String[] parts = query.split("fileopen ");
		List<Token> tokens = new ArrayList<>();
		tokens.add(dictionary.get("fileopen"));
		tokens.add(new Token(parts[1], (short) 15));
		lastMatchedText = query;
		return tokens;
	}
	
	/**
	 * Returns candidate tokens for a word or phrase, best first, and never an empty list. Order:
	 * token cache, exact dictionary hit, then fuzzy matching against entityDictionary. No
	 * candidate yields one class-15 token holding the input. More than three candidates counts as
	 * ambiguous and collapses to that same class-15 fallback. wordId 0 or null compares against
	 * all entity classes; another value restricts matching to tokens of that class.
	 */
	public List<Token> lookupWord(String word, Short wordId) {
		// The cache key is word concatenated with the id, e.g. "open0". This token cache is the
		// ai.intent CommandCache, while the putAlias and aliases calls elsewhere use the imported
		// ai.chat CommandCache.
		List<Token> cachedTokens = com.solrivan.interactivelauncher.ai.intent.CommandCache.getInstance().getTokens(word + wordId);
		if (cachedTokens != null && cachedTokens.size() != 0) {
			return cachedTokens;
		}

		List<TaggedPair<Double, Token>> result = new ArrayList<>();
		List<Token> output = new ArrayList<>();
		//An exact match will always be taken
		if (dictionary.get(word) != null) {
			Token token = dictionary.get(word);
			result.add(new TaggedPair<Double, Token>(1d, Token.copy(token)));
			output.add(result.get(0).value);
		}

		// Fuzzy matching runs only without an exact hit and only for inputs of three or more
		// characters, which the three-character prefix below needs.
		if (word.length() >= 3 && output.size() == 0) {
			// Threshold is 0.8, or 0.75 after setup, plus 0.1 when any word is a preposition;
			// after setup "ram ko" must therefore score 0.85.
			double minScore = 0.8;
			if (App.isSetupDone()) {
            	minScore = 0.75;
			}
			if (containsPrepositionWord(word)) {
				minScore += 0.1;
			}
			String prefix = word.substring(0, 3);
			if (word != null) {
				if (entityDictionary.size() == 0) {
					for (ArrayMap.Entry<String, Token> entry : dictionary.entrySet()) {
						Token token = entry.getValue();
						if (7 == token.wordId || 17 == token.wordId 
						|| 41 == token.wordId) {
							entityDictionary.put(entry.getKey(), token);
						}
					}
				}
				for (ArrayMap.Entry<String, Token> entry : entityDictionary.entrySet()) {
					Token token = entry.getValue();
					String lookup = token.word;
					// Without the Hindi keyboard, a candidate's canonical word must start with the
					// input's first three characters; "whatsap" keeps "whatsapp" but skips every
					// word not starting with "wha".
					if (!App.hindiKeyboardEnabled && !lookup.startsWith(prefix)) {
						continue;
					}

					if (wordId == 0 || wordId == null) {
						double score = StringSimilarity.similarity(lookup, word);
						// With no class filter, the score is the better of the match against the
						// canonical word and against the surface key, so either spelling can
						// qualify.
						double score2 = StringSimilarity.similarity(entry.getKey(), word);
						if (score2 >= score) {
							score = score2;
						}
						if (score >= minScore) {
							// text is set on the token held by entityDictionary, which is the same
							// object stored in dictionary, before Token.copy is taken.
							token.text = word;
							result.add(new TaggedPair<Double, Token>(score, Token.copy(token)));
						}
					} else {
						if (token.wordId == wordId.shortValue()) {
							double score = StringSimilarity.similarity(token.word, word);
							if (score >= minScore) {
								token.text = word;
								result.add(new TaggedPair<Double, Token>(score, Token.copy(token)));
							}
						}
					}
				}
			}
		}

		if (result.size() == 0) {
			output.add(new Token(word, (short) 15));
		}
		// With the Hindi keyboard, scores are recomputed with StringSimilarity.similarityAdaptive
		// before sorting.
		if (App.hindiKeyboardEnabled) {
			for (TaggedPair<Double, Token> token : result) {
				token.key = StringSimilarity.similarityAdaptive(token.value.word, word);
			}
		}
		// Highest score first; ties keep their order because the sort is stable.
		Collections.sort(result, new Comparator<TaggedPair<Double, Token>>() {
			@Override
			public int compare(TaggedPair<Double, Token> o1, TaggedPair<Double, Token> o2) {
				return o1.key > o2.key ? -1 : o1.key < o2.key ? 1 : 0;
			}
		});
		for (TaggedPair<Double,Token> tag : result) {
			output.add(tag.value);
		}
		// Only results of up to three tokens are cached; the ambiguous fallback below is
		// recomputed on every call.
		if (output.size() <= 3) {
			com.solrivan.interactivelauncher.ai.intent.CommandCache.getInstance().putTokens(word + wordId, output);
			return output;
		}
		output = new ArrayList<>();
		output.add(new Token(word, (short) 15));
		return output;
	}
	
	/**
	 * Keeps tokens whose class equals type, or whose tagId is nonzero and equals type; a tagId of
	 * 0 means no tag and never matches.
	 */
	public List<Token> filterByType(List<Token> tokens, short type) {
		List<Token> newTokens = new ArrayList<>();
		for (Token tok : tokens) {
			if (tok.wordId == type || (tok.tagId != 0 && tok.tagId == type)) {
				newTokens.add(tok);
			}
		}
		return newTokens;
	}
	
	/**
	 * Returns at most one phrase: the first run of consecutive tokens whose class is in types,
	 * joined by spaces. The loop stops at the first non-matching token after a run; a run reaching
	 * the end is added after the loop. Example: [open(1), whatsapp(17), now(15)] with types {17}
	 * gives ["whatsapp"].
	 */
	public List<String> collectPhrasesOfTypes(List<Token> tokens, Short... types) {
		List<String> list = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		VoiceCommandTextHelper<Short> helper = new VoiceCommandTextHelper<>();
		for (Token token : tokens) {
			if (helper.containsAny(types, new Short[] {token.wordId})) {
				sb.append(" ");
				sb.append(token.word);
			} else {
				StringBuilder sb2 = new StringBuilder(sb.toString().trim());
				if (sb2.length() > 0) {
					list.add(sb2.toString());
					sb = new StringBuilder();
					break;
				}
				sb = new StringBuilder();
			}
		}
		StringBuilder sb2 = new StringBuilder(sb.toString().trim());
		if (sb2.length() > 0) {
			list.add(sb2.toString());
		}
		return list;
	}

	/**
	 * Like collectPhrasesOfTypes but returns every run, and a token also joins a run when its word
	 * is in text. Example: classes {14} with text {"%"} over [set, 5, %, and, 7] gives ["5 %",
	 * "7"].
	 */
	public List<String> collectTextRuns(List<Token> tokens, Short[] types, String[] text) {
		List<String> list = new ArrayList<String>();
		String sb = "";
		VoiceCommandTextHelper<Short> helper1 = new VoiceCommandTextHelper<>();
		VoiceCommandTextHelper<String> helper2 = new VoiceCommandTextHelper<>();
		for (Token token : tokens) {
			if (helper1.containsAny(types, new Short[] {token.wordId}) || helper2.containsAny(text, new String[] {token.word})) {
				sb = sb + " " + token.word;
			} else {
				String sb2 = sb.trim();
				if (sb2.length() > 0) {
					list.add(sb2);
				}
				sb = "";
			}
		}
		String sb2 = sb.trim();
		if (sb2.length() > 0) {
			list.add(sb2);
		}
		return list;
	}
	
	/**
	 * One-time load; because loadHindiPhrases overwrites, calling this changes what several
	 * existing English keys resolve to.
	 */
	public void loadHindiIfNeeded() {
		if (!hindiLoaded) {
			loadHindiPhrases();
		}
	}
	
	/**
	 * Checks the snapshot, not the live dictionary, so words added only by loadHindiPhrases or by
	 * later addWordIfAbsent calls report as unknown.
	 */
	public boolean isUnknownWord(String word) {
		Token token = baseDictionary.get(word);
		return token == null;
	}
	
	/**
	 * First writer wins and the return value says whether the word was inserted. baseDictionary
	 * and the lazily built caches (stopWords, prepositionWords, entityDictionary, token cache) are
	 * not updated.
	 */
	public boolean addWordIfAbsent(String word, Token token) {
		Token token2 = dictionary.get(word);
		if (token2 == null) {
			dictionary.put(word, token);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Main entry: turns raw text into the final token list and leaves the rewritten query text in
	 * lastMatchedText. The steps run in order, and each one relies on the markers the earlier
	 * steps put into the text.
	 */
	public List<Token> parse(String text) {
		// fileopen commands bypass the cache and all rewriting.
		if (text.startsWith("fileopen ")) {
			return parseFileOpen(text);
		}
		
		// A cached list for the exact raw text skips everything; lastMatchedText is restored from
		// valuesByKey, which the end of this method fills.
		List<Token> cachedTokens = com.solrivan.interactivelauncher.ai.intent.CommandCache.getInstance().tokensByKey.get(text);
		if (cachedTokens != null) {
			lastMatchedText = com.solrivan.interactivelauncher.ai.intent.CommandCache.getInstance().valuesByKey.get(text);
			return cachedTokens;
		}
		
		// putAlias calls below need the alias map to exist.
		if (CommandCache.aliases == null) {
			CommandCache.aliases = new ArrayMap<>();
		}
		
		String newText = text;
		// When extractWordPrefix returns a non-empty first part, its matched span becomes "__"
		// plus that part. Such words later turn into class-7 tokens, and the "__" also turns off
		// store-based name tagging.
		if (!text.contains("__")) {
        	Pair<String,String> pair = VoiceCommandTextHelper.extractWordPrefix(text, 7);
        	if (!TextUtils.isEmpty(pair.first)) {
        		newText = text.replace(pair.second.trim(), "__" + pair.first);
        	}
        }
		
		// Phrase rewriting runs only after setup, because it reads the dictionary held by
		// App.actionManager.wordIndex. That dictionary may be a different instance from this
		// one.
		if (App.setupDone) {
			// First pass: phrases, longest first, are looked up in the word index held by
			// App.actionManager.
			List<String> phrases = buildPhrases(newText.split(" "));
			int size = phrases.size();
        	for (int k = 0; k < size; k++) {
        		String phr = phrases.get(k);
        		
        		Token preferredToken = App.actionManager.wordIndex.dictionary.get(phr);
    			// When the hit has a lemma different from its word and some phrase in the query is
    			// similar to that lemma, the lemma's own entry is used instead.
    			if (preferredToken != null && preferredToken.lemma != null) {
    				if (!preferredToken.word.equals(preferredToken.lemma)) {
    					for (String phr2 : phrases) {
    						if (StringSimilarity.isSimilar(preferredToken.lemma, phr2)) {
    							preferredToken = App.actionManager.wordIndex.dictionary.get(preferredToken.lemma);
    							break;
    						}
    					}
    				}
    			}
    			
    			if (preferredToken != null) {
    				if (!TextUtils.isEmpty(preferredToken.word)) {
        				// The single words of a matched phrase are removed from the phrase list so
        				// they are not rewritten again on their own.
        				String[] words2 = phr.split(" ");
        				for (String word3 : words2) {
        					phrases.remove(word3);
        				}
        				size = phrases.size();
        				// Class-23 phrases keep their spoken words joined by "#w#" ("ke liye"
        				// becomes "ke#w#liye"); other phrases become their canonical word with
        				// inner spaces as "_w_" so resolveWords sees one word.
        				if (23 == preferredToken.wordId) {
        					newText = newText.replaceAll("\\b" + phr + "\\b", phr.replace(" ", hashSpaceMarker));
        				} else {
        					newText = newText.replaceAll("\\b" + phr + "\\b", preferredToken.word.replace(" ", spaceMarker));
        				}
        				CommandCache.putAlias(preferredToken.word, phr);
        			}
    			}
        	}
        	
        	//Perform two passes
        	phrases = buildPhrases(newText.split(" "));
        	size = phrases.size();
        	for (int k = 0; k < size; k++) {
        		String words2 = phrases.get(k);
        		List<Token> foundTokens = lookupWord(words2, (short) 0);
        		Token preferredToken = null;
        		if (foundTokens.size() > 0 && foundTokens.get(0).wordId != 15) {
        			preferredToken = foundTokens.get(0);
        		}
        		
    			if (preferredToken != null) {
    				if (!TextUtils.isEmpty(preferredToken.word)) {
        				String[] words3 = words2.split(" ");
        				for (String word3 : words3) {
        					phrases.remove(word3);
        				}
        				size = phrases.size();
        				String val;
        				if (23 == preferredToken.wordId) {
        					val = words2.replace(" ", hashSpaceMarker);
        					newText = newText.replaceAll("\\b" + words2 + "\\b", val);
        				} else {
        					// Unlike the first pass, a multiword canonical value goes in with
        					// plain spaces, so "naya contact add" becomes "add contact".
        					newText = newText.replaceAll("\\b" + words2 + "\\b", preferredToken.word);
        					val = preferredToken.word;
        				}
        				CommandCache.putAlias(val, words2);
        			}
    			}
        	}
		}
		
		// allTokens receives both resolveWords passes, so the reuse search further down finds
		// first-pass tokens before second-pass ones.
		List<Token> allTokens = new ArrayList<>();
		String[] words = resolveWords(newText, allTokens);
		
		// Tokens flagged replaced rewrite their original word in the text. Before this first pass
		// allTokens was empty, so index i matches oldWords.
		String[] oldWords = newText.split(" ");
		int i = 0;
		for (Token tok : allTokens) {
			if (tok.replaced) {
				newText = newText.replaceAll("\\b" + oldWords[i] + "\\b", tok.word);
				CommandCache.putAlias(tok.word, oldWords[i]);
			}
			i++;
		}
		
		// Clock expressions are normalized over phrases built from the canonical words, e.g.
		// "morning sava 8" to "8:15 am at".
		newText = normalizeTimeExpressions(newText, buildPhrases(words));
		
		words = resolveWords(newText, allTokens);
		
		// "_w_" joins from the first pass become spaces again in both the word array and the text.
		for (i = 0; i < words.length; i++) {
			words[i] = words[i].replace("_w_", " ");
		}
		newText = newText.replace("_w_", " ");
		List<String> phrases = buildPhrases(words);
		List<String> matchedNames = new ArrayList<>();
		// Name tagging is skipped for fileopen text and for text already marked with "__".
		if (!newText.contains("fileopen") && !newText.contains("__")) {
			for (int k = 0; k < phrases.size(); k++) {
				String phr = phrases.get(k);
				if (TextUtils.isEmpty(phr)) {
					continue;
				}
				boolean contains = false;
				// A phrase inside an already matched name is skipped, so after "ram kumar" is
				// tagged, "ram" is not tagged again. The test is a substring check.
				for (String s : matchedNames) {
					if (s.contains(phr)) {
						contains = true;
					}
				}
				
				if (!contains) {
					// Only phrases missing from the word index's base snapshot are candidate
					// names; a store key hit decides between the store path and the dictionary
					// path below.
					boolean contains1 = App.actionManager.hasMatchingKey(phr, null);
					if (App.actionManager.wordIndex.isUnknownWord(phr)) {
						if (contains1) {
							StoreItem item = App.actionManager.searchFirst(phr, (short) 0);
							if (item != null) {
								// Score is similarity to the item name. Below 0.6, comma phrases
								// also try referencedStoreKey; if the score is still below 0.6,
								// the first single word of the name scoring above 0.6 counts.
								double score = StringSimilarity.similarity(item.name, phr);
								if (score < 0.6 && phr.contains(",")) {
									double score2 = StringSimilarity.similarity(item.referencedStoreKey, phr);
									if (score2 > score) {
										score = score2;
									}
								}
								if (score < 0.6 && item.name != null) {
									for (String str : item.name.split(" ")) {
										double score2 = StringSimilarity.similarity(str, phr);
										if (score2 > 0.6) {
											score = score2;
											break;
										}
									}
								}
								if (score >= 0.6) {
									matchedNames.add(phr);
									// Spaces become "##" so the tagged name stays one word through
									// split(" "): "ram kumar" becomes "ram##kumar__Person" for a
									// contact (type 2), or "__App" for an app (type 1). Other
									// store types leave the text untouched.
									String val = phr.trim().replaceAll(" ", "##");
									String str = phr.trim();
									if (2 == item.storeItemType) {
	                					newText = newText.replaceAll("\\b" + str + "\\b", val + "__Person");
	                				} else
	                				if (1 == item.storeItemType) {
	                					newText = newText.replaceAll("\\b" + str + "\\b", val + "__App");
	                				} else {
	                					continue;
	                				}
									CommandCache.putAlias(val, str);
								} else 
								if (phr.contains(",")) {
									if (2 == item.storeItemType) {
	                					newText = newText.replaceAll("\\b" + phr + "\\b", phr + "__Person");
	                				} else
	                				if (1 == item.storeItemType) {
	                					newText = newText.replaceAll("\\b" + phr + "\\b", phr + "__App");
	                				} else {
	                					continue;
	                				}
								}
							}
						} else {
							// Without a store key the dictionary decides: a replaced token
							// rewrites the phrase, and a top token of class 7 or 17 is tagged as
							// person or app in the same "##" form.
							List<Token> foundTokens = lookupWord(phr, (short) 0);
							if (foundTokens.size() > 0 && foundTokens.get(0).replaced) {
								newText = newText.replaceAll("\\b" + phr + "\\b", foundTokens.get(0).word);
								CommandCache.putAlias(foundTokens.get(0).word, phr);
							}
							if (foundTokens.size() > 0 && 15 != foundTokens.get(0).wordId) {
			                	if (7 == foundTokens.get(0).wordId) {
			                		String person = foundTokens.get(0).word.replaceAll(" ", "##");
			                		newText = newText.replaceAll("\\b" + phr + "\\b", person + "__Person");
			                		matchedNames.add(phr);
			                		CommandCache.putAlias(person, phr);
			                		continue;
			                	}
			                	if (17 == foundTokens.get(0).wordId) {
			                		String app = foundTokens.get(0).word.replaceAll(" ", "##");
			                		newText = newText.replaceAll("\\b" + phr + "\\b", app + "__App");
			                		matchedNames.add(phr);
			                		CommandCache.putAlias(app, phr);
			                		continue;
			                	}
			                }
						}
					}
				}
			}
		}
		
		// Final build from the rewritten text. Marker suffixes become class 7, 17 or 12 tokens
		// with "##" turned back into spaces: "ram##kumar__Person" gives a class-7 token "ram
		// kumar".
		words = newText.split(" ");
		Token prev = null;
		List<Token> newTokens = new ArrayList<>();
		for (String word : words) {
			Token tok = null;
			if (word.endsWith("__Person")) {
				String val = word.split("__Person")[0].replaceAll("##", " ");
				tok = new Token(val, (short) 7);
			} else
			if (word.endsWith("__App")) {
				String val = word.split("__App")[0].replaceAll("##", " ");
				tok = new Token(val, (short) 17);
			} else
			if (word.endsWith("__Time")) {
				String val = word.split("__Time")[0].replaceAll("##", " ");
				tok = new Token(val, (short) 12);
			} else {
				// Other words reuse the first allTokens entry with the same word, or a fresh
				// lookup. A reused token is the same object, so the class changes below alter it
				// in allTokens too.
				for (Token t1 : allTokens) {
					if (t1.word.equals(word)) {
						tok = t1;
						break;
					}
				}
				if (tok == null) {
					List<Token> foundTokens = lookupWord(word, (short) 0);
					tok = foundTokens.get(0);
				}
				// Unknown words carrying the "__" prefix are treated as person names.
				if (15 == tok.wordId && tok.word.startsWith("__")) {
					tok.wordId = 7;
				}
				// "on" before an app or before "speaker" is forced to class 23, changing the
				// already added previous token.
				if (prev != null && prev.word.equals("on") && 
						(17 == tok.wordId || tok.word.equals("speaker"))) {
					prev.wordId = 23;
				}
				newTokens.add(tok);
				// After "open" or "show", "phone" means the phone app, class 17, instead of the
				// device class 10.
				if (prev != null && tok.word.equals("phone") && (prev.word.equals("open") || prev.word.equals("show"))) {
					tok.wordId = 17;
				}
				// "call" followed by a class-33 state word, e.g. "call off", is replaced in the
				// list by a copy reading "phone" with class 10, so the command becomes phone off.
				if (prev != null && prev.word.equals("call") && 33 == tok.wordId) {
					Token phoneTok = Token.copy(prev);
					phoneTok.word = "phone";
					phoneTok.wordId = 10;
					newTokens.set(newTokens.lastIndexOf(prev), phoneTok);
				}
				// "the" never becomes prev, so "open the phone" still triggers the phone rule.
				if (!tok.word.equals("the")) {
					prev = tok;
				}
				// tok is cleared because this branch already added it; the shared add below serves
				// only the marker branches.
				tok = null;
			}
			if (tok != null) {
				newTokens.add(tok);
			}
		}
		
		// The returned query text drops the markers and restores spaces from "##".
		String newQueryText = newText.replaceAll("__App","").replaceAll("__Person","").replaceAll("__Time","").replaceAll("##"," ");
		
		if (App.setupDone) {
			List<String> keyTokens = new ArrayList<>();
			for (int k = 0; k < newTokens.size(); k++) {
				Token tok = newTokens.get(k);
				// Tokens holding "#w#" are swapped for the dictionary entry of the phrase with
				// spaces restored, so "ke#w#liye" becomes the "ke liye" token. keyTokens remembers
				// them for the alias step.
				if (tok.word.indexOf(hashSpaceMarker) != -1) {
					keyTokens.add(tok.word);
					newTokens.set(k, dictionary.get(tok.word.replaceAll(hashSpaceMarker, " ")));
				}
			}
			
			if (CommandCache.aliases != null) {
        		// Each alias value found as a whole word in the query text is replaced by its key,
        		// unless it lies inside one of the hash-joined phrases. The alias map is static
        		// and this method never clears it, so aliases recorded by earlier queries also
        		// apply.
        		for (Map.Entry<String, String> entry : CommandCache.aliases.entrySet()) {
        			boolean contains = false;
        			for (int k = 0; k < keyTokens.size(); k++) {
        				if (keyTokens.get(k).contains(entry.getValue())) {
        					contains = true;
        					break;
        				}
        			}
        			if (!contains) {
        				newQueryText = newQueryText.replaceAll("\\b" + entry.getValue() + "\\b", entry.getKey());
        			}
        		}
        	}
			
			newQueryText = newQueryText.replaceAll(hashSpaceMarker, " ");
		}
		
		// Only the rewritten text is stored by raw text here; the token list is returned without
		// being put into tokensByKey.
		com.solrivan.interactivelauncher.ai.intent.CommandCache.getInstance().valuesByKey.put(text, newQueryText);
		lastMatchedText = newQueryText.replaceAll("##", " ");
		
		// Name words joined with "##" in tokens from the dictionary path are turned back into
		// spaces before the list is returned.
		for (Token tok : newTokens) {
			if (tok.word.contains("##")) {
				tok.word = tok.word.replaceAll("##", " ");
			}
		}
		
		return newTokens;
	}

	/**
	 * Last writer wins, the opposite of addWordIfAbsent; baseDictionary and the lazy caches are
	 * not updated.
	 */
	public void putWord(String s, Token token) {
		if (dictionary.get(s) != null) {
			dictionary.remove(s);
		}
		dictionary.put(s, token);
	}

	/**
	 * Most entries start with a space so they match only as a word following another word;
	 * "likhna", "suno", "suniye" and "namaste" have none and match anywhere, including at the very
	 * start.
	 */
	private final String[] hindiVerbPhrases = {" karna", " kardo", " dikhao", " dikhana", " dikha na", " hatao", " kholo"
	, " chalu", " kholio", " kholna", " khulna", " chalao", " chalana", " bajao", " bajana", " karo", " bhejna", " bhejiye", " bhejo"
	, " sandesh", " khojo", " likho", "likhna", " banao", " hatana", " hatao", " jodna", " dikhao", " dikana", " dena", " karana"
	, " kara dena", " jalana", " batao", " badhana", " badhao", " ghatana", " ghatao", "suno", "suniye","namaste"};
	
	/**
	 * Plain substring test: "light on karo" contains " karo" and returns true, while "karo" alone
	 * at the start does not match that entry.
	 */
	public boolean hasHindiVerbSuffix(String text) {
		for (String str : hindiVerbPhrases) {
			if (text.indexOf(str) != -1) {
				return true;
			}
		}
		return false;
	}
}
