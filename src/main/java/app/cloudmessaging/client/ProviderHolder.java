/*
 * Holds process-wide defaults in volatile static fields, so a read from any thread sees the last
 * assigned instance.
 */
package app.cloudmessaging.client;

public abstract class ProviderHolder {
    private static volatile DefaultProvider defaultProvider = new DefaultProvider();
    private static volatile DefaultFactory defaultFactory = new DefaultFactory();

    public static DefaultProvider getDefaultProvider() {
        return defaultProvider;
    }
}
