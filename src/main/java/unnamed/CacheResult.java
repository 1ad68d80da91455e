package unnamed;

import java.util.List;

/**
 * A list from the cache or the server, when it was saved, and a warning to show, if any.
 */
public final class CacheResult {
    public final List items;
    public final long savedAt;
    public final boolean fromCache;
    public final boolean stale;
    public final String warning;

    public CacheResult(List items, long savedAt, boolean fromCache, boolean stale, String warning) {
        this.items = items;
        this.savedAt = savedAt;
        this.fromCache = fromCache;
        this.stale = stale;
        this.warning = warning;
    }
}
