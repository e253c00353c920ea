/*
 * Builds the ApiMetadata sent with service calls from compliance options built for the given
 * context, then returns it to callers such as RegisterOperation.
 */
package app.cloudmessaging.client;

public abstract class ApiMetadataFactory {
    public static com.google.android.gms.common.api.ApiMetadata createMetadata(android.content.Context context) {
        ProviderHolder.getDefaultProvider();
        return com.google.android.gms.common.api.ApiMetadata.fromComplianceOptions(com.google.android.gms.common.api.ComplianceOptions.newBuilder(context).a());
    }
}
