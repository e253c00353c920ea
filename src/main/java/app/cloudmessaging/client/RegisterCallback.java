/*
 * Callback the service invokes with the outcome of a registration: a Status, a result string and
 * ApiMetadata.
 */
package app.cloudmessaging.client;

import android.os.IInterface;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.Status;

public interface RegisterCallback extends IInterface {
    void onRegistered(Status status, String result, ApiMetadata apiMetadata);
}
