package com.aldador.aldadorMap;

/**
 * The date and time formatting of MapUtils under the name some screens use.
 */
public abstract class TimeUtil extends MapUtils {
}
