/*
 * Exposes NewKotlinTypeCheckerImpl.equalTypes as a two-argument Kotlin function bound to one
 * checker instance. invoke casts both arguments to KotlinType and calls equalTypes on the
 * receiver, returning the boolean boxed as an Object. getOwner, getSignature and getName give
 * reflection the owning class, JVM descriptor and name of the target method.
 */
package types;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.checker.NewKotlinTypeCheckerImpl;
import kotlin.reflect.KDeclarationContainer;

public final class EqualTypesFunction extends FunctionReference implements Function2 {
    @Override
    public Object invoke(Object first, Object second) {
        // An argument that is not a KotlinType throws ClassCastException before any comparison.
        KotlinType p1 = (KotlinType) first;
        KotlinType p2 = (KotlinType) second;
        return ((NewKotlinTypeCheckerImpl) this.receiver).equalTypes(p1, p2);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(NewKotlinTypeCheckerImpl.class);
    }

    @Override
    public final String getSignature() {
        return "equalTypes(Lorg/jetbrains/kotlin/types/KotlinType;Lorg/jetbrains/kotlin/types/KotlinType;)Z";
    }

    @Override
    public final String getName() {
        return "equalTypes";
    }

    public EqualTypesFunction(NewKotlinTypeCheckerImpl checker) {
        // Arity 2 matches invoke, and the checker becomes the receiver that invoke casts back.
        super(2, checker);
    }
}
