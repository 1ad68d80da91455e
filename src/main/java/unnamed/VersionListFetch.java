/*
 * Fetches one model's version list from the catalog server through the cache's ModelApi.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Fetches a model's version list from the catalog server.
 */
public final class VersionListFetch implements Function0 {
    public final int type;
    public final DiskJsonCache cache;
    public final String model;

    public VersionListFetch(int type, DiskJsonCache cache, String model) {
        this.type = type;
        this.cache = cache;
        this.model = model;
    }

    @Override
    public final Object invoke() {
        // Blocks on the GET of models/{model}/versions, so it must run off the main thread; a
        // non-2xx answer throws IOException.
        return this.cache.modelApi.fetchVersions(this.model);
    }
}
