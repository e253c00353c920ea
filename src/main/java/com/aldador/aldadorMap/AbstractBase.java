/*
 * Declares an empty abstract base class that adds no members.
 */
package com.aldador.aldadorMap;

public abstract class AbstractBase {
}
