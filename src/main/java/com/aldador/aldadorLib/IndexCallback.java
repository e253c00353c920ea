package com.aldador.aldadorLib;

/**
 * Single-method callback receiving an int index, usable as a lambda. It is also an IntCallback,
 * so it can go where one is asked for.
 */
public interface IndexCallback extends IntCallback {
    void onIndex(int index);

    @Override
    default void onInt(int value) {
        onIndex(value);
    }
}
