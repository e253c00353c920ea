package com.aldador.aldadorMap;

/**
 * The date, coordinate, name and config helpers of MapUtils under the name many screens use.
 */
public abstract class DateUtil extends MapUtils {
}
