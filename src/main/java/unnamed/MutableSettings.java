/*
 * Plain mutable holder for settings: the interface setters only store the listener, enabled flag,
 * scheduler and error listener, and nothing here reacts to a change.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class MutableSettings implements ConfigurableSettings {
    public boolean enabled;
    public Function1 errorListener;
    /**
     * The state slot fields have no setters here; being public, they can be assigned directly.
     */
    public StateSlot errorState;
    public StateSlot fallbackState;
    public Function1 listener;
    public StateSlot loadingState;
    public StateSlot mainState;
    public StateSlot pendingState;
    public TaskScheduler scheduler;
    public StateSlot staleState;
    public StateSlot retryState;
    public StateSlot cacheState;

    @Override
    public final void setListener(Function1 listener) {
        this.listener = listener;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void setScheduler(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void setErrorListener(Function1 errorListener) {
        this.errorListener = errorListener;
    }
}
