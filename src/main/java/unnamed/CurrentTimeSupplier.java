package unnamed;

/**
 * The cache's clock: System.currentTimeMillis().
 */
public final class CurrentTimeSupplier implements ValueSupplier {
    public static final CurrentTimeSupplier INSTANCE = new CurrentTimeSupplier();

    @Override
    public final Object invoke() {
        return System.currentTimeMillis();
    }
}
