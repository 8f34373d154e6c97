package types;

import app.collections.BoundReference;
import app.collections.ClassLookup;
import callbacks.TwoArgFunction;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.checker.NewKotlinTypeCheckerImpl;
import reflection.DeclarationOwner;

/**
 * Two-argument callable bound to a NewKotlinTypeCheckerImpl that forwards to equalTypes. Arguments
 * that are not KotlinType throw ClassCastException.
 */
public final class EqualTypesFunction extends BoundReference implements TwoArgFunction {
    @Override
    public Object invoke(Object first, Object second) {
        KotlinType p1 = (KotlinType) first;
        KotlinType p2 = (KotlinType) second;
        return ((NewKotlinTypeCheckerImpl) this.boundTarget).equalTypes(p1, p2);
    }

    @Override
    public final DeclarationOwner getOwner() {
        return ClassLookup.kotlinClassOf(NewKotlinTypeCheckerImpl.class);
    }

    @Override
    public final String getSignature() {
        // Must stay in step with getName and the two KotlinType casts in invoke.
        return "equalTypes(Lorg/jetbrains/kotlin/types/KotlinType;Lorg/jetbrains/kotlin/types/KotlinType;)Z";
    }

    @Override
    public final String getName() {
        return "equalTypes";
    }

    public EqualTypesFunction(NewKotlinTypeCheckerImpl checker) {
        super(2, checker);
    }
}
