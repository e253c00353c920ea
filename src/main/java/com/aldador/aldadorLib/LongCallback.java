/*
 * Single-method callback receiving one long value, usable as a lambda.
 */
package com.aldador.aldadorLib;

public interface LongCallback {
    void onLong(long l);
}
