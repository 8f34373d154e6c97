/*
 * Wraps MemberDeserializer.loadFunction as a Kotlin two-argument function reference, so it can be
 * passed wherever a Function2 taking a deserializer and a ProtoBuf.Function is expected. The
 * shared INSTANCE holds no state, and the owner, name and signature overrides let Kotlin
 * reflection describe the target method.
 */
package app.deserial;

import kotlin.jvm.functions.Function2;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.MemberDeserializer;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class LoadFunctionReference extends FunctionReference implements Function2 {
    public static final LoadFunctionReference INSTANCE = new LoadFunctionReference();

    public LoadFunctionReference() {
        // Arity 2 matches the two parameters taken by invoke.
        super(2);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(MemberDeserializer.class);
    }

    @Override
    public final String getSignature() {
        return "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf$Function;)Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;";
    }

    @Override
    public final String getName() {
        return "loadFunction";
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        MemberDeserializer memberDeserializer = (MemberDeserializer) p1;
        ProtoBuf.Function function = (ProtoBuf.Function) p2;
        return memberDeserializer.loadFunction(function);
    }
}
