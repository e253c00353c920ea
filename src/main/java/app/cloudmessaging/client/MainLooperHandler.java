/*
 * Handler bound to the looper it is given, with an optional Callback. Messages run on that
 * looper's thread, which need not be the main one.
 */
package app.cloudmessaging.client;

public class MainLooperHandler extends android.os.Handler {
    public MainLooperHandler(android.os.Looper looper) {
        super(looper);
        android.os.Looper.getMainLooper();
    }

    public MainLooperHandler(android.os.Looper looper, android.os.Handler.Callback callback) {
        super(looper, callback);
        android.os.Looper.getMainLooper();
    }
}
