/*
 * Carries a result callback across a Parcel as a binder. Writing stores the receiver's binder,
 * first creating a LocalResultReceiver that forwards to send if there is none. Reading turns the
 * binder back into the in-process IResultReceiver when one is found, and into a proxy otherwise.
 * send does nothing in this class, so results that reach a plain instance are dropped.
 */
package app.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

@SuppressLint({"BanParcelableUsage"})
public class ParcelableResultReceiver implements Parcelable {
    public static final Parcelable.Creator<ParcelableResultReceiver> CREATOR = new Parcelable.Creator<ParcelableResultReceiver>() {
        @Override // android.os.Parcelable.Creator
        public final ParcelableResultReceiver createFromParcel(Parcel parcel) {
            return new ParcelableResultReceiver(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final ParcelableResultReceiver[] newArray(int size) {
            return new ParcelableResultReceiver[size];
        }
    };
    // Null after reading a parcel that holds no binder; writeToParcel then fills it with a
    // LocalResultReceiver.
    public IResultReceiver receiver;

    // Binder stub for the writing side: calls that arrive from another process are routed to the
    // enclosing instance's send.
    public class LocalResultReceiver extends IResultReceiver.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            ParcelableResultReceiver.this.send(resultCode, resultData);
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public ParcelableResultReceiver(Parcel parcel) {
        IBinder binder = parcel.readStrongBinder();
        IResultReceiver resultReceiver;
        if (binder == null) {
            resultReceiver = null;
        } else {
            // Use the local implementation when the binder lives in this process
            IInterface localInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            resultReceiver = localInterface != null && localInterface instanceof IResultReceiver ? (IResultReceiver) localInterface : IResultReceiver.Stub.asInterface(binder);
        }
        this.receiver = resultReceiver;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // The lock keeps two concurrent writes from each creating a stub, so every parcel written
        // from this instance carries the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new LocalResultReceiver();
            }
            dest.writeStrongBinder(this.receiver.asBinder());
        }
    }

    public void send(int resultCode, Bundle resultData) {
    }
}
