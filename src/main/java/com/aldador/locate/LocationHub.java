/*
 * Merges satellite fixes from LocationTracker and network fixes from NetworkLocator into one
 * stream of Location objects delivered to a LocateCallback. While started, a Timer polls
 * requestLocation every interval milliseconds on the timer's thread. Every result or satellite
 * count goes through postLocation or sendStatus into WeakHandler, which calls the callback on the
 * handler's thread. Enable flags and the interval can be changed at any time, but only take effect
 * on the providers while started.
 */
package com.aldador.locate;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class LocationHub {
	private NetworkLocator locator = null;
	private LocationTracker gpsProvider = null;
	/**
	 * Network results come back through deliverResult, which wraps them as Locations tagged 3004.
	 */
	LocationResultListener resultListener = this::deliverResult;
	LocationObserver providerListener = new LocationObserver() {
		@Override
		public void onSatelliteCount(int n) {
			sendStatus(n);
		}
		@Override
		public void onLocationUpdate(Location w) {
			if (w == null)
				w = gpsProvider.getBestLocation();
			if (w == null) {
				locator.triggerWorker();
				return;
			}
			sendLocation(w, 1001);
		}
	};
	boolean networkEnabled = true;
	boolean gpsEnabled = true;
	private final long defaultInterval = 1000;
	/**
	 * Milliseconds, used as the Timer period.
	 */
	long interval = defaultInterval;
	boolean started = false;
	Timer timer = null;
	WeakHandler handler = null;
	LocateCallback callback = null;
	Context context;

	public LocationHub(Context context) {
		this.context = context;
		locator = new NetworkLocator(context);
		gpsProvider = new LocationTracker(context);
		gpsProvider.setListener(providerListener);
		locator.setCallback(resultListener);
		handler = new WeakHandler(this);
	}

	private void cancelTimer() {
		if (timer == null)
			return;
		timer.cancel();
		timer = null;
	}

	private void restartTimer() {
		cancelTimer();
		scheduleTimer();
	}

	/**
	 * The task first runs after 1 ms, then repeats every interval ms on the Timer's own thread, so
	 * requestLocation runs off the caller's thread.
	 */
	private void scheduleTimer() {
		TimerTask fixedRateTask = new TimerTask() {
			@Override
			public void run() {
				requestLocation(false);
			}
		};
		timer = new Timer();
		timer.schedule(fixedRateTask, 1, interval);
	}

	public int getStatus() {
		return gpsProvider.getSatelliteCount();
	}

	Location getLastLocation() {
		if (gpsProvider == null)
			return null;
		return gpsProvider.getGpsLocation();
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isNetworkEnabled() {
		return networkEnabled;
	}

	/**
	 * GPS is tried first and wins if it has any fix. Otherwise the network worker is woken; force
	 * also makes it bypass cached results. With network disabled but GPS enabled, an empty
	 * Location tagged -1001 is posted.
	 */
	public void requestLocation(boolean force) {
		if (gpsEnabled) {
			Location w = gpsProvider.getBestLocation();
			if (w != null) {
				sendLocation(w, 1001);
				return;
			}
		}

		if (networkEnabled) {
			if (force)
				locator.forceLocate();
			else
				locator.triggerWorker();
		} else if (gpsEnabled) {
			sendLocation(new Location("aldador_gps_provider"), -1001);
		}

	}

	/**
	 * Builds a Location from the network result; the code goes into the extras beside type 3004.
	 */
	void deliverResult(int retCode, double lng, double lat, double radius, long time) {
		Location w = new Location("gaode_net_provider");
		Bundle b = new Bundle();
		b.putInt("key_ov_loc_type", 3004);
		b.putInt("key_ov_loc_worker_ret", retCode);
		w.setExtras(b);
		w.setLongitude(lng);
		w.setLatitude(lat);
		w.setTime(time);
		w.setAccuracy((float) radius);
		postLocation(w);
	}

	/**
	 * Removing any queued status first means only the newest satellite count waits in the queue.
	 */
	void sendStatus(int n) {
		Message m = Message.obtain();
		m.what = 2;
		m.arg1 = n;
		if (handler != null) {
			if (handler.hasMessages(2))
				handler.removeMessages(2);
			handler.sendMessage(m);
		}
	}

	/**
	 * Copies the fix before attaching extras, so the provider's own Location object is left
	 * unchanged.
	 */
	void sendLocation(Location w, int error) {
		if (w == null)
			return;
		Location w1 = new Location(w);
		Bundle b = new Bundle();
		b.putInt("key_ov_loc_type", 3001);
		b.putInt("key_ov_loc_worker_ret", error);
		w1.setExtras(b);
		postLocation(w1);
	}

	/**
	 * Any location still queued is dropped, so a slow callback sees only the latest one.
	 */
	public void postLocation(Location w) {
		Message m = Message.obtain();
		m.what = 1;
		m.obj = w;
		if (handler != null) {
			if (handler.hasMessages(1))
				handler.removeMessages(1);
			handler.sendMessage(m);
		}
	}

	void setCallback(LocateCallback c) {
		callback = c;
	}

	/**
	 * The flag is always stored; the tracker is only started or stopped when the hub is running
	 * and its state differs.
	 */
	public void setGpsEnabled(boolean enabled) {
		gpsEnabled = enabled;
		if (!started)
			return;
		boolean running = gpsProvider.isStarted();
		if (enabled == running)
			return;
		if (enabled)
			gpsProvider.start();
		else
			gpsProvider.stop();
	}

	public void setNetworkEnabled(boolean enabled) {
		networkEnabled = enabled;
		if (!started)
			return;
		boolean running = locator.isRunning();
		if (enabled == running)
			return;
		if (enabled)
			locator.start2();
		else
			locator.stop();
	}

	/**
	 * Non-positive values fall back to 1000, e.g. setInterval(0) polls every 1000 ms; a running
	 * timer is rebuilt with the new period.
	 */
	public void setInterval(long n) {
		interval = (n <= 0 ? defaultInterval : n);
		if (!started)
			return;
		restartTimer();
	}

	/**
	 * A second call is a no-op and still returns true.
	 */
	public boolean start() {
		if (started)
			return true;
		started = true;
		if (networkEnabled)
			locator.start2();
		if (gpsEnabled)
			gpsProvider.start();
		restartTimer();
		return true;
	}

	public void stop() {
		if (!started)
			return;
		started = false;
		cancelTimer();
		locator.stop();
		gpsProvider.stop();
	}

	/**
	 * The weak reference lets a collected hub drop pending messages. The Handler binds to the
	 * looper of the thread that constructs the hub.
	 */
	private static class WeakHandler extends Handler {
		private final WeakReference ref;

		public WeakHandler(LocationHub s) {
			ref = new WeakReference(s);
		}

		@Override
		public void handleMessage(Message m) {
			// Messages are discarded if the hub is gone or no callback is set.
			LocationHub s = (LocationHub) ref.get();
			if (s == null || s.callback == null)
				return;
			switch (m.what) {
			case 1:
				if (m.obj != null && m.obj instanceof Location)
					s.callback.onLocation(s, s.callback, (Location) m.obj);
				break;
			case 2:
				s.callback.onStatus(s, s.callback, m.arg1);
				break;
			}
		}
	}
}
