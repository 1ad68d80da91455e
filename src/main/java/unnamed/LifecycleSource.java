package unnamed;

/**
 * Something with a lifecycle, such as MainActivity.
 */
public interface LifecycleSource {
}
