package com.aldador.aldadorLib;

/**
 * Single-method callback receiving an int, usable as a lambda.
 */
public interface IntCallback {
    void onInt(int value);

    default void call(int value) {
        onInt(value);
    }
}
