/*
 * Holds one static method with an empty body, so calling it has no effect.
 */
package com.aldador.aldadorMap;

public abstract class Placeholder {
 public static void noOp() {
 }
}
