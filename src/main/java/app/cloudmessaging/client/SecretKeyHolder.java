/*
 * Holds the active KeyData in a volatile static field. It starts from a NullKeyData default built
 * with a null byte array.
 */
package app.cloudmessaging.client;

public abstract class SecretKeyHolder {
    private static final KeyData defaultKey = new NullKeyData(null);
    private static volatile KeyData activeKey = defaultKey;

    public static KeyData getActiveKey() {
        return activeKey;
    }
}
