package app.cloudmessaging.client;

/**
 * The key material the cloud messaging client holds; SecretKeyHolder keeps the active one.
 */
public interface KeyData {
}
