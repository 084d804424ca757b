package net.norbevik;

import java.io.IOException;
import java.io.Reader;

/**
 * Parses content from a reader into a context.
 */
public interface ReaderParser {

    /**
     * Parse reader into context
     */
    void parse(Reader in, ParseContext ctx) throws IOException, ParserException;
}
