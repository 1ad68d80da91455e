package unnamed;

/**
 * Listener that the settings keep as a UnaryFunction.
 */
public interface ListenerFunction extends UnaryFunction {
}
