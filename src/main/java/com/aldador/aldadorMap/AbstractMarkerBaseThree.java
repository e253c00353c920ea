/*
 * Empty abstract class with no fields or methods; it declares only a type.
 */
package com.aldador.aldadorMap;

public abstract class AbstractMarkerBaseThree
{
}
