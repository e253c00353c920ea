package com.aldador.aldadorMap;

/**
 * The process-wide holder of open screens and shared state (ActivityHolder) under the name
 * most screens use; its mainActivity is the running aldadorMapActivity.
 */
public abstract class AppUtils extends ActivityHolder {
}
