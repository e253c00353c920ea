/*
 * Empty abstract class: it declares no fields, methods or constructors.
 */
package com.aldador.aldadorLib;

public abstract class AbstractBase {
}
