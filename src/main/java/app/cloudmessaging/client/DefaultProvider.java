/*
 * Empty marker type. ProviderHolder keeps the instance that ApiMetadataFactory fetches.
 */
package app.cloudmessaging.client;

public final class DefaultProvider {
}
