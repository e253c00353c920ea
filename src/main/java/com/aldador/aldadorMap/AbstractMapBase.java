/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.aldador.aldadorMap;

public abstract class AbstractMapBase {
}
