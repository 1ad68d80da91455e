/*
 * Turns a model's cached version-list JSON back into ApkExpectation entries.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Decodes a model's cached version list.
 */
public final class VersionListDecoder implements Function1 {
    public final int type;
    public final String model;
    public final DiskJsonCache cache;

    public VersionListDecoder(int type, String model, DiskJsonCache cache) {
        this.type = type;
        this.model = model;
        this.cache = cache;
    }

    @Override
    public final Object invoke(Object json) {
        // model and type are not read; an entry without versionCode, size or sha256 throws.
        return this.cache.modelApi.parseVersions((String) json);
    }
}
