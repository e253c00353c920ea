/*
 * Connection client for the remote cloud-messaging service. It gives its g_2 base the service
 * interface name and the start action, and it turns the connected IBinder into the
 * CloudMessagingServiceProxy that RegisterOperation casts and calls. CloudMessagingClientBuilder
 * creates it for each connection.
 */
package app.cloudmessaging.client;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.ConnectedListener;
import api.ConnectionFailedListener;

import com.google.android.gms.cloudmessaging.w_2;
import com.google.android.gms.common.Feature;

public final class CloudMessagingClient extends com.google.android.gms.common.internal.g_2 {
    @Override
    protected final String B() {
        return "com.google.android.gms.cloudmessaging.internal.ICloudMessagingService";
    }

    @Override
    protected final String C() {
        return "com.google.android.gms.cloudmessaging.service.START";
    }

    @Override
    public final boolean P() {
        return true;
    }

    public CloudMessagingClient(Context context, Looper looper, com.google.android.gms.common.internal.f_2 clientSettings, ConnectedListener connectedListener, ConnectionFailedListener connectionFailedListener) {
        // The settings and both listeners are passed unchanged to the base constructor, together
        // with 457.
        super(context, looper, 457, clientSettings, connectedListener, connectionFailedListener);
    }

    @Override
    public final int j() {
        return 261200000;
    }

    @Override
    protected final IInterface p(IBinder binder) {
        // A null binder yields null rather than a proxy.
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
        // If the binder already answers locally with a proxy of this type, that object is reused;
        // otherwise a new proxy wraps the binder.
        if (localInterface instanceof CloudMessagingServiceProxy) {
            return (CloudMessagingServiceProxy) localInterface;
        }
        return new CloudMessagingServiceProxy(binder);
    }

    @Override
    public final Feature[] s() {
        return w_2.c;
    }
}
