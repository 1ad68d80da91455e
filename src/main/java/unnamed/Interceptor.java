package unnamed;

/**
 * Single-method hook: it receives the chain and returns its result.
 */
public interface Interceptor {
    ChainResult intercept(InterceptChain chain);
}
