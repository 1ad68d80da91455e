package unnamed;

import android.content.Context;

/**
 * Holds the activity while it lives; cleared on destroy.
 */
public final class ContextHolder {
    public Context context;
}
