/*
 * Empty abstract base type with no members or behavior.
 */
package com.aldador.aldadorMap;

public abstract class ExtDeviceBase {
}
