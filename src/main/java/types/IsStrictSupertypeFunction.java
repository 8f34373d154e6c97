/*
 * Exposes TypeIntersector's isStrictSupertype as a two-argument function bound to one intersector.
 * invoke casts both arguments to KotlinType and passes them, with the bound target cast to
 * TypeIntersector, to the static accessor, which returns the result as an Object. getOwner,
 * getSignature and getName describe the target method for reflection lookups.
 */
package types;

import app.collections.BoundReference;
import app.collections.ClassLookup;
import callbacks.TwoArgFunction;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.checker.TypeIntersector;
import reflection.DeclarationOwner;

public final class IsStrictSupertypeFunction extends BoundReference implements TwoArgFunction {
    @Override
    public Object invoke(Object first, Object second) {
        KotlinType p1 = (KotlinType) first;
        KotlinType p2 = (KotlinType) second;
        // The accessor is static, so the bound target is passed in explicitly as the first
        // argument.
        return TypeIntersector._access$isStrictSupertype((TypeIntersector) this.boundTarget, p1, p2);
    }

    @Override
    public final DeclarationOwner getOwner() {
        return ClassLookup.kotlinClassOf(TypeIntersector.class);
    }

    @Override
    public final String getSignature() {
        return "isStrictSupertype(Lorg/jetbrains/kotlin/types/KotlinType;Lorg/jetbrains/kotlin/types/KotlinType;)Z";
    }

    @Override
    public final String getName() {
        return "isStrictSupertype";
    }

    public IsStrictSupertypeFunction(TypeIntersector intersector) {
        super(2, intersector);
    }
}
