package com.aldador.aldadorLib;

/**
 * Single-method callback receiving one string, usable as a lambda.
 */
public interface StringCallback {
    void onString(String value);
}
