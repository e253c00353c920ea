package com.aldador.aldadorMap;

/**
 * The size conversions of DataUtils under the name the main screen uses.
 */
public abstract class ScreenUtil extends DataUtils {
}
