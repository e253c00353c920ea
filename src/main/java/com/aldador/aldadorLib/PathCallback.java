package com.aldador.aldadorLib;

/**
 * Single-method callback receiving a chosen path, usable as a lambda.
 */
public interface PathCallback {
    void onPath(String path);
}
