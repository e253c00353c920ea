package com.aldador.aldadorMap;

/**
 * One location fix as the locators deliver it: longitude and latitude in degrees, altitude in
 * metres, accuracy in metres, speed in m/s, bearing in degrees, time in milliseconds and the name
 * of the provider that gave it. The has* flags tell whether the optional values were measured;
 * x and y hold the point in map coordinates where a caller sets them.
 */
public class GeoPoint {
	public double lng;
	public double lat;
	public double altitude;
	public boolean hasAltitude;
	/** Vertical accuracy of the altitude in metres; 0 when the locator gave none. */
	public float altitudeAccuracy;
	public float accuracy;
	public float speed;
	public boolean hasSpeed;
	public float bearing;
	public boolean hasBearing;
	public long time;
	public String provider;
	public double x;
	public double y;
}
