package com.aldador.aldadorLib;

/**
 * Single-method callback taking no arguments, usable as a lambda.
 */
public interface VoidCallback {
    void invoke();
}
