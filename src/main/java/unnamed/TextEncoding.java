package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset of cache files.
 */
public final class TextEncoding {
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
}
