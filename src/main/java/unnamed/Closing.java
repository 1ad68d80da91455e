package unnamed;

import java.io.Closeable;

/**
 * Closes a stream after a failure without hiding that failure.
 */
public final class Closing {
    /** Closes, adding a failure to close to cause as suppressed. */
    public static void closeWithCause(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
