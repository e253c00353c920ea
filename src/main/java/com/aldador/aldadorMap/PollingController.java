/*
 * Drives periodic location reporting for a LocationProvider owner. start begins network updates
 * when the option allows. A Timer then fires every initialDelay milliseconds, and on each tick it
 * sends the network locator's last fix or asks the GPS locator to try. setup or setCallback must
 * supply the LocationOption first; until then start, getOption and the timer task do nothing. stop
 * cancels the timer and the network locator, and release also clears the owner's locators.
 */
package com.aldador.aldadorMap;

import com.aldador.aldadorMap.LocationOption;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class PollingController implements MapSession {
	private Context context;
	private LocationOption config;
	private LocationProvider owner;
	/**
	 * Used as both the first delay and the period of the timer; zero or less means start schedules
	 * no timer.
	 */
	long initialDelay = AppSettings.locationInterval;
	/**
	 * Number of ticks between polls; 1 polls on every tick.
	 */
	long pollEvery = 1;
	Timer timer;
	/**
	 * On every tenth tick that sent a network fix, a GPS attempt is also started if the owner is
	 * not enabled.
	 */
	long calibrateEvery = 10;

	public PollingController(LocationProvider owner) {
		this.owner = owner;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void setup(Context context, LocationOption config) {
		this.context = context;
		this.config = config;
	}

	@Override
	public int getStatus() {
		return owner.networkLocator != null ? owner.networkLocator.getState() : 0;
	}

	@Override
	public GeoPoint getConfig() {
		// Prefers the network fix; the GPS result is used only when the owner is not enabled.
		GeoPoint state = owner.networkLocator != null ? owner.networkLocator.getLastLocation() : null;
		if (state != null) {
			return state;
		}
		// Fall back to the GPS locator
		if (owner.gpsLocator != null && !owner.enabled) {
			return owner.gpsLocator.getLastResult();
		}
		return state;
	}

	@Override
	public int getOption(int coord) {
		if (this.config == null) {
			return -1;
		}
		if (this.config.useNetwork) {
			GeoPoint state = owner.networkLocator.getLastLocation();
			if (state != null) {
				owner.sendLocation(state, 1);
				if (coord == 1 && !owner.enabled) {
					owner.gpsLocator.tryStartLocate(-1);
				}
				owner.pending = true;
				return 0;
			}
		}
		if (!owner.enabled && this.config.useGps) {
			if (!owner.gpsLocator.tryStartLocate(coord)) {
				return -2;
			}
			owner.pending = true;
			return 0;
		}
		return -3;
	}

	@Override
	public void setCallback(LocationOption config) {
		this.config = config;
	}

	@Override
	public GeoPoint getSession() {
		return owner.networkLocator != null ? owner.networkLocator.getLastLocation() : null;
	}

	@Override
	public void release() {
		stop();
		owner.gpsLocator = null;
		owner.networkLocator = null;
		context = null;
	}

	@Override
	public int start() {
		if (this.config == null) {
			return -1;
		}
		// Start network location updates
		if (this.config.useNetwork) {
			owner.networkLocator.setInterval(AppSettings.locationInterval, 0);
			owner.networkLocator.start();
		}
		if (initialDelay <= 0) {
			return 0;
		}
		TimerTask task = new TimerTask() {
			int tick = 0;
			@Override
			public void run() {
				if (config == null) {
					return;
				}
				// With pollEvery 1 every tick polls; a larger value skips the ticks in between.
				if (tick % pollEvery == 0) {
					boolean sent = false;
					if (config.useNetwork) {
						GeoPoint state = owner.networkLocator.getLastLocation();
						if (state != null) {
							// Fill in a missing altitude from the pressure sensor
							if (!state.hasAltitude && MotionSensorManager.pressureSensor != null) {
								state.hasAltitude = true;
								state.altitude = MotionSensorManager.altitude;
							}
							owner.sendLocation(state, 1);
							sent = true;
							if (!owner.enabled && tick % calibrateEvery == 0) {
								owner.gpsLocator.tryStartLocate(-1);
							}
						}
					}
					// Reads owner.options rather than this config to decide on the GPS fallback.
					if (!sent && !owner.enabled && owner.options.useGps) {
						owner.gpsLocator.tryStartLocate(0);
					}
				}
				tick++;
			}
		};
		timer = new Timer();
		// Runs on the Timer's own background thread, not the main thread.
		timer.schedule(task, initialDelay, initialDelay);
		return 0;
	}

	@Override
	public int stop() {
		if (this.config != null && this.config.useNetwork) {
			owner.networkLocator.stop();
			owner.networkLocator.close();
		}
		if ( timer != null ) {
			timer.cancel();
			timer = null;
		}
		return 0;
	}
}
