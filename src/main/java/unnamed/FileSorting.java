package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Cache eviction order: least recently modified first, as a hit and a write both refresh the
 * modification time.
 */
public final class FileSorting implements Comparator<File> {
    public final int type;

    public FileSorting(int type) {
        this.type = type;
    }

    @Override
    public final int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
