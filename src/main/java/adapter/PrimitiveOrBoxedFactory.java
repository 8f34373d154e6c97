/*
 * Hands one shared Gson adapter to any request whose raw class is the given primitive class or the
 * given boxed class, so both forms of a value are read and written alike. Every other type gets
 * null, so Gson tries later factories.
 */
package adapter;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.TypeAdapter;

public class PrimitiveOrBoxedFactory implements TypeAdapterFactory {
    public final Class<?> primitiveType;
    public final Class<?> boxedType;
    public final TypeAdapter<?> adapter;

    public PrimitiveOrBoxedFactory(
            final Class<?> primitiveType, final Class<?> boxedType, final TypeAdapter<?> adapter) {
        this.primitiveType = primitiveType;
        this.boxedType = boxedType;
        this.adapter = adapter;
    }

    @Override
    public <T1> TypeAdapter<T1> create(final com.google.gson.Gson gson, final com.google.gson.reflect.TypeToken<T1> type) {
        final Class<? super T1> rawType = type.getRawType();
        // Raw classes are compared by identity, so type arguments are ignored and subclasses do
        // not match. For example, with int and Integer both int.class and Integer.class get the
        // adapter, but Number does not.
        return rawType == primitiveType || rawType == boxedType
                ? (TypeAdapter<T1>) adapter : null;
    }

    @Override
    public String toString() {
        return "Factory[type=" + boxedType.getName() + "+" + primitiveType.getName() + ",adapter=" + adapter + "]";
    }
}
