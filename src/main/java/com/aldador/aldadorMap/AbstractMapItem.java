/*
 * Empty abstract base type for map items; it declares no members.
 */
package com.aldador.aldadorMap;

public abstract class AbstractMapItem {
}
