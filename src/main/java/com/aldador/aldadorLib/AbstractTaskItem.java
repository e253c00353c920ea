/*
 * Empty abstract base class that declares no fields, methods or constructors.
 */
package com.aldador.aldadorLib;

public abstract class AbstractTaskItem
{
}
