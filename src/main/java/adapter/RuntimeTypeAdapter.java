package adapter;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * Writes with the adapter for the value's runtime class when one applies, but always reads with
 * the delegate.
 */
public final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {
    public final Gson gson;
    public final TypeAdapter<T> delegate;
    public final Type runtimeType;

    public RuntimeTypeAdapter(
            Gson gson, TypeAdapter<T> delegate, Type runtimeType) {
        this.gson = gson;
        this.delegate = delegate;
        this.runtimeType = runtimeType;
    }

    @Override
    public T read(com.google.gson.stream.JsonReader in) throws java.io.IOException {
        // The runtime type is never looked at on read, since no value exists yet to inspect.
        return delegate.read(in);
    }

    @Override
    public void write(com.google.gson.stream.JsonWriter out, T value) throws java.io.IOException {
        // Prefer the adapter for the runtime type, unless it is reflective and the declared one is not
        TypeAdapter<T> chosen = delegate;
        Type toWrite = runtimeType;

        // Shadows the field. For example, declared Number.class with value 5 gives Integer.class
        // and a fresh lookup.
        Type runtimeType = getRuntimeTypeIfMoreSpecific(toWrite, value);
        if (runtimeType != toWrite) {
            chosen = (TypeAdapter<T>) gson.getAdapter(com.google.gson.reflect.TypeToken.get(runtimeType));
            // A com.google.gson.internal.bind.ReflectiveTypeAdapterFactory.Adapter from the lookup loses to a delegate that is not one; otherwise the
            // looked-up adapter wins.
            if (chosen instanceof com.google.gson.internal.bind.ReflectiveTypeAdapterFactory.Adapter
                    && !(delegate instanceof com.google.gson.internal.bind.ReflectiveTypeAdapterFactory.Adapter)) {
                chosen = delegate; // use the delegate only if it's not reflective
            }
        }

        chosen.write(out, value);
    }

    /**
     * A null value keeps the declared type. Parameterized types are kept too; only Object, type
     * variables and plain classes are replaced.
     */
    private Type getRuntimeTypeIfMoreSpecific(Type toWrite, Object value) {
        if (value != null) {
            if (toWrite == Object.class || toWrite instanceof TypeVariable || toWrite instanceof Class) {
                toWrite = value.getClass();
            }
        }
        return toWrite;
    }
}
