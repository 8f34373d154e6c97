/*
 * Kotlin no-argument lambda that builds, only when invoked, an error message listing the captured
 * types separated by commas.
 */
package types;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;

import java.util.Set;

public final class EmptyTypesMessage extends Lambda implements Function0 {
    public final Set<SimpleType> types;

    public EmptyTypesMessage(Set<? extends SimpleType> types) {
        super(0);
        this.types = (Set<SimpleType>) types;
    }

    @Override
    public Object invoke() {
        // A limit of -1 means no truncation, so every type is listed and the "..." marker never
        // appears.
        return "This collections cannot be empty! input types: " + CollectionsKt.joinToString(this.types, ", ", "", "", -1, "...", null);
    }
}
