package unnamed;

import java.util.LinkedHashMap;

/**
 * The screen's models by key. The activity hands the store on to its recreated self, so the models
 * survive a configuration change.
 */
public final class ModelStore {
    public final LinkedHashMap<String, ScopedModel> models = new LinkedHashMap<>();
}
