package com.aldador.aldadorMap;

/**
 * The map helpers of MapFunctions under the name the main screen uses.
 */
public abstract class MapHelper extends MapFunctions {
}
