/*
 * Declares one method that reads calendar text from a Reader and reports its content to an ical4j
 * ContentHandler.
 */
package net.norbevik;

import java.io.IOException;
import java.io.Reader;

import net.fortuna.ical4j.data.ContentHandler;
import net.fortuna.ical4j.data.ParserException;

public interface ReaderParser {

    /**
     * Parse reader into context
     */
    void parse(Reader in, ContentHandler ctx) throws IOException, ParserException;
}
