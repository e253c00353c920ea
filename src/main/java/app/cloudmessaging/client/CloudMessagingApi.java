/*
 * Client-side entry point for registration. A static Api definition ties the name, the client
 * builder and a key together. c wraps each RegisterRequest in a RegisterOperation, packs it into a
 * TaskCall, passes that to the inherited h and returns the resulting PendingTask.
 */
package app.cloudmessaging.client;

import com.google.android.gms.cloudmessaging.RegisterRequest;
import com.google.android.gms.cloudmessaging.w_2;

import api.TaskCall;
import tasks.PendingTask;

public final class CloudMessagingApi extends com.google.android.gms.common.api.d_2 implements com.google.android.gms.cloudmessaging.b_2 {
    private static final com.google.android.gms.common.api.a_2.g_2 clientKey = new com.google.android.gms.common.api.a_2.g_2();
    private static final com.google.android.gms.common.api.a_2.a_3 clientBuilder = new CloudMessagingClientBuilder();
    /**
     * The three statics are created once when the class loads and are shared by every instance.
     */
    private static final com.google.android.gms.common.api.a_2 apiInstance = new com.google.android.gms.common.api.a_2("CloudMessaging.API", clientBuilder, clientKey);

    public CloudMessagingApi(android.content.Context context) {
        super(context, apiInstance, com.google.android.gms.common.api.a_2.d_2.O, com.google.android.gms.common.api.d_2.a_2.c);
    }

    @Override
    public final PendingTask c(RegisterRequest registerRequest) {
        // The call carries feature list w_2.a and method key 39001, and the operation keeps this
        // instance and the request for when it runs.
        return h(TaskCall.builder().setFeatures(w_2.a).setOperation(new RegisterOperation(this, registerRequest)).setMethodKey(39001).build());
    }
}
