/*
 * KeyData implementation with no state. SecretKeyHolder uses one as its default key.
 */
package app.cloudmessaging.client;

final class NullKeyData implements KeyData {
    NullKeyData(byte[] bytes) {
    }
}
