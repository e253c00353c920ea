package com.aldador.aldadorLib;

/**
 * Single-method callback receiving a string and an int, usable as a lambda.
 */
public interface StringIntCallback {
    void onStringInt(String a, int i);
}
