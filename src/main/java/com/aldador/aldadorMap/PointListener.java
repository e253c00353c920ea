/*
 * Callback for a point's new latitude and longitude, plus a query for the listener's point count.
 */
package com.aldador.aldadorMap;

interface PointListener {
    void onPointChanged(double lat, double lng);  
    int getPointCount();
}
