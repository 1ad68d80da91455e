package unnamed;

/**
 * Function of no argument, as the cache's clock and fetches are.
 */
public interface ValueSupplier {
    Object invoke();
}
