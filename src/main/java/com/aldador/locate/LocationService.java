/*
 * Defines the Binder interface for controlling a location service across processes: starting and
 * stopping tracking, toggling the GPS and network providers, setting an interval, reading the
 * current Location and satellite count, and registering LocationCallback listeners. The stub
 * unpacks each incoming transaction, calls the matching abstract method on the service
 * implementation, and writes a reply of a no-exception marker followed by the result. The proxy
 * performs the mirror steps on the calling side, and every proxy call is synchronous, blocking
 * until the reply arrives. Codes, token and parameter order must be identical on both sides for
 * calls to decode.
 */
package com.aldador.locate;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface LocationService extends IInterface {
    public static abstract class LocationServiceStub extends Binder implements LocationService {
        /**
         * Codes 1 to 13 identify the methods on the wire; a client using different numbers would
         * invoke the wrong method.
         */
        static final int TRANSACTION_start = 1;
        static final int TRANSACTION_stop = 2;
        static final int TRANSACTION_hasNetworkFix = 3;
        static final int TRANSACTION_hasGpsFix = 4;
        static final int TRANSACTION_getLocation = 5;
        static final int TRANSACTION_unregisterCallback = 6;
        static final int TRANSACTION_registerCallback = 7;
        static final int TRANSACTION_setGpsEnabled = 8;
        static final int TRANSACTION_setNetworkEnabled = 9;
        static final int TRANSACTION_setInterval = 10;
        static final int TRANSACTION_isTracking = 11;
        static final int TRANSACTION_isActive = 12;
        static final int TRANSACTION_getSatelliteCount = 13;

        public LocationServiceStub() {
            // Registering under the token lets queryLocalInterface return this object to callers
            // in the same process.
            attachInterface(this, "com.aldador.locate.IOvLocationSrv");
        }
        public static LocationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Callers in the same process get the service object itself; remote callers get a
            // proxy that parcels each call.
            IInterface iin = obj.queryLocalInterface("com.aldador.locate.IOvLocationSrv");
            if (iin != null && iin instanceof LocationService) {
                return (LocationService) iin;
            }
            return new LocationServiceProxy(obj);
        }
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Holds the boolean result of the current call, sent as int 1 for true and 0 for
            // false.
            boolean _result;
            // Ordinary call codes are checked against the token the proxy writes first; a wrong
            // token makes enforceInterface throw before any method runs.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.aldador.locate.IOvLocationSrv");
            }
            switch (code) {
            // INTERFACE_TRANSACTION lies outside the checked range and only reports the
            // descriptor, so a client can confirm which interface the binder implements.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.aldador.locate.IOvLocationSrv");
                return true;
            case TRANSACTION_start:
                _result = start();
                // writeNoException must come before the result, because the proxy's readException
                // consumes that marker before it reads the value.
                reply.writeNoException();
                reply.writeInt(!_result?0:1);
                return true;
            case TRANSACTION_stop:
                _result = stop();
                reply.writeNoException();
                reply.writeInt(!_result?0:1);
                return true;
            case TRANSACTION_hasNetworkFix:
                _result = hasNetworkFix();
                reply.writeNoException();
                reply.writeInt(!_result?0:1);
                return true;
            case TRANSACTION_hasGpsFix:
                _result = hasGpsFix();
                reply.writeNoException();
                reply.writeInt(!_result?0:1);
                return true;
            case TRANSACTION_getLocation:
                Location _location = getLocation();
                reply.writeNoException();
                // Flag 1 is the return-value write flag for Parcelable; a null location becomes a
                // lone 0, which the proxy's readParcelable turns back into null.
                ParcelHelper.writeParcelable(reply, _location, 1);
                return true;
            case TRANSACTION_unregisterCallback:
                // The binder is wrapped with asInterface, so a callback living in this process
                // arrives as the original object and a remote one as a proxy; a null binder
                // becomes a null callback.
                unregisterCallback(LocationCallback.LocationCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_registerCallback:
                registerCallback(LocationCallback.LocationCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_setGpsEnabled:
                // Any nonzero int counts as true, matching the proxy's 0 or 1 encoding.
                _result = setGpsEnabled(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(!_result?0:1);
                return true;
            case TRANSACTION_setNetworkEnabled:
                _result = setNetworkEnabled(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(!_result?0:1);
                return true;
            case TRANSACTION_setInterval:
                // Read with readLong to match the proxy's writeLong; the full 64-bit value is
                // passed on.
                _result = setInterval(data.readLong());
                reply.writeNoException();
                reply.writeInt(!_result?0:1);
                return true;
            case TRANSACTION_isTracking:
                _result = isTracking();
                reply.writeNoException();
                reply.writeInt(!_result?0:1);
                return true;
            case TRANSACTION_isActive:
                _result = isActive();
                reply.writeNoException();
                reply.writeInt(!_result?0:1);
                return true;
            case TRANSACTION_getSatelliteCount:
                int _satCount = getSatelliteCount();
                reply.writeNoException();
                // The count is sent as a plain int, not as a 0 or 1 flag.
                reply.writeInt(_satCount);
                return true;
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        public IBinder asBinder() {
            return this;
        }
        private static class LocationServiceProxy implements LocationService {
            /**
             * The remote binder that every call is sent through; asBinder returns it so the proxy
             * can be passed on or compared.
             */
            private IBinder remote;
            LocationServiceProxy(IBinder b) {
                remote = b;
            }
            public IBinder asBinder() {
                return remote;
            }
            /**
             * Blocks until the service replies; readException rethrows an exception the stub
             * reported, and any reply int other than 0 means true.
             */
            public boolean start() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrv");
                    // Flag 0 makes the call synchronous, so the reply parcel is filled when
                    // transact returns.
                    remote.transact(TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrv");
                    remote.transact(TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Sends no arguments after the token; the code alone tells the stub which query to
             * answer.
             */
            public boolean hasNetworkFix() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrv");
                    remote.transact(TRANSACTION_hasNetworkFix, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean hasGpsFix() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrv");
                    remote.transact(TRANSACTION_hasGpsFix, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * A reply marker of 0 yields null, so callers must handle a missing location.
             */
            public Location getLocation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrv");
                    remote.transact(TRANSACTION_getLocation, _data, _reply, 0);
                    _reply.readException();
                    return (Location) ParcelHelper.readParcelable(_reply, Location.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * writeStrongInterface writes the callback's binder, or null for a null callback, and
             * the stub wraps it again with asInterface.
             */
            public void unregisterCallback(LocationCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrv");
                    _data.writeStrongInterface(callback);
                    remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * The service receives a binder through which it can later call onLocation and onError
             * in this process.
             */
            public void registerCallback(LocationCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrv");
                    _data.writeStrongInterface(callback);
                    remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * The flag goes out as int 1 or 0, and the reply int carries the service's boolean
             * result.
             */
            public boolean setGpsEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrv");
                    _data.writeInt(!enabled?0:1);
                    remote.transact(TRANSACTION_setGpsEnabled, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean setNetworkEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrv");
                    _data.writeInt(!enabled?0:1);
                    remote.transact(TRANSACTION_setNetworkEnabled, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Written as a long, so the stub has to read it with readLong to get the same value.
             */
            public boolean setInterval(long interval) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrv");
                    _data.writeLong(interval);
                    remote.transact(TRANSACTION_setInterval, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean isTracking() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrv");
                    remote.transact(TRANSACTION_isTracking, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean isActive() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrv");
                    remote.transact(TRANSACTION_isActive, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Returns the raw int from the reply instead of converting it to a boolean.
             */
            public int getSatelliteCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.aldador.locate.IOvLocationSrv");
                    remote.transact(TRANSACTION_getSatelliteCount, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
    abstract class ParcelHelper {

        private static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            // A leading int of 0 stands for null; any other value means the object's fields follow
            // and the creator builds it.
            int isNull = parcel.readInt();
            if (isNull != 0) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }
        private static void writeParcelable(Parcel parcel, Parcelable value, int flags) {
            // A null value writes only the 0 marker; a present value writes 1 and then its own
            // fields, so a reader checks the marker before it calls the creator.
            if (value == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            }
        }
    }

    boolean start() throws RemoteException;
    boolean stop() throws RemoteException;
    boolean hasNetworkFix() throws RemoteException;
    boolean hasGpsFix() throws RemoteException;
    Location getLocation() throws RemoteException;
    void unregisterCallback(LocationCallback callback) throws RemoteException;
    void registerCallback(LocationCallback callback) throws RemoteException;
    boolean setGpsEnabled(boolean enabled) throws RemoteException;
    boolean setNetworkEnabled(boolean enabled) throws RemoteException;
    boolean setInterval(long interval) throws RemoteException;
    boolean isTracking() throws RemoteException;
    boolean isActive() throws RemoteException;
    int getSatelliteCount() throws RemoteException;
}
