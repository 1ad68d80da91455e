package unnamed;

/**
 * Settings that MutableSettings holds.
 */
public interface ConfigurableSettings {
    void setListener(ListenerFunction listener);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void setScheduler(TaskScheduler scheduler);

    void setErrorListener(ListenerFunction errorListener);
}
