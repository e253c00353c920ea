/*
 * Work item that runs once a CloudMessagingClient is connected. accept builds a
 * RegisterCallbackImpl around the task source, passes the app's version code to the request, and
 * sends request, callback and freshly built metadata through the service proxy. When the service
 * later invokes the callback, the task completes.
 */
package app.cloudmessaging.client;

import com.google.android.gms.cloudmessaging.RegisterRequest;

import api.RemoteOperation;
import tasks.TaskSource;
import wrappers.PackageWrappers;

final class RegisterOperation implements RemoteOperation {
    private final CloudMessagingApi api;
    private final RegisterRequest request;

    RegisterOperation(CloudMessagingApi cloudMessagingApi, RegisterRequest registerRequest) {
        this.api = cloudMessagingApi;
        this.request = registerRequest;
    }

    @Override
    public final void accept(Object client, Object source) {
        CloudMessagingApi cloudMessagingApi = this.api;
        TaskSource taskSource = (TaskSource) source;
        // The casts throw ClassCastException if the framework passes a client or source of another
        // type.
        com.google.android.gms.common.internal.e_2 gmsClient = (CloudMessagingClient) client;
        RegisterCallbackImpl registerCallbackImpl = new RegisterCallbackImpl(cloudMessagingApi, taskSource);
        int versionCode = 0;
        try {
            // The version code is looked up for the package of the API's own context, through
            // PackageWrappers.
            versionCode = PackageWrappers.forContext(cloudMessagingApi.l()).getPackageInfo(cloudMessagingApi.l().getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // the version code stays 0
        }
        RegisterRequest registerRequest = this.request;
        registerRequest.zza(versionCode);
        ((CloudMessagingServiceProxy) gmsClient.A()).register(registerCallbackImpl, registerRequest, ApiMetadataFactory.createMetadata(gmsClient.v()).toBuilder().b(true).a());
    }
}
