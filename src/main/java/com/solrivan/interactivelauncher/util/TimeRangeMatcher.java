/*
 * Picks the hour expressions out of a spoken time phrase and tests them against the current hour.
 * splitTimeRanges normalizes the text and keeps only tokens ending in am or pm, tagging ranges
 * with "-range". matchesCurrentHour reads that list and converts each token with parseHour.
 */
package com.solrivan.interactivelauncher.util;

import com.solrivan.interactivelauncher.android.LauncherUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeRangeMatcher {
    public static List<String> splitTimeRanges(String queryTime) {
        // replaceAll treats its patterns as regular expressions, so the dots in "a.m." match any
        // character. Spaced dashes are collapsed before the split so that a range stays one token:
        // "4 - 6 PM" becomes "4-6pm".
        String[] queryTimeParts = queryTime.toLowerCase() //4 - 6 PM or  6pm 7pm 8pm or 6 pm - 7 pm
                .replaceAll("पीएम", "pm")
                .replaceAll("एएम", "am")
                .replaceAll("a.m.", "am")
                .replaceAll("p.m.", "pm")
                .replaceAll(" am", "am")
                .replaceAll(" pm", "pm")
                .replaceAll(" - ", "-").split(" ");
        List<String> timeSplitFinal = new ArrayList<>();



        for (String s : queryTimeParts) {
            // Tokens without an am or pm ending, such as "at" or "4", are dropped.
            if ((s.endsWith("am") || s.endsWith("pm")) && s.contains("-")) { // 6pm-7pm
                s = s + "-range";
                timeSplitFinal.add(s);
            } else if (s.endsWith("am") || s.endsWith("pm")) {
                timeSplitFinal.add(s);
            }
        }
        return timeSplitFinal;

    }

    public static boolean matchesCurrentHour(List<String> timeSplitFinal) {
        int currentHour = LauncherUtils.currentHour();
        boolean matchHour = false;

        for (String time : timeSplitFinal) {
            if (time.contains("-range")) {
                time = time.replace("-range", "");
                String[] timeSplit = time.split("-");
                if (!timeSplit[0].endsWith("am") && !timeSplit[0].endsWith("pm")) { // 4-6pm
                    // A range start with no suffix borrows the last two characters of its end, so
                    // "4-6pm" is read as "4pm" to "6pm".
                    timeSplit[0] = timeSplit[0] + timeSplit[1].substring(timeSplit[1].length() - 2);
                }
                // Both bounds are inclusive and compared as plain numbers: "4pm-6pm" matches hours
                // 16, 17 and 18.
                if (currentHour >= parseHour(timeSplit[0]) && currentHour <= parseHour(timeSplit[1])) {
                    matchHour = true;
                }
            } else if (parseHour(time) == currentHour) {
                matchHour = true;
            }
        }

        return matchHour;
    }

    public static Integer parseHour(String time) { // Converts a 12-hour time such as "1pm" to its 24-hour hour
        // The "hha" pattern reads the am/pm markers of the default locale. "1pm" formats as "13"
        // and returns 13, and "12am" gives 0. An unparseable token leaves date null, and that null
        // is passed to format.
        SimpleDateFormat sdfInput = new SimpleDateFormat("hha");
        SimpleDateFormat sdfOutput = new SimpleDateFormat("HH");
        Date date = null;
        try {
            date = sdfInput.parse(time);
        } catch (ParseException e) {

        }
        return Integer.parseInt(sdfOutput.format(date));
    }
}
