/*
 * Immutable node pairing a KotlinType with a parent link, forming a chain followed through parent.
 */
package types;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public final class TypeChain {
    public final KotlinType type;
    public final TypeChain parent;

    public TypeChain(KotlinType upper, TypeChain parent) {
        type = upper;
        this.parent = parent;
    }
}
