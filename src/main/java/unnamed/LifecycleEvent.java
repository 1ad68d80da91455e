package unnamed;

/**
 * The lifecycle events that the observers react to.
 */
public enum LifecycleEvent {
    ON_STOP,
    ON_DESTROY
}
