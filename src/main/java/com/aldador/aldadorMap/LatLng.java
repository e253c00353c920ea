/*
 * Holds one latitude and longitude pair as two mutable doubles.
 */
package com.aldador.aldadorMap;

/**
 * Pair of coordinate values.
 */
class LatLng {

    public double lat;
    public double lng;

    LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
