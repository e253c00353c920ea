/*
 * Base for proxies to a remote binder. A subclass gets a parcel with the interface token already
 * written, appends its arguments, and calls transactAndReadException. That method makes the call
 * synchronously, rethrows any exception the remote side reports, and recycles both parcels.
 */
package app.cloudmessaging.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class ServiceProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor = "com.google.android.gms.cloudmessaging.internal.ICloudMessagingService";

    protected final Parcel createRequestParcel() {
        // Every request parcel starts with the token, which the receiving stub checks with
        // enforceInterface.
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    // the descriptor is fixed; the argument is not used
    protected ServiceProxy(IBinder remote, String interfaceDescriptor) {
        this.remote = remote;
    }

    protected final void transactAndReadException(int code, Parcel data) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                // Flags 0 make this a blocking two-way call, so the reply is complete when
                // transact returns.
                this.remote.transact(code, data, reply, 0);
                // readException rethrows an exception the remote side wrote into the reply, such
                // as a SecurityException.
                reply.readException();
            } finally {
                // Both parcels are recycled even when transact or readException throws.
                data.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            // RemoteException and every other Throwable leave unchanged but undeclared, because
            // rethrowUnchecked throws before its return value is ever used.
            throw rethrowUnchecked(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
