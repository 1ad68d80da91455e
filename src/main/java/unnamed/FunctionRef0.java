/*
 * Kotlin function reference whose invocation fetches the model list from its ModelApi receiver.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Reference to a method of no argument: type 0 is ModelApi.fetchModels.
 */
public final class FunctionRef0 extends FunctionReferenceImpl implements Function0 {
    public final int type;

    public FunctionRef0(int arity, Object receiver, Class owner, String name, String signature, int flags, int type) {
        super(arity, receiver, owner, name, signature, flags);
        this.type = type;
    }

    @Override
    public final Object invoke() {
        // type is not read; the receiver must be a ModelApi or the cast throws.
        return ((ModelApi) this.receiver).fetchModels();
    }
}
