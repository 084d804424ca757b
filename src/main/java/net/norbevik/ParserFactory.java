package net.norbevik;

import net.calendar.core.util.PropertyLookup;

public abstract class ParserFactory {

    private static ParserFactory instance;

    static {
        // The factory class is named by a looked-up property; any failure to find, load or create
        // it falls back to the default factory.
        try {
            instance = (ParserFactory) Class.forName(PropertyLookup.lookup("net.fortuna.ical4j.parser")).newInstance();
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
}
