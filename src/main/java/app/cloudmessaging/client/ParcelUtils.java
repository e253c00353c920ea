package app.cloudmessaging.client;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes and reads the values of a service call in the usual binder layout: a parcelable is an
 * int flag (0 for null, 1 for present) followed by its fields, and an interface is its binder.
 */
final class ParcelUtils {
    private ParcelUtils() {
    }

    static void writeBinder(Parcel data, IInterface iface) {
        data.writeStrongBinder(iface == null ? null : iface.asBinder());
    }

    static void writeParcelable(Parcel data, Parcelable value) {
        if (value == null) {
            data.writeInt(0);
            return;
        }
        data.writeInt(1);
        value.writeToParcel(data, 0);
    }

    static <T extends Parcelable> T createParcelable(Parcel data, Parcelable.Creator<T> creator) {
        return data.readInt() == 0 ? null : creator.createFromParcel(data);
    }
}
