/*
 * Declares a callback reporting an integer state with a NativeHandle.
 */
package com.aldador.aldadorMap;

interface StateListener {
    void onStateChanged(int state, NativeHandle leaf);
}
