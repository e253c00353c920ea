/*
 * Empty abstract base type with no fields or methods for subclasses to inherit.
 */
package com.aldador.aldadorMap;

public abstract class BaseModel {
}
