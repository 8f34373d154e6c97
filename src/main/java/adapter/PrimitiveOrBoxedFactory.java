package adapter;

import q6.a0_2;
import q6.z_2;

/**
 * Serves one adapter for both forms of a type, for example int.class and Integer.class.
 */
public class PrimitiveOrBoxedFactory implements a0_2 {
    public final Class<?> primitiveType;
    public final Class<?> boxedType;
    public final z_2<?> adapter;

    public PrimitiveOrBoxedFactory(
            final Class<?> primitiveType, final Class<?> boxedType, final z_2<?> adapter) {
        this.primitiveType = primitiveType;
        this.boxedType = boxedType;
        this.adapter = adapter;
    }

    @Override
    public <T1> z_2<T1> a(final q6.j_2 gson, final w6.a_2<T1> type) {
        final Class<? super T1> rawType = type.a;
        // Both checks are identity checks, so a subclass of boxedType gets null.
        return rawType == primitiveType || rawType == boxedType
                ? (z_2<T1>) adapter : null;
    }

    @Override
    public String toString() {
        return "Factory[type=" + boxedType.getName() + "+" + primitiveType.getName() + ",adapter=" + adapter + "]";
    }
}
