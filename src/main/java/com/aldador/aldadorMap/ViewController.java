/*
 * Empty abstract class: it declares no members and can't be instantiated directly.
 */
package com.aldador.aldadorMap;

public abstract class ViewController {
}
