/*
 * Checks that the parser from ParserFactory's default instance turns iCalendar text into the
 * expected ical4j ContentHandler callbacks. A Recorder logs each callback as a string. Malformed
 * text must raise ParserException before the calendar closes.
 */
package net.norbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import net.fortuna.ical4j.data.ContentHandler;
import net.fortuna.ical4j.data.ParserException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserFactoryTest {

    /** Records what the parser reports, one entry a call. */
    private static class Recorder implements ContentHandler {
        final List<String> calls = new ArrayList<>();
        public void startCalendar() { calls.add("calendar"); }
        public void endCalendar() { calls.add("/calendar"); }
        public void startComponent(String name) { calls.add(name); }
        public void endComponent(String name) { calls.add("/" + name); }
        public void startProperty(String name) { calls.add(name); }
        public void propertyValue(String value) { calls.add("=" + value); }
        /**
         * Property ends are not recorded, so the expected list has no /VERSION, /DTSTART or
         * /SUMMARY.
         */
        public void endProperty(String name) { }
        /**
         * Parameters are logged as ;name=value, between the property's name and its value.
         */
        public void parameter(String name, String value) { calls.add(";" + name + "=" + value); }
    }

    /**
     * Lines end in CRLF, as iCalendar text does.
     */
    private static final String EVENT = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\n"
            + "DTSTART;TZID=Asia/Kolkata:20240305T090000\r\nSUMMARY:Call Alice\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";

    /** The default factory's parser reports the calendar, its event and their properties in order. */
    @Test
    public void parsesCalendar() throws Exception {
        Recorder recorder = new Recorder();
        // The TZID parameter is reported after DTSTART's name and before its value.
        ParserFactory.getInstance().createParser().parse(new StringReader(EVENT), recorder);
        assertEquals("[calendar, VERSION, =2.0, VEVENT, DTSTART, ;TZID=Asia/Kolkata, =20240305T090000, SUMMARY, =Call Alice, /VEVENT, /calendar]",
                recorder.calls.toString());
    }

    /** Text that is not iCalendar is refused partway, the calendar never ends. */
    @Test
    public void malformedText() throws Exception {
        Recorder recorder = new Recorder();
        try {
            ParserFactory.getInstance().createParser().parse(new StringReader("BEGIN:VCALENDAR\r\nnot a property\r\n"), recorder);
            // Thrown outside the ParserException catch, so a parse that succeeds fails the test.
            throw new AssertionError("parsed");
        } catch (ParserException e) {
            // The parser stopped at the bad line, so endCalendar was never reached.
            assertFalse(recorder.calls.contains("/calendar"));
        }
    }
}
