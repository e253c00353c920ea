/*
 * Creates broadcast PendingIntents that always use request code 0 and the flags the caller passes.
 */
package app.cloudmessaging.client;

public abstract class PendingIntentFactory {
    /**
     * 33554432 on SDK 31 and later and 0 below, so OR-ing it into flags changes nothing on older
     * releases.
     */
    public static final int PENDING_INTENT_MUTABLE_FLAG = android.os.Build.VERSION.SDK_INT >= 31 ? 33554432 : 0;

    public static android.app.PendingIntent getBroadcastIntent(android.content.Context context, int hashCode, android.content.Intent intent, int flags) {
        return android.app.PendingIntent.getBroadcast(context, 0, intent, flags);
    }
}
