package com.aldador.aldadorMap;

import android.app.Activity;

import java.util.Map;

/**
 * Default map provider that supplies no data.
 */
public class MapProvider {

    /**
     * This always returns null, so callers must handle a missing map.
     */
    public Map fetchMap(Activity activity, String id, boolean showTile) {
        return null;
    }

}
