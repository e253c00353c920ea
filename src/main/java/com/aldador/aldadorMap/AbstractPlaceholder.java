/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package com.aldador.aldadorMap;

public abstract class AbstractPlaceholder {
}
