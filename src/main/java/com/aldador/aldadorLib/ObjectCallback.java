/*
 * Single-method callback receiving one Object of any type, usable as a lambda.
 */
package com.aldador.aldadorLib;

public interface ObjectCallback {
    void onObject(Object object);
}
