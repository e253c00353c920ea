/*
 * Factory held by CloudMessagingApi's Api definition. For each connection it builds a
 * CloudMessagingClient from the context, the looper, the client settings and the two connection
 * listeners it is given.
 */
package app.cloudmessaging.client;

import api.ConnectedListener;
import api.ConnectionFailedListener;

final class CloudMessagingClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {
    @Override
    public final com.google.android.gms.common.api.a_2.f_2 b(android.content.Context context, android.os.Looper looper, com.google.android.gms.common.internal.f_2 clientSettings, Object options, ConnectedListener connectionCallbacks, ConnectionFailedListener connectionFailedListener) {
        com.google.android.gms.common.api.a_2.d_2.a_3 checkedOptions = (com.google.android.gms.common.api.a_2.d_2.a_3) options;
        return new CloudMessagingClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
