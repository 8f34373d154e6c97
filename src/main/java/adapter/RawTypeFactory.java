package adapter;

import q6.a0_2;
import q6.z_2;

/**
 * Matches on the class alone, by identity.
 */
public class RawTypeFactory implements a0_2 {
    public final Class<?> rawType;
    public final z_2<?> adapter;

    public RawTypeFactory(final Class<?> rawType, final z_2<?> adapter) {
        this.rawType = rawType;
        this.adapter = adapter;
    }

    @Override
    public <T1> z_2<T1> a(final q6.j_2 gson, final w6.a_2<T1> type) {
        // Subclasses do not match, and the type arguments of a generic type are ignored.
        return type.a == rawType
                ? (z_2<T1>) adapter : null;
    }

    @Override
    public String toString() {
        return "Factory[type=" + rawType.getName() + ",adapter=" + adapter + "]";
    }
}
