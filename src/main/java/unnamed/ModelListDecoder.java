/*
 * Turns cached model-list JSON back into names with the parser of the cache's ModelApi.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Decodes a cached model list.
 */
public final class ModelListDecoder implements Function1 {
    public final DiskJsonCache cache;
    public final int type;

    public ModelListDecoder(DiskJsonCache cache, int type) {
        this.cache = cache;
        this.type = type;
    }

    @Override
    public final Object invoke(Object json) {
        // type is not read; JSON that is not an array of strings throws from the parser.
        return this.cache.modelApi.parseModels((String) json);
    }
}
