package unnamed;

/**
 * What an Interceptor returns.
 */
public interface ChainResult {
}
