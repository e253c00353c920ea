/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.aldador.aldadorMap;

public abstract class AbstractBase2 {
}
