/*
 * Supplies a single process-wide ParserFactory, chosen once when the class loads. The class named
 * by the ical4j configuration property "net.fortuna.ical4j.parser" is used if present; otherwise
 * the default factory's parsers hand each parse to ical4j's CalendarParserImpl.
 */
package net.norbevik;

import java.io.IOException;
import java.io.Reader;

import net.fortuna.ical4j.data.CalendarParserImpl;
import net.fortuna.ical4j.data.ContentHandler;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.util.Configurator;

public abstract class ParserFactory {

    private static ParserFactory instance;

    static {
        try {
            // Any failure, such as an unset property (Class.forName(null) throws), an unknown
            // class or one that is not a ParserFactory, selects DefaultParserFactory.
            instance = (ParserFactory) Class.forName(Configurator.getProperty("net.fortuna.ical4j.parser")).newInstance();
        } catch (Exception e) {
            // fall back to the default factory
            instance = new DefaultParserFactory();
        }
    }

    /**
     * @return the singleton instance
     */
    public static ParserFactory getInstance() {
        return instance;
    }

    public abstract ReaderParser createParser();

    /**
     * The default factory: its parsers are ical4j's CalendarParserImpl.
     */
    static class DefaultParserFactory extends ParserFactory {
        @Override
        public ReaderParser createParser() {
            return new ReaderParser() {
                @Override
                public void parse(Reader in, ContentHandler ctx) throws IOException, ParserException {
                    new CalendarParserImpl().parse(in, ctx);
                }
            };
        }
    }
}
