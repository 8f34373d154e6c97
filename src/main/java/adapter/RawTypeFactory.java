/*
 * Gives one Gson adapter to every request whose raw class is exactly the given class, whatever its
 * type arguments. With List, both List<String> and List<Integer> share it, while subclasses and
 * unrelated types get null.
 */
package adapter;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.TypeAdapter;

public class RawTypeFactory implements TypeAdapterFactory {
    public final Class<?> rawType;
    public final TypeAdapter<?> adapter;

    public RawTypeFactory(final Class<?> rawType, final TypeAdapter<?> adapter) {
        this.rawType = rawType;
        this.adapter = adapter;
    }

    @Override
    public <T1> TypeAdapter<T1> create(final com.google.gson.Gson gson, final com.google.gson.reflect.TypeToken<T1> type) {
        return type.getRawType() == rawType
                ? (TypeAdapter<T1>) adapter : null;
    }

    @Override
    public String toString() {
        return "Factory[type=" + rawType.getName() + ",adapter=" + adapter + "]";
    }
}
