/*
 * Keeps the latest GPS and network position fixes from Android's LocationManager and reports them,
 * along with the satellite count, to one LocationObserver. start() begins updates directly on the
 * main thread; on another thread it posts message 1 to a handler, which calls start() again on the
 * looper of the thread that built the object. Listener callbacks store each fix with the
 * wall-clock time it arrived, and the getters treat a fix older than maxAgeMs as absent. stop()
 * unregisters every listener and clears both fixes.
 */
package com.aldador.locate;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class LocationTracker {
    /**
     * A stored fix older than this many milliseconds is reported as null by getGpsLocation and
     * getNetworkLocation.
     */
    final int maxAgeMs = 30000;
    /**
     * A network fix must be at least this many milliseconds newer than the GPS fix before it
     * replaces GPS in getBestLocation or is forwarded from onLocationChanged.
     */
    final int minGapMs = 10000;
    Context context;
    LocationManager locationManager = null;
    boolean started = false;

    private int satelliteCount = 0;
    /**
     * Built in the constructor, so its messages run on the looper of the constructing thread.
     */
    WeakHandler cache = null;
    LocationObserver listener = null;

    public LocationTracker(Context ctx) {
        context = ctx;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        cache = new WeakHandler(this);
    }

    /**
     * Returns 0 whenever the manager, status, satellite list or iterator is missing, so callers
     * never see an exception or null from here.
     */
    public static int countSatellites(LocationManager locationManager) {
        if (null == locationManager) return 0;
        GpsStatus status;
        // Like addGpsStatusListener below, this throws on systems without GpsStatus (apps targeting
        // Android 12 or later); the count is then 0.
        try {
            status = locationManager.getGpsStatus(null);
        } catch (Exception ex) {
            return 0;
        }
        if (null == status) return 0;
        Iterable<GpsSatellite> list = status.getSatellites();
        if (null == list) return 0;
        Iterator<GpsSatellite> it = list.iterator();
        if(null == it) return 0;

        int n = 0;
        int max = status.getMaxSatellites();
        // The walk ends when the iterator is exhausted or once n passes getMaxSatellites().
        while (it.hasNext() && n <= max) {
            it.next();
            n++;
        }
        return n;
    }

    private void notifySatelliteCount() {
        if (null == listener) return;
        listener.onSatelliteCount(satelliteCount);
    }

    /**
     * Must run on the main thread. Without an explicit looper, requestLocationUpdates delivers
     * callbacks on the calling thread's looper.
     */
    private boolean startUpdates() {
        if (!(Looper.myLooper() == Looper.getMainLooper())) return false;
        if (null == locationManager) return false;
        if (started) return true;

        // Set before the requests and reset if both fail, so a repeated call sees the tracker as
        // running only when at least one provider was registered.
        started = true;
        boolean requested = false;

        // Each provider is requested in its own try block so that a missing provider or permission
        // for one still lets the other register. Updates are asked for every 1000 ms with no
        // minimum distance.
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
            requested = true;
        } catch (Exception ex) {
        }

        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, networkListener);
            requested = true;
        } catch (Exception ex) {
        }
        if (!requested) {
            started = false;
            return false;
        }

        try {
           locationManager.addGpsStatusListener(statusListener);
        } catch (Exception ex) {
        }

        // Gives the observer an initial count right away instead of waiting for the first
        // satellite status event.
        refreshSatelliteCount();
        notifySatelliteCount();

        return true;
    }

    private void refreshSatelliteCount() {
        satelliteCount = countSatellites(locationManager);
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // location related

    private Location gpsLocation = null;
    private Location networkLocation = null;
    private long gpsTime = 0;
    private long networkTime = 0;

    /**
     * Returns null when no fix is stored, where gpsTime is 0, or when the fix arrived more than
     * maxAgeMs ago.
     */
    public Location getGpsLocation() {
        if (0 == gpsTime) return null;
        if (System.currentTimeMillis() - gpsTime > maxAgeMs) return null;
        return gpsLocation;
    }

    /**
     * Holds the lock so both fixes and their times are read together while the setters may be
     * writing them.
     */
    public Location getBestLocation() {
        synchronized (this) {
            Location gps = getGpsLocation();
            Location network = getNetworkLocation();
            if (null == gps) {
                return network;
            } else if (null == network) {
                return gps;
            } else if (gpsTime > networkTime - minGapMs) {
                return gps;
            } else {
                return network;
            }
        }
    }

    public Location getNetworkLocation() {
        if (0 == networkTime) return null;
        if (System.currentTimeMillis() - networkTime > maxAgeMs) return null;
        return networkLocation;
    }

    boolean isStarted() {
        return started;
    }

    public void sendStartMessage() {
        Message msg = Message.obtain();
        msg.what = 1;
        if (null != cache) {
            cache.sendMessage(msg);
        }
    }

    public void setListener(LocationObserver l) {
        listener = l;
    }

    /**
     * Returns true off the main thread even though updates only begin later, when the handler
     * runs.
     */
    public boolean start() {
        if (null == locationManager) return false;
        if (started) return true;

        if ((Looper.myLooper() == Looper.getMainLooper())) {
            return startUpdates();
        } else {
            sendStartMessage();
        }

        return true;
    }

    /**
     * Clearing both fixes sets their times to 0, so both getters return null until new fixes
     * arrive after a restart.
     */
    public boolean stop() {
        if (null == locationManager) return false;
        if (!started) return true;

        started = false;

        locationManager.removeUpdates(gpsListener);
        locationManager.removeUpdates(networkListener);
        try {
            locationManager.removeGpsStatusListener(statusListener);
        } catch (Exception ex) {
        }

        setGpsLocation(null);
        setNetworkLocation(null);

        return true;
    }

    /**
     * Records arrival time rather than the Location's own timestamp. A null fix sets the time to
     * 0, which the getters read as having no fix.
     */
    void setGpsLocation(Location lo) {
        synchronized (this) {
            gpsLocation = lo;
            if (null != gpsLocation) {
                gpsTime = System.currentTimeMillis();
            } else {
                gpsTime = 0;
            }
        }
    }

    void setNetworkLocation(Location lo) {
        synchronized (this) {
            networkLocation = lo;
            if (null != networkLocation) {
                networkTime = System.currentTimeMillis();
            } else {
                networkTime = 0;
            }
        }
    }

    ProviderListener gpsListener = new ProviderListener();
    ProviderListener networkListener = new ProviderListener();
    GpsStatusListener statusListener = new GpsStatusListener();

    /**
     * One class serves both providers. Each callback tells them apart by comparing this with the
     * two listener fields.
     */
    class ProviderListener implements LocationListener {

        public void onLocationChanged(Location lo) {
            if (this == gpsListener) {
                setGpsLocation(lo);
            } else if (this == networkListener) {
                setNetworkLocation(lo);
                // The observer is skipped when the network fix is less than minGapMs newer than
                // the GPS fix. With no GPS fix, gpsTime is 0, so the difference is large and the
                // update is passed on.
                if (networkTime - gpsTime < minGapMs) return;
            } else {
                return;
            }

            if (null != listener) {
                listener.onLocationUpdate(lo);
            }
        }

        /**
         * Clears only this provider's fix but always tells the observer null, even if the other
         * provider still holds a fix.
         */
        public void onProviderDisabled(String provider) {
            if (this == gpsListener) {
                setGpsLocation(null);
            } else if (this == networkListener) {
                setNetworkLocation(null);
            }
            if (null != listener) {
                listener.onLocationUpdate(null);
            }
        }

        public void onProviderEnabled(String provider) {
        }

        /**
         * Only OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE clear this provider's fix. Any other
         * status leaves it untouched.
         */
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (android.location.LocationProvider.AVAILABLE == status) return;
            if (android.location.LocationProvider.OUT_OF_SERVICE != status
                    && android.location.LocationProvider.TEMPORARILY_UNAVAILABLE != status) return;
            if (this == gpsListener) {
                setGpsLocation(null);
            } else if (this == networkListener) {
                setNetworkLocation(null);
            }
            if (null != listener) {
                listener.onLocationUpdate(null);
            }
        }
    }

    private class GpsStatusListener implements GpsStatus.Listener {
        @Override
        public void onGpsStatusChanged(int status) {
            switch (status) {
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                break;
            default:
                return;
            }

            // Recounts on each satellite status event but notifies only when the number changes.
            int old = satelliteCount;
            refreshSatelliteCount();
            if(satelliteCount != old) {
                notifySatelliteCount();
            }
        }
    }

    private static class WeakHandler extends Handler {
        /**
         * Weak, so a queued start message does not keep the object alive. handleMessage drops the
         * message if it has already been collected.
         */
        private final WeakReference owner;

        public WeakHandler(LocationTracker tracker) {
            owner = new WeakReference(tracker);
        }

        public void handleMessage(Message msg) {
            LocationTracker tracker = (LocationTracker) owner.get();
            if (null == tracker) return;
            switch (msg.what) {
            case 1:
                tracker.start();
                break;
            }
        }
    }
}
