/*
 * Callback that reports whether region selection is enabled and delivers a changed region as start
 * and end x and y coordinates.
 */
package com.aldador.aldadorMap;

interface RegionListener {
	boolean isRegionEnabled();
    void onRegionChanged(int startX, int startY, int endX, int endY);  
}
