package adapter;

import q6.a0_2;
import q6.z_2;

/**
 * Serves one adapter for exactly two classes.
 */
public class TwoTypeFactory implements a0_2 {

    public final Class<?> firstType;
    public final Class<?> secondType;
    public final z_2<?> adapter;

    public TwoTypeFactory(
            final Class<?> firstType, final Class<?> secondType, final z_2<?> adapter) {
        this.firstType = firstType;
        this.secondType = secondType;
        this.adapter = adapter;
    }

    @Override
    public <T1> z_2<T1> a(final q6.j_2 gson, final w6.a_2<T1> type) {
        final Class<? super T1> rawType = type.a;
        // Identity comparison only: subclasses of either class get null, as does every other type.
        return rawType == firstType || rawType == secondType
                ? (z_2<T1>) adapter : null;
    }

    @Override
    public String toString() {
        return "Factory[type=" + firstType.getName() + "+" + secondType.getName() + ",adapter=" + adapter + "]";
    }
}
