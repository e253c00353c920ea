/*
 * Defines a one-way Binder callback through which a location service pushes a Location or an error
 * code to a client. The stub turns incoming transactions into onLocation and onError calls on a
 * local implementation. asInterface hands callers either that local object or a proxy that parcels
 * the same calls to a remote binder. Both directions encode a possibly null Location with
 * ParcelHelper, so stub and proxy must share the same transaction codes, interface token and field
 * order.
 */
package com.aldador.locate;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface LocationCallback extends IInterface {
    public static abstract class LocationCallbackStub extends Binder implements LocationCallback {
        /**
         * These codes are the wire contract: the proxy sends, and the stub dispatches on, the same
         * numbers.
         */
        static final int TRANSACTION_onLocation = 1;
        static final int TRANSACTION_onError = 2;

        public LocationCallbackStub() {
            // Registering under the token lets queryLocalInterface find this object when caller
            // and implementation share a process.
            attachInterface(this, "com.aldador.locate.IOvLocationSrvCallback");
        }
        public static LocationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process binder yields the implementation itself, so calls skip parceling;
            // otherwise a proxy wraps the binder.
            IInterface iin = obj.queryLocalInterface("com.aldador.locate.IOvLocationSrvCallback");
            if (iin != null && iin instanceof LocationCallback) {
                return (LocationCallback) iin;
            }
            return new LocationCallbackProxy(obj);
        }
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Ordinary call codes must start with the interface token the proxy writes;
            // enforceInterface throws when the token does not match.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.aldador.locate.IOvLocationSrvCallback");
            }
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.aldador.locate.IOvLocationSrvCallback");
                return true;
            case TRANSACTION_onLocation:
                // A leading 0 in the parcel means the location was null and onLocation receives
                // null.
                Location location = (Location) ParcelHelper.readParcelable(data, Location.CREATOR);
                onLocation(location);
                return true;
            case TRANSACTION_onError:
                int error = data.readInt();
                onError(error);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
        public IBinder asBinder() {
            return this;
        }
        private static class LocationCallbackProxy implements LocationCallback {
            private IBinder remote;
            LocationCallbackProxy(IBinder b) {
                remote = b;
            }
            public IBinder asBinder() {
                return remote;
            }
            public void onError(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrvCallback");
                    _data.writeInt(errorCode);
                    // Flag 1 is the one-way flag, so transact returns without waiting and no reply
                    // parcel is used; exceptions in the receiver do not reach this caller.
                    remote.transact(TRANSACTION_onError, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
            public void onLocation(Location location) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrvCallback");
                    // The null marker is written before the location fields, the layout the stub's
                    // readParcelable expects.
                    ParcelHelper.writeParcelable(_data, location, 0);
                    remote.transact(TRANSACTION_onLocation, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
    abstract class ParcelHelper {

        private static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            // A leading int of 0 marks null; any other value means a Location follows, matching
            // writeParcelable's 1-then-payload layout.
            int isNull = parcel.readInt();
            if (isNull != 0) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }
        private static void writeParcelable(Parcel parcel, Parcelable value, int flags) {
            if (value == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            }
        }
    }

    void onError(int errorCode) throws RemoteException;
    void onLocation(Location location) throws RemoteException;
}
