package adapter;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import q6.j_2;
import q6.z_2;

/**
 * Writes with the adapter for the value's runtime class when one applies, but always reads with
 * the delegate.
 */
public final class RuntimeTypeAdapter<T> extends z_2<T> {
    public final j_2 gson;
    public final z_2<T> delegate;
    public final Type runtimeType;

    public RuntimeTypeAdapter(
            j_2 gson, z_2<T> delegate, Type runtimeType) {
        this.gson = gson;
        this.delegate = delegate;
        this.runtimeType = runtimeType;
    }

    @Override
    public T read(x6.a_2 in) {
        // The runtime type is never looked at on read, since no value exists yet to inspect.
        return delegate.read(in);
    }

    @Override
    public void write(x6.c_2 out, T value) {
        // Prefer the adapter for the runtime type, unless it is reflective and the declared one is not
        z_2<T> chosen = delegate;
        Type toWrite = runtimeType;

        // Shadows the field. For example, declared Number.class with value 5 gives Integer.class
        // and a fresh lookup.
        Type runtimeType = getRuntimeTypeIfMoreSpecific(toWrite, value);
        if (runtimeType != toWrite) {
            chosen = (z_2<T>) gson.f(new w6.a_2<>(runtimeType));
            // A t6.j_2.a_2 from the lookup loses to a delegate that is not one; otherwise the
            // looked-up adapter wins.
            if (chosen instanceof t6.j_2.a_2
                    && !(delegate instanceof t6.j_2.a_2)) {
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
