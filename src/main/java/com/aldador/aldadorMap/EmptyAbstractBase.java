/*
 * Declares an empty abstract base class with no members.
 */
package com.aldador.aldadorMap;

public abstract class EmptyAbstractBase
{
}
