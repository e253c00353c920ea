package com.aldador.aldadorMap;

/**
 * The menu id helpers of MapUtils under the name the main screen uses.
 */
public abstract class MenuUtil extends MapUtils {
}
