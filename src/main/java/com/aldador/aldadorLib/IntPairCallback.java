/*
 * Single-method callback taking two boxed Integer values, usable as a lambda.
 */
package com.aldador.aldadorLib;

public interface IntPairCallback {
    void onPair(Integer a, Integer b);
}
