/*
 * Declares an empty abstract base type that option classes can extend.
 */
package com.aldador.aldadorMap;

public abstract class BaseOption {
}
