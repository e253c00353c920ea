/*
 * Receives location fixes, including null when a provider's fix drops, and satellite counts.
 */
package com.aldador.locate;

import android.location.Location;

interface LocationObserver {
    void onLocationUpdate(Location location);
    void onSatelliteCount(int count);
}
