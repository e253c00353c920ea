/*
 * Wraps a swappable location engine behind start, stop, query and callback methods, and turns
 * numeric error codes into text through a parser picked by mode. The engine, the error parser and
 * the mode are static, so every instance shares them. Engines and locators report results through
 * sendLocation or postLocation. These queue a message on a Handler, and the Handler delivers the
 * result to the registered callback on the thread that built the provider, so that thread needs a
 * Looper. With useCached set, queries return cachedLocation instead of asking the engine.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.aldador.aldadorLib.ErrorTextProvider;

import java.lang.ref.WeakReference;

public class LocationProvider {
    private static LabelSource errorParser;
    public static MapSession engine;
    /**
     * Holds the mode last passed to setMode; 1 is read as GPS mode and 2 as network mode by
     * isGpsMode and isNetworkMode.
     */
    public static int locationType = 1;
    private Context context;
    public LocationOption options;
    public final int typeGps = 1;
    public final int typeNetwork = 2;
    public boolean enabled = true;
    public boolean started = false;
    /**
     * Cleared when a type 0x1 message has been delivered by the handler.
     */
    public boolean pending = false;
    public boolean locked = false;

    boolean useCached = false;
    GeoPoint cachedLocation = null;
    private LocationHandler handler;
    private LocationCallback callback;
    CellWifiLocator gpsLocator;
    NetworkLocator networkLocator;

    /**
     * Returns true only when a callback exists and cached mode is off; only the handler calls it,
     * after sendLocation has queued the result.
     */
    public boolean dispatchLocation(GeoPoint result, int code) {
        if (callback == null || useCached) {
            return false;
        }
        callback.onLocation(this, callback, result, code);
        return true;
    }
    /**
     * The parser is created lazily here in case these static methods run before any provider has
     * called setMode.
     */
    public static String getErrorMessage(int i)
    {
        if (errorParser == null) {
            errorParser = new ErrorTextProvider();
        }
        return errorParser.getText(i);
    }

    public static int getErrorCode(int i)
    {
        if (errorParser == null) {
            errorParser = new ErrorTextProvider();
        }
        return errorParser.getValue(i);
    }

    /**
     * Mode 1 and mode 2 load a parser class by name through reflection. Any other mode, or any
     * failure to load or instantiate the class, falls back to ErrorTextProvider, so the result is
     * never null.
     */
    private LabelSource createErrorParser(int i) {
        String targetClass = null;
        if (i == 1) {
            targetClass = "com.aldador.aldadorMap.GaodeLocErrorParser";
        } else if (i == 2) {
            targetClass = "com.aldador.aldadorMap.TencentLocErrorParser";
        }
        try {
            if (targetClass != null) {
                return (LabelSource) Class.forName(targetClass).newInstance();
            } else {
                return new ErrorTextProvider();
            }
        } catch (Exception e) {
            return new ErrorTextProvider();
        }
    }

    private MapSession createEngine(int i) {
        return new PollingController(this);
    }

    public LocationProvider(Context context)
    {
        this.context = context;
        handler = new LocationHandler(this);

        // At this point engine may still be null, or it may be left over from an earlier instance
        // because it is static. Either way, start hands options to the engine through setup.
        setOptions(new LocationOption(true, false));

        gpsLocator = new CellWifiLocator(context, this);
        networkLocator = new NetworkLocator(context, this);
        setMode(AppSettings.locateModule);
    }

    /**
     * A running provider is stopped before the engine is replaced and restarted afterward, so the
     * old engine is stopped and the new one is set up with the current context and options.
     */
    public void setMode(int i) {
        boolean isStarted = started;
        if (isStarted) {
            stop();
        }
        engine = createEngine(i);
        errorParser = createErrorParser(i);
        locationType = i;
        if (isStarted) {
            start();
        }
    }

    public int getStatus() {
        return engine.getStatus();
    }

    public GeoPoint getLastLocation() {
        if (useCached) {
            return cachedLocation;
        }
        return engine.getConfig();
    }

    public GeoPoint getLocation() {
        if (useCached) {
            return cachedLocation;
        }
        return engine.getSession();
    }

    public boolean isAvailable() {
        MapSession mapSession = engine;
        return mapSession != null && mapSession.isAvailable();
    }

    public boolean isGpsMode() {
        return locationType == 1;
    }
    public boolean isNetworkMode() {
        return locationType == 2;
    }
    public boolean hasActiveOptions() {
        return options != null && options.highAccuracy;
    }

    /**
     * In cached mode the stored point is delivered asynchronously through the handler and the
     * method returns 0. If nothing is cached it returns -4 and no callback follows. Otherwise the
     * request goes to the engine.
     */
    public int requestOnce(int i)
    {
        if (useCached) {
            GeoPoint location = cachedLocation;
            if (location == null) {
                return -4;
            }
            postLocation(location);
            return 0;
        }
        else
        {
            return engine.getOption(i);
        }
    }

    /**
     * The provider is held weakly so that queued messages do not keep it alive, and messages that
     * arrive after it has been collected are dropped.
     */
    private static class LocationHandler extends Handler {
        private final WeakReference provider;
        public LocationHandler( LocationProvider provider)
        {
            super();
            this.provider = new WeakReference(provider);
        }

        @Override
        public void handleMessage(Message msg)
        {
            LocationProvider provider = (LocationProvider)this.provider.get();
            if (provider == null) return;
            int msgId = msg.what;
            if (msgId == 0x1) {
                provider.dispatchLocation((GeoPoint)(msg.obj), msg.arg1);
                provider.pending = false;
                return;
            }
            // Type 0x2 updates the cache and always reports code 0. It skips the useCached check
            // in dispatchLocation, so cached deliveries reach the callback.
            if (msgId == 0x2) {
                GeoPoint locResult = (GeoPoint)msg.obj;
                provider.cachedLocation = locResult;
                LocationCallback loc = provider.callback;
                if (loc == null) {
                    return;
                }
                loc.onLocation(provider, loc, locResult, 0);
                return;
            }
        }
    }

    public void postLocation(GeoPoint locResult) {
        Message message = Message.obtain();
        message.what = 0x2;
        message.obj = locResult;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public void sendLocation(GeoPoint result, int code) {
        Message msg = Message.obtain();
        msg.what = 0x1;
        msg.obj = (Object) result;
        msg.arg1 = code;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns -1 and keeps the current options when given null; otherwise it stores them and
     * passes them to the engine if one exists.
     */
    public int setOptions(LocationOption locationOptionObj) {
        if (locationOptionObj == null) {
            return -1;
        }
        this.options = locationOptionObj;
        MapSession mapSession = engine;
        if (mapSession != null) {
            mapSession.setCallback(locationOptionObj);
        }
        return 0;
    }

    /**
     * The result is -100 without fine-location permission and -2 if already started. The flag is
     * set before setup and start run on the engine.
     */
    public int start() {
        if (PermissionUtil.Checker.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return -100;
        }

        if (started) {
            return -2;
        }
        started = true;
        engine.setup(context, options);
        engine.start();
        return 0;
    }

    /**
     * Returns -2 when not started, which makes repeated stops harmless.
     */
    public int stop() {
        if (!started) {
            return -2;
        }
        started = false;
        engine.stop();
        return 0;
    }

    interface LocationCallback {

        void onLocation(LocationProvider provider, LocationCallback callback, GeoPoint location, int code);
    }
}
