/*
 * Gson factory that answers only for the exact base class, with an adapter that picks a concrete
 * subtype for each JSON object. Reading parses the whole value into a tree, looks its label up in
 * the label map, falls back to defaultSubtype, and hands the tree to that subtype's delegate
 * adapter. Writing serializes through the runtime class's delegate and puts the label first when
 * the output lacks it. The two maps filled by registerSubtype are read on each call.
 */
package adapters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a polymorphic base type by the label in one of its JSON properties (e.g.
 * "type"). The label stays in the object handed to the subtype, because Event and Trigger keep it
 * in a field of their own; an unknown or missing label reads as {@link #defaultSubtype}.
 */
public class TypeRegistry<T> implements TypeAdapterFactory {
    private final Class<T> baseType;
    private final String typeFieldName;
    /**
     * Registering the same label twice makes the later class win for reading, and registering a
     * class twice makes the later label win for writing.
     */
    private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();
    /**
     * Set directly by callers; while it is null, an unknown or missing label makes read throw
     * JsonParseException.
     */
    public Class<? extends T> defaultSubtype;

    public TypeRegistry(Class<T> baseType, String typeFieldName) {
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
    }

    public TypeRegistry<T> registerSubtype(Class<? extends T> type, String label) {
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        // Exact match on the raw type: a field declared as a subclass does not get this adapter
        // and uses Gson's own.
        if (type.getRawType() != baseType) {
            return null;
        }
        // Passed to getDelegateAdapter so Gson skips this factory and returns the next adapter for
        // the subtype, rather than coming back to this one.
        final TypeAdapterFactory skip = this;
        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement element = Streams.parse(in);
                if (element.isJsonNull()) {
                    return null;
                }
                // getAsJsonObject throws IllegalStateException when the value is not an object,
                // such as an array or a string.
                JsonElement label = element.getAsJsonObject().get(typeFieldName);
                // Example: with x unregistered and defaultSubtype set, {"type":"x"} reads as
                // defaultSubtype, and so does a null type or a missing property.
                Class<?> subtype = label == null || label.isJsonNull() ? null : labelToSubtype.get(label.getAsString());
                if (subtype == null) {
                    subtype = defaultSubtype;
                }
                if (subtype == null) {
                    throw new JsonParseException("cannot read " + baseType + ": unknown " + typeFieldName + " " + label);
                }
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) gson.getDelegateAdapter(skip, TypeToken.get(subtype));
                // The tree goes to the delegate with the label still in it, so the subtype must
                // accept or ignore that property.
                return delegate.fromJsonTree(element);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) gson.getDelegateAdapter(skip, TypeToken.get(value.getClass()));
                JsonElement element = delegate.toJsonTree(value);
                // An unregistered class gets no label, so its output reads back only through
                // defaultSubtype.
                String label = subtypeToLabel.get(value.getClass());
                // A new object is built so the label comes first. The output is left as it is when
                // the subtype already wrote that property itself.
                if (element.isJsonObject() && label != null && !element.getAsJsonObject().has(typeFieldName)) {
                    JsonObject labelled = new JsonObject();
                    labelled.addProperty(typeFieldName, label);
                    for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                        labelled.add(e.getKey(), e.getValue());
                    }
                    element = labelled;
                }
                Streams.write(element, out);
            }
        }.nullSafe();
    }
}
