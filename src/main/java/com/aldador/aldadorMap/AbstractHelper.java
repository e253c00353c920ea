/*
 * Empty abstract base type; it declares no fields, constructors or methods.
 */
package com.aldador.aldadorMap;

public abstract class AbstractHelper {
}
