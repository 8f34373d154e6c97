/*
 * Immutable screen state that pairs a carousel page position with a Resource marking loading,
 * success or an error. copy builds a changed instance and leaves the original as it is. equals,
 * hashCode and toString cover both fields.
 */
package app.melsato.carousel;

import app.data.Resource;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

public final class SensorReplacementScreenState {

    public final int position;
    public final Resource<Unit> resourceInfo;

    /**
     * Copies {@code state}; bit 1 of {@code mask} keeps its position, bit 2 keeps its resource info.
     */
    public static SensorReplacementScreenState copy(SensorReplacementScreenState state, int position, Resource resourceInfo, int mask) {
        // For example, copy(state at position 3, 0, newResource, 1) gives position 3 with
        // newResource. With mask 3, both fields come from state and the arguments are ignored.
        if ((mask & 1) != 0) {
            position = state.position;
        }
        if ((mask & 2) != 0) {
            resourceInfo = state.resourceInfo;
        }
        // Throws if the resource is null, whether it was passed in or taken from state.
        Intrinsics.checkNotNullParameter(resourceInfo, "resourceInfo");
        return new SensorReplacementScreenState(position, resourceInfo);
    }

    public SensorReplacementScreenState(int i, Resource<Unit> resource) {
        this.position = i;
        this.resourceInfo = resource;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SensorReplacementScreenState)) {
            return false;
        }
        SensorReplacementScreenState sensorReplacementScreenState = (SensorReplacementScreenState) obj;
        if (this.position != sensorReplacementScreenState.position) {
            return false;
        }
        if (!Intrinsics.areEqual(this.resourceInfo, sensorReplacementScreenState.resourceInfo)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int i = this.position * 31;
        // For example, position 1 gives 31 plus the resource's hash.
        return this.resourceInfo.hashCode() + i;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("SensorReplacementScreenState(position=");
        builder.append(this.position);
        builder.append(", resourceInfo=");
        builder.append(this.resourceInfo);
        builder.append(')');
        return builder.toString();
    }
}
