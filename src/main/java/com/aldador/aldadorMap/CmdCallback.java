/*
 * Callback contract whose single method receives a NativeHandle result.
 */
package com.aldador.aldadorMap;

interface CmdCallback extends ResultCallback {
    void onResult(NativeHandle result);
}
