package com.aldador.aldadorLib;

/**
 * Single-method callback receiving an int index, usable as a lambda.
 */
public interface IndexCallback {
    void onIndex(int index);
}
