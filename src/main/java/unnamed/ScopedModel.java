package unnamed;

/**
 * A model kept in a ModelStore; clear() ends it when its screen is destroyed for good.
 */
public abstract class ScopedModel {
    public abstract void clear();
}
