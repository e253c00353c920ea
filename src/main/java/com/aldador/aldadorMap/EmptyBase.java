/*
 * Declares an abstract class with no members and no behavior.
 */
package com.aldador.aldadorMap;

public abstract class EmptyBase {
}
