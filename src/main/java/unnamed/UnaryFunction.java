package unnamed;

/**
 * Function of one argument, as the cache's decoders and encoders are.
 */
public interface UnaryFunction {
    Object invoke(Object value);
}
