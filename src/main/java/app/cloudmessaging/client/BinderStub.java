/*
 * Base for local Binder objects that receive incoming transactions: onTransact checks the
 * interface token on application codes, then hands each transaction to the subclass's
 * dispatchTransaction, whose boolean becomes the answer to the sender.
 */
package app.cloudmessaging.client;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BinderStub extends android.os.Binder implements IInterface {
    protected abstract boolean dispatchTransaction(int code, android.os.Parcel data, android.os.Parcel reply, int flags);

    protected BinderStub(String descriptor) {
        attachInterface(this, "com.google.android.gms.cloudmessaging.internal.IRegisterCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        // Codes above 16777215 (0xFFFFFF) go to Binder's own handler first, and only fall through
        // to the subclass if it returns false.
        if (code > 16777215) {
            boolean handled = super.onTransact(code, data, reply, flags);
            if (handled) {
                return handled;
            }
        } else {
            // enforceInterface throws SecurityException when the sender's token differs from this
            // binder's descriptor, so mismatched parcels never reach dispatch.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(code, data, reply, flags);
    }
}
