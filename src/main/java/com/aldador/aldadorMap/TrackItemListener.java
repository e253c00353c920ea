/*
 * Declares a callback for a row button tap, giving the adapter, position, row view and track
 * object.
 */
package com.aldador.aldadorMap;

import android.view.View;
import android.widget.ArrayAdapter;

interface TrackItemListener {
    void onItemButtonClick(ArrayAdapter adapter, int position, View rowView, VcTrackClass obj);
}
