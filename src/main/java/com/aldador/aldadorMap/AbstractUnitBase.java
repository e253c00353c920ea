/*
 * Empty abstract base class with no fields or methods for subclasses to inherit.
 */
package com.aldador.aldadorMap;

public abstract class AbstractUnitBase {
}
