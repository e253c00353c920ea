/*
 * Bound Android service that owns one LocationHub engine and exposes it to clients through a
 * LocationService binder stub. onCreate builds the engine, attaches engineListener and creates the
 * callback list. Every location or status from the engine is then passed to each registered
 * LocationCallback. Each stub method calls a package-level helper that returns false, 0 or null
 * when there is no engine. onDestroy releases the clients, stops the engine and ends the process.
 */
package com.aldador.locate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.aldador.aldadorMap.AppLog;

public class OvLocationSrv extends Service {
    private LocationService.LocationServiceStub binder = new LocationService.LocationServiceStub() {

        @Override
        public boolean isActive()
        {
            // isActive and isTracking both resolve to isUseGps, which reads the engine's
            // isNetworkEnabled().
            return isUseGps();
        }

        @Override
        public boolean setGpsEnabled(boolean enabled)
        {
            // setGpsEnabled maps to the engine's network flag, and setNetworkEnabled maps to its
            // GPS flag.
            return setWifiEnabled(enabled);
        }

        @Override
        public boolean isTracking()
        {
            return isUseGps();
        }

        @Override
        public Location getLocation()
        {
            return getLastLocation();
        }

        @Override
        public int getSatelliteCount()
        {
            return getGpsCount();
        }

        @Override
        public void unregisterCallback(LocationCallback callback)
        {
            // callbacks is null before onCreate and after onDestroy, so calls in that window are
            // ignored.
            if (null == callback
                    || null == callbacks)
                return ;
            callbacks.unregister(callback);
        }

        @Override
        public boolean hasGpsFix()
        {
            return requestLoc();
        }

        @Override
        public boolean hasNetworkFix()
        {
            return isLocStarted();
        }

        @Override
        public void registerCallback(LocationCallback callback)
        {
            if (null == callback
                    || null == callbacks)
                return ;
            // RemoteCallbackList keeps one entry per callback binder, so registering twice does
            // not double deliveries.
            callbacks.register(callback);
        }

        @Override
        public boolean setInterval(long interval)
        {
            return setScanSpan(interval);
        }

        @Override
        public boolean setNetworkEnabled(boolean enabled)
        {
            // Qualified with OvLocationSrv.this because an unqualified call would resolve to the
            // stub's own setGpsEnabled, which leads to the engine's network flag instead.
            return OvLocationSrv.this.setGpsEnabled(enabled);
        }

        @Override
        public boolean start()
        {
            return startEngine();
        }

        @Override
        public boolean stop()
        {
            return stopEngine();
        }
    };
    /**
     * Created in onCreate and set back to null in onDestroy; the broadcast methods and the stub
     * check it before use.
     */
    private RemoteCallbackList callbacks = null;
    LocationHub locEngine = null;

    LocateCallback engineListener = new LocateCallback() {

        @Override
        public void onLocation(LocationHub hub, LocateCallback listener,
                               Location location)
        {
            broadcastLocation(location);
        }

        @Override
        public void onStatus(LocationHub hub, LocateCallback listener,
                             int status)
        {
            broadcastStatus(status);
        }
    };

    void broadcastStatus(int status) {
        if (null == callbacks)
            return ;

        // beginBroadcast takes a snapshot of the registered callbacks and must be paired with
        // finishBroadcast; a RemoteException from one client is ignored so the rest still get the
        // status.
        int count = callbacks.beginBroadcast();
        for (int i=0; i<count; i++) {
            try {
                ((LocationCallback) callbacks.getBroadcastItem(i)).onError(status);
            } catch (RemoteException e) {
            }
        }
        callbacks.finishBroadcast();
    }

    void broadcastLocation(Location location) {
        if (null == callbacks)
            return ;
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                ((LocationCallback) callbacks.getBroadcastItem(i)).onLocation(location);
            } catch (RemoteException e) {
            }
        }
        callbacks.finishBroadcast();
    }

    int getGpsCount()
    {
        // getSatelliteCount is answered with the engine's getStatus() value.
        return null != locEngine ? locEngine.getStatus() : 0;
    }
    Location getLastLocation()
    {
        return null != locEngine ? locEngine.getLastLocation() : null;
    }
    boolean isLocStarted()
    {
        return null != locEngine ? locEngine.isStarted() : false;
    }
    boolean isUseGps()
    {
        return null != locEngine ? locEngine.isNetworkEnabled() : false;
    }
    boolean requestLoc()
    {
        if (null != locEngine) {
            locEngine.requestLocation(true);
            return true;
        }

        return false;
    }
    boolean setGpsEnabled(boolean enabled)
    {
        if (null != locEngine) {
            locEngine.setGpsEnabled(enabled);
            return true;
        }

        return false;
    }
    boolean setWifiEnabled(boolean enabled)
    {
        if (null != locEngine) {
            locEngine.setNetworkEnabled(enabled);
            return true;
        }
        return false;
    }
    boolean setScanSpan(long span)
    {
        if (null != locEngine) {
            locEngine.setInterval(span);
            return true;
        }
        return false;
    }
    boolean startEngine()
    {
        if (null != locEngine) {
            locEngine.start();
            return true;
        }
        return false;
    }
    boolean stopEngine()
    {
        if (null != locEngine) {
            locEngine.stop();
            return true;
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.e("ovialMap_OvLocationSrv", "onBind ... ");

        // Every client gets the same stub instance.
        return binder;
    }

    /**
     * 创建定位引擎并注册回调.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.e("ovialMap_OvLocationSrv", "onCreate ... ");

        Context context = getApplicationContext();
        locEngine = new LocationHub(context);
        locEngine.setCallback(engineListener);

        // Created after the engine is wired; an engine event before this line finds callbacks null
        // and is dropped.
        callbacks = new RemoteCallbackList();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppLog.e("ovialMap_OvLocationSrv", "onStartCommand ... ");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        AppLog.e("ovialMap_OvLocationSrv", "onStart ... ");

    }

    /**
     * 释放回调列表, 停止定位引擎并结束进程.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.e("ovialMap_OvLocationSrv", "onDestroy ... ");
        if (callbacks != null) {
            // kill unregisters every client and makes later register calls on this list do
            // nothing.
            callbacks.kill();
            callbacks = null;
        }

        if (null != locEngine) {
            // Detaches the listener before stopping, so stopping the engine cannot route events
            // back into this service.
            locEngine.setCallback(null);
            locEngine.stop();
        }

        // Ends the whole process, including anything else running in it, not just this service.
        System.exit(0);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.e("ovialMap_OvLocationSrv", "onUnbind ... ");
        return super.onUnbind(intent);

    }
}
