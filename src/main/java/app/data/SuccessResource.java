/*
 * Success state of a Resource; it stores the delivered value both as the inherited data and in its
 * own field, and equals, hashCode and toString use only that value.
 */
package app.data;


import kotlin.jvm.internal.Intrinsics;

/** Denotes a resource whose data is available */
public final class SuccessResource<T> extends Resource<T> {
    public final T value;

    public SuccessResource(T value) {
        super(value, null);
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SuccessResource)) {
            return false;
        }
        SuccessResource other = (SuccessResource) o;
        if (!Intrinsics.areEqual(value, other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        T value = this.value;
        // A null value hashes to 0, consistent with equals treating two null values as equal.
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("SuccessResource(value=").append(value).append(')').toString();
    }
}
