/*
 * Callback contract: implementers receive an AlertDialog and return a boolean result.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;

interface DialogHandler {
    boolean handleDialog(AlertDialog dialog);
}
