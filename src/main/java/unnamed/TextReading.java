package unnamed;

import java.io.IOException;
import java.io.Reader;

import kotlin.io.TextStreamsKt;

/**
 * Reads a whole cache file.
 */
public final class TextReading {
    public static String readAll(Reader reader) throws IOException {
        return TextStreamsKt.readText(reader);
    }
}
