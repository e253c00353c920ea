/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.aldador.aldadorMap;

public abstract class WorkerBase {
}
