/*
 * Supplies wall-clock milliseconds, boxed as a Long, through one shared Function0 instance.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * The cache's clock: System.currentTimeMillis().
 */
public final class CurrentTimeSupplier implements Function0 {
    public static final CurrentTimeSupplier INSTANCE = new CurrentTimeSupplier();

    @Override
    public final Object invoke() {
        return System.currentTimeMillis();
    }
}
