/*
 * Holds static assistant configuration: a mask string, a greeting, size limits, a result cap, an
 * action prefix, and a lazily built set of compiled regexes for messaging-app commands.
 * initPatterns has to be called before patterns is read. It builds the set only once, so the value
 * of App.hindiKeyboardEnabled at that first call fixes which pattern variants stay in use.
 */
package com.solrivan.interactivelauncher;

import java.util.regex.Pattern;

public final class AssistantConfig {

    public static String maskString = "####", greeting = "hi";
    public static int minWidth = 130, minHeight = 60, maxWidth = 270, maxResults = 10;

    public static void initPatterns() {
        if (patterns == null) {
            patterns = new WhatsAppPatterns();
        }
    }

    public static WhatsAppPatterns patterns;

    public static class WhatsAppPatterns {

        public final Pattern whatsAppSendPattern = Pattern.compile("send\\s.*((whatsapp message)|(whatsapp))\\s.*"),
                whatsAppPattern = Pattern.compile("((whatsapp message)|(whatsapp))\\s.*");
        public Pattern hindiSendPattern = Pattern.compile("\\b.*((भेजिए)|(भेजना)|(भेजो)|(bhejna)|(bhejo)|(bhajiye)).*"),
                whatsAppKarnaPattern = Pattern.compile("((whatsapp message karna)|(whatsapp karna)|(whatsapp))\\s.*"),
                whatsAppKarnaMessagePattern = Pattern.compile("\\b.*((whatsapp karna)|(whatsapp message karna)).*"),
                videoCallPattern = Pattern.compile("\\b.*((video call)|(वीडियो कॉल)).*");

        /**
         * When App.hindiKeyboardEnabled is set, the two "karna" patterns are replaced with
         * Devanagari alternatives. The others keep their defaults, which is why these fields are
         * not final.
         */
        WhatsAppPatterns() {
            if (App.hindiKeyboardEnabled) {
                whatsAppKarnaPattern = Pattern.compile("((व्हाट्सएप मैसेज करना)|(व्हाट्सएप करना)|(व्हाट्सएप))\\s.*");
                whatsAppKarnaMessagePattern = Pattern.compile("\\b.*((व्हाट्सएप करना)|(व्हाट्सएप मैसेज करना)).*");
            }
        }
    }

    public static String actionPrefix = "ACTION_";
}
