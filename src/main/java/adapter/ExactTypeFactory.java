/*
 * Supplies one fixed Gson adapter for a single exact type, type arguments included, by comparing
 * the requested TypeToken with equals. For any other type, create returns null, so Gson moves on
 * to its next factory.
 */
package adapter;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.TypeAdapter;

public class ExactTypeFactory implements TypeAdapterFactory {
    public final com.google.gson.reflect.TypeToken<?> exactType;
    public final TypeAdapter<?> adapter;

    public ExactTypeFactory(final com.google.gson.reflect.TypeToken<?> exactType, final TypeAdapter<?> adapter) {
        this.exactType = exactType;
        this.adapter = adapter;
    }

    @Override
    public <T1> TypeAdapter<T1> create(final com.google.gson.Gson gson, final com.google.gson.reflect.TypeToken<T1> type) {
        return type.equals(exactType)
                ? (TypeAdapter<T1>) adapter : null;
    }
}
