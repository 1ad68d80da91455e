package unnamed;

/**
 * Told of each lifecycle event of its source.
 */
public interface LifecycleCallback {
    void onStateChanged(LifecycleSource source, LifecycleEvent event);
}
