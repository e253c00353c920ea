package com.aldador.aldadorLib;

/**
 * Single-method callback receiving two strings, usable as a lambda.
 */
public interface StringPairCallback {
    void onStringPair(String a, String b);
}
