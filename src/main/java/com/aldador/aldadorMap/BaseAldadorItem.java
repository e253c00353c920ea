/*
 * Empty abstract base class that declares no fields or methods of its own.
 */
package com.aldador.aldadorMap;

public abstract class BaseAldadorItem {

}
