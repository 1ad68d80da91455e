package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/**
 * One catalog fetch in flight: it runs the blocking cache call on the model's background executor
 * and resumes the continuation on the main thread with the CacheResult, or with the error that the
 * call threw. No result is delivered once the model is cleared.
 */
public final class ResumeToken implements Runnable {
    public final CatalogModel model;
    public final DiskJsonCache cache;
    public final boolean forceRefresh;
    /** The model whose versions are fetched, or null for the model list. */
    public final String name;
    public Continuation<Object> continuation;

    public ResumeToken(CatalogModel model, DiskJsonCache cache, boolean forceRefresh, String name) {
        this.model = model;
        this.cache = cache;
        this.forceRefresh = forceRefresh;
        this.name = name;
    }

    public final void start(Continuation<Object> continuation) {
        this.continuation = continuation;
        this.model.executor.execute(this);
    }

    @Override
    public final void run() {
        Object result;
        try {
            result = this.name == null ? this.cache.getModels(this.forceRefresh) : this.cache.getVersion(this.name, this.forceRefresh);
        } catch (Throwable error) {
            result = ResultKt.createFailure(error);
        }
        Object outcome = result;
        this.model.mainHandler.post(() -> {
            if (!this.model.cleared) {
                this.continuation.resumeWith(outcome);
            }
        });
    }
}
