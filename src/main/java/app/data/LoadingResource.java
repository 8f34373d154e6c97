/*
 * Loading state of a Resource, which carries no data: both the inherited data and its own value
 * are always null.
 */
package app.data;


import kotlin.jvm.internal.Intrinsics;

/** Denotes a resource whose data is not currently available */
public final class LoadingResource<T> extends Resource<T> {
    public final T value = null;

    /**
     * Ignores both arguments and always passes null data, so every instance is identical in
     * content.
     */
    public LoadingResource(Object value, int mask) {
        super(null, null);
    }

    /**
     * Since value is null in every instance, any two LoadingResource objects compare equal, and
     * hashCode always returns 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoadingResource)) {
            return false;
        }
        LoadingResource other = (LoadingResource) o;
        if (!Intrinsics.areEqual(value, other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        T value = this.value;
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("LoadingResource(value=").append(value).append(')').toString();
    }

    public LoadingResource() {
        // Delegates with placeholder arguments that the other constructor discards.
        this(null, 1);
    }
}
