/*
 * Single callback that delivers a changed zoom level as a float.
 */
package com.aldador.aldadorMap;

interface ZoomListener {
    void onZoomChanged(float zoomLevel);  
}
