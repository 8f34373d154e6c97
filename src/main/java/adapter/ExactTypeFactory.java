package adapter;

import q6.a0_2;
import q6.z_2;

/**
 * Hands out its adapter only for a type equal to exactType.
 */
public class ExactTypeFactory implements a0_2 {
    public final w6.a_2<?> exactType;
    public final z_2<?> adapter;

    public ExactTypeFactory(final w6.a_2<?> exactType, final z_2<?> adapter) {
        this.exactType = exactType;
        this.adapter = adapter;
    }

    @Override
    public <T1> z_2<T1> a(final q6.j_2 gson, final w6.a_2<T1> type) {
        // Every other type gets null from this factory.
        return type.equals(exactType)
                ? (z_2<T1>) adapter : null;
    }
}
