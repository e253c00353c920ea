package com.aldador.aldadorMap;

/**
 * The options a LocationProvider hands to its engine: whether the network locator runs, and
 * whether high-accuracy (GPS) fixes are wanted, which also lets the engine ask the GPS locator.
 */
public class LocationOption {
	public boolean useNetwork;
	public boolean highAccuracy;
	public boolean useGps;

	public LocationOption(boolean useNetwork, boolean highAccuracy) {
		this.useNetwork = useNetwork;
		this.highAccuracy = highAccuracy;
		this.useGps = highAccuracy;
	}
}
