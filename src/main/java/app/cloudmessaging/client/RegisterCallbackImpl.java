/*
 * Binder callback for a single register call. When the service reports back, it completes the
 * TaskSource captured at construction through TaskResults.setResultOrException.
 */
package app.cloudmessaging.client;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.Status;

import java.util.Objects;

import api.TaskResults;
import tasks.TaskSource;

final class RegisterCallbackImpl extends RegisterCallbackStub {
    final TaskSource taskCompletionSource;

    RegisterCallbackImpl(CloudMessagingApi cloudMessagingApi, TaskSource taskSource) {
        super();
        this.taskCompletionSource = taskSource;
        // Construction fails fast with NullPointerException when the API instance is null.
        Objects.requireNonNull(cloudMessagingApi);
    }

    @Override
    public final void onRegistered(Status status, String result, ApiMetadata apiMetadata) {
        TaskResults.setResultOrException(status, result, this.taskCompletionSource);
    }
}
