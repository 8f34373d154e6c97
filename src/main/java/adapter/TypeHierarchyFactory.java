package adapter;

import q6.a0_2;
import q6.x_2;
import q6.z_2;

/**
 * Matches baseType and every subtype of it, all sharing one adapter.
 */
public class TypeHierarchyFactory implements a0_2 {
    public final Class<?> baseType;
    public final z_2<?> adapter;

    public TypeHierarchyFactory(final Class<?> baseType, final z_2<?> adapter) {
        this.baseType = baseType;
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T1> z_2<T1> a(final q6.j_2 gson, final w6.a_2<T1> type) {
        final Class<? super T1> rawType = type.a;
        if (!baseType.isAssignableFrom(rawType)) {
            return null;
        }
        // Writes go straight to the shared adapter, unchecked; only reads are checked against the
        // requested type.
        return (z_2<T1>) new z_2<T1>() {
            @Override
            public void write(final x6.c_2 out, final T1 value) {
                ((z_2<T1>) adapter).write(out, value);
            }

            @Override
            public T1 read(final x6.a_2 in) {
                final Object result = adapter.read(in);
                // A null result passes. For example, with baseType Number and requested Integer, a
                // Long result throws "Expected a java.lang.Integer but was java.lang.Long".
                if (result != null && !rawType.isInstance(result)) {
                    throw new x_2("Expected a " + rawType.getName()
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
