package com.aldador.aldadorLib;

/**
 * Single-method callback taking no arguments, usable as a lambda. It is also a Runnable, so it
 * can be handed to the thread helpers.
 */
public interface VoidCallback extends Runnable {
    void invoke();

    default void call() {
        invoke();
    }

    @Override
    default void run() {
        invoke();
    }
}
