/*
 * Common base that holds the data carried by each resource state.
 */
package app.data;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Resource<T> {
    public final T data;

    /**
     * Unchecked cast of the data to T; the marker argument is not used, and subclasses pass null.
     */
    public Resource(Object data, DefaultConstructorMarker marker) {
        this.data = (T) data;
    }
}
