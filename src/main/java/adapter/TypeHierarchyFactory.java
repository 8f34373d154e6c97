/*
 * Serves one adapter for a base class and every type below it. create accepts any requested raw
 * class that the base is assignable from, and wraps the shared adapter in a new per-request
 * adapter. That adapter writes straight through and checks what it reads against the requested
 * class.
 */
package adapter;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

public class TypeHierarchyFactory implements TypeAdapterFactory {
    public final Class<?> baseType;
    public final TypeAdapter<?> adapter;

    public TypeHierarchyFactory(final Class<?> baseType, final TypeAdapter<?> adapter) {
        this.baseType = baseType;
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T1> TypeAdapter<T1> create(final com.google.gson.Gson gson, final com.google.gson.reflect.TypeToken<T1> type) {
        final Class<? super T1> rawType = type.getRawType();
        // With base Number, requests for Number and Integer both match, but Object does not,
        // because Number is not assignable from Object.
        if (!baseType.isAssignableFrom(rawType)) {
            return null;
        }
        return (TypeAdapter<T1>) new TypeAdapter<T1>() {
            @Override
            public void write(final com.google.gson.stream.JsonWriter out, final T1 value) throws java.io.IOException {
                ((TypeAdapter<T1>) adapter).write(out, value);
            }

            @Override
            public T1 read(final com.google.gson.stream.JsonReader in) throws java.io.IOException {
                final Object result = adapter.read(in);
                // The shared adapter may return a sibling subtype. For example, with base Number,
                // a request for Integer that reads a Double fails here with JsonSyntaxException,
                // before any unchecked cast reaches the caller. A null result passes unchecked.
                if (result != null && !rawType.isInstance(result)) {
                    throw new JsonSyntaxException("Expected a " + rawType.getName()
                            + " but was " + result.getClass().getName());
                }
                return (T1) result;
            }
        };
    }

    @Override
    public String toString() {
        return "Factory[typeHierarchy=" + baseType.getName() + ",adapter=" + adapter + "]";
    }
}
