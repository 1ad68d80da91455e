package unnamed;

/**
 * A state value that the settings hold.
 */
public interface StateSlot {
}
