package unnamed;

/**
 * The chain that an Interceptor receives.
 */
public interface InterceptChain {
}
