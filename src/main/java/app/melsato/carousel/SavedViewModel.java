/*
 * Parcelable value that pairs a page position with the UUID of a work request, so both can be
 * written to a Parcel and restored from it. writeToParcel and the creator's createFromParcel must
 * use the same fields in the same order: the int first, then the UUID as a Serializable. equals,
 * hashCode and toString follow data-class conventions over both fields.
 */
package app.melsato.carousel;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class SavedViewModel implements Parcelable {
    /**
     * The Android framework looks up this static field by name when it rebuilds instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<SavedViewModel> CREATOR = new SavedViewModelCreator();
    public final int position;
    /**
     * May be null; equals, hashCode and the parcel code all accept null.
     */
    public final UUID workerId;

    public SavedViewModel(int i, UUID uuid) {
        this.position = i;
        this.workerId = uuid;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SavedViewModel)) {
            return false;
        }
        SavedViewModel savedViewModel = (SavedViewModel) obj;
        if (this.position != savedViewModel.position) {
            return false;
        }
        if (!Intrinsics.areEqual(this.workerId, savedViewModel.workerId)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // For example, position 2 with a null workerId hashes to 62.
        int i = this.position * 31;
        UUID uuid = this.workerId;
        return i + (uuid == null ? 0 : uuid.hashCode());
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("SavedViewModel(position=");
        builder.append(this.position);
        builder.append(", workerId=");
        builder.append(this.workerId);
        builder.append(')');
        return builder.toString();
    }

    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeInt(this.position);
        // Written in Serializable form because Parcel has no UUID writer. A null id is written and
        // read back as null.
        parcel.writeSerializable(this.workerId);
    }

    private static final class SavedViewModelCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads in write order: position, then workerId.
            return new SavedViewModel(parcel.readInt(), (UUID) parcel.readSerializable());
        }

        @Override
        public Object[] newArray(int i) {
            return new SavedViewModel[i];
        }
    }
}
