/*
 * Exposes a list of items and derives another source from a millisecond time and an origin URL.
 */
package unnamed;

import java.util.List;

public interface ResultSource {
    ResultSource copyWith(long timeMs, String originUrl);

    List getItems();
}
