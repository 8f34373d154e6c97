/*
 * Returns one shared adapter when the requested raw class is identical to either of two given
 * classes, and null otherwise, so Gson keeps looking in later factories.
 */
package adapter;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.TypeAdapter;

public class TwoTypeFactory implements TypeAdapterFactory {

    public final Class<?> firstType;
    public final Class<?> secondType;
    public final TypeAdapter<?> adapter;

    public TwoTypeFactory(
            final Class<?> firstType, final Class<?> secondType, final TypeAdapter<?> adapter) {
        this.firstType = firstType;
        this.secondType = secondType;
        this.adapter = adapter;
    }

    @Override
    public <T1> TypeAdapter<T1> create(final com.google.gson.Gson gson, final com.google.gson.reflect.TypeToken<T1> type) {
        final Class<? super T1> rawType = type.getRawType();
        // The match uses ==, so type arguments are dropped and a subclass of either class is not
        // matched; the same adapter instance is returned for both classes.
        return rawType == firstType || rawType == secondType
                ? (TypeAdapter<T1>) adapter : null;
    }

    @Override
    public String toString() {
        return "Factory[type=" + firstType.getName() + "+" + secondType.getName() + ",adapter=" + adapter + "]";
    }
}
