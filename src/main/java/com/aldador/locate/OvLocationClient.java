/*
 * Connects to the OvLocationSrv service and hands its location updates to one listener on the
 * thread that built the client. start() binds the service; when it connects, the binder is wrapped
 * as a LocationService, the callback is registered, the stored Wi-Fi and GPS flags are reapplied
 * and updates are started. Callbacks from the service are posted to ClientHandler as messages, and
 * only location messages reach the listener. Until the connection arrives, every query returns
 * false, 0 or null. stop() stops updates, then unregisters and unbinds.
 */
package com.aldador.locate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.aldador.aldadorMap.AppLog;

import java.lang.ref.WeakReference;

public class OvLocationClient {
    //# 定位回调
    public  interface LocationListener2{
        void onLocation(Location location);
    }

    Context context = null;
    private LocationService service = null;
    private ServiceConn connection = null;
    private ClientHandler handler = null;
    private LocationListener2 locationListener = null;

    /**
     * Kept so that flags set before the service connects can be reapplied in onServiceConnected;
     * both default to enabled.
     */
    boolean wifiEnabled = true;
    boolean gpsEnabled = true;


    private class ServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder ibinder) {
            AppLog.e("ovialMap_OvLocationClient", "onServiceConnected ... ");
            LocationService binder = LocationService.LocationServiceStub.asInterface(ibinder);

            try {
                // A failed registration is ignored, so the client still holds the service but may
                // get no callbacks.
                binder.registerCallback(listener);
            } catch (RemoteException e) {
            }

            // Assigned before the setters below, because each of them returns early while service
            // is null.
            service = binder;

            setbCfgWifi(wifiEnabled);
            setbCfgGps(gpsEnabled);

            startLocation();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            AppLog.e("ovialMap_OvLocationClient", "onServiceDisconnected ... ");

            if (null != service) {
                try {
                    service.unregisterCallback(listener);
                } catch (RemoteException e) {
                }

                service = null;
            }
            if (null != connection) {
                // Unbinding and clearing connection lets a later start() bind again.
                context.unbindService(connection);
                connection = null;
            }
        }
    };

    /**
     * Runs on whatever thread the service uses for callbacks, so it only posts messages instead of
     * calling the listener directly.
     */
    private LocationCallback listener = new LocationCallback.LocationCallbackStub() {
        @Override
        public void onError(int status) {
            postStatus(status);
        }

        @Override
        public void onLocation(Location location) {
            postLocation(location);
        }
    };

    //# 消息器(消息队列).
    private static class ClientHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep a dropped client alive; handleMessage
         * then finds null and does nothing.
         */
        private final WeakReference clientRef;


        public ClientHandler(OvLocationClient client) {
            clientRef = new WeakReference(client);
        }

        @Override
        public void handleMessage(Message msg) {
            OvLocationClient client = (OvLocationClient) clientRef.get();
            // Locations (what 1) go on to the client's listener; statuses have no taker there.
            if (client == null || client.locationListener == null)
                return;
            if (msg.what == 1 && msg.obj instanceof Location)
                client.locationListener.onLocation((Location) msg.obj);
        }
    }

    public OvLocationClient(Context context) {
        this.context = context;
        // ClientHandler uses the no-argument Handler constructor, so it runs on the Looper of the
        // thread that creates this client.
        handler = new ClientHandler(this);
    }

    private void bindLocationService() {
        // The null check stops a second start() from binding twice; connection is kept only if
        // bindService accepts the request.
        if (null == connection) {
            ServiceConn conn = new ServiceConn();
            Intent intent = new Intent(context, OvLocationSrv.class);
            // BIND_AUTO_CREATE makes Android create the service if it is not already running.
            boolean success = context.bindService(intent,conn, context.BIND_AUTO_CREATE);
            if (success) {
                connection = conn;
            }
        }
    }

    private void unbindLocationService() {
        if (null != service){
            try {
                service.unregisterCallback(listener);
            } catch (RemoteException e) {
            }

            // Cleared before unbinding so that queries return their defaults at once rather than
            // calling a service being released.
            service = null;
        }
        if (null == connection) {
            return ;
        }
        context.unbindService(connection);
        connection = null;
    }

    /**
     * Removing any pending message with the same what means the queue holds at most one status,
     * the newest.
     */
    private void postStatus(int status) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = status;
        if (null != handler) {
            // For example, if three locations arrive before the handler runs, the first two are
            // removed and only the third is delivered.
            if (handler.hasMessages(msg.what)) {
                handler.removeMessages(msg.what);
            }
            handler.sendMessage(msg);
        }
    }

    private void postLocation(Location location) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = location;

        if (null != handler) {
            if (handler.hasMessages(msg.what)) {
                handler.removeMessages(msg.what);
            }
            handler.sendMessage(msg);
        }
    }

    private boolean startLocation() {

        if (null == service)
            return false;

        try {
            service.start();
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean stopLocation()
    {
        if (null == service)
            return false;

        try {
            service.stop();
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    //# 外部可调用函数
    public int getGpsCount()
    {
        if (null == service)
            return 0;

        try {
            // Returns whatever the service reports as its satellite count, or 0 when the service
            // is not connected or the call fails.
            return service.getSatelliteCount();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Location getLastValidGpsLocation()
    {
        if (null == service)
            return null;

        try {
            return service.getLocation();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isLocStarted()
    {
        if (null == service)
            return false;

        try {
            // The result comes from the service's hasNetworkFix.
            return service.hasNetworkFix();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
    public boolean isUseGps() {
        if (null == service)
            return false;

        try {
            // The result comes from the service's isActive.
            return service.isActive();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isUseWifi() {
        if (null == service)
            return false;

        try {
            // The result comes from the service's isTracking.
            return service.isTracking();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean requestLoc() {
        if (null == service)
            return false;

        try {
            // The service's hasGpsFix result is discarded, so true only means the remote call
            // succeeded.
            service.hasGpsFix();
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setbCfgGps(boolean bFlag) {
        // Stored even when service is null, so the value still applies on the next connection; in
        // that case the method returns false.
        gpsEnabled = bFlag;
        if (null == service)
            return false;

        try {
            // Forwards to setNetworkEnabled and returns the service's answer.
            return service.setNetworkEnabled(bFlag);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setbCfgWifi(boolean bFlag)
    {
        wifiEnabled = bFlag;
        if (null == service)
            return false;

        try {
            // Forwards to setGpsEnabled and returns the service's answer.
            return service.setGpsEnabled(bFlag);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The interval is not stored, so a value set before the service connects is not applied later.
     */
    public boolean setlTmScanSpan(long lMs)
    {
        if (null == service)
            return false;

        try {
            return service.setInterval(lMs);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void start()
    {
       bindLocationService();
    }

    public void stop()
    {
        // Stopping comes before unbinding, because stopLocation needs service, which
        // unbindLocationService sets to null.
        stopLocation();
        unbindLocationService();
    }


    public void setOvLocationClientListener(LocationListener2 listener2)
    {
        // A null listener is allowed, and ClientHandler then drops incoming locations.
        locationListener = listener2;
    }
}
