/*
 * Settings with two Kotlin one-argument listeners, an enabled flag and a scheduler, all set
 * through setters.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Settings that MutableSettings holds.
 */
public interface ConfigurableSettings {
    void setListener(Function1 listener);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void setScheduler(TaskScheduler scheduler);

    void setErrorListener(Function1 errorListener);
}
