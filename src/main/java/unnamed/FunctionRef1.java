/*
 * Kotlin function reference that turns a list into catalog JSON using its CatalogJson receiver.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Reference to a method of one argument: type 11 is CatalogJson.modelJson, type 12
 * CatalogJson.versionJson.
 */
public final class FunctionRef1 extends FunctionReferenceImpl implements Function1 {
    public final int type;

    public FunctionRef1(int arity, Object receiver, Class owner, String name, String signature, int flags, int type) {
        super(arity, receiver, owner, name, signature, flags);
        this.type = type;
    }

    @Override
    public final Object invoke(Object list) {
        CatalogJson json = (CatalogJson) this.receiver;
        // Only type 11 selects modelJson; every other value, not only 12, falls through to
        // versionJson.
        return this.type == 11 ? json.modelJson((List) list) : json.versionJson((List) list);
    }
}
