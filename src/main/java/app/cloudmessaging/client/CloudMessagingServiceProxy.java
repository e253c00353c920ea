/*
 * Caller-side proxy for the remote service. register writes the callback binder, the request and
 * the metadata after the interface token, then sends them as transaction code 1.
 */
package app.cloudmessaging.client;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.cloudmessaging.RegisterRequest;
import com.google.android.gms.common.api.ApiMetadata;

public final class CloudMessagingServiceProxy extends ServiceProxy implements IInterface {
    CloudMessagingServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
    }

    public final void register(RegisterCallback registerCallback, RegisterRequest registerRequest, ApiMetadata apiMetadata) {
        // The writes must follow the order the receiving side reads them: callback, request,
        // metadata.
        android.os.Parcel data = createRequestParcel();
        ParcelUtils.writeBinder(data, registerCallback);
        ParcelUtils.writeParcelable(data, registerRequest);
        ParcelUtils.writeParcelable(data, apiMetadata);
        // The parcel is recycled inside this call, so data must not be used afterwards.
        transactAndReadException(1, data);
    }
}
