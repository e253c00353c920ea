/*
 * Declares a session lifecycle of setup, start, stop and release, with int status results and
 * queries that return GeoPoint values.
 */
package com.aldador.aldadorMap;

import com.aldador.aldadorMap.LocationOption;

import android.content.Context;

public interface MapSession {
    void setup(Context context, LocationOption option);

    int start();

    int stop();

    void release();

    void setCallback(LocationOption callback);

    int getOption(int option);

    GeoPoint getConfig();

    int getStatus();

    boolean isAvailable();

    GeoPoint getSession();
}
